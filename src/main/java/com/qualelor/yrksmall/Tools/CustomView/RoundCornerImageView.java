/*
 * Clips drawing to a rounded rectangle that fills the view, runs the normal ImageView drawing,
 * then restores the canvas. The corner radius is 8 dp, e.g. 16 px at density 2.
 */
package com.qualelor.yrksmall.Tools.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners.
 */
public class RoundCornerImageView extends ImageView {

    /**
     * Reused on each draw so no new path is made per frame.
     */
    private final Path path = new Path();

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = 8 * getResources().getDisplayMetrics().density;
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
