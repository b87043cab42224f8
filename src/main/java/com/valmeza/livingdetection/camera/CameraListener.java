/*
 * The callbacks CameraHelper reports the camera's life through (opened with size, orientation and
 * mirroring, closed, error), plus onPreview for a frame bitmap and onStatus for an LDTResult.
 */
package com.valmeza.livingdetection.camera;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraDevice;
import android.util.Size;

import com.valmeza.livingdetection.jni.LDTResult;

public interface CameraListener {

    void onCameraOpened(CameraDevice cameraDevice, String cameraId, Size previewSize, int displayOrientation, boolean isMirror);

    void onPreview(Bitmap previewFrame);

    void onCameraClosed();

    void onCameraError(Exception e);

    void onStatus(LDTResult ldtResult);
}
