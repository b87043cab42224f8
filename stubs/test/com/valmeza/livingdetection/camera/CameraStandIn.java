/*
 * Registers a front camera with its sensor at 270 degrees under Robolectric and keeps the
 * repeating capture request. On each frame it posts an image of the chosen brightness to every
 * target of that request.
 */
package com.valmeza.livingdetection.camera;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the front camera, a device, under Robolectric: install registers it with
 * Robolectric's camera service; the shadows (robolectric.properties) keep the repeating request
 * and give images YUV planes of the chosen brightness; frame sends one to the request's targets.
 */
public class CameraStandIn {

    private static volatile int brightness;
    private static volatile CaptureRequest repeatingRequest;

    public static void install(Context context, String cameraId) {
        repeatingRequest = null;
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowCharacteristics = Shadow.extract(characteristics);
        shadowCharacteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowCharacteristics.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        Shadows.shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(cameraId, characteristics);
    }

    public static void frame(int brightness) {
        CameraStandIn.brightness = brightness;
        CaptureRequest request = repeatingRequest;
        if (request == null) {
            return;
        }
        for (Surface surface : request.getTargets()) {
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
        }
    }

    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class StreamingSession extends ShadowCameraCaptureSessionImpl {
        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            repeatingRequest = request;
            return 1;
        }
    }

    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class YuvImage extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            int size = getWidth() * getHeight();
            return new Image.Plane[]{plane(getWidth(), size, brightness), plane(getWidth() / 2, size / 4, 128), plane(getWidth() / 2, size / 4, 128)};
        }
    }

    private static Image.Plane plane(final int rowStride, int size, int value) {
        final byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) value);
        return new Image.Plane() {
            public int getRowStride() {
                return rowStride;
            }

            public int getPixelStride() {
                return 1;
            }

            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(bytes);
            }
        };
    }
}
