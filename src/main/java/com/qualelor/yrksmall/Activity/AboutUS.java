/*
 * Displays the about page: onCreate inflates its layout, hands the activity to
 * SysApplication.getInstance().addActivity, and sets up a green action bar titled 关于我们 with an up
 * arrow but no app icon. onResume and onPause bracket the visible period with Umeng page and
 * session calls.
 */
package com.qualelor.yrksmall.Activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;

public class AboutUS extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        SysApplication.getInstance().addActivity(this);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("关于我们");
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("AboutUS");
        //统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page and the session in the reverse order of onResume, so each page start
        // reported to Umeng gets a matching end.
        MobclickAgent.onPageEnd("AboutUS");
        MobclickAgent.onPause(this);
    }
}
