/*
 * Shows one gift activity: it reads the activity id from the launching intent, posts it to the
 * server's Active.aspx endpoint, and adds one row for each entry of the returned ListAct array to
 * the giftcontainer layout. A loading dialog opened in initActivity stays up until the request
 * succeeds or fails. setData has to run before the request, because it fills the static host,
 * timeout, zoom and screen width that the callback and the row builder read. A row's background
 * comes from a cropped file under /sdcard/yrksCache if one exists; otherwise BitmapWorkerTask
 * downloads, compresses and saves it off the UI thread.
 */
package com.qualelor.yrksmall.Activity.GiftAct;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.ImageDecodeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActGiftPacks extends ActionBarActivity {
    private static String TAG="ACTGIFTPACK";
    private ActionBar mActionBar;
    private String mId;
    private String mAuthtoken;
    /**
     * These are static, so every instance shares them and they keep whatever values setData last
     * wrote.
     */
    private static String mHttpHead;
    private static int mOutTime;
    private static int mZoom;
    /**
     * Shared by every gift row: full width and half the screen width tall, so a 1080 px wide
     * screen gives rows 540 px high.
     */
    private RelativeLayout.LayoutParams mLp;
    private BitmapUtils mBp;
    /**
     * Filled from the display metrics in setData; width sizes both the rows and the header image.
     */
    private static int width,height;
    /**
     * Shown in initActivity and dismissed by both request callbacks, so it covers the whole
     * network round trip.
     */
    private Dialog cartDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the analytics page session that onPause closes with onPageEnd, so each visit is
        // timed separately.
        MobclickAgent.onPageStart("ActGiftPacks");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActGiftPacks");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_gift_packs);

        initActivity();
    }
    private void initActivity(){
        mActionBar=getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.light_red));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        //加载提示框
        CustomDialogView customDialogView=new CustomDialogView();
        cartDialog=customDialogView.createLoadingDialog(this);
        cartDialog.show();
        mBp=new BitmapUtils(this);
        // The same placeholder is used for loading and for failure, so a broken header image looks
        // like one that is still loading.
        mBp.configDefaultLoadingImage(R.drawable.loaddingpic);
        mBp.configDefaultLoadFailedImage(R.drawable.loaddingpic);
        setData();
    }
    private void setData(){
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;
        //读取信息
        SharedPreferences mSP=getSharedPreferences("user",MODE_PRIVATE);
        mId=mSP.getString("userid",null);
        mAuthtoken=mSP.getString("authtoken","");
        SysApplication sysApplication=SysApplication.getInstance();
        mHttpHead=sysApplication.getHttpHead();
        mOutTime=sysApplication.getOutTime();
        mZoom=sysApplication.getZoom();
        // Built after the width is read, so the row height follows the current screen.
        mLp=new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                width/2);
        // The id has to be resolved before the request because it is written into the query
        // string.
        int mActID=getID();
        getJSONmsg(mActID);
    }
    private int getID(){
        String mIDstr=getIntent().getStringExtra("DetailID");
        int mID=-1;
        // An empty extra leaves -1, which is still sent as actid=-1; a non-numeric extra makes
        // parseInt throw NumberFormatException.
        if(mIDstr.length()!=0){
            mID=Integer.parseInt(mIDstr);
        }
        return mID;
    }
    /**
     * Builds one row from the nine-string list filled in onSuccess. Only positions 0 (detail id),
     * 1 (name), 4 (image path), 7 (type) and 8 (type name) are read, so the order in which
     * onSuccess fills the list must stay fixed.
     */
    private View InflaterItemView(List<String> list){

        LayoutInflater mLayoutInflater=getLayoutInflater();
        View mItemView=mLayoutInflater.inflate(R.layout.activity_act_gift_item,null);
        TextView mGiftName=(TextView)mItemView.findViewById(R.id.gift_name);
        mGiftName.setText(list.get(1));
        TextView mGiftStatus=(TextView)mItemView.findViewById(R.id.status);
        // Only type 1 gets the red badge and a click handler; any other number gets a white badge
        // with black text and does not respond to taps.
        int isStart=Integer.parseInt(list.get(7));
        if(isStart==1){
            mGiftStatus.setText(list.get(8));
            mGiftStatus.setBackground(getResources().getDrawable(R.drawable.rightcircle_red_layout));
            mItemView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent mIntent=new Intent();
	                mIntent.putExtra("GIFTPACK",list.get(0));
	                mIntent.setClass(ActGiftPacks.this,ActGiftDetails.class);
	                startActivity(mIntent);
	            }
	        });
        }else{
        	 mGiftStatus.setText(list.get(8));
        	 mGiftStatus.setTextColor(getResources().getColor(R.color.black));
        	 mGiftStatus.setBackground(getResources().getDrawable(R.drawable.rightcircle_white_layout));
        }
        ImageView mBacImg=(ImageView)mItemView.findViewById(R.id.bac_img);
        mBacImg.setImageDrawable(getResources().getDrawable(R.drawable.default_gray_bg));

        // The cache name is made from the last path segment up to its first dot. For example,
        // "upload/abc.jpg" gives "abc" and the lookup path
        // "/sdcard/yrksCache/yrksCacheabc_cropped.jpg".
        String path=list.get(4);
        String[] strings=path.split("/");
        String[] split=strings[strings.length-1].split("\\.");
        String filepath="/sdcard/yrksCache/yrksCache"+split[0]+"_cropped.jpg";
        File file=new File(filepath);
        if(file.exists()){
            Log.e("TAG","缓存"+filepath);
            Bitmap bmp=BitmapFactory.decodeFile(filepath);
            Drawable drawable= new BitmapDrawable(bmp);
            mBacImg.setImageDrawable(drawable);
        }else{
        	Log.e("NOT",filepath);
        	// On a cache miss the gray default background stays visible until the task delivers
        	// the compressed bitmap.
        	BitmapWorkerTask task=new BitmapWorkerTask(mBacImg);
            // The task expects the image URL first and the zoom as a decimal string second; it
            // parses the zoom back with parseInt.
            task.execute(list.get(4), mZoom+"");
        }
        return mItemView;
    }
    private void getJSONmsg(int id){
        RequestParams params=new RequestParams();
        // The id travels in the query string, and the POST body is empty.
        String url=mHttpHead+"/InterFace/Active.aspx?mcode=returnActDetail&actid="+id;
        Log.e(TAG,url);
        HttpUtils http=new HttpUtils();
        http.configTimeout(mOutTime);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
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
                Log.e(TAG,stringResponseInfo.result);
                // Rows are appended to the existing contents, so a second successful response
                // would add a duplicate set of rows.
                LinearLayout mGiftContainer=(LinearLayout)findViewById(R.id.giftcontainer);
                try {
                    JSONObject object=new JSONObject(stringResponseInfo.result);
                    String actName=object.getString("ActName");
                    mActionBar.setTitle(actName);
                    // These values are discarded, but getString still throws if a key is missing,
                    // and that skips every row and the header image.
                    object.getString("Types");
                    object.getString("Pic");
                    String OtherPic=object.getString("OtherPic");//大图片 根据此来读取背景图片
                    object.getString("des");
                    String httpImgUrl=object.getString("httpImgUrl");
                    JSONArray arr=object.getJSONArray("ListAct");
                    // Each entry is flattened into a list in a fixed order: id, name, begin, end,
                    // picture, price, remark, type, type name.
                    for (int i=0;i<arr.length();i++){
                        List<String> lists=new ArrayList<String>();
                        JSONObject obj=arr.getJSONObject(i);
                        int detailID=obj.getInt("DetailID");
                        String actDetailName=obj.getString("ActDetailName");
                        String beginDate=obj.getString("BeginDate");
                        String endDate=obj.getString("EndDate");
                        String mainPic=obj.getString("MainPic");
                        String price=obj.getString("Price");
                        String reMark=obj.getString("ReMark");
                        String type=obj.getString("type");
                        String typeName=obj.getString("typeName");
                        lists.add(detailID+"");
                        lists.add(actDetailName);
                        lists.add(beginDate);
                        lists.add(endDate);
                        lists.add(mainPic);
                        lists.add(price);
                        lists.add(reMark);
                        lists.add(type);
                        lists.add(typeName);
                        View mItem=InflaterItemView(lists);
                        mGiftContainer.addView(mItem, mLp);
                    }
                    ImageView img=(ImageView)findViewById(R.id.img);
                    // The header URL is the server's image prefix joined to OtherPic. It is
                    // displayed through BitmapUtils with the placeholders set in initActivity, and
                    // its height is set to width/2 to match the rows.
                    mBp.display(img, httpImgUrl + OtherPic);
                    img.getLayoutParams().height =width/2;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the try block, so the dialog also closes when parsing fails
                // partway through.
                if(cartDialog.isShowing()){
                    cartDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, s);
                if(cartDialog.isShowing()){
                    cartDialog.dismiss();
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // finish() is called and the item is then still passed to the superclass, so the
                // method returns whatever the superclass returns.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void finish() {
        System.gc();
        super.finish();
    }
    /**
     * Loads a gift background on a worker thread and sets it on the ImageView when finished,
     * provided the view has not been collected.
     */
    class BitmapWorkerTask extends AsyncTask< String, Void, Bitmap> {
        private String data = null;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {
            // 使用WeakReference来保证ImageView可以被垃圾回收
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            data =params[0]; //图片的路径
            //压缩图片
            ImageDecodeUtils idu=new ImageDecodeUtils();
            // Fetches the bitmap at the given path, then compresses it with the zoom value passed
            // as the second parameter.
            Bitmap bitmap=idu.returnBitmap(data);
            Bitmap bm=idu.comp(bitmap,Integer.parseInt(params[1]));
            //保存到本地，修改文件名_cropped
            String[] strings=data.split("/");
            // Saves under /sdcard/yrksCache with the file's base name. For "upload/abc.jpg" the
            // base name passed is "abc".
            idu.saveBitmap(bm, "/sdcard/yrksCache",strings[strings.length-1].split("\\.")[0]);
            return bm;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap, or a view already cleared from the weak reference, leaves the default
            // background in place.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
