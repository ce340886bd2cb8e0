/*
 * Clips the drawn image to a circle, or to a rectangle with 6 dp corners after setType(1); any
 * other type value draws the circle. The path is rebuilt on each onDraw from the current size, and
 * setType invalidates so the new shape shows at once.
 */
package com.qualelor.yrksmall.Tools.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a circle (type 0, the default) or to a rounded rectangle (type 1).
 */
public class RoundImageView2 extends ImageView {

    private int type;
    private final Path path = new Path();

    public RoundImageView2(Context context) {
        super(context);
    }

    public RoundImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        path.reset();
        if (type == 1) {
            float r = 6 * getResources().getDisplayMetrics().density;
            path.addRoundRect(new RectF(0, 0, w, h), r, r, Path.Direction.CW);
        } else {
            // The radius is half the shorter side, so a 100x60 view gets a 30 px circle centred at
            // (50, 30).
            path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
