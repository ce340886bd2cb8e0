/*
 * Receives the result of a WeChat Pay request. onCreate and onNewIntent hand the intent to the
 * WeChat API, which calls onResp. On success it posts a PayInfo update to the server and, when the
 * server replies, opens OrderPaySuccess. A cancelled or failed payment shows a toast and closes
 * the page. The layout's two buttons open the home page or the all-orders page, and the home
 * button and back both write a flag to the "intentflag" prefs.
 */
package com.qualelor.yrksmall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.Activity.Order.AllOrders;
import com.qualelor.yrksmall.Activity.OrderPaySuccess;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.WeChatPay.Constants;

public class WXPayEntryActivity extends ActionBarActivity implements IWXAPIEventHandler , View.OnClickListener {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	private String httpHead;
	private String id;
	private SharedPreferences mySharedPreferences;
	private String authtoken;
	private String orderID;
	private int outTime;
    private boolean isFromCart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		Log.e("TAG", "WXPayEntryActivity is create");
		// The handle must exist before handleIntent runs in this method and in onNewIntent.
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		mySharedPreferences = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		// The user id and token are loaded before handleIntent, so they are set whenever onResp
		// sends the order update.
		id = mySharedPreferences.getString("userid", "");
		authtoken = mySharedPreferences.getString("authtoken", "");
		api.handleIntent(getIntent(), this);
		
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.hide();

        TextView hinit=(TextView)findViewById(R.id.hinit);
        hinit.setText("货到付款订单已提交，我们将\n尽快处理您的订单。");

		Button backindex=(Button)findViewById(R.id.backindex);
		Button seeorders=(Button)findViewById(R.id.seeorders);
		
		backindex.setOnClickListener(this);
		seeorders.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newer intent. handleIntent then
		// delivers a later payment result to onResp on this same instance.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish,errCode=" + resp.errCode);
		String errcode = String.valueOf(resp.errCode);

		// errCode 0 records the payment (PayInfo) of the order ChoosePayType left in prefs "payorder". -2 is
		// shown as a cancellation, and any other value is shown as a failure. Both non-zero paths close the page.
		if (errcode.equals("0")) {
			SharedPreferences payorder = getSharedPreferences("payorder", Activity.MODE_PRIVATE);
			orderID = payorder.getString("orderID", null);
			// Read just before changeOrderStatus, which builds its URL from httpHead and orderID.
			httpHead = SysApplication.getInstance().getHttpHead();
			// Sends paystatus "1" and paytype "1", with the stored price as payvalue, falling back
			// to "0". If "orderID" is missing, the text "null" ends up in the URL.
			changeOrderStatus("1", "1", payorder.getString("orderPrice", "0"));
		} else {
			if(errcode.equals("-2")){
                finish();
				Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "支付失败,请更换支付方式！",
						Toast.LENGTH_SHORT).show();
                finish();
                Log.e("TAG", "finish");
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		int checkedID = v.getId();
		switch (checkedID) {
		case R.id.backindex:
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"intentflag", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// clear wipes every key in "intentflag", so "flag" is left as its only entry: "0"
			// here, and "3" from onBackPressed.
			editor.clear();

			editor.putString("flag", "0");
			editor.commit();

			Intent intent = new Intent();
			intent.setClass(WXPayEntryActivity.this, Index.class);
			startActivity(intent);
			break;
		case R.id.seeorders:
			Intent intent2 = new Intent();
			intent2.setClass(WXPayEntryActivity.this, AllOrders.class);
			startActivity(intent2);
			break;
		}
	}
	
	public void onBackPressed() {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"intentflag", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.clear();
		editor.putString("flag", "3");
		editor.commit();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		// Returns true for every item, so the menu event counts as handled even when it is not
		// home.
		return true;
	}

	public void changeOrderStatus(String paystatus,String paytype, String payvalue) {
		RequestParams param = new RequestParams();
		// The user id is sent both as a POST body parameter and in the query string.
		param.addBodyParameter("userid", id);

		// For example, orderID "123" and price "9.9" give httpHead +
		// "/InterFace/Order.aspx?authtoken=T&mcode=PayInfo&userid=U&orderId=123&paystatus=1&paytype=1&payvalue=9.9&payaccount=0000".
		final String url = httpHead + "/InterFace/Order.aspx?authtoken="
				+ authtoken + "&mcode=PayInfo&userid=" + id
				+ "&orderId="+ orderID + "&paystatus="
				+ paystatus+ "&paytype="
				+ paytype+"&payvalue=" + payvalue+"&payaccount=" + "0000";
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, param,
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
						// The response body is only logged, so any successful HTTP reply is
						// treated as paid.
						Log.e("====result=",stringResponseInfo.result);
                        Toast.makeText(WXPayEntryActivity.this,
                                "订单" + orderID + "已修改为已付款",
                                Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent();
                        intent.putExtra("type", "在线付款");
                        intent.setClass(WXPayEntryActivity.this, OrderPaySuccess.class);
                        intent.putExtra("orderID", orderID);
                        // Finishing first keeps this result page off the back stack beneath
                        // OrderPaySuccess.
                        WXPayEntryActivity.this.finish();
                        WXPayEntryActivity.this.startActivity(intent);
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// On failure the page stays open with its pay_result layout.
						Toast.makeText(WXPayEntryActivity.this, "提交订单状态失败",
								Toast.LENGTH_SHORT).show();
					}

				});
	}
}
