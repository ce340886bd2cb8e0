/*
 * Shows an update prompt for a newer app build, sized to three quarters of the screen width, from
 * the version name, download URL, forced-upgrade flag and release notes passed in the launching
 * Intent. Tapping update runs versionUpdate and then closes the prompt. versionUpdate either
 * installs a matching package already in the external Download folder or calls downloadAPK.
 * downloadAPK's xUtils callbacks keep an ongoing notification updated and hand the finished file
 * to the system installer. Both the cached and the downloaded package must pass hasAppSignature
 * before install, and the nm and n fields are first set in the download's onStart callback and
 * reused by its later callbacks.
 */
package com.qualelor.yrksmall.Activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class HasNewVersion extends ActionBarActivity implements View.OnClickListener{

    /**
     * Version name from the "versionname" extra; versionUpdate compares it with the cached
     * package's versionName to decide whether a new download is needed.
     */
    private String version;

    /**
     * Download URL from the "Path" extra, passed unchanged to versionUpdate and on to downloadAPK.
     */
    private String path;

    /**
     * Assigned in the download's onStart callback; onLoading, onSuccess and onFailure use it
     * without a null check, so they rely on onStart having run first.
     */
    private NotificationManager nm;

    /**
     * Rebuilt on every progress callback and re-posted under the same notification id, replacing
     * the previous one.
     */
    private Notification n;

    /**
     * Screen width in pixels, written again on every onCreate; being static, its value is shared
     * by all instances.
     */
    private static int width;
    private boolean IsUpGrade;//是否是强制升级版本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_has_new_version);
        getSupportActionBar().hide();
        Intent intent = getIntent();
        version = intent.getStringExtra("versionname");
        path = intent.getStringExtra("Path");
        IsUpGrade = intent.getBooleanExtra("IsUpGrade",false);
        String hnit = intent.getStringExtra("news");
        Log.e("IsUpGrade",""+IsUpGrade +"\n news="+hnit);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 屏幕宽度（像素）

        LinearLayout content = (LinearLayout)findViewById(R.id.background);
        // Integer division runs first: a 1080-pixel screen gives 1080/4 = 270, times 3 = 810
        // pixels.
        content.getLayoutParams().width = width/4*3;
        TextView versionname = (TextView)findViewById(R.id.versionname);
        Button update = (Button)findViewById(R.id.update);
        Button finish = (Button)findViewById(R.id.giveupupdate);
        update.setOnClickListener(this);
        finish.setOnClickListener(this);
        // For a forced upgrade the give-up button and its separator are removed from the button
        // row, so the dialog offers only the update action.
        if(IsUpGrade){
            LinearLayout buttonlayout = (LinearLayout)findViewById(R.id.buttonlayout);
            TextView fgx = (TextView)findViewById(R.id.fengexian);
            buttonlayout.removeView(finish);
            buttonlayout.removeView(fgx);
        }
        versionname.setText("版本号："+version);

        TextView hnitText = (TextView)findViewById(R.id.hnit);
        // Notes that are null or empty leave the layout's default text in place.
        if (hnit != null && hnit.length() != 0)
        {
            hnitText.setText(hnit);
        }


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.giveupupdate:
                finish();
                break;
            case R.id.update:
                // finish is called as soon as versionUpdate returns, whether it started an
                // install, queued a download or only showed the storage toast; the download itself
                // continues asynchronously.
                versionUpdate(path,version);
                finish();
                break;
        }
    }

    /**
     * 判断下载存放路径是否已经存在apk安装包文件夹，是否已经存在这个版本的安装包，并做好处理
     * @param path 下载连接路径
     * @param latestVer 最新版本号
     */
    public void versionUpdate(String path,String latestVer){

        File sdDir = null;
        // Without mounted external storage nothing is downloaded; the method returns after the
        // toast and the caller still closes the screen.
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if   (sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory();
            // The Download folder is created with mkdirs when absent; its result is not checked,
            // so both branches go on with the same folder.
            File sdDownLoad = new File(sdDir + "/Download");
            if(sdDownLoad.exists()){
                sdDir = sdDownLoad;
            }else{
                sdDownLoad.mkdirs();//创建文件夹
                sdDir = sdDownLoad;
            }
        }else{
            Toast.makeText(HasNewVersion.this,"SD卡不可用，下载失败!",Toast.LENGTH_SHORT).show();
            return;
        }
        //现存在的文件
        File apkFile = new File(sdDir + "/yrks.apk");
        if(apkFile.exists()){//存在以前下载好的安装包
            String archiveFilePath = sdDir + "/yrks.apk";
            // Parsing returns null when the file is not a readable package, which sends control to
            // the re-download branch below.
            PackageInfo info = getPackageManager().getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
            if(info != null){
                ApplicationInfo applicationInfo = info.applicationInfo;
                String version = info.versionName;
                // The cached file is installed only when its versionName equals latestVer and its
                // signing matches the installed app; otherwise it is discarded and fetched again.
                if(version.equals(latestVer) && hasAppSignature(archiveFilePath)){//存在这个版本的安装包文件
                    //进行安装
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri
                                    .fromFile(apkFile),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                }else{
                    //不存在这个版本的文件
                    //重命名以前的文件
                    File oldFile = new File(sdDir + "/yrksss.apk");
                    // The stale package is renamed and deleted before downloading; because the
                    // download is started with resume enabled, this keeps it from continuing an
                    // old, different file.
                    apkFile.renameTo(oldFile);
                    //删除旧文件
                    oldFile.delete();
                    //在下载
                    downloadAPK(path,sdDir.toString());
                }
            } else{
                File oldFile = new File(sdDir + "/yrksss.apk");
                apkFile.renameTo(oldFile);
                oldFile.delete();
                downloadAPK(path,sdDir.toString());
            }
        }else{//不存在
            downloadAPK(path,sdDir.toString());
        }
    }

    /**
     * 下载apk文件，并进行后续处理
     * @param path apk的下载路径
     * @param sdDir 该app中存放下载apk安装包的路径
     */
    public void downloadAPK(String path,String sdDir){
        HttpUtils http = new HttpUtils();
        // A fixed id makes each notify replace the same notification entry, and cancel removes
        // that entry.
        final int notificationId = 1;
        //调用download方法，实现下载
        //下载路径
        //下载到sd卡的路径
        //是否支持断点下载
        //如果从请求返回信息中获取到文件名  下载完成后自动为文件命名
        http.download(path,sdDir + "/yrks.apk",true,true, new RequestCallBack<File>() {
            //开始下载
            @Override
            public void onStart() {
                Toast.makeText(HasNewVersion.this,"正在后台下载...",Toast.LENGTH_SHORT).show();
                super.onStart();
                nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                n = new Notification();
                n.flags = Notification.FLAG_ONGOING_EVENT;
                n.icon = R.drawable.ic_launcher;
                n.tickerText = "正在下载";

                Intent intent = new Intent();
                PendingIntent pi = PendingIntent.getActivity(HasNewVersion.this, 0, intent, 0);
                // The builder result replaces the Notification configured just above; only this
                // builder-made one is posted.
                n = new Notification.Builder(HasNewVersion.this).setSmallIcon(R.drawable.ic_launcher).setTicker("正在下载").setOngoing(true).setContentTitle("版本更新").setContentText("正在下载").setContentIntent(pi).build();
                //将这个通知显示出来
                nm.notify(notificationId,n);
            }

            //正在下载
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

                Log.e("downloading", total + "/" + current);
                //调帮助类api 实现通知栏显示下载进度
                Intent intent = new Intent();
                PendingIntent pi = PendingIntent.getActivity(HasNewVersion.this, 0, intent, 0);

                // Sizes are truncated to whole hundreds of kilobytes before dividing by 10.0,
                // leaving one decimal: 5,242,880 bytes gives 5120, then 51, then 5.1, so with a
                // 10,485,760-byte total the text reads 5.1/10.2MB.
                n = new Notification.Builder(HasNewVersion.this).setSmallIcon(R.drawable.ic_launcher).setOngoing(true).setContentTitle("版本更新").setContentText("正在下载："+current/1024/100/10.0+"/"+total/1024/100/10.0+"MB").setContentIntent(pi).build();
                nm.notify(notificationId, n);
            }

            //下载成功
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                //用来删除 下载的时候出现的通知
                nm.cancel(notificationId);
                File downloaded = new File(responseInfo.result.getPath());
                // A file whose package name or signature set differs from the installed app is
                // removed and reported as a failed download instead of being installed.
                if(!hasAppSignature(downloaded.getPath())){
                    downloaded.delete();
                    Toast.makeText(HasNewVersion.this,"下载失败!",Toast.LENGTH_SHORT).show();
                    return;
                }
                //开始安装
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri
                                .fromFile(downloaded),
                        "application/vnd.android.package-archive");
                startActivity(intent);
            }
            //下载失败
            @Override
            public void onFailure(HttpException e, String s) {
                //删除通知
                nm.cancel(notificationId);
                Toast.makeText(HasNewVersion.this,"下载失败!",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 判断安装包是否与当前应用包名相同且签名一致
     * @param archiveFilePath 安装包路径
     */
    private boolean hasAppSignature(String archiveFilePath){
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_SIGNATURES);
        // Rejects archives that cannot be parsed, carry no signatures, or declare a package name
        // other than this app's.
        if(archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)){
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Signatures are compared as sets, so order and repeated entries do not matter; the
            // installed app's set must equal the archive's exactly.
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when this app's own package cannot be found; treated as a mismatch.
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the Activity's default key handling, including
        // the back key that would close it, is skipped.
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HasNewVersion"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HasNewVersion"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(this);
    }
}
