/*
 * Writes debug and error lines under one fixed tag, the tag FaceAuthExample reads back through
 * ShadowLog.
 */
package com.valmeza.livingdetection.util;

import android.util.Log;

public class MyLog {

    private static final String TAG = "EsLivingDetection";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
