package com.valmeza.livingdetection;

import com.valmeza.livingdetection.bean.LivingViewStyle;

public class EsLivingDetectionManager {

    // the front camera's Camera2 id
    public static String cameraID = "1";
    // issued by the service for the check; the caller sets it before starting
    public static String _token;

    private static final LivingViewStyle livingViewStyle = new LivingViewStyle();

    public static LivingViewStyle LivingViewStyleInstance() {
        return livingViewStyle;
    }
}
