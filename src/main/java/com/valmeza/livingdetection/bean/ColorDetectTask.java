/*
 * As a Runnable, runs one color-frame liveness check: the frame bytes, the bitmap's width and
 * height and the shared token go to the native detector, and the result and then the bitmap are
 * passed to the camera listener.
 */
package com.valmeza.livingdetection.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.camera.CameraHelper;
import com.valmeza.livingdetection.camera.CameraListener;
import com.valmeza.livingdetection.jni.EsLivingDetection;
import com.valmeza.livingdetection.jni.LDTResult;

public class ColorDetectTask implements Runnable {

    byte[] data;
    Context context;
    int colorIndex;
    Bitmap mBitmap;
    CameraListener cameraListener;
    CameraHelper cameraHelper;

    public ColorDetectTask(Context context, byte[] data, Bitmap bitmap, int colorIndex, CameraListener cameraListener, CameraHelper cameraHelper) {

        this.context = context;
        this.data = data;
        mBitmap = bitmap;
        this.colorIndex = colorIndex;
        this.cameraListener = cameraListener;
        this.cameraHelper = cameraHelper;
    }

    @Override
    public void run() {

        LDTResult ldtResult = EsLivingDetection.startDetect(context, EsLivingDetectionManager._token, data, mBitmap.getWidth(), mBitmap.getHeight(), colorIndex);

        // A progress of 100 or more marks the detection complete on the helper before the listener
        // receives the status; for example, 100 sets the flag and 99 leaves it.
        if (ldtResult.process >= 100) {
            cameraHelper.setmIsComplete(true);
        }
        cameraListener.onStatus(ldtResult);
        cameraListener.onPreview(mBitmap);
    }
}
