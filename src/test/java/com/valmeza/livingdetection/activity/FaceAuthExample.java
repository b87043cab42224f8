/*
 * Starts the check, prints what the library logs and returns at init, streams frames at brightness
 * 180 until the callback fires and prints the result. Run holds the activity controller and the
 * result, and its stream and waitFor loops pump the main looper between frames so that UI work
 * posted by the activity runs.
 */
package com.valmeza.livingdetection.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.provider.Settings;
import android.view.TextureView;

import com.ifaa.esfaceauth.R;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.camera.CameraStandIn;
import com.valmeza.livingdetection.jni.EsLivingDetection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The README's start: a host app runs one liveness check with action steps 1 and 2. Run plays the
 * host and the user: it starts FaceAuthActivity as the library's caller does, answers the camera
 * permission, makes the preview surface available and streams frames.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceAuthExample {

    @Test
    public void run() {
        Run run = new Run("12-example-token", 12, true);
        // The first line logged under the library's tag; get(0) throws if nothing was logged under
        // it.
        System.out.println(ShadowLog.getLogsForTag("EsLivingDetection").get(0).msg);
        // Prints the data of verifyInit called with the same app and the argument 1.
        System.out.println("init message: " + EsLivingDetection.verifyInit(run.app, 1).data);
        run.openCamera();
        run.stream(180, run::isFinished);
        EsLivingDetectResult result = run.result;
        System.out.println("result: code " + result.getCode() + ", message " + result.getMsg()
                + ", data " + result.getData() + ", token " + result.getToken());
    }

    /**
     * Serves as the callback passed to startFaceAuthActivity and keeps what onFinish delivers for
     * the tests to read.
     */
    static class Run implements EsLivingDetectCallback {

        final Application app = RuntimeEnvironment.getApplication();
        final ActivityController<FaceAuthActivity> controller;
        final FaceAuthActivity activity;
        /**
         * Volatile because onFinish may write it from a thread other than the test's.
         */
        volatile EsLivingDetectResult result;

        Run(String token, int livingTypeList, boolean installCamera) {
            // A fixed ANDROID_ID, so DeviceUtil.getDeviceId returns a known value.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
            if (installCamera) {
                // The tests pass false for the case with no usable camera.
                CameraStandIn.install(app, EsLivingDetectionManager.cameraID);
            }
            // A static field, so each Run replaces the previous run's token.
            EsLivingDetectionManager._token = token;
            // 250 ms colours keep runs short; a test may change the delay after construction, as
            // the pause test does.
            EsLivingDetection.setColorDelayTime(250);
            FaceAuthActivity.startFaceAuthActivity(app, livingTypeList, this);
            // Under Robolectric, startFaceAuthActivity only records the intent on the
            // application's shadow, so the activity is built from that intent and set up by hand.
            controller = Robolectric.buildActivity(FaceAuthActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            activity = controller.get();
            // One 5 ms park and one main-looper idle, since millis 0 still runs the do-while once.
            waitFor(() -> true, 0);
        }

        void answerCamera(int grantResult) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The same grant goes in both result entries and straight to the activity, as the
            // system would deliver it.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grantResult, grantResult});
        }

        void openCamera() {
            answerCamera(PackageManager.PERMISSION_GRANTED);
            TextureView preview = activity.findViewById(R.id.texture_preview);
            // A new SurfaceTexture is set on the preview before its listener hears that it is
            // available.
            SurfaceTexture surfaceTexture = new SurfaceTexture(0);
            preview.setSurfaceTexture(surfaceTexture);
            // Calls whatever listener the activity set on the preview, as the system would once
            // the surface exists, with a size of 480 by 480.
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 480, 480);
        }

        // at least one frame, until the condition holds or ten seconds pass
        void stream(int brightness, BooleanSupplier until) {
            long end = System.currentTimeMillis() + 10_000;
            do {
                // Each frame is followed by 20 ms of main-looper idling, so UI posts from
                // detection run before the condition is checked.
                CameraStandIn.frame(brightness);
                waitFor(() -> false, 20);
            } while (!until.getAsBoolean() && System.currentTimeMillis() < end);
        }

        static void waitFor(BooleanSupplier condition, long millis) {
            long end = System.currentTimeMillis() + millis;
            do {
                // Parks 5 ms so background threads can progress, then runs everything due on the
                // main looper; this happens at least once, even with millis 0.
                LockSupport.parkNanos(5_000_000);
                shadowOf(Looper.getMainLooper()).idle();
            } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        }

        boolean isFinished() {
            // True once onFinish has stored a result.
            return result != null;
        }

        @Override
        public void onFinish(EsLivingDetectResult result) {
            this.result = result;
        }
    }
}
