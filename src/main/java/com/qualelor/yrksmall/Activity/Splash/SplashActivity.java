/*
 * Shows the launch image, asks the shop server for the newest version and a base URL, then asks
 * that base URL for ad images and decides which screen follows. getHttpHead fills the version
 * fields and calls getNetSplash, which picks one ad at random and saves it on a background thread
 * through returnBitmap and saveBitmap; a network failure or bad reply skips straight to
 * IntentAction with no ad. IntentAction's thread reads the "user" and "firstinstance" preferences
 * and hands off to HasSharedPrefrence or NoneSharedPrefrence, which wait, then open the guide
 * pages, ADSplash or Index with the version fields as extras. Fields written by the network
 * callbacks and the download thread are read later by that navigation thread, and finish ends its
 * loop.
 */
package com.qualelor.yrksmall.Activity.Splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 启动页显示完成后，
* 可以跳转幻灯广告页，幻灯引导页
*
*
* */
public class SplashActivity extends ActionBarActivity {
    private ImageView img;
    private Bitmap bitmap;
    private SharedPreferences mySharedPreferences;
    private String version;//软件版本号
    private String latestVer;//最新版本
    private String news;//最新版本升级内容
    /**
     * True when the server's IsUpGrade is "1"; forwarded as the IsUpGrade extra.
     */
    private boolean ISUPDATE;//是否强制更新

    /**
     * Stays false unless the server reports a version different from the installed one that is not
     * the text "null".
     */
    private boolean NEEDUPDATE=false;

    /**
     * Static, filled from the user preferences by HasSharedPrefrence and cleared again in finish.
     */
    private static String userid;
    private static String authtoken;

    /**
     * Set true only by saveBitmap after an ad image is written; every failure path and each new ad
     * response reset it to false before navigation is decided.
     */
    private boolean ISADACTSHOW;
    /**
     * True when the "user" preferences hold no entries, which picks NoneSharedPrefrence and sends
     * no credentials.
     */
    private boolean SP_FLAG;

    private String path;
    private SysApplication sysApplication;
    private static String httpHead;

    private String TAG="SLPASHTAG";
    private Thread thread;
    /**
     * Loop condition of the IntentAction thread; finish clears it, so the loop ends after the
     * first pass that navigates.
     */
    private boolean threadflag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getSupportActionBar().hide();

        version=getVersion();
        sysApplication=SysApplication.getInstance();

        httpHead=sysApplication.getHttpHead();

        bitmap=readBitMap(getApplicationContext(),R.drawable.splash);
        img=(ImageView)findViewById(R.id.splash);
        img.setImageDrawable(new BitmapDrawable(bitmap));

        threadflag=true;//用于结束等待线程

