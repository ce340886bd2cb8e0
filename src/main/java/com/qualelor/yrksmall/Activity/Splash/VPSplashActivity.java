/*
 * Three-page guide pager shown before the main screen. GuideAdapter builds each page from matching
 * entries of PICS and TEXTS, and a page listener shows the start button only on the last page.
 * Tapping that button records in the "firstinstance" prefs that the guide was seen, along with the
 * version passed in. It then starts Index with all incoming extras plus an install flag and closes
 * itself.
 */
package com.qualelor.yrksmall.Activity.Splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;

/*
* 幻灯引导页 VPSplashActivity
* 首次安装或新版本启动时显示，最后一页点击“立即体验”进入主页
*
* */
public class VPSplashActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * getCount uses PICS.length, so TEXTS needs at least as many entries or instantiateItem goes
     * out of bounds.
     */
    private static final int[] PICS = {R.drawable.splash, R.drawable.splash2, R.drawable.splash};
    private static final String[] TEXTS = {"产地直供，新鲜到家", "扫码溯源，吃得放心", "农场农户，一目了然"};

    private Button mStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpsplashactivity);
        getSupportActionBar().hide();
        SysApplication.getInstance().addActivity(this);

        mStart = (Button) findViewById(R.id.start);
        mStart.setOnClickListener(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new GuideAdapter());
        // onPageSelected fires only on page changes, so before any swipe the button's visibility
        // comes from the layout.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //最后一页显示“立即体验”
                mStart.setVisibility(position == PICS.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start:
                Intent mIntent = getIntent();
                SharedPreferences firstinstance = getSharedPreferences("firstinstance", MODE_PRIVATE);
                //未保存过版本号即首次安装，否则为版本更新
                boolean install = firstinstance.getString("version", "").length() == 0;
                // commit is synchronous, so the flag and version are written before Index starts.
                firstinstance.edit()
                        .putBoolean("flag", false)
                        .putString("version", mIntent.getStringExtra("version"))
                        .commit();

                Intent i = new Intent();
                i.setClass(VPSplashActivity.this, Index.class);
                //转交启动页传来的IsUpGrade、news、version、id、authtoken、needupdate、versionname、path
                i.putExtras(mIntent);
                // Added after putExtras, so it overrides any incoming extra with the same key.
                i.putExtra("install", install);
                startActivity(i);
                // Finishing removes the guide from the back stack, so back from Index does not
                // return to it.
                finish();
                break;
        }
    }

    //引导页
    private class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PICS.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent and added to the container by hand. The returned view is the
            // key that isViewFromObject compares against.
            View page = View.inflate(VPSplashActivity.this, R.layout.vpsplashactivity_item, null);
            ((ImageView) page.findViewById(R.id.guide_pic)).setImageResource(PICS[position]);
            ((TextView) page.findViewById(R.id.guide_text)).setText(TEXTS[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page that instantiateItem added, keeping the pager's children in step
            // with its pages.
            container.removeView((View) object);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VPSplashActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VPSplashActivity");
        MobclickAgent.onPause(this);
    }
}
