/*
 * Static helpers that gather device details, giving a device ID and a JSON init message built from
 * device and app fields.
 */
package com.valmeza.livingdetection.jni;

import android.content.Context;

import com.valmeza.livingdetection.bean.InitMsg;
import com.valmeza.livingdetection.device.DeviceUtil;

public class JNIUtil {

    public static String getDeviceID(Context context) {
        return DeviceUtil.getDeviceId(context);
    }

    public static String getInitMsg(Context context) {

        InitMsg initMsg = new InitMsg();

        // The SDK version is fixed in code, not read from the build.
        initMsg.setSdkVersion("1.5.1");
        initMsg.setOsVersion(DeviceUtil.getSystemVersion());
        initMsg.setDeviceModel(DeviceUtil.getModel());
        initMsg.setAppName(DeviceUtil.getAppName(context));
        initMsg.setBundleId(DeviceUtil.getPackageName(context));
        initMsg.setDeviceId(DeviceUtil.getDeviceId(context));
        // Root status is sent as the string "1" or "0" rather than as a boolean.
        initMsg.setIsRoot(DeviceUtil.isDeviceRooted() ? "1" : "0");

        return initMsg.toJson();
    }
}
