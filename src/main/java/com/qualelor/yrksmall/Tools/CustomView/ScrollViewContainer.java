package com.qualelor.yrksmall.Tools.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * Two pages, each as tall as the container: child 0 on top, child 1 below it. Dragging up at the
 * bottom of the top page moves to the bottom page; dragging down at the top of the bottom page
 * moves back. With upflag 1 the given image (the "back to top" button) shows on the bottom page.
 */
public class ScrollViewContainer extends RelativeLayout {

    private final Scroller scroller;
    private final int touchSlop;
    private int page;
    private int upflag;
    private ImageView img;
    private float downY;
    private boolean canLeave;

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setUpflag(int upflag) {
        this.upflag = upflag;
    }

    public void setImg(ImageView img) {
        this.img = img;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            getChildAt(i).layout(0, i * h, w, (i + 1) * h);
        }
        if (scroller.isFinished()) {
            scrollTo(0, page * h);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() >= 2) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    // Leaving is allowed only if the page was already at its edge when the drag began.
                    View current = getChildAt(page);
                    canLeave = page == 0 ? !current.canScrollVertically(1) : !current.canScrollVertically(-1);
                    break;
                case MotionEvent.ACTION_UP:
                    float dy = ev.getY() - downY;
                    if (canLeave && page == 0 && dy < -touchSlop) {
                        showPage(1);
                    } else if (canLeave && page == 1 && dy > touchSlop) {
                        showPage(0);
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showPage(int newPage) {
        page = newPage;
        scroller.startScroll(0, getScrollY(), 0, page * getHeight() - getScrollY(), 400);
        invalidate();
        if (img != null && upflag == 1) {
            img.setVisibility(page == 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }
}
