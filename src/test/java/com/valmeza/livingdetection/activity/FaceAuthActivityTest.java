/*
 * Drives FaceAuthActivity end to end through FaceAuthExample.Run, checking every code in
 * EsLivingDetectErrorCode, what a success shows on screen, and how the colour stage restarts,
 * waits and pauses on dark frames.
 */
package com.valmeza.livingdetection.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ifaa.esfaceauth.R;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.jni.EsLivingDetection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FaceAuthActivityTest {

    /**
     * Assumes the background is a plain ColorDrawable; any other drawable throws
     * ClassCastException.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void successPlaysStepsAndColoursThenReportsDataAndToken() {
        // Token 12-success, steps 1 then 2, camera installed.
        FaceAuthExample.Run run = new FaceAuthExample.Run("12-success", 12, true);
        View background = run.activity.findViewById(R.id.linearLayout);
        View back = run.activity.findViewById(R.id.btn_back);
        Set<Integer> shown = new HashSet<>();
        Set<Integer> backVisibilities = new HashSet<>();
        run.openCamera();
        // Samples the background colour and the back button's visibility after each frame until
        // the callback fires.
        run.stream(150, () -> {
            shown.add(color(background));
            backVisibilities.add(back.getVisibility());
            return run.isFinished();
        });
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, run.result.getCode());
        assertEquals("12-success", run.result.getToken());
        JSONObject data = JSON.parseObject(run.result.getData());
        // The data reports the streamed brightness of 150 three times.
        assertEquals("[150,150,150]", data.getString("brightness"));
        // Each colour the result lists must have been seen as the background at some sampled
        // moment.
        for (Object colour : data.getJSONArray("colors")) {
            assertTrue(shown.contains(Color.parseColor((String) colour)));
        }
        // The back button was hidden at some point during the check.
        assertTrue(backVisibilities.contains(View.INVISIBLE));
        // The navigation bar's second child holds the crumbs; equal colours mean both steps were
        // reached.
        ViewGroup crumbs = (ViewGroup) ((ViewGroup) run.activity.findViewById(R.id.LivingNavigationBar)).getChildAt(1);
        assertEquals(color(crumbs.getChildAt(0)), color(crumbs.getChildAt(1)));
        // After success the back button reappears within two seconds and the background is white
        // again.
        FaceAuthExample.Run.waitFor(() -> back.getVisibility() == View.VISIBLE, 2000);
        assertEquals(Color.WHITE, color(background));
    }

    @Test
    public void endingsThatAreNotSuccess() {
        // the camera, once installed, stays to the end of the test
        FaceAuthExample.Run run = new FaceAuthExample.Run("1-no-camera", 1, false);
        // Without an installed camera, granting permission still ends in ELD_EXCEPTION, read once
        // the activity is paused and stopped.
        run.answerCamera(PackageManager.PERMISSION_GRANTED);
        run.controller.pause().stop();
        assertEquals(EsLivingDetectErrorCode.ELD_EXCEPTION, run.result.getCode());

        run = new FaceAuthExample.Run("1-denied", 1, false);
        // Denying the camera permission ends in ELD_PERMISSION.
        run.answerCamera(PackageManager.PERMISSION_DENIED);
        assertEquals(EsLivingDetectErrorCode.ELD_PERMISSION, run.result.getCode());

        // An empty token, with a working camera and frames, ends in ELD_EXCEPTION.
        run = new FaceAuthExample.Run("", 1, true);
        run.openCamera();
        run.stream(150, run::isFinished);
        assertEquals(EsLivingDetectErrorCode.ELD_EXCEPTION, run.result.getCode());

        run = new FaceAuthExample.Run("1-late", 1, false);
        run.openCamera();
        // Moving startTime back past OVER_TIME makes the check late, so the next frames end it
        // with ELD_TIMEOUT.
        run.activity.startTime -= run.activity.OVER_TIME + 1;
        run.stream(150, run::isFinished);
        assertEquals(EsLivingDetectErrorCode.ELD_TIMEOUT, run.result.getCode());

        run = new FaceAuthExample.Run("1-cancelled", 1, false);
        // Tapping back finishes the activity, and the code read after pause and stop is
        // ELD_CANCLE.
        run.activity.findViewById(R.id.btn_back).performClick();
        assertTrue(run.activity.isFinishing());
        run.controller.pause().stop();
        assertEquals(EsLivingDetectErrorCode.ELD_CANCLE, run.result.getCode());
    }

    @Test
    public void colourStageRestartsWaitsAndPausesUntilTapped() {
        FaceAuthExample.Run run = new FaceAuthExample.Run("1-interrupted", 1, true);
        TextView status = run.activity.findViewById(R.id.tv_face_status);
        View mask = run.activity.findViewById(R.id.m_roundMaskView);
        String restart = run.activity.getString(R.string.living_title_color_restart);
        List<String> titles = new ArrayList<>();
        // A one-second colour delay leaves time to interrupt the colour stage.
        EsLivingDetection.setColorDelayTime(1000);
        run.openCamera();
        // Bright frames until the back button hides.
        run.stream(150, () -> run.activity.findViewById(R.id.btn_back).getVisibility() == View.INVISIBLE);
        // One dark frame: the condition is true at once, so the do-while sends exactly one.
        run.stream(80, () -> true);
        // Bright frames again until the status shows the restart title.
        run.stream(200, () -> restart.equals(status.getText().toString()));
        // Very dark frames until the mask shows, recording each title seen; add on a list always
        // returns true, so the mask alone ends the loop.
        run.stream(10, () -> titles.add(status.getText().toString()) && mask.getVisibility() == View.VISIBLE);
        // The first title seen is the restart one, a too-dark title follows, and the pause title
        // is the last.
        assertEquals(restart, titles.get(0));
        assertTrue(titles.contains(run.activity.getString(R.string.living_title_too_dark)));
        assertEquals(run.activity.getString(R.string.living_title_color_pause), status.getText().toString());
        // Tapping the mask hides it, and bright frames then carry the check to success.
        mask.performClick();
        assertEquals(View.INVISIBLE, mask.getVisibility());
        run.stream(150, run::isFinished);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, run.result.getCode());
    }
}
