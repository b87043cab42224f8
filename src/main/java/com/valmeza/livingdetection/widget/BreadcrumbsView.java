/*
 * Builds one square crumb per decimal digit of livingTypeList, numbered from 1, and colours every
 * crumb up to the current step as reached. step starts at 0, so the first crumb is reached from
 * the outset, and each nextStep moves the mark one crumb on.
 */
package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A numbered crumb for each digit (action step) of livingTypeList, highlighted once reached.
 */
public class BreadcrumbsView extends LinearLayout {

    private static final int COLOR_REACHED = 0xFF1976D2;
    private static final int COLOR_AHEAD = 0xFF757575;
    private int step = 0;

    public BreadcrumbsView(Context context, int livingTypeList) {
        super(context);
        setGravity(Gravity.CENTER);
        // 28 dp in pixels; the margins are a quarter of that on each side.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        // 12 has two digits, so it gives two crumbs.
        for (int i = 0; i < String.valueOf(livingTypeList).length(); i++) {
            TextView crumb = new TextView(context);
            crumb.setText(String.valueOf(i + 1));
            crumb.setTextColor(Color.WHITE);
            crumb.setGravity(Gravity.CENTER);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 4, 0, size / 4, 0);
            addView(crumb, params);
        }
        showStep();
    }

    // called from the detection thread
    public void nextStep() {
        // Posting moves the increment and the recolour onto the view's UI thread, so step is only
        // ever changed there.
        post(new Runnable() {
            @Override
            public void run() {
                step++;
                showStep();
            }
        });
    }

    private void showStep() {
        for (int i = 0; i < getChildCount(); i++) {
            // Once step passes the last crumb, every crumb stays reached.
            getChildAt(i).setBackgroundColor(i <= step ? COLOR_REACHED : COLOR_AHEAD);
        }
    }
}
