/*
 * Bridges Java to the native liveness library through static methods: a static initializer loads
 * the library and calls init once when the class is first used, and native calls run verification
 * setup and frame detection for a given color index. A color delay value, clamped to a floor, is
 * stored for callers to read.
 */
package com.valmeza.livingdetection.jni;

import android.content.Context;

import com.valmeza.livingdetection.util.MyLog;

public class EsLivingDetection {

    static {
        // A load failure is only logged, so the class still initializes and later native calls
        // throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("EsLivingDetection");
            init();
            MyLog.debug("EsLivingDetection load success");
        } catch (UnsatisfiedLinkError linkError) {
            MyLog.error("EsLivingDetection load failed");
        }
    }

    // 颜色延迟时间 250ms
    private static final int MIN_COLOR_DELAY_TIME = 250;
    /**
     * Stays 0 until setColorDelayTime is called.
     */
    private static int colorDelayTime;

    public static void setColorDelayTime(int colorDelayTime) {
        // Values at or below the floor become 250; for example, 100 gives 250 while 400 is kept.
        if (colorDelayTime <= MIN_COLOR_DELAY_TIME) {
            EsLivingDetection.colorDelayTime = MIN_COLOR_DELAY_TIME;
        } else {
            EsLivingDetection.colorDelayTime = colorDelayTime;
        }
    }

    public static int getColorDelayTime() {
        return colorDelayTime;
    }

    public static native void init();

    public static native LDTResult verifyInit(Context context, int compareType);

    public static native LDTResult startDetect(Context context, String token, byte[] colorData, int frameImageWidth, int frameImageHeight, int colorIndex);

    public static native LDTResult startDetectWithYUVData(Context context, String token, byte[] colorData, int frameImageWidth, int frameImageHeight, int colorIndex);

    public static native LDTResult startDetectWithRGBData(Context context, String token, byte[] colorData, int frameImageWidth, int frameImageHeight, int colorIndex);
}
