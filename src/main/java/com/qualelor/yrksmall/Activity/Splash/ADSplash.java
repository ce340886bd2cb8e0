/*
 * Shows an ad image for about two seconds, then opens Index with the extras received from
 * SplashActivity, or opens it at once when the skip label is tapped. onCreate loads the picture in
 * setPic, which then reads the intent into fields through getIntentData and starts the countdown
 * in GoToIndex. The countdown thread posts the seconds left to mHandler, which updates the skip
 * label on the main thread. The countdown thread and onClick build the same Index intent from
 * those shared fields, and the isFinishing check stops the thread from opening Index again after a
 * skip.
 */
package com.qualelor.yrksmall.Activity.Splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.R;

import java.io.File;

/*
* 广告轮播页面 ADSplash
* 设置广告显示时间，或等待用户选择是否跳过
*
* */

public class ADSplash extends ActionBarActivity implements View.OnClickListener {
    private String TAG = "ADTAG";

    private ImageView mImg;
    private TextView mSkipAction;

    private boolean IsUpGrade;//是否强制更新
    /**
     * Filled from the launching intent in getIntentData and passed unchanged to Index by both the
     * countdown thread and the skip click.
     */
    private String id, authtoken;
    private String latestVer, path, news;//最新版本
    private boolean needupdate;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adsplash);
        getSupportActionBar().hide();

        mImg=(ImageView)findViewById(R.id.img);

        setPic();
    }

    /**
     * Copies the extras SplashActivity put on the intent into fields and wires the skip label; it
     * must run before GoToIndex, because the countdown thread forwards these fields and the
     * handler writes to mSkipAction.
     */
    private Intent getIntentData() {
        Intent mIntent=getIntent();
        id=mIntent.getStringExtra("id") ;
        authtoken=mIntent.getStringExtra("authtoken") ;
        needupdate=mIntent.getBooleanExtra("needupdate", false);
        latestVer=mIntent.getStringExtra("versionname");
        path=mIntent.getStringExtra("path");
        IsUpGrade=mIntent.getBooleanExtra("IsUpGrade",false);
        news=mIntent.getStringExtra("news");

        mSkipAction=(TextView)findViewById(R.id.skip);
        mSkipAction.setOnClickListener(this);

        return mIntent;
    }

    private void setPic() {
        Drawable d;
        String filepath = "/sdcard/yrksCache/adpic_cropped.jpg";
        File f=new File(filepath);
        // The cached file is the one SplashActivity saves after downloading an ad; when it is
        // absent the bundled image is shown instead.
        if(f.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(filepath);
            d= new BitmapDrawable(bm);
            mImg.setImageDrawable(d);
        }else {
            mImg.setImageResource(R.drawable.splash2);
        }

        getIntentData();

        GoToIndex();
    }



    /**
     * Created on the main thread, so label updates posted by the countdown thread run there; what
     * 99 shows the seconds left from arg1, any other code shows the plain label.
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
            int i=msg.arg1;
            switch (msg.what) {
                case 99:
                    mSkipAction.setText("跳过("+i+"S)");
                    break;
                default:
                    mSkipAction.setText("跳过");
                    break;
            }

            super.handleMessage(msg);

        }

    };

    private void GoToIndex() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends 2, 1 and 0 and sleeps only after the first two, so the label counts
                    // 2S, 1S, 0S and Index opens about two seconds after start.
                    int seconds[]={2,1,0};//设置广告显示时间
                    for (int p=0;p<seconds.length;p++) {
                        Message msg=new Message();
                        msg.what=99;
                        msg.arg1=seconds[p];
                        mHandler.sendMessage(msg);
                        if (p!=2)
                        Thread.sleep(1000);
                    }
                    // A skip click finishes the activity first; returning here keeps Index from
                    // being opened a second time.
                    if (ADSplash.this.isFinishing()) {
                        return; // 已点跳过
                    }
                    Intent i = new Intent();
                    i.setClass(ADSplash.this, Index.class);
                    if (id!=null) {
                        i.putExtra("id",id);
                        i.putExtra("authtoken",authtoken);
                    }
                    if (news.length()==0){
                        news="修复了一些小问题，这个版本更加流畅，更加稳定！";
                    }
                    i.putExtra("news",news);
                    i.putExtra("IsUpGrade",IsUpGrade);
                    i.putExtra("needupdate",needupdate);
                    i.putExtra("versionname",latestVer);
                    i.putExtra("path",path);
                    startActivity(i);
                    ADSplash.this.finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip:
                // Drops countdown messages still queued so the label is not updated after leaving;
                // the thread keeps running and stops at its isFinishing check.
                mHandler.removeCallbacksAndMessages(null);
                Intent i = new Intent();
                i.setClass(ADSplash.this, Index.class);
                if (id!=null) {
                    i.putExtra("id",id);
                    i.putExtra("authtoken",authtoken);
                }
                if (news.length()==0){
                    news="修复了一些小问题，这个版本更加流畅，更加稳定！";
                }
                i.putExtra("news",news);
                i.putExtra("IsUpGrade",IsUpGrade);
                i.putExtra("needupdate",needupdate);
                i.putExtra("versionname",latestVer);
                i.putExtra("path",path);
                startActivity(i);
                ADSplash.this.finish();

                break;


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu selections count as handled; home does nothing.
        int id = item.getItemId();

        if (id == android.R.id.home) {
        }

        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ADSplash");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ADSplash");
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        System.gc();
        super.finish();
    }
}
