/*
 * Collects device and app facts into one JSON object, one setter per key, and serialises it with
 * toJson.
 */
package com.valmeza.livingdetection.bean;

import com.alibaba.fastjson.JSONObject;

public class InitMsg {

    /**
     * The ordered flag keeps keys in the order they were first set, so toJson lists them in
     * setter-call order; setting a key again replaces only its value.
     */
    private final JSONObject json = new JSONObject(true);

    public void setSdkVersion(String sdkVersion) {
        json.put("sdkVersion", sdkVersion);
    }

    public void setOsVersion(String osVersion) {
        json.put("osVersion", osVersion);
    }

    public void setDeviceModel(String deviceModel) {
        json.put("deviceModel", deviceModel);
    }

    public void setAppName(String appName) {
        json.put("appName", appName);
    }

    public void setBundleId(String bundleId) {
        json.put("bundleId", bundleId);
    }

    public void setDeviceId(String deviceId) {
        json.put("deviceId", deviceId);
    }

    /**
     * The root state is kept as a string, not as a JSON boolean.
     */
    public void setIsRoot(String isRoot) {
        json.put("isRoot", isRoot);
    }

    public String toJson() {
        return json.toJSONString();
    }
}
