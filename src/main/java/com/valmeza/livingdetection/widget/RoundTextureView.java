/*
 * The outline provider reads radius each time the outline is rebuilt, and turnRound switches
 * clipping on and rebuilds it.
 */
package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Camera preview clipped to a rounded rectangle; a radius of half the side makes it a circle.
 */
public class RoundTextureView extends TextureView {

    private int radius = 0;

    public RoundTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the measured size, so the outline only fits once the view has been
                // measured.
                outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), radius);
            }
        });
    }

    /**
     * The new radius takes effect when the outline is next rebuilt, such as by turnRound.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void turnRound() {
        setClipToOutline(true);
        invalidateOutline();
    }
}
