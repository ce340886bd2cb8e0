/*
 * Reports the vertical scroll offset to an OnScrollListener, both while the user is touching the
 * view and while it keeps moving after the finger lifts. onTouchEvent reports on every touch
 * event. On ACTION_UP it starts a handler loop that polls getScrollY until two polls in a row
 * return the same value.
 */
package com.qualelor.yrksmall.Tools.CustomView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TopHeadScrollView extends ScrollView {

    /**
     * 记录上次滚动的坐标
     */
    private int lastScrollY;

    /**
     * 外界设置的滚动监听
     */
    private OnScrollListener onScrollListener;

    public TopHeadScrollView(Context context) {
        super(context, null);
    }

    public TopHeadScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopHeadScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Bound to the looper of the thread that constructs the view. Each message reports the current
     * offset and re-posts itself after 5 ms only while the offset still differs from lastScrollY.
     * For example, with lastScrollY at 300 from the touch, polls reading 340, 360 and 360 report
     * all three values, and the third poll, matching, ends the loop.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int scrollY = TopHeadScrollView.this.getScrollY();
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
               handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }

        };
    };

    /**
     * 设置滚动接口
     *
     * @param onScrollListener
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            // The assignment also seeds lastScrollY, which is the baseline the first poll after
            // ACTION_UP compares against.
            onScrollListener.onScroll(lastScrollY = this.getScrollY());
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                handler.sendMessageDelayed(handler.obtainMessage(), 20);
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 滚动的回调接口
     */
    public interface OnScrollListener{
        /**
         * 回调方法， 返回TopHeadScrollView滚动的Y方向距离
         *
         * @param scrollY
         */
        public void onScroll(int scrollY);
    }
}
