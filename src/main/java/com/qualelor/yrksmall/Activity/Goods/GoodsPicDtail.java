/*
 * Shows a product's HTML description in a WebView. The launching intent's type extra picks the
 * title and which loader runs. Both loaders post mcode=GetShowList to Contents.aspx with the type
 * and id in the query, then render the returned Des field as HTML. Content is scaled so that a
 * page laid out 640 px wide fills the screen width, and an up button scrolls back to the top.
 * finish() clears the pending handler posts before it destroys the WebView.
 */
package com.qualelor.yrksmall.Activity.Goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPicDtail extends ActionBarActivity {

	private WebView mWebView;
	private static final String LOG_TAG = "WebViewDemo";  
	/**
	 * Read in onCreate before either request starts, because the success callbacks use it to work
	 * out the initial scale.
	 */
	private int width;
	private String httpHead;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GoodsPicDtail");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GoodsPicDtail");
		MobclickAgent.onPause(this);
	}
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_pic_dtail);
		SysApplication sysApplication=SysApplication.getInstance();
		// The base host for both loaders is taken from the application singleton.
		httpHead=sysApplication.getHttpHead();
		DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;  // 屏幕宽度（像素）
		ActionBar actionBar=getSupportActionBar();	
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
		
		Intent intent=getIntent();
		String productID=intent.getStringExtra("productID");
		String type=intent.getStringExtra("type");
		
		mWebView=(WebView) findViewById(R.id.webview);
		// Only "1" selects the product-detail title; every other value selects the traceability
		// title. Both branches send the same request shape with that type.
		if (type.equals("1")) {
			actionBar.setTitle("产品详情");
			getPicWebViewDes(type, productID);
		}else {
			actionBar.setTitle("可追溯信息");
			getCanKnowWebViewDes(type, productID);
		}
		ImageView upbutton=(ImageView) findViewById(R.id.upbutton);
		upbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scrolls the WebView back to its top-left corner.
				mWebView.scrollTo(0, 0);
			}
		});
	}
	/**
	 * Loads the traceability description. Apart from the extra log line in getPicWebViewDes, it
	 * matches that method step for step.
	 */
	public void getCanKnowWebViewDes(String type,String productID){
		RequestParams params=new RequestParams();
		params.addBodyParameter("mcode", "GetShowList");
		String url=httpHead+"/InterFace/Contents.aspx?type="+type+"&id="+productID;
		HttpUtils http=new HttpUtils();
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
				JSONObject obj;
				try {
					obj = new JSONObject(stringResponseInfo.result);
					String des=obj.getString("Des");
					mWebView.loadDataWithBaseURL(null, des, "text/html", "UTF-8", null); //这种写法可以正确解码
					WebSettings settings = mWebView.getSettings();
				    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				    // The scale is a percentage: screen width times 100 divided by 640, minus 2. A
				    // 1080 px screen gives 108000/640 = 168 in integer division, so 166.
				    mWebView.setInitialScale(width*100/640-2);
				    mWebView.getSettings().setSupportZoom(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// On failure nothing is shown, so the WebView stays empty.
			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}
	/**
	 * Loads the product picture description. Layout and scaling are set after the HTML has been
	 * loaded.
	 */
	public void getPicWebViewDes(String type,String productID){
		RequestParams params=new RequestParams();
		params.addBodyParameter("mcode", "GetShowList");
		String url=httpHead+"/InterFace/Contents.aspx?type="+type+"&id="+productID;
		Log.e("====url", url);
		HttpUtils http=new HttpUtils();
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
				Log.e("pic", stringResponseInfo.result);
				JSONObject obj;
				try {
					obj = new JSONObject(stringResponseInfo.result);
					String des=obj.getString("Des");
					mWebView.loadDataWithBaseURL(null, des, "text/html", "UTF-8", null); //这种写法可以正确解码
					WebSettings settings = mWebView.getSettings();
					settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					mWebView.setInitialScale(width*100/640-2);
					mWebView.getSettings().setSupportZoom(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// Returns true only when home was handled here; every other item goes to the superclass.
		return true;
	}
	
	@Override
	public void finish() {
		// Pending posts are dropped before destroy(), so a queued javascript call cannot reach a
		// destroyed WebView.
		mHandler.removeCallbacksAndMessages(null);
		mWebView.removeAllViews();  
		mWebView.destroy();
		System.gc();
		super.finish();
	}
	
	/**
	 * A bridge object whose single method asks the page to run its wave() function.
	 */
	final class DemoJavaScriptInterface {  
		  
	    DemoJavaScriptInterface() {  
	    }  
	  
	    /** 
	     * Posts a runnable to invoke loadUrl on the UI thread. 
	     */  
	    public void clickOnAndroid() {  
	        mHandler.post(new Runnable() {  
	            public void run() {  
	                mWebView.loadUrl("javascript:wave()");  
	            }  
	        });  
	    }  
	}
	/**
	 * Logs each JavaScript alert and confirms it at once. Returning true means the WebView shows
	 * no alert dialog of its own.
	 */
	final class MyWebChromeClient extends WebChromeClient {  
		  
	    @Override  
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {  
	          
	        Log.d(LOG_TAG, message);  
	  
	        result.confirm();  
	        return true;  
	    }  
	}
	 
	 /**
	  * Created in a field initializer while the activity is constructed, so its posts run on the
	  * thread that constructed the activity.
	  */
	 private Handler mHandler = new Handler();  
}
