/*
 * Shows an order's ID and amount from the intent and starts a WeChat Pay request for it when the
 * pay button is tapped. onCreate reads the extras and registers the app with the WeChat API.
 * onClick first writes the order to the "payorder" preferences and then hands a PayReq to that
 * API. The other methods handle the up button and Umeng page tracking.
 */
package com.qualelor.yrksmall.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.WeChatPay.Constants;

import java.util.UUID;

/**
 * 选择支付方式：显示订单号和金额，用微信支付付款。
 * 微信只带着支付结果打开 WXPayEntryActivity，所以待付订单先存进 prefs "payorder"。
 */
public class ChoosePayType extends ActionBarActivity implements View.OnClickListener {
    /**
     * WeChat API handle that onCreate creates and registers. onClick relies on it having been set
     * there.
     */
    private IWXAPI api;
    private String orderID;
    /**
     * Amount due. It is 0 when the intent has no "orderPrice" extra, and the screen then shows
     * ¥0.0.
     */
    private double orderPrice;
    /**
     * Whether the order came from the shopping cart, or false when the extra is missing. It is
     * only carried through to the saved pending order.
     */
    private boolean isFromCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosepaytype);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("选择支付方式");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        SysApplication.getInstance().addActivity(this);

        Intent i = getIntent();
        orderID = i.getStringExtra("orderID");
        // The double is concatenated as is, so 12.5 displays as "¥12.5" and a whole amount such as
        // 10 displays as "¥10.0".
        orderPrice = i.getDoubleExtra("orderPrice", 0);
        isFromCart = i.getBooleanExtra("isfromshoppingcart", false);

        TextView orderid = (TextView) findViewById(R.id.orderid);
        TextView orderprice = (TextView) findViewById(R.id.orderprice);
        orderid.setText("订单号：" + orderID);
        orderprice.setText("应付金额：¥" + orderPrice);
        Button pay = (Button) findViewById(R.id.pay);
        pay.setOnClickListener(this);

        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.registerApp(Constants.APP_ID);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay) {
            // 待付订单，WXPayEntryActivity 收到结果后读取
            SharedPreferences.Editor editor = getSharedPreferences("payorder", MODE_PRIVATE).edit();
            editor.putString("orderID", orderID);
            // The price is saved as text from String.valueOf, so 12.5 becomes "12.5" and the
            // reader must parse it back.
            editor.putString("orderPrice", String.valueOf(orderPrice));
            editor.putBoolean("isfromshoppingcart", isFromCart);
            // commit writes synchronously, so the pending order is stored before sendReq below
            // opens WeChat.
            editor.commit();

            PayReq req = new PayReq();
            req.appId = Constants.APP_ID;
            req.partnerId = Constants.MCH_ID;
            // The order ID from the intent is used directly as the prepay ID. No separate prepay
            // request is made here.
            req.prepayId = orderID;
            req.packageValue = "Sign=WXPay";
            // A random UUID with its four hyphens removed gives a 32-character hex nonce.
            req.nonceStr = UUID.randomUUID().toString().replace("-", "");
            // Converts to seconds since the epoch, so 1700000000123 ms divided by 1000 gives
            // "1700000000".
            req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            // A false return means the request was not handed to WeChat. The pending order stays
            // saved in prefs either way.
            if (!api.sendReq(req)) {
                Toast.makeText(this, "微信支付未完成", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button only closes this screen. Any saved pending order stays in place.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChoosePayType");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChoosePayType");
        MobclickAgent.onPause(this);
    }
}
