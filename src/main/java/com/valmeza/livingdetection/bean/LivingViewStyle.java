/*
 * Fixed style values, black text on a white background, with no setters to change them.
 */
package com.valmeza.livingdetection.bean;

import android.graphics.Color;

public class LivingViewStyle {

    private final int textColor = Color.BLACK;
    private final int backGroundColor = Color.WHITE;

    public int getTextColor() {
        return textColor;
    }

    public int getBackGroundColor() {
        return backGroundColor;
    }
}
