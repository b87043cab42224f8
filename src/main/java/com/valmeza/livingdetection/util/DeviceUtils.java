/*
 * Sets the current window's brightness from a value on a 0 to 255 scale.
 */
package com.valmeza.livingdetection.util;

import android.app.Activity;
import android.view.WindowManager;

public class DeviceUtils {

    public static void setScreenBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Mapped to the window's 0 to 1 scale: 255 gives 1.0, 128 about 0.5.
        layoutParams.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(layoutParams);
    }
}
