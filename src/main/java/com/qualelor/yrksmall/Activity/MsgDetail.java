/*
 * Shows one user message. onCreate puts the title from the intent on screen at once. If the "user"
 * prefs hold a userid, it then calls getMsg, which downloads the user's full message list. getMsg
 * copies the title, time and remark from the first entry whose MessageID equals the one passed in.
 * If no user is stored, the request fails or no entry matches, only the intent's title is shown.
 */
package com.qualelor.yrksmall.Activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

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

/**
 * 消息详情：UserMessage 传来 MessageID 和 Title；
 * 没有单条消息的接口，从消息列表(GetAllMsg)中取出该条，显示标题、时间和内容
 */
public class MsgDetail extends ActionBarActivity {
    private TextView title, time, content;
    /**
     * Set to -1 when the intent has no MessageID, and then only a message whose ID is -1 could
     * match.
     */
    private int messageID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgdetail);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("消息详情");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        SysApplication.getInstance().addActivity(this);

        title = (TextView) findViewById(R.id.msg_title);
        time = (TextView) findViewById(R.id.msg_time);
        content = (TextView) findViewById(R.id.msg_content);

        messageID = getIntent().getIntExtra("MessageID", -1);
        // Shown right away so the screen has a title before the network reply, or without one.
        title.setText(getIntent().getStringExtra("Title"));

        SharedPreferences mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String userid = mySharedPreferences.getString("userid", null);
        // authtoken defaults to empty and is added to the URL as is. Only userid decides whether a
        // request is made.
        String authtoken = mySharedPreferences.getString("authtoken", "");
        if (userid != null) {
            getMsg(userid, authtoken);
        }
    }

    /**
     * 获取消息列表，找出MessageID对应的消息
     */
    public void getMsg(String userid, String authtoken) {
        final Dialog dialog = new CustomDialogView().createLoadingDialog(MsgDetail.this);
        dialog.show();

        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", userid);
        String url = SysApplication.getInstance().getHttpHead() + "/InterFace/Message.aspx?authtoken="
                + authtoken + "&mcode=GetAllMsg&userid=" + userid;

        HttpUtils http = new HttpUtils();
        http.configTimeout(SysApplication.getInstance().getOutTime());
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                dialog.dismiss();
                try {
                    // The reply must be a bare JSON array. Anything else throws here and leaves
                    // the screen unchanged.
                    JSONArray array = new JSONArray(stringResponseInfo.result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Linear search, where the break keeps the first match if IDs repeat. A
                        // MessageID that is not an integer throws and ends the search.
                        if (object.getInt("MessageID") == messageID) {
                            title.setText(object.getString("Title"));
                            time.setText(object.getString("Ctime"));
                            content.setText(object.getString("Remark"));
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Only the dialog is closed. No error is shown and no retry is offered.
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The activity finishes, and the super call's result is still returned for every item,
            // including home.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MsgDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MsgDetail");
        MobclickAgent.onPause(this);
    }
}
