/*
 * Collects a feedback message and a contact detail and submits them as one string to the FeedBack
 * method of the BaseInfo interface. onClick checks that both fields are filled, joins them with a
 * contact label, strips spaces and line feeds, and calls feedBack. feedBack sends the result
 * URI-encoded in the query string. The screen closes only when the JSON reply has error equal to
 * 0; a non-zero error or a failed request shows a failure toast and keeps it open.
 */
package com.qualelor.yrksmall.Activity;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends ActionBarActivity implements View.OnClickListener{
    /**
     * editText holds the feedback text and user holds the contact detail.
     */
    private EditText editText,user;
    private String httpHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("意见反馈");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        // 不显示Home图标
        mActionBar.setDisplayShowHomeEnabled(false);

        SysApplication sysApplication = SysApplication.getInstance();
        // httpHead is the base URL that feedBack prepends to its request.
        httpHead = sysApplication.getHttpHead();

        // 初始化控件
        editText = (EditText) findViewById(R.id.edittext);
        user = (EditText) findViewById(R.id.edit_user);
        Button submit = (Button) findViewById(R.id.submit);

        submit.setOnClickListener(this);
    }

    /**
     * Shows a loading dialog, posts with an empty body, and reads the reply's error field to
     * decide between closing the screen and reporting failure.
     */
    public void feedBack(String feedbackstr){

        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog dialog = customDialogView.createLoadingDialog(FeedBack.this);
        dialog.show();

        RequestParams params = new RequestParams();
        // The whole text is sent in the URL, encoded with Uri.encode; nothing goes in the body.
        String url = httpHead + "/InterFace/BaseInfo.aspx?mcode=FeedBack&FeedBack="+Uri.encode(feedbackstr);
        Log.e("===url==",""+url);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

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
                        dialog.dismiss();
                        // 解析json，判断是否提交成功
                        Log.e("feedback result=",stringResponseInfo.result);
                        try {
                            JSONObject feedbackresult = new JSONObject(stringResponseInfo.result);
                            // error equal to the string 0 is the only success case. If the field
                            // is absent, getString throws JSONException, which is only logged,
                            // leaving the screen open with no toast.
                            if(feedbackresult.getString("error").equals("0")){
                                // finish does not end this method, so the toast on the next line
                                // still runs.
                                finish();
                                Toast.makeText(FeedBack.this,"提交成功！",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(FeedBack.this,"提交失败，请稍候再试！",Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        dialog.dismiss();
                        Toast.makeText(FeedBack.this,"提交失败，请稍候再试！",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit:
                String str = editText.getText().toString();
                String userstr = user.getText().toString();
                // subflag is true only when both fields are non-empty; input made only of spaces
                // still counts as non-empty.
                boolean subflag = true;
                subflag &= !str.equals("");
                subflag &= !userstr.equals("");
                if(subflag){
                    StringBuffer sb = new StringBuffer(str);
                    sb.append(".用户联系方式："+userstr);
                    // Only ASCII spaces and line feeds are removed; tabs and carriage returns pass
                    // through. For example, feedback a b, a line break, then c, with contact x, is
                    // sent as abc, a dot, the label and x.
                    String urlstr = sb.toString().replace(" ","").replaceAll("\n","");

                    Log.e("",urlstr);

                    feedBack(urlstr);
                }
                // These checks run after the send decision and report at most one missing field,
                // feedback text first; when both fields are filled, no toast appears here.
                if(str.equals("")){
                    Toast.makeText(this,"请留下您的意见或者建议哦～",Toast.LENGTH_SHORT).show();
                }else{
                    if(userstr.equals("")){
                        Toast.makeText(this,"请留下你的联系方式哦～",Toast.LENGTH_SHORT).show();
                    }
                }


                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The action bar's up arrow closes the screen, and the call still falls through to the
            // base class afterwards.
            case android.R.id.home:
                //返回事件
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls are paired with resume and pause, so analytics tracks this
        // screen under the name FeedBack.
        MobclickAgent.onPageStart("FeedBack");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FeedBack");
        MobclickAgent.onPause(this);
    }
}
