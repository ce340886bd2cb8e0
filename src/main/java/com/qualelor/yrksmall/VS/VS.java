/*
 * Shows five fixed images in a ViewPager with one indicator dot per image, and enables the dot of
 * the selected page. onCreate builds the pages and dots before setting the adapter, then starts
 * the worker thread. Each message the worker posts makes the UI-thread handler step lunbopos one
 * page in the current direction. onPageSelected switches the highlighted dot, so automatic moves
 * and manual swipes share one indicator path.
 */
package com.qualelor.yrksmall.VS;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualelor.yrksmall.R;

import java.util.ArrayList;

/**
 * Image carousel page. A background thread moves the pager every 2 s, bouncing between page 0 and
 * page 4, until the page is destroyed.
 */
public class VS extends Activity implements ViewPager.OnPageChangeListener{

	private ViewPager viewpager;
	private ArrayList<ImageView> imageViews;
	private LinearLayout ll_points;
	/**
	 * The length of this array sets both the page count and the dot count; the handler's
	 * hard-coded 4 matches these five entries.
	 */
	private int[] imageViewIDS = {R.drawable.splash, R.drawable.splash2, R.drawable.splash, R.drawable.splash2, R.drawable.splash};
	private int previousSelectPosition = 0;

	/**
	 * The page the handler last requested. Manual swipes do not update it, so the automatic steps
	 * continue from its own count.
	 */
	private int lunbopos = 0;
	private boolean toRight = true;
	private boolean toLeft = false;
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vs);

		initView();

		initPics();

		// Must follow initPics, since the dots only exist afterwards. The page listener is
		// attached later, so the first page's dot is enabled here directly.
		ll_points.getChildAt(previousSelectPosition).setEnabled(true);

		viewpager.setAdapter(new ViewPagerAdapter());

		viewpager.setOnPageChangeListener(this);

		//实现循环滚动（循环滑动）
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass sleeps 2 s and posts a move to the UI thread, until onDestroy interrupts it.
				// Only the handler steps lunbopos and flips the direction flags.
				while (!Thread.currentThread().isInterrupted()){
					// 轮播图滚动切换
					SystemClock.sleep(2000);
					handler.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// SystemClock.sleep keeps sleeping through an interrupt and restores the flag, so the loop
		// ends after its current 2 s sleep and one last post.
		thread.interrupt();//结束轮播线程
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Tracing from 0: 1, 2, 3, 4, then the direction flips, giving 3, 2, 1, 0, then it
			// flips back. The full cycle is 8 ticks, or 16 s.
			if(toRight == true){
				lunbopos++;
			}
			if(toLeft == true){
				lunbopos--;
			}
			if(lunbopos <= 4){
				viewpager.setCurrentItem(lunbopos);
				if(lunbopos==4){
					toRight = false;
					toLeft = true;
				}
				if(lunbopos==0){
					toRight = true;
					toLeft = false;
				}
			}
		}
	};

	/**
	 * 初始化图片和小圆点
	 */
	private void initPics() {
		// Each image gets one 5×5 px dot with a 10 px left margin, starting disabled. Dot index
		// equals page index, which onPageSelected relies on.
		for (int i = 0; i < imageViewIDS.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(imageViewIDS[i]);
			imageViews.add(imageView);
			// 初始化小圆圈
			View view = new View(this);
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_background));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(5,5);
			layoutParams.leftMargin = 10;
			view.setLayoutParams(layoutParams);
			view.setEnabled(false);
			ll_points.addView(view);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		viewpager = (ViewPager) findViewById(R.id.viewpager1);
		ll_points = (LinearLayout) findViewById(R.id.ll_points1);
		imageViews = new ArrayList<ImageView>();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Disables the old dot before enabling the new one, so exactly one dot stays enabled.
		ll_points.getChildAt(previousSelectPosition).setEnabled(false);
		ll_points.getChildAt(position).setEnabled(true);
		previousSelectPosition = position;
	}

	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The same ImageView is reused for each position. Removing it here lets
			// instantiateItem add it again without it still having a parent.
			container.removeView(imageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}
	}
}
