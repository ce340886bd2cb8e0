/*
 * Shows the traceability details of a scanned batch. The batch record is loaded by the BatchID
 * extra, the main picture is displayed, and a row of tabs is built with one tab per trace entry. A
 * footer shows the selected entry's icon, name, remark and rating. onCreate reads the base URL,
 * timeout and screen width into static fields, binds views and calls getBatchDetail, whose
 * callback builds the tabs. Each tab click recolors all tabs, updates the footer and rebinds the
 * enter button to open QScanFootDetails with that entry's FlowID; finish() clears the statics, the
 * tab list and the bitmap cache.
 */
package com.qualelor.yrksmall.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示扫描结果的活动
 */
public class QScanDetails extends ActionBarActivity {

    /**
     * Static, so the value is shared by every instance of this activity; finish() resets it to
     * null.
     */
    private static String httpHead;
    private BitmapUtils bitmapUtils;  //为ImageView提供图片数据
    /**
     * Read from SysApplication in onCreate and passed to configTimeout before the request;
     * finish() resets it to 0.
     */
    private static int outTime;  //访问超时时间
    /**
     * Used to size each tab at one fifth of the screen width.
     */
    private static int width;  //屏幕宽度
    private LinearLayout itemcontainer;  //控件容器

    private ImageView pic;  //图片
    private RoundImageView2 footpic;  //底部追溯码图标显示
    private TextView footname;  //底部追溯码名称显示
    private TextView footcontent;  //底部追溯码描述显示
    private RatingBar ratingBar;  //评级控件

