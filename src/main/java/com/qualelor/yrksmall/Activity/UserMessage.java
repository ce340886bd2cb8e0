/*
 * Lists the signed-in user's messages. onCreate reads userid and authtoken from the "user"
 * preferences and the base URL and timeout from SysApplication. With no userid it shows the
 * empty-message layout; otherwise getMsg fetches the list behind a loading dialog. The reply is
 * parsed as a JSON array, and each entry becomes one of two inflated row layouts in the container:
 * Type 1 rows only display, while rows of any other type open MsgDetail with the message's ID and
 * title when tapped. An exact {"error":1} reply or an empty array falls back to the empty-message
 * layout.
 */
package com.qualelor.yrksmall.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMessage extends ActionBarActivity {
    /**
     * Holds either the single empty-message view or the message rows. Each fill calls
     * removeAllViews first, so the two never mix.
     */
    private LinearLayout item_container;
    private SharedPreferences mySharedPreferences;
    private String userid;
    private String authtoken;
    private String httpHead;
    /**
     * Timeout value from SysApplication, handed to HttpUtils.configTimeout before the request is
     * sent.
     */
    private int outTime;
    /**
     * Used only for the empty-message layout's top margin, a quarter of the screen height.
     */
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);

        // 绑定控件
        item_container = (LinearLayout) findViewById(R.id.container);

        /**
         *  实例化actionBar,，并设置标题
         */
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("我的消息");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        // 获取保存的用户信息
        mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // A missing userid reads as null, which this class treats as not logged in, so getMsg is
        // never called without one.
        userid = mySharedPreferences.getString("userid", null);
        authtoken = mySharedPreferences.getString("authtoken", "");

        // 获取自定义Application
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        outTime = sysApplication.getOutTime();

        /** 获取屏幕参数 */
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        height = metric.heightPixels; // 屏幕高度（像素）

        // 判断是否未登录，若未登录，显示“未登录”信息；已登录，获取信息
        if (userid == null) {
            View msgnull = View.inflate(UserMessage.this, R.layout.fragment_msgnull, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A quarter-screen top margin places the placeholder lower on screen, for example 1920
            // / 4 = 480 px.
            lp.setMargins(0, height/4, 0, 10);
            item_container.removeAllViews();
            item_container.addView(msgnull, lp);
        } else {
            getMsg();
        }
    }

    /**
     * 获取消息列表
     */
    public void getMsg() {

        // 显示对话框
        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog dialog = customDialogView.createLoadingDialog(UserMessage.this);
        dialog.show();

        RequestParams params = new RequestParams();
        // userid is sent twice, as a body field here and again in the query string below.
        params.addBodyParameter("userid", userid);

        // authtoken and userid are concatenated into the query as they are, without encoding.
        String url = httpHead + "/InterFace/Message.aspx?authtoken=" + authtoken + "&mcode=GetAllMsg&userid=" + userid;
        // The logged URL leaves out the authtoken parameter, so it is not exactly the URL that is
        // sent.
        Log.e("", "msgurl=" + httpHead + "/InterFace/Message.aspx?mcode=GetAllMsg&userid=" + userid);
        final HttpUtils http = new HttpUtils();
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
                // The dialog is dismissed in both onSuccess and onFailure, so neither outcome
                // leaves the loading overlay on screen.
                dialog.dismiss();
                Log.e("==getMsg==", stringResponseInfo.result);

                BitmapUtils bitmapUtils = new BitmapUtils(UserMessage.this);

                // For this exact error reply the placeholder is shown here. The JSONArray parse
                // below then throws, because the reply is an object, and the catch leaves the
                // placeholder in place.
                if (stringResponseInfo.result.equals("{\"error\":1}")) {
                    View msgnull = View.inflate(UserMessage.this, R.layout.fragment_msgnull, null);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, height/4, 0, 10);
                    item_container.removeAllViews();
                    item_container.addView(msgnull, lp);
                }

                try {
                    JSONArray array = new JSONArray(stringResponseInfo.result);

                    // An empty array shows the same placeholder as the logged-out case.
                    if (array.length() == 0) {
                        View msgnull = View.inflate(UserMessage.this, R.layout.fragment_msgnull, null);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, height/4, 0, 10);
                        item_container.removeAllViews();
                        item_container.addView(msgnull, lp);
                    } else {
                        // Clears the old content once, before the loop appends rows in server
                        // order.
                        item_container.removeAllViews();

                        for (int i=0; i<array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // getInt and getString throw on a missing or non-numeric field. The
                            // catch stops the loop, and rows added before the bad entry stay
                            // visible.
                            final int type = object.getInt("Type");
                            final int messageID = object.getInt("MessageID");
                            final String tittle = object.getString("Title");
                            final String remark = object.getString("Remark");
                            final String ctime = object.getString("Ctime");
                            final String imgurl = object.getString("img");

                            // Type 1 rows get no click listener. Any other Type value uses the
                            // second layout and opens MsgDetail.
                            if (type == 1) {
                                View item_type1 = View.inflate(UserMessage.this, R.layout.msgitem_type1, null);
                                TextView textview_tittle1 = (TextView) item_type1.findViewById(R.id.msg_tittle1);
                                TextView textview_content1 = (TextView) item_type1.findViewById(R.id.msg_content1);
                                TextView textview_time1 = (TextView) item_type1.findViewById(R.id.msg_time1);
                                ImageView img = (ImageView) item_type1.findViewById(R.id.img1);
                                bitmapUtils.display(img, imgurl);
                                bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.loaddingpic));
                                bitmapUtils.configDefaultLoadingImage(getResources().getDrawable(R.drawable.loaddingpic));

                                textview_time1.setText(ctime);
                                textview_tittle1.setText(tittle);
                                textview_content1.setText(remark);
                                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp1.setMargins(10, 0, 10, 10);
                                item_container.addView(item_type1, lp1);

                            } else {
                                View item_type2 = View.inflate(UserMessage.this, R.layout.msgitem_type2, null);
                                TextView textview_tittle2 = (TextView) item_type2.findViewById(R.id.msg_tittle2);
                                TextView textview_content2 = (TextView) item_type2.findViewById(R.id.msg_content2);
                                TextView textview_time2 = (TextView) item_type2.findViewById(R.id.msg_time2);
                                LinearLayout msg_type2 = (LinearLayout) item_type2.findViewById(R.id.msg_type2);
                                ImageView img = (ImageView)  item_type2.findViewById(R.id.img2);
                                bitmapUtils.display(img, imgurl);
                                bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.loaddingpic));
                                bitmapUtils.configDefaultLoadingImage(getResources().getDrawable(R.drawable.loaddingpic));

                                textview_time2.setText(ctime);
                                // The listener sits on the msg_type2 layout and captures this
                                // entry's final messageID and tittle, so every row opens its own
                                // message.
                                msg_type2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent();
                                        // MessageID is put as an int extra and Title as a String
                                        // extra; MsgDetail must read them with those types.
                                        intent.putExtra("MessageID", messageID);
                                        intent.putExtra("Title", tittle);
                                        intent.setClass(UserMessage.this, MsgDetail.class);
                                        startActivity(intent);
                                    }
                                });

                                textview_tittle2.setText(tittle);
                                textview_content2.setText(remark);
                                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp2.setMargins(10, 0, 10, 10);
                                item_container.addView(item_type2, lp2);
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure only the dialog closes. The container keeps whatever the layout held,
                // and no placeholder is added.
                dialog.dismiss();
            }
        });
    }


    /**
     * actionBar菜单事件监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, but super.onOptionsItemSelected is still called for
        // every item and its result is returned.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Must use the same page name as onPageEnd in onPause, so Umeng pairs the start and end of
        // the visit.
        MobclickAgent.onPageStart("UserMessage"); // 统计页面
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserMessage");
        MobclickAgent.onPause(this);
    }
}
