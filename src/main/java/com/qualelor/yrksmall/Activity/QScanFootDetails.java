/*
 * Shows the detail of one traceability step. onCreate records the screen width and calls
 * getFlowDetail with the FlowID extra, which posts RichThirdDetail. On success it sets the action
 * bar title to FlowName and renders the HTML in content inside the WebView. The saved width scales
 * that HTML so that content laid out for a 600-pixel page fits the screen.
 */
package com.qualelor.yrksmall.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.webkit.WebSettings;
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
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 追溯环节详情：QScanDetails 传来 FlowID，标题显示FlowName，网页显示content
 */
public class QScanFootDetails extends ActionBarActivity {
    private WebView webview;
    private ActionBar mActionBar;
    /**
     * Screen width in pixels, read once in onCreate. The scale in getFlowDetail depends on it
     * being set first.
     */
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qscanfootdetails);

        mActionBar = getSupportActionBar();
        mActionBar.setTitle("追溯详情");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        SysApplication.getInstance().addActivity(this);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;     // 屏幕宽度

        webview = (WebView) findViewById(R.id.webview);

        // getStringExtra returns null when FlowID is missing, and string concatenation then puts
        // "null" in the URL.
        getFlowDetail(getIntent().getStringExtra("FlowID"));
    }

    // 获取追溯环节内容
    public void getFlowDetail(String flowID) {
        final Dialog dialog = new CustomDialogView().createLoadingDialog(this);
        dialog.show();

        SysApplication sysApplication = SysApplication.getInstance();
        // FlowID goes only in the query string, and the POST body is empty.
        String url = sysApplication.getHttpHead() + "/InterFace/BatchInfo.aspx?mcode=RichThirdDetail&FlowID=" + flowID;
        HttpUtils http = new HttpUtils();
        http.configTimeout(sysApplication.getOutTime());
        http.send(HttpRequest.HttpMethod.POST, url, new RequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                    mActionBar.setTitle(jsonObject.getString("FlowName"));
                    String content = jsonObject.getString("content");
                    webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    // 内容按600px宽设计
                    webview.setInitialScale(width * 100 / 600 - 5);
                    // The HTML comes from the string itself, decoded as UTF-8, with no base URL.
                    webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // true is returned for every menu item, not only home, so no item reaches the default
        // handling.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("QScanFootDetails");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QScanFootDetails");
        MobclickAgent.onPause(this);
    }
}
