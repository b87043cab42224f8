/*
 * Static lookups of device and app facts: the Android id, OS release, model, app label, package
 * name and a root check.
 */
package com.valmeza.livingdetection.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

public class DeviceUtil {

    /**
     * Settings.Secure.getString returns null when the setting is absent.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    // rooted where an su binary is there
    public static boolean isDeviceRooted() {
        // Returns true at the first of the three su paths that exists, false when none does.
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
