/*
 * Shows the common Q&A page: on creation it reads the server base address from the application
 * object, sets up the action bar and posts one request whose JSON reply carries the page as HTML.
 * The first array element's Remark string is loaded into the WebView, which is looked up only when
 * that reply arrives. finish clears the stored base address and destroys the WebView if one was
 * loaded, and the resume and pause hooks report the page to the analytics agent.
 */
package com.qualelor.yrksmall.Activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 常见Q&A
 */

public class QuestionAndAnswer extends ActionBarActivity {

    private WebView webView;
    /**
     * Static, so it is shared by every instance of this activity; it is set in onCreate and
     * cleared in finish, and getAllQA reads it in between.
     */
    private static String httpHead;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_and_answer);
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("常见Q&A");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled (true);
        mActionBar.setDisplayShowHomeEnabled(false);
        //获取服务器数据
        getAllQA();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen through finish, so the WebView
            // cleanup there runs.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 封装方法
     * 网络请求返回的是FQA列表页数据
     */
    public void getAllQA(){
        RequestParams params = new RequestParams();
        // The request sends no parameters; the whole query is in the URL.
        String url = httpHead+"/InterFace/FQAInfo.aspx?mcode=returnFQA";
        Log.e("", ""+url);
        HttpUtils http = new HttpUtils();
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
                Log.e("===QA==", ""+stringResponseInfo.result);
                try {
                    JSONArray array = new JSONArray(stringResponseInfo.result);
                    // Only the first element is used; an empty array makes getJSONObject(0) throw
                    // JSONException, which is caught, so the page stays blank.
                    String des = array.getJSONObject(0).getString("Remark");
                    //取webview控件
                    webView = (WebView) findViewById(R.id.webview);
                    //加载数据
                    webView.loadDataWithBaseURL(null, des, "text/html", "UTF-8", null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }


    /**
     * 关闭activity时
     */
    @Override
    public void finish() {
        // webView is assigned only in onSuccess, so it is still null when no reply arrived, and
        // the check below then skips cleanup.
        httpHead=null;
        //释放webview资源
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired with resume and pause so the analytics agent can time this
        // screen.
        MobclickAgent.onPageStart("QuestionAndAnswer");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QuestionAndAnswer");
        MobclickAgent.onPause(this);
    }
}
