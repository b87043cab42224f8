/*
 * Draws a grey full ring and a blue arc over it that starts at the top and sweeps clockwise by the
 * progress percentage, animating each change from the value currently shown.
 */
package com.valmeza.livingdetection.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around the preview whose arc shows the progress, out of 100.
 */
public class CircularProgressView extends View {

    /**
     * Field initialisers run in order, so strokeWidth must stay above the paints that read it in
     * ringPaint; placed below them, they would get a width of 0.
     */
    private final float strokeWidth = 6 * getResources().getDisplayMetrics().density;
    private final Paint backPaint = ringPaint(0xFFE0E0E0);
    private final Paint progressPaint = ringPaint(0xFF1976D2);
    private final RectF oval = new RectF();
    private float progress;
    private ValueAnimator animator;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Paint ringPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        return paint;
    }

    /**
     * Cancelling first means the new animation starts from wherever the old one had reached, not
     * from its target.
     */
    public void setProgress(int progress, long animTime) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.progress, progress);
        animator.setDuration(animTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame stores the value and redraws; as a float it moves the arc
                // smoothly.
                CircularProgressView.this.progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the stroke's outer half stays within the view's bounds.
        float inset = strokeWidth / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees and 100 a full ring.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, progressPaint);
    }
}
