/*
 * Shows a looping slideshow of pictures fetched from a list of URLs in one centre-cropped
 * ImageView. initData copies the list, starts one download thread per URL and a main-thread timer.
 * Each finished download is posted back to the main looper, stored in its slot and shown at once
 * if it is the current picture; empty slots show a grey placeholder. A horizontal swipe steps
 * forward or back and restarts the timer, and detaching stops the timer. setImageUrlList must be
 * called before initData, and a generation counter drops downloads started by an earlier initData
 * call.
 */
package com.qualelor.yrksmall.VS;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.Tools.ImageDecodeUtils;

import java.util.ArrayList;

/**
 * Product picture slideshow: one ImageView that moves to the next picture every 4 s or on a
 * horizontal swipe. Pictures are downloaded in the background when initData() is called.
 */
public class GoodsDetailSlideShowView extends FrameLayout {

    /**
     * Delay in milliseconds between automatic steps, and also the wait after a swipe before the
     * next step.
     */
    private static final int INTERVAL = 4000;

    private final ImageView imageView;
    /**
     * Bound to the main looper, so the timer and all posted download results change current,
     * bitmaps and generation on the UI thread only.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Smallest horizontal travel, in pixels, that counts as a swipe.
     */
    private final int touchSlop;
    private ArrayList<String> imageUrlList;
    /**
     * One slot per URL of the running show, null until its picture arrives; its length is the
     * picture count used for wrapping.
     */
    private Bitmap[] bitmaps = new Bitmap[0];
    private int current;
    /**
     * Bumped by each initData call; a download result is applied only while this still equals the
     * value captured when it started.
     */
    private int generation;
    private float downX;

    /**
     * Reposts itself after every step, so exactly one chain runs as long as every postDelayed is
     * preceded by removeCallbacks.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show(current + 1);
            handler.postDelayed(this, INTERVAL);
        }
    };

    public GoodsDetailSlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageUrlList(ArrayList<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    /** (Re)starts the slideshow on the list last set; a later call drops the earlier downloads. */
    public void initData() {
        // Cancels the chain from a previous run so that two timers don't advance the show at
        // double speed.
        handler.removeCallbacks(next);
        final int gen = ++generation;
        // Copying keeps the list and its indices fixed for the download threads even if the caller
        // later changes its list; a null list gives an empty show.
        final ArrayList<String> urls = imageUrlList == null
                ? new ArrayList<String>() : new ArrayList<String>(imageUrlList);
        final Bitmap[] loaded = new Bitmap[urls.size()];
        bitmaps = loaded;
        // Every slot is still empty here, so this shows the placeholder and resets current to 0.
        show(0);
        for (int i = 0; i < urls.size(); i++) {
            final int index = i;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bm = new ImageDecodeUtils().returnBitmap(urls.get(index));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A result from a superseded run is ignored, so it can't overwrite or
                            // show over the newer pictures.
                            if (gen == generation) {
                                loaded[index] = bm;
                                // Only the visible slot is redrawn; other slots are shown when the
                                // timer or a swipe reaches them.
                                if (index == current) {
                                    show(current);
                                }
                            }
                        }
                    });
                }
            }).start();
        }
        // A single picture or an empty list never starts the timer.
        if (urls.size() > 1) {
            handler.postDelayed(next, INTERVAL);
        }
    }

    private void show(int index) {
        int n = bitmaps.length;
        // Wraps the index into [0, n) in both directions: with n = 3, index -1 gives (-1 + 3) % 3
        // = 2 and index 3 gives 0. The n == 0 case avoids a modulo by zero.
        current = n == 0 ? 0 : (index % n + n) % n;
        if (n > 0 && bitmaps[current] != null) {
            imageView.setImageBitmap(bitmaps[current]);
        } else {
            // Used when there are no pictures or the slot has not been filled yet.
            imageView.setImageResource(R.drawable.default_gray_bg);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the view receiving the gesture, so ACTION_UP
        // arrives after the ACTION_DOWN it consumed.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A negative dx is a swipe to the left and moves forward; a positive dx moves
                // back.
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && bitmaps.length > 1) {
                    show(current + (dx < 0 ? 1 : -1));
                    // Restarts the timer so a full interval passes after a manual step.
                    handler.removeCallbacks(next);
                    handler.postDelayed(next, INTERVAL);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer while the view is off screen; download threads that are still running
        // are not stopped here.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
