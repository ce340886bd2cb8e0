package com.qualelor.yrksmall.Tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal ProgressBar that draws an indicator drawable (a flag) above the current progress
 * position. The indicator's height is added to the top padding to make room for it.
 */
public class SaundProgressBar extends ProgressBar {

    private Drawable indicator;

    public SaundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressIndicator(Drawable indicator) {
        int oldHeight = this.indicator == null ? 0 : this.indicator.getBounds().height();
        if (indicator != null && indicator.getBounds().isEmpty()) {
            indicator.setBounds(0, 0, indicator.getIntrinsicWidth(), indicator.getIntrinsicHeight());
        }
        this.indicator = indicator;
        int newHeight = indicator == null ? 0 : indicator.getBounds().height();
        setPadding(getPaddingLeft(), getPaddingTop() - oldHeight + newHeight, getPaddingRight(), getPaddingBottom());
        requestLayout();
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator == null) {
            return;
        }
        Rect bounds = indicator.getBounds();
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + (getMax() > 0 ? track * (float) getProgress() / getMax() : 0);
        // Centred on the progress position (kept inside the view), its bottom on the top of the bar.
        float left = Math.max(0, Math.min(getWidth() - bounds.width(), x - bounds.width() / 2f));
        canvas.save();
        canvas.translate(left - bounds.left, getPaddingTop() - bounds.bottom);
        indicator.draw(canvas);
        canvas.restore();
    }
}
