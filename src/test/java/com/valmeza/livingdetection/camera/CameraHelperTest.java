/*
 * Drives CameraHelper end to end under Robolectric against a camera installed as id "1". Each test
 * starts from an already opened camera. The first test checks that a frame reaches the listener as
 * a status and then a preview, and that no status comes while detection is paused or marked
 * complete. The second test checks that stop closes the camera and start opens it again. Frames
 * are pushed in by CameraStandIn.frame, so listener checks wait with timeout or after windows
 * rather than expecting synchronous calls.
 */
package com.valmeza.livingdetection.camera;

import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import android.app.Application;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.TextureView;

import com.valmeza.livingdetection.EsLivingDetectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CameraListener listener = mock(CameraListener.class);
    private CameraHelper cameraHelper;

    /**
     * The count is cumulative across the test, so a second open must be checked with 2. The
     * 5-second timeout lets the open arrive asynchronously.
     */
    private void verifyOpened(int times) {
        // front camera, sensor at 270 degrees, no sizes listed
        verify(listener, timeout(5000).times(times)).onCameraOpened(any(), eq("1"), eq(new Size(640, 480)), eq(90), eq(true));
    }

    @Before
    public void startCamera() {
        CameraStandIn.install(app, "1");
        EsLivingDetectionManager._token = "camera-" + System.nanoTime();
        TextureView preview = new TextureView(app);
        cameraHelper = new CameraHelper.Builder().cameraListener(listener).specificCameraId("1").context(app)
                .previewOn(preview).previewViewSize(new Point(480, 480)).rotation(0).build();
        cameraHelper.start();
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        preview.setSurfaceTexture(surfaceTexture);
        // The listener is called directly with the same 480x480 size given to previewViewSize, so
        // the helper sees its preview surface as ready before the open is verified.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 480, 480);
        verifyOpened(1);
    }

    @Test
    public void framesComeBackAsStatusThenPreviewUnlessPausedOrComplete() {
        cameraHelper.pauseColorDetect();
        CameraStandIn.frame(150);
        // after(300) waits the whole 300 ms before checking never(), whereas timeout would pass at
        // once before a late status could arrive.
        verify(listener, after(300).never()).onStatus(any());
        cameraHelper.continueColorDetect();
        CameraStandIn.frame(150);
        InOrder inOrder = inOrder(listener);
        // A uniform brightness-150 frame yields process -97, and the preview that follows is 640
        // wide, the width of the opened size.
        inOrder.verify(listener, timeout(5000)).onStatus(argThat(result -> result.process == -97));
        inOrder.verify(listener, timeout(5000)).onPreview(argThat(bitmap -> bitmap.getWidth() == 640));
        cameraHelper.setmIsComplete(true);
        CameraStandIn.frame(150);
        // times(1) counts every status so far, so this shows that the frame sent after
        // setmIsComplete(true) added none.
        verify(listener, after(300).times(1)).onStatus(any());
    }

    @Test
    public void missingCameraCantBeUsedAndStoppedCameraOpensAgain() {
        // Only id "1" was installed, so id "7" reports as unusable.
        assertFalse(CameraHelper.isCameraCanUse(app, "7"));
        cameraHelper.stop();
        verify(listener).onCameraClosed();
        cameraHelper.start();
        verifyOpened(2);
    }
}