        // Navigation starts only from the network callbacks, so each path through getHttpHead and
        // getNetSplash reaches IntentAction.
        getHttpHead();

    }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashActivity");
        MobclickAgent.onPause(this);
    }

    //若之前保存过用户信息，则启动主应用
    public void HasSharedPrefrence(boolean isfirst){
        // Runs on the IntentAction thread; the one-second pause keeps the splash up before moving
        // on.
        userid=mySharedPreferences.getString("userid", "");
        authtoken=mySharedPreferences.getString("authtoken", "");
        try {
            Thread.sleep(1000);
            Intent intent = new Intent();
            // isfirst sends the user to the guide pages in VPSplashActivity; otherwise ISADACTSHOW
            // chooses between the ad screen and Index, read after the pause so an ad saved
            // meanwhile still counts.
            if (isfirst) {
                intent.setClass(SplashActivity.this, VPSplashActivity.class);
            } else {
                if (ISADACTSHOW) {
                    intent.setClass(SplashActivity.this, ADSplash.class);
                } else {
                    intent.setClass(SplashActivity.this, Index.class);
                }
            }
            intent.putExtra("IsUpGrade", ISUPDATE);
            intent.putExtra("news", news);
            intent.putExtra("version", version);
            intent.putExtra("id", userid);//用户编号
            intent.putExtra("authtoken",authtoken);
            intent.putExtra("needupdate",NEEDUPDATE);
            intent.putExtra("versionname",latestVer);
            intent.putExtra("path",path);
            startActivity(intent);
            finish();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void NoneSharedPrefrence(boolean isfirst){
        try {
            // Two seconds here against one in HasSharedPrefrence; no id or authtoken extras are
            // added, so ADSplash finds id null and forwards no credentials.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent intent=new Intent();
        if (isfirst) {
            intent.setClass(SplashActivity.this, VPSplashActivity.class);
        } else {
            if (ISADACTSHOW) {
                intent.setClass(SplashActivity.this, ADSplash.class);
            } else {
                intent.setClass(SplashActivity.this, Index.class);
            }
        }
        intent.putExtra("IsUpGrade", ISUPDATE);
        intent.putExtra("news", news);
        intent.putExtra("version", version);
        intent.putExtra("needupdate",NEEDUPDATE);
        intent.putExtra("versionname",latestVer);
        intent.putExtra("path", path);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        img=null;
        mySharedPreferences=null;
        userid=null;
        authtoken=null;
        // Stops the IntentAction loop so it does not navigate again once this activity is
        // finishing.
        threadflag=false;
        super.finish();
    }
    //界面销毁后才回收启动图，跳转动画中仍在显示它
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bitmap.recycle();
    }
    //获取版本名称
    public String getVersion(){
        // Returns null when the package lookup fails.
        String version=null;
        try{
            PackageManager manager=this.getPackageManager();
            PackageInfo info=manager.getPackageInfo(this.getPackageName(), 0);
            version=info.versionName;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return version;
    }
    //取消返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so the activity's default key
        // handling does not run.
        return false;
    }
    //读取图片
    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four: a 1080 by 1920 splash takes about 4.1
        // MB rather than 8.3 MB.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
    }


    //获取远程服务器最新版本号
    private void getHttpHead() {

        RequestParams params=new RequestParams();
        // The installed version name is sent in the query string; the reply gives the base URL and
        // the newest version details.
        String url=getString(R.string.shop_server)+"/InterFace/BaseInfo.aspx?mcode=GetNewLatestVer&type=1&version="+version;
        Log.e(TAG,"url="+url);

        HttpUtils http=new HttpUtils();
        http.configTimeout(2000);//设置超时

        http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {

                Log.e(TAG,"httphead="+stringResponseInfo.result);

                try {
                    JSONObject object=new JSONObject(stringResponseInfo.result);

                    JSONObject version=object.getJSONObject("versions");

                    String httpUrl=version.getString("HttpUrl");
                    // Saved in SysApplication, then passed directly to getNetSplash for the ad
                    // request.
                    sysApplication.setHttpHead(httpUrl);//设置远程主机url头

                    JSONObject newVersion=object.getJSONObject("NewVersion");
                    news=newVersion.getString("News");//获取更新内容
                    Log.e(TAG,"news="+news);

                    // Only starts an asynchronous request; parsing continues below and sets
                    // latestVer, ISUPDATE and path.
                    getNetSplash(httpUrl);//网络获取广告

                    latestVer=newVersion.getString("Versions");
                    if (newVersion.getString("IsUpGrade").equals("1")){
                        ISUPDATE=true;//强制更新
                    }else{
                        ISUPDATE=false;
                    }
                    path=newVersion.getString("Path");

                    // Example: installed 1.2 and server 1.3 sets NEEDUPDATE true; server 1.2
                    // leaves it false; the text "null" means no version and also gives false.
                    if (!latestVer.equals(SplashActivity.this.version)){
                        Log.e(TAG,"latestVer="+latestVer);
                        if (latestVer.equals("null")){
                            NEEDUPDATE=false;
                        }else{
                            NEEDUPDATE=true;
                        }
                    }


                } catch (JSONException e) {
                    // Malformed reply: go on without an ad.
                    e.printStackTrace();
                    ISADACTSHOW=false;
                    IntentAction();

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

                // Network failure or the 2000 ms timeout: navigate without the ad screen.
                ISADACTSHOW=false;
                IntentAction();
            }
        });
    }


    public void getNetSplash(String httpurl) {
        String url=httpurl+"/InterFace/ADInfo.aspx?mcode=getAppImg";

        RequestParams params=new RequestParams();

        HttpUtils http=new HttpUtils();
        // 1500 ms timeout; on failure navigation proceeds without the ad.
        http.configTimeout(1500);//设置超时

        http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {

                Log.e(TAG, "pic＝" + stringResponseInfo.result);


                try {

                    JSONArray arr = new JSONArray(stringResponseInfo.result);
                    if (arr != null) {
                        if (arr.length() != 0) {

                            // Reset before the download; only saveBitmap can turn it back on.
                            ISADACTSHOW = false;
                            Random random=new Random();
                            // nextInt(n) gives 0 to n-1, so with three ads any of indices 0, 1 or
                            // 2 is picked.
                            int mNum=random.nextInt(arr.length());//随机取一张图片

                            String mainPic = arr.getJSONObject(mNum).getString("MainPic");

                            // Download and save run on their own thread while IntentAction starts
                            // right after, so the ad screen is chosen only if the file is saved
                            // before HasSharedPrefrence or NoneSharedPrefrence reads the flag.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bm=null;
                                    if(mainPic!=null)
                                        bm =returnBitmap(mainPic);
                                    if (bm!=null)
                                        saveBitmap(bm);
                                }
                            }).start();


                        }else {
                            ISADACTSHOW=false;
                        }
                    }else {
                        ISADACTSHOW=false;
                    }

                    IntentAction();

                } catch (JSONException e) {
                    e.printStackTrace();
                    ISADACTSHOW=false;
                    IntentAction();
                }
            }


            @Override
            public void onFailure(HttpException e, String s) {

                ISADACTSHOW = false;
                IntentAction();

            }
        });
    }


    private void IntentAction() {
        // Runs on a worker thread because the navigation helpers sleep before starting the next
        // screen.
        thread=new Thread(new Runnable() {
            @Override
            public void run() {

                Log.e("TAG", "ISADACTSHOW="+ISADACTSHOW);

                while (threadflag){
                    // Registers this activity with SysApplication on each pass.
                    SysApplication.getInstance().addActivity(SplashActivity.this);
                    mySharedPreferences=getSharedPreferences("user", MODE_PRIVATE);
                    SP_FLAG = mySharedPreferences.getAll().isEmpty();

                    SharedPreferences firstinstance = getSharedPreferences("firstinstance", MODE_PRIVATE);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // flag defaults to true when never stored, which counts as a first install and
                    // shows the guide pages.
                    if (firstinstance.getBoolean("flag", true)) {
                        if (SP_FLAG) {
                            NoneSharedPrefrence(true);
                        } else {
                            HasSharedPrefrence(true);
                        }
                    } else {
                        // A stored version equal to the installed one means a normal start; any
                        // other value, including empty, counts as an upgrade and shows the guide
                        // pages again.
                        if (version.equals(firstinstance.getString("version", ""))) {
                            if (SP_FLAG) {
                                NoneSharedPrefrence(false);
                            } else {
                                HasSharedPrefrence(false);
                            }
                        } else {
                            if (SP_FLAG) {
                                NoneSharedPrefrence(true);
                            } else {
                                HasSharedPrefrence(true);
                            }
                        }
                    }
                }
            }
        });


        thread.start();

    }

    /**
     * Returns null when the URL is malformed or the connection or read fails; the caller saves
     * only a non-null bitmap.
     */
    private Bitmap returnBitmap(String url) {
        URL fileUrl = null;
        Bitmap bitmap = null;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return bitmap;//地址无效，不取图片
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) fileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void saveBitmap(Bitmap bm) {
        File dir=new File("/sdcard/yrksCache");
        if (!dir.exists()){
            dir.mkdir();
        }

        File file = new File("/sdcard/yrksCache/adpic.jpg" .trim());

        String fileName = file.getName();
        // For adpic.jpg, mName is adpic and sName .jpg, giving
        // /sdcard/yrksCache/adpic_cropped.jpg, the file ADSplash loads.
        String mName = fileName.substring(0, fileName.lastIndexOf("."));
        String sName = fileName.substring(fileName.lastIndexOf("."));

        String newFilePath="/sdcard/yrksCache/" + mName+"_cropped"+ sName;

        File file2 = new File(newFilePath);

        try {
            file2.createNewFile();
            FileOutputStream fos = new FileOutputStream(file2);
            // JPEG at quality 50; ISADACTSHOW is set only after the stream is closed without an
            // IOException.
            bm.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
            ISADACTSHOW=true;
            Log.e(TAG,"save pic\tISADACTSHOW="+ISADACTSHOW);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
