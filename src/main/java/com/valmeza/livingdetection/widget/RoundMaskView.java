package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The mask over the preview while the colour check is paused; tapping it continues. Its oval
 * background gives the outline that turnRound clips to.
 */
public class RoundMaskView extends TextView {

    public RoundMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void turnRound() {
        setClipToOutline(true);
        invalidateOutline();
    }
}
