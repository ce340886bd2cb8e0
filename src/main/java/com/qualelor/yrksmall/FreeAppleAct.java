/*
 * Runs the full-screen free gift offer with its action bar hidden. onCreate collects the device
 * IMEI, the user id and auth token from the private "user" preferences, and the server address
 * prefix from SysApplication. The online button leads through a dialog to ShoppingAddress with a
 * gift flag. The offline button posts a gift order of type 1 and opens FreeAppleAct_Dialog. Both
 * child screens use request code 4, so onActivityResult and the finishActivity(4) calls in the
 * request callbacks apply to whichever of them is open.
 */
package com.qualelor.yrksmall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qualelor.yrksmall.Activity.ShoppingAddress;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeAppleAct extends ActionBarActivity implements View.OnClickListener{
    /**
     * Filled once in onCreate; imei, id and authtoken are later sent as query parameters of the
     * gift order.
     */
    private SharedPreferences mySharedPreferences;
    private String imei;
    private String msg;
    private String id;
    private String authtoken;
    private String httpHead;

    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_apple);
        getSupportActionBar().hide();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();// 获取设备id
        mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
        // id defaults to null when no user is stored, and string concatenation then puts the text
        // null into the order URL.
        id = mySharedPreferences.getString("userid", null);
        msg = mySharedPreferences.getString("Msg", "");
        authtoken = mySharedPreferences.getString("authtoken", "");
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 屏幕宽度
        height = metric.heightPixels; // 屏幕高度
        SysApplication mSys = SysApplication.getInstance();
        httpHead = mSys.getHttpHead();

        RelativeLayout mView = (RelativeLayout) findViewById(R.id.freeapple);
        ImageView close = (ImageView) findViewById(R.id.close);
        Button offline_get = (Button) findViewById(R.id.offline);
        Button online_get = (Button) findViewById(R.id.online);

        close.setOnClickListener(this);
        offline_get.setOnClickListener(this);
        online_get.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击了关闭按钮
            case R.id.close:
                finish();
                break;
            //点击了网上领取按钮
            case R.id.online:
                // The dialog has only a negative button, so going on means tapping 去新增收货地址;
                // dismissing the dialog leaves the offer screen open.
                showDialog("只需一步即可完成商品领取，要去吗？");
                break;
            //点击了线下领奖
            case R.id.offline:
                // The order request starts before the confirmation screen opens and runs in
                // parallel; the screen does not wait for the reply, and a failed claim closes it.
                getFreeApple(1);
                Intent intent = new Intent();
                intent.setClass(FreeAppleAct.this, FreeAppleAct_Dialog.class);
                startActivityForResult(intent, 4);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 4) {
            // The bitwise | on two booleans gives the same result as ||. Result code 4 or 55 ends
            // this screen as well; any other code, such as 0 from a plain back out of the child,
            // keeps it open.
            if(resultCode == 4 | resultCode == 55) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 返回键无效
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning without calling super keeps the default back handling from starting, so
            // this screen ends only through close or a result from a child screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDialog(String mess){
        new AlertDialog.Builder(this)
                .setMessage(mess)

                .setNegativeButton("去新增收货地址", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // ShoppingAddress receives gift=true; its result comes back with request
                        // code 4, the same code the offline dialog uses.
                        intent.putExtra("gift", true);
                        intent.setClass(FreeAppleAct.this, ShoppingAddress.class);
                        startActivityForResult(intent, 4);
                    }
                })
                .show();
    }

    /**
     * 创建赠品订单
     * @param type 1为线下领取
     */
    public void getFreeApple(int type) {
        // The loading dialog stays up until onSuccess or onFailure dismisses it.
        CustomDialogView mCustomDialog = new CustomDialogView();
        final Dialog dialog = mCustomDialog.createLoadingDialog(this);
        dialog.show();
        String url = null;
        // params stays empty; all order data goes into the URL query string built below.
        RequestParams params = new RequestParams();
        switch (type) {
            case 1:
                // Only type 1 builds a URL; getmethod repeats the type, so the URL ends in
                // &getmethod=1.
                url = httpHead + "/InterFace/Order.aspx?authtoken=" + authtoken + "&userid=" + id +
                        "&mcode=" + "CreateGiftOrder" + "&imei=" + imei + "&getmethod=" + type;
                break;
            default:
                break;
        }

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
                        Log.e("freeapple result=", stringResponseInfo.result);
                        try {
                            JSONObject object = new JSONObject(stringResponseInfo.result);
                            // A refused claim shows the server's msg; a body that is not JSON, or
                            // that lacks "error", the network message. Either way the
                            // confirmation screen (request code 4) is closed again.
                            int error = object.getInt("error");
                            // An error value of 0 means the order was accepted; the returned msg
                            // is read, but nothing is shown and the confirmation screen stays
                            // open.
                            if (error == 0) {
                                String msg = object.getString("msg");
                            } else {
                                Toast.makeText(FreeAppleAct.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                finishActivity(4);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(FreeAppleAct.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                            finishActivity(4);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A transport failure closes the loading dialog, shows the network message
                        // and closes the request code 4 screen, the same as an unreadable reply.
                        dialog.dismiss();
                        Toast.makeText(FreeAppleAct.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        finishActivity(4);
                    }
                });
    }
}