    /**
     * Holds the tabs in the same order as itemList, so a click handler can recolor every other tab
     * by index.
     */
    private ArrayList<TextView> footTxList; //底部标签容器
    private Button enter;  // 进入跳转

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qscan_details);

        //参数设置
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        outTime = sysApplication.getOutTime();

        //设置ActionBar
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("扫一扫结果");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        // 获取屏幕宽度
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;     // 屏幕宽度

        //为ImageView提供图片数据，自定义默认预览图片、异常加载图片
        bitmapUtils = new BitmapUtils(QScanDetails.this);
        // Both the loading state and the failed state show the same placeholder drawable.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.loaddingpic);
        bitmapUtils.configDefaultLoadingImage(R.drawable.loaddingpic);

        //  获取基控件
        itemcontainer = (LinearLayout) findViewById(R.id.itemcontainer);
        pic = (ImageView) findViewById(R.id.pic);
        footpic = (RoundImageView2) findViewById(R.id.footpic);
        footname = (TextView) findViewById(R.id.footname);
        footcontent = (TextView)findViewById(R.id.footcontent);
        enter = (Button) findViewById(R.id.enter);
        ratingBar = (RatingBar)findViewById(R.id.ratingbar);

        //新建底部标签容器
        footTxList = new ArrayList<TextView>();

        //获取扫描结果ID
        int batchID = getIntent().getIntExtra("BatchID", -1);

        //发送http请求
        getBatchDetail(batchID);
    }

    /**
     * 接口请求
     * 获得BatchID的数据
     */
    public void getBatchDetail(int batchID) {
        RequestParams params = new RequestParams();
        // The batch ID goes into the query string; the params body is empty.
        String url = httpHead + "/InterFace/BatchInfo.aspx?mcode=RichScanDetail&batchID=" + batchID;

        HttpUtils http = new HttpUtils();
        // 设置网络请求超时时间（毫秒）
        http.configTimeout(outTime);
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
                Log.e("", "==batch detail=" + stringResponseInfo.result);
                // finish() has nulled bitmapUtils and footTxList when the user left before the reply.
                if (isFinishing()) {
                    return;
                }

                // 布局清空
                itemcontainer.removeAllViews();

                // 标签布局设置
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 5, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 0, 2, 0);  // 布局的四边边距

                try {
                    JSONObject jsonObject = new JSONObject(stringResponseInfo.result);  //获得Json数据
                    String batchName = jsonObject.getString("BatchName");  //批次名称
                    String mainPic = jsonObject.getString("MainPic");  //主图地址

                    // list数据集合
                    JSONArray list = jsonObject.getJSONArray("list");

                    // 解析追溯条目
                    final ArrayList<ArrayList<String>> itemList = new ArrayList<ArrayList<String>>();
                    for (int i = 0; i < list.length(); i++) {
                        ArrayList<String> childList = new ArrayList<String>();
                        JSONObject object = list.getJSONObject(i);
                        String typeName = object.getString("TypeName");  //追溯类型
                        String flowID = object.getString("FlowID");  //追溯详情ID
                        String flowName = object.getString("FlowName");  //追溯内容
                        String img = object.getString("Img");  //追溯图标
                        String grade = object.getString("Grade");  //评级
                        String remark = object.getString("Remark");  //备注

                        // Fixed layout per entry, used by index below: 0 tab label, 1 FlowID
                        // passed to the detail screen, 2 type name again, 3 footer name, 4 icon
                        // URL, 5 grade, 6 remark.
                        childList.add(0, typeName);
                        childList.add(1, flowID);
                        childList.add(2, typeName);
                        childList.add(3, flowName);
                        childList.add(4, img);
                        childList.add(5, grade);
                        childList.add(6, remark);

                        itemList.add(i, childList);
                    }

                    // 显示图片
                    bitmapUtils.display(pic, mainPic);

                    //循环创建底部标签文本
                    for (int j = 0; j < itemList.size(); j++) {
                        final TextView footTx = new TextView(QScanDetails.this);  //添加文本控件
                        footTxList.add(j, footTx);  //存进ArrayList，后面根据点击事件来控制TextView颜色赋值，以下相同
                        final int finalJ = j;  //设置finalJ，方便内部点击事件引用到外面的j
                        footTx.setText(itemList.get(j).get(0));  //TextView文本赋值
                        footTx.setGravity(Gravity.CENTER);  //TextView文本居中
                        footTx.setTextSize(16);  //TextView文本大小
                        footTx.setTextColor(getResources().getColor(R.color.black));  //TextView控件字体颜色
                        footTx.setBackground(getResources().getDrawable(R.color.indexwhite));  //设置TextView控件的背景颜色

                        // The first tab starts selected, so the footer and enter button reflect
                        // entry 0 before any click.
                        if (j == 0) {
                            //第一个设置选中默认状态
                            footTx.setTextColor(getResources().getColor(R.color.indexwhite));
                            footTx.setBackground(getResources().getDrawable(R.color.green));
                            //设置第一次加载TextView点击事件中所要传递的值
                            bitmapUtils.display(footpic, itemList.get(0).get(4));
                            footname.setText(itemList.get(0).get(3));
                            footcontent.setText(itemList.get(0).get(6));
                            Log.e("TAG",itemList.get(0).get(5));
                            // The grade is parsed only when it is a single character, e.g. "4"
                            // sets four stars with step 1; an empty or longer grade such as "4.5"
                            // leaves the rating bar as it was.
                            if(itemList.get(0).get(5).length()==1){
                                ratingBar.setStepSize(1);
                                int rating = Integer.parseInt(itemList.get(0).get(5));  //评级显示
                                ratingBar.setRating(rating);
                            }

                            //为跳转按钮 设置监听事件
                            enter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("FlowID", itemList.get(0).get(1));
                                    intent.setClass(QScanDetails.this, QScanFootDetails.class);
                                    startActivity(intent);
                                }
                            });
                        }

                        //二重循环设置TextView点击事件，判断点击哪一个TextView，改变相应颜色的的值
                        footTx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                for (int k = 0; k < footTxList.size(); k++) {
                                    // The clicked tab is footTx itself, the same object as
                                    // footTxList.get(finalJ), so the whole row is recolored in one
                                    // pass.
                                    if (k == finalJ) {  //相等表示点击
                                        footTx.setTextColor(getResources().getColor(R.color.indexwhite));
                                        footTx.setBackground(getResources().getDrawable(R.color.green));
                                    } else {  //否则表示未点击
                                        footTxList.get(k).setTextColor(getResources().getColor(R.color.black));
                                        footTxList.get(k).setBackground(getResources().getDrawable(R.color.indexwhite));
                                    }
                                }

                                // 更改底部显示内容
                                bitmapUtils.display(footpic, itemList.get(finalJ).get(4));
                                footname.setText(itemList.get(finalJ).get(3));
                                footcontent.setText(itemList.get(finalJ).get(6));
                                Log.e("TAG",itemList.get(finalJ).get(5));
                                if(itemList.get(finalJ).get(5).length()==1){
                                    ratingBar.setStepSize(1);
                                    int rating = Integer.parseInt(itemList.get(finalJ).get(5));  //评级显示
                                    ratingBar.setRating(rating);
                                }

                                //为跳转按钮 设置监听事件
                                enter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.putExtra("FlowID", itemList.get(finalJ).get(1));
                                        intent.setClass(QScanDetails.this, QScanFootDetails.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });

                        // Tabs are added in itemList order, left to right, each with the shared
                        // layout params.
                        itemcontainer.addView(footTx, lp);  //添加文本
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * ActionBar退出
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The ActionBar up arrow closes the screen through finish(), which also runs the
            // cleanup.
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so every menu selection is treated as handled.
        return true;
    }

    /**
     * 退出时清空数据
     */
    @Override
    public void finish() {
        //清空数据，让其得以回收
        outTime = 0;
        httpHead = null;
        width = 0;
        // The tab list is emptied and then nulled; the reply callback checks isFinishing() first
        // so that it does not reach these fields.
        footTxList.clear();
        footTxList = null;
        bitmapUtils.clearCache();
        bitmapUtils = null;
        // System.gc only requests a collection from the VM.
        System.gc();
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking calls are paired with the ones in onPause.
        MobclickAgent.onPageStart("QScanDetails"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QScanDetails"); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
