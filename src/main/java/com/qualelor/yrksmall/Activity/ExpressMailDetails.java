/*
 * Shows an order's logistics page in a WebView. getArgs reads the user ID and token from the user
 * preferences and the order ID from the intent. getContent then asks the Order interface for
 * GetrLogistics and loads the msg field of the JSON reply as a URL. The loading dialog shown in
 * onCreate stays up until page progress reaches 100, the reply can't be parsed, or the request
 * fails.
 */
package com.qualelor.yrksmall.Activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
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

public class ExpressMailDetails extends ActionBarActivity {
    private WebView web;
    /**
     * Shared by onCreate, the request callbacks and MyWebChromeClient; whichever of them ends the
     * load dismisses it.
     */
    private Dialog loadingDialog;
    private String TAG = "ExpressMailDetails";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_mail_details);
        getSupportActionBar().hide();
        CustomDialogView customDialogView = new CustomDialogView();
        // Shown before the request is sent, so the screen stays covered until the page has loaded.
        loadingDialog = customDialogView.createLoadingDialog(ExpressMailDetails.this);
        loadingDialog.show();
        web = (WebView) findViewById(R.id.web);
        getArgs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls are paired with resume and pause, so analytics tracks this
        // screen under the name ExpressMailDetails.
        MobclickAgent.onPageStart("ExpressMailDetails");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExpressMailDetails");
        MobclickAgent.onPause(this);
    }

    private void getArgs() {
        SysApplication app = SysApplication.getInstance();
        String httpHead = app.getHttpHead();
        SharedPreferences msp = getSharedPreferences("user", MODE_PRIVATE);
        // The default here is null rather than empty, so if no user ID is stored, string
        // concatenation writes the text null into the query.
        String userid = msp.getString("userid", null);
        String authtoken = msp.getString("authtoken", "");
        // orderID comes only from the intent extra orderID; if that extra is absent, it too is
        // concatenated as null.
        String orderID = getIntent().getStringExtra("orderID");
        getContent(httpHead, userid, authtoken, orderID);
    }

    private void getContent(String httpHead, String userid, String authtoken, String orderID) {
        RequestParams params = new RequestParams();
        // All values are carried in the query string without encoding; the body parameters are
        // empty.
        String url = httpHead + "/InterFace/Order.aspx?mcode=GetrLogistics&authtoken=" + authtoken + "&userid=" + userid + "&orderid=" + orderID;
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
                        Log.e(TAG, stringResponseInfo.result);
                        // The WebView is made visible before parsing, so it shows even when the
                        // reply has no usable msg.
                        web.setVisibility(View.VISIBLE);
                        try {
                            JSONObject contents = new JSONObject(stringResponseInfo.result);
                            // The reply must be a JSON object whose msg string is the page URL to
                            // display.
                            String loadurl = contents.getString("msg");
                            // 支持javascript
                            web.getSettings().setJavaScriptEnabled(true);
                            web.setWebChromeClient(new MyWebChromeClient());
                            // Below API 17 page script reaches every public method of a bridge object
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                web.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
                            }
                            web.loadUrl(loadurl);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Without a URL no page load reports progress, so the dialog has to be
                            // dismissed here.
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loadingDialog.dismiss();
                        // Made invisible rather than removed, so it keeps its layout space.
                        web.setVisibility(View.INVISIBLE);

                    }
                });

    }

    final class DemoJavaScriptInterface {
        DemoJavaScriptInterface() {
        }

        public void clickOnAndroid() {
        }
    }


    /**
     * Handles alerts raised by page script and closes the loading dialog when loading completes.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            // The alert text goes to the log, confirm releases the waiting script, and returning
            // true keeps the WebView from showing its own alert dialog.
            Log.e(TAG, message);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only the final value 100 closes the dialog; every value is still passed on to the
            // base class.
            if (newProgress == 100) {
                loadingDialog.dismiss();
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
