/*
 * Runs one Camera2 camera: start makes a handler thread and opens the camera once the
 * TextureView's surface exists, onOpened builds a capture session feeding both the preview and a
 * YUV ImageReader, and onImageAvailable turns each frame into NV21 and a bitmap and submits it for
 * detection. The device, session and image callbacks run on cameraThread, while the texture
 * callbacks come from the view's thread; the methods that touch camera or colour state are
 * synchronized on the helper, so a stop can't interleave with opening. The colour schedule starts
 * with initColorDetect, is read for each frame and is stretched by addNotAvailableImageNumber.
 * cameraListener, context, specificCameraId, previewDisplayView and previewViewSize come from
 * Builder and are used without null checks.
 */
package com.valmeza.livingdetection.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.valmeza.livingdetection.bean.ColorDetectTask;
import com.valmeza.livingdetection.jni.EsLivingDetection;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Previews one Camera2 camera into a TextureView and hands each YUV frame, as NV21, to
 * ColorDetectTask on one background thread, with the index of the colour on screen.
 */
public class CameraHelper extends CameraDevice.StateCallback
        implements ImageReader.OnImageAvailableListener, TextureView.SurfaceTextureListener {

    // used where the camera lists no sizes
    private static final Size DEFAULT_PREVIEW_SIZE = new Size(640, 480);
    // how long an image not available holds the colour on screen
    private static final int IMAGE_FLUSH_TIME = 100;

    private CameraListener cameraListener;
    private String specificCameraId;
    private Context context;
    private TextureView previewDisplayView;
    private Point previewViewSize;
    /**
     * A count of quarter turns; getDisplayOrientation multiplies it by 90.
     */
    private int rotation;

    /**
     * cameraThread doubles as the running flag: non-null from start to stop, and openCamera and
     * onOpened check it to drop work that arrives after a stop.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private CameraDevice cameraDevice;
    private ImageReader imageReader;
    private Size previewSize;
    private int displayOrientation;
    private boolean isMirror;

    /**
     * Static, so every helper shares this one worker thread and detection tasks run one at a time.
     */
    private static final ExecutorService detectExecutor = Executors.newSingleThreadExecutor();
    /**
     * The last submitted task; while it is unfinished new frames are dropped, so at most one frame
     * is in detection.
     */
    private Future<?> detecting;
    /**
     * Volatile because the setters write them without the helper's lock while onImageAvailable
     * reads them on cameraThread.
     */
    private volatile boolean mIsComplete;
    private volatile boolean mIsPause;

    // the colour on screen (-1 outside the colour stage) and when the next one comes
    private int colorIndex = -1;
    /**
     * In System.currentTimeMillis terms.
     */
    private long colorEndTime;

    /**
     * True only when cameraId is among the ids CameraManager lists; any failure, including a
     * missing camera service, gives false.
     */
    public static boolean isCameraCanUse(Context context, String cameraId) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            return Arrays.asList(cameraManager.getCameraIdList()).contains(cameraId);
        } catch (Exception e) {
            return false;
        }
    }

    // opens the camera once the preview's surface is there; nothing while it is open
    public synchronized void start() {
        // A second start while running does nothing, so there is only ever one thread and one open
        // call.
        if (cameraThread != null) {
            return;
        }
        cameraThread = new HandlerThread("CameraHelper");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        // When the surface isn't ready, onSurfaceTextureAvailable calls openCamera later.
        if (previewDisplayView.isAvailable()) {
            openCamera();
        } else {
            previewDisplayView.setSurfaceTextureListener(this);
        }
    }

    public synchronized void stop() {
        if (cameraThread == null) {
            return;
        }
        // The device and reader are nulled so that onConfigured and onImageAvailable, if already
        // queued, find nothing to work on.
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        // quitSafely lets messages already due on the looper run before it ends.
        cameraThread.quitSafely();
        cameraThread = null;
        // Every stop that found the helper running reports here, including stops from surface
        // destruction, disconnection and errors.
        cameraListener.onCameraClosed();
    }

    private synchronized void openCamera() {
        // A stop may come before the delayed surface callback; then nothing is opened.
        if (cameraThread == null) {
            return;
        }
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(specificCameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // A null map or empty size list falls back to DEFAULT_PREVIEW_SIZE.
            previewSize = getBestSupportedSize(map == null ? null : map.getOutputSizes(SurfaceTexture.class));
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // isMirror must be set before the next call, since getDisplayOrientation reads it.
            isMirror = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            displayOrientation = getDisplayOrientation(sensorOrientation == null ? 0 : sensorOrientation);
            // Room for two images; each acquired image is closed in onImageAvailable's finally,
            // without which the reader would run out of images and stop delivering.
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(this, cameraHandler);
            // The answer arrives on cameraHandler through onOpened, onDisconnected or onError of
            // this class.
            cameraManager.openCamera(specificCameraId, this, cameraHandler);
        } catch (Exception e) {
            cameraListener.onCameraError(e);
        }
    }

    // the size whose area is nearest the preview view's
    private Size getBestSupportedSize(Size[] sizes) {
        if (sizes == null || sizes.length == 0) {
            return DEFAULT_PREVIEW_SIZE;
        }
        // Long products avoid int overflow; a 480x480 view has area 230400, so 640x480 (307200,
        // off by 76800) beats 320x240 (76800, off by 153600).
        long viewArea = (long) previewViewSize.x * previewViewSize.y;
        return Collections.min(Arrays.asList(sizes), Comparator.comparingLong(size -> Math.abs((long) size.getWidth() * size.getHeight() - viewArea)));
    }

    // a front camera mirrors, so it turns the other way
    private int getDisplayOrientation(int sensorOrientation) {
        // Front, rotation 1, sensor 270: (360 - 360 % 360) % 360 = 0; front, rotation 0, sensor
        // 270: 90; back, rotation 1, sensor 90: (90 - 90 + 360) % 360 = 0.
        int degrees = rotation * 90;
        if (isMirror) {
            return (360 - (sensorOrientation + degrees) % 360) % 360;
        }
        return (sensorOrientation - degrees + 360) % 360;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Reached when start found the surface not ready; openCamera does nothing if a stop came
        // first.
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the texture once the camera has been closed by
        // stop.
        stop();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public synchronized void onOpened(CameraDevice camera) {
        // stopped meanwhile
        if (cameraThread == null) {
            // Closing here keeps a device that finished opening after a stop from staying open.
            camera.close();
            return;
        }
        cameraDevice = camera;
        // Runs under the helper's lock, as onOpened is synchronized.
        createCaptureSession();
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
        stop();
    }

    @Override
    public void onError(CameraDevice camera, int error) {
        // The error code is passed on in the exception's message after the listener has already
        // heard onCameraClosed.
        stop();
        cameraListener.onCameraError(new Exception("Camera error: " + error));
    }

    private void createCaptureSession() {
        try {
            SurfaceTexture surfaceTexture = previewDisplayView.getSurfaceTexture();
            // Preview buffers get previewSize, the same size the ImageReader was made with.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);
            final CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // One repeating request targets both surfaces, so each capture goes to the preview and
            // to onImageAvailable.
            requestBuilder.addTarget(previewSurface);
            requestBuilder.addTarget(imageReader.getSurface());
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    synchronized (CameraHelper.this) {
                        // A stop between creating the session and this callback leaves
                        // cameraDevice null; then no frames are requested.
                        if (cameraDevice == null) {
                            return;
                        }
                        try {
                            session.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
                            // The listener learns of the open camera only once the repeating
                            // request is set.
                            cameraListener.onCameraOpened(cameraDevice, specificCameraId, previewSize, displayOrientation, isMirror);
                        } catch (CameraAccessException e) {
                            cameraListener.onCameraError(e);
                        }
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    cameraListener.onCameraError(new Exception("Capture session configuration failed"));
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            cameraListener.onCameraError(e);
        }
    }

    @Override
    public synchronized void onImageAvailable(ImageReader reader) {
        // Frames from a reader that a stop has replaced or closed are ignored.
        if (reader != imageReader) {
            return;
        }
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            // Frames are dropped, not queued, while detection is complete, paused or busy with the
            // previous frame; finally still closes the image.
            if (mIsComplete || mIsPause || (detecting != null && !detecting.isDone())) {
                return;
            }
            byte[] nv21 = toNV21(image);
            // The bitmap is grey, built from the luma bytes only, and travels alongside the full
            // NV21 bytes.
            Bitmap bitmap = toBitmap(nv21, image.getWidth(), image.getHeight());
            // The colour index is computed at submission, when the frame has just arrived.
            detecting = detectExecutor.submit(new ColorDetectTask(context, nv21, bitmap, getColorIndex(), cameraListener, this));
        } finally {
            image.close();
        }
    }

    // the frame as NV21, whatever the strides of its YUV_420_888 planes
    private static byte[] toNV21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        // Luma bytes then interleaved chroma at quarter resolution: 640x480 gives 307200 + 153600
        // = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        ByteBuffer yBuffer = planes[0].getBuffer();
        for (int row = 0; row < height; row++) {
            // Copied row by row because rowStride may exceed width, with padding after each row.
            yBuffer.position(row * planes[0].getRowStride());
            yBuffer.get(nv21, row * width, width);
        }
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int position = width * height;
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // Both chroma planes are read at the same offset, built from plane 1's strides,
                // and V goes before U in each pair.
                int index = row * planes[1].getRowStride() + col * planes[1].getPixelStride();
                nv21[position++] = vBuffer.get(index);
                nv21[position++] = uBuffer.get(index);
            }
        }
        return nv21;
    }

    private static Bitmap toBitmap(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // The luma byte goes into red, green and blue: y = 150 gives 0xFF969696, a mid grey.
            int y = nv21[i] & 0xFF;
            pixels[i] = 0xFF000000 | y << 16 | y << 8 | y;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    // timed as the activity plays them: getColorDelayTime a colour, and the flush time for each
    // image not available meanwhile
    private int getColorIndex() {
        int colorDelayTime = EsLivingDetection.getColorDelayTime();
        // With delay 250 and colorEndTime 250, a call at 600 steps to index 1 (end 500), then
        // index 2 (end 750), and stops; -1 or a delay of 0 never advances.
        while (colorIndex >= 0 && colorDelayTime > 0 && System.currentTimeMillis() >= colorEndTime) {
            colorIndex++;
            colorEndTime += colorDelayTime;
        }
        return colorIndex;
    }

    public synchronized void initColorDetect() {
        // The first colour shows from now and changes after one full delay.
        colorIndex = 0;
        colorEndTime = System.currentTimeMillis() + EsLivingDetection.getColorDelayTime();
    }

    public synchronized void stopColorDetect() {
        // -1 makes getColorIndex return -1 without advancing.
        colorIndex = -1;
    }

    public void pauseColorDetect() {
        mIsPause = true;
    }

    public void continueColorDetect() {
        mIsPause = false;
    }

    public synchronized void addNotAvailableImageNumber(int number) {
        // Three images not available push the next colour change back 300 ms; the long cast keeps
        // the product from overflowing int.
        colorEndTime += (long) number * IMAGE_FLUSH_TIME;
    }

    public int getImageFlushTime() {
        return IMAGE_FLUSH_TIME;
    }

    public void setmIsComplete(boolean isComplete) {
        mIsComplete = isComplete;
    }

    public static final class Builder {
        /**
         * build hands out this same instance, so a Builder makes one helper, and setter calls
         * after build change that helper.
         */
        private final CameraHelper cameraHelper = new CameraHelper();

        public Builder cameraListener(CameraListener cameraListener) {
            cameraHelper.cameraListener = cameraListener;
            return this;
        }

        public Builder specificCameraId(String specificCameraId) {
            cameraHelper.specificCameraId = specificCameraId;
            return this;
        }

        public Builder context(Context context) {
            cameraHelper.context = context;
            return this;
        }

        public Builder previewOn(TextureView previewDisplayView) {
            cameraHelper.previewDisplayView = previewDisplayView;
            return this;
        }

        public Builder previewViewSize(Point previewViewSize) {
            cameraHelper.previewViewSize = previewViewSize;
            return this;
        }

        public Builder rotation(int rotation) {
            cameraHelper.rotation = rotation;
            return this;
        }

        public CameraHelper build() {
            return cameraHelper;
        }
    }
}
