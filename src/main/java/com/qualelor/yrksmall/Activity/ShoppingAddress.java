/*
 * Shows the signed-in user's shipping addresses from the server and lets the user pick one, mark
 * one as default, edit, delete or add addresses, or place a gift order to a chosen address.
 * onCreate reads the user id and auth token from the "user" preferences and calls
 * getDeafaultAddress. That method fetches the address list to find the entry flagged IsDefault,
 * stores its ID in default_addressID, and then calls init to fetch the list again and build one
 * row per address. Returning from EditAddress under request code 199 clears the rows and repeats
 * the same two-step load. All requests are asynchronous, and their callbacks update the views and
 * the shared fields.
 */
package com.qualelor.yrksmall.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for listing and choosing shipping addresses. When the launching intent has CLICK_TYPE 1,
 * it returns the chosen address to the caller; when it has the boolean extra "gift", choosing an
 * address places a gift order instead.
 */
public class ShoppingAddress extends ActionBarActivity {

    /**
     * Holds one inflated item_address row per address. When the list is empty, it holds a single
     * address_null placeholder instead.
     */
    LinearLayout container;
    /**
     * Loading dialog created and shown by getDeafaultAddress and dismissed by init's callbacks or
     * by getDeafaultAddress's failure callback. init therefore relies on getDeafaultAddress having
     * assigned it first.
     */
    Dialog dialog;
    /**
     * Base URL from the application object. Every request URL in this class starts with it,
     * followed by an /InterFace/... path.
     */
    String httpHead;
    private SharedPreferences mySharedPreferences;
    String userId;
    /**
     * Screen size in pixels from the display metrics. height / 4 is the top margin of the
     * empty-list placeholder, so a 1920-pixel-high screen gets a 480-pixel gap.
     */
    int width;
    int height;
    /**
     * Device identifier from TelephonyManager. It is sent as the imei query value with gift
     * orders.
     */
    String imei;
    /**
     * Re-read from the launching intent's "gift" extra on each row tap. It defaults to false when
     * the extra is absent.
     */
    boolean giftPik;
    /**
     * Auth token from preferences. Together with userId it is reused by onActivityResult and
     * getFreeApple, which do not take them as arguments.
     */
    String token;

    /**
     * Parallel lists: index i of checkBoxes and index i of checktext belong to the same row. This
     * pairing lets a checkbox click reset every row's box and label colour in one loop.
     */
    ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    ArrayList<TextView> checktext = new ArrayList<TextView>();

    /**
     * ID of the server-side default address, as found or as last set here, or 0 until one is found.
     */
    int default_addressID;
    /**
     * Kept as a field so the confirmation's negative button can dismiss the same dialog that the
     * delete click built.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_address);
        // Up navigation is handled in onOptionsItemSelected, which finishes the activity.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("收货地址");
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();

        //获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        //获取手机IMEI值
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        imei = tm.getDeviceId();//IMEI

        Button newAddress = (Button) this.findViewById(R.id.newaddress);
        // Opens EditAddress with no address extras. Request code 199 makes onActivityResult reload
        // the whole list when the editor returns.
        newAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ShoppingAddress.this,EditAddress.class);
                startActivityForResult(intent,199);
            }
        });

        // Both values are read with a null default. They are concatenated straight into request
        // URLs and body parameters without checks.
        mySharedPreferences = getSharedPreferences("user", this.MODE_PRIVATE);
//获取已保存的值，getString里面的第一参数是要获取的值，第二个参数是如果未获取到用的默认值
        userId = mySharedPreferences.getString("userid", null);
        token = mySharedPreferences.getString("authtoken", null);

        container = (LinearLayout) this.findViewById(R.id.addresscontainer);

        // Starts the two-step load: first the default lookup, then init to draw the rows.
        getDeafaultAddress(token,userId);
    }

    /**
     * Requests the address list using mcode (onCreate's chain passes "GetAddress") and rebuilds
     * the container from the JSON array reply. The token, user id and mcode go both as POST body
     * parameters and in the URL query. Each row's listeners capture that row's id and fields, plus
     * this method's authtoken and userid for later default and delete requests.
     */
    public void init(final String authtoken, final String userid, String mcode) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("mcode", mcode);

        HttpUtils http = new HttpUtils();
        String url = httpHead+"/InterFace/Members.aspx?authtoken=" + authtoken + "&userid=" + userid + "&mcode=" + mcode;
        HttpRequest.HttpMethod httpMethod = HttpRequest.HttpMethod.POST;

        http.send(httpMethod, url, params, new RequestCallBack<String>() {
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
                Log.e("====all address=======", stringResponseInfo.result);
                // Closes the loading dialog opened by getDeafaultAddress before the reply is
                // parsed, so it closes even when parsing then fails.
                dialog.dismiss();
                try {
                    // The reply must be a JSON array. Any JSONException, whether from parsing or
                    // from a missing key, jumps to the catch. Rows already added in the loop stay
                    // on screen and the rest are skipped.
                    JSONArray jsonArray = new JSONArray(stringResponseInfo.result);
                    if (jsonArray != null) {
                        // An empty array takes the else branch and shows the address_null
                        // placeholder instead of rows.
                        if (jsonArray.length() != 0) {
                            // Clears the previous rows so a reload does not show duplicates.
                            container.removeAllViews();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                final String id = jsonObject.getString("ID");
//                                        操作员ID
                                String operatorId = jsonObject.getString("OperatorID");
//                                        联系人
                                final String linkMan = jsonObject.getString("LinkMan");
//                                        电话
                                final String linkTell = jsonObject.getString("LinkTell");
//                                                省份ID
                                final String provinceID = jsonObject.getString("ProvinceID");
//                                                        城市ID
                                final String ciytID = jsonObject.getString("CiytID");
//                                                                省市县
                                String cityName = jsonObject.getString("CityName");
//                                                                        详细地址
                                final String address = jsonObject.getString("Address");
//                                                                                创建时间
                                String createTime = jsonObject.getString("CTime");
                                String status = jsonObject.getString("Status");

                                LayoutInflater inflater = getLayoutInflater();
                                final View add_view = inflater.inflate(R.layout.item_address, null);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // A 20-pixel top margin separates consecutive rows.
                                lp.setMargins(0, 20, 0, 0);
                                container.addView(add_view, lp);

                                LinearLayout address_ll = (LinearLayout) add_view.findViewById(R.id.address_ll);
                                TextView address_name = (TextView) add_view.findViewById(R.id.address_name);
                                TextView address_tel = (TextView) add_view.findViewById(R.id.address_tel);
                                final TextView address_detail = (TextView) add_view.findViewById(R.id.address_detail);

                                final CheckBox checked_address = (CheckBox) add_view.findViewById(R.id.checked_address);
                                // The box and its label are appended in the same step, which keeps
                                // the two lists index-aligned.
                                checkBoxes.add(checked_address);
                                final TextView checked_text = (TextView) add_view.findViewById(R.id.checked_text);
                                checktext.add(checked_text);
                                ImageView del_address = (ImageView) add_view.findViewById(R.id.del_address);
                                ImageView edit_address = (ImageView) add_view.findViewById(R.id.edit_address);

                                address_name.setText(linkMan);
                                address_tel.setText(linkTell);
                                address_detail.setText(address);

                                // Matching against default_addressID, set by getDeafaultAddress or
                                // setDeafaultAddress, pre-checks the default row and shows its
                                // label in black. If the server flagged no address, the field
                                // keeps its earlier value, 0 on first load.
                                final int addressID = Integer.parseInt(id);//收货地址ID
                                if (addressID == default_addressID) {
                                    checked_address.setChecked(true);
                                    checked_text.setTextColor(getResources().getColor(R.color.black));
                                }

                                // Tapping the row body reads CLICK_TYPE (default 0) and "gift"
                                // from the launching intent on each tap. In non-gift mode only
                                // CLICK_TYPE 1 does anything.
                                address_ll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent i = getIntent();
                                        int CLICK_TYPE = i.getIntExtra("CLICK_TYPE", 0);
                                        giftPik = i.getBooleanExtra("gift", false);
                                        if (!giftPik){
                                            if (CLICK_TYPE == 1) {
                                                Intent intent = new Intent();
                                                // The same extras set that the edit button sends.
                                                // Here it goes back to the caller with result code
                                                // 998 and the activity closes.
                                                intent.putExtra("FLAG", true);
                                                intent.putExtra("addressID", id);
                                                intent.putExtra("name", linkMan);
                                                intent.putExtra("num", linkTell);
                                                intent.putExtra("address", address);
                                                intent.putExtra("provinceId",provinceID);
                                                intent.putExtra("cityId",ciytID);
                                                Log.e("TAG",ciytID+":"+provinceID);
                                                setResult(998, intent);
                                                finish();
                                            }
                                        }else {
                                                Log.e("TAG","2|"+linkMan+"|"+linkTell+"|"+imei+"|"+provinceID+"|"+ciytID+"|"+address_detail.getText());
                                                getFreeApple(2,linkMan,linkTell,imei,provinceID,ciytID,address_detail.getText().toString());
                                        }

                                    }
                                });

                                // By the time onClick runs, the checkbox has already toggled. A
                                // box that is now checked unchecks every row, turns all labels
                                // white, then re-checks itself with a black label, which keeps at
                                // most one box checked. A box that is now unchecked only turns its
                                // label white and sends no request.
                                checked_address.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (checked_address.isChecked()) {
                                            for (int i = 0; i < checkBoxes.size(); i++) {
                                                checkBoxes.get(i).setChecked(false);
                                                checktext.get(i).setTextColor(getResources().getColor(R.color.white));
                                            }
                                            // If this row is already the known default, the
                                            // success toast is shown without contacting the
                                            // server. Otherwise setDeafaultAddress runs
                                            // asynchronously, and default_addressID changes only
                                            // if the server replies with error 0.
                                            if (addressID == default_addressID) {
                                                Toast.makeText(ShoppingAddress.this,"设置默认地址成功",Toast.LENGTH_SHORT).show();
                                            } else {
                                                setDeafaultAddress(authtoken, userid, id);
                                            }
                                            checked_address.setChecked(true);
                                            checked_text.setTextColor(getResources().getColor(R.color.black));
                                        } else {
                                            checked_text.setTextColor(getResources().getColor(R.color.white));
                                        }
                                    }
                                });

                                // Opens EditAddress prefilled with this row's fields and FLAG
                                // true. Request code 199 makes the list reload afterwards.
                                edit_address.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent=new Intent();
                                        intent.putExtra("FLAG", true);
                                        intent.putExtra("addressID", id);
                                        intent.putExtra("name", linkMan);
                                        intent.putExtra("num", linkTell);
                                        intent.putExtra("address", address);
                                        intent.putExtra("provinceId",provinceID);
                                        intent.putExtra("cityId",ciytID);
                                        intent.setClass(ShoppingAddress.this, EditAddress.class);
                                        startActivityForResult(intent,199);
                                    }
                                });

                                // Asks for confirmation before deleting. The positive button
                                // passes this row's view to delete so it can remove just that row
                                // on success.
                                del_address.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog = new AlertDialog.Builder(ShoppingAddress.this)
                                                .setMessage("确认删除？")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        delete(authtoken, userid, "DeleteAddress", id, add_view);
                                                    }
                                                })
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        alertDialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                });
                            }
                        } else {
                            // Shown when the server returns an empty array. Its top margin is a
                            // quarter of the screen height.
                            View addressnull = View.inflate(ShoppingAddress.this, R.layout.address_null, null);
                            container.removeAllViews();
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, height / 4, 0, 0);
                            container.addView(addressnull, lp);
                        }
                    } else {
                        View addressnull = View.inflate(ShoppingAddress.this, R.layout.address_null, null);
                        container.removeAllViews();
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, height / 4, 0, 0);
                        container.addView(addressnull, lp);
                    }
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

    /**
     * Sends the delete request for one address with mcode "DeleteAddress". error 0 removes the
     * given row view. error 2 shows a toast, and any other error value changes nothing. A network
     * failure shows a retry toast.
     */
    private void delete(String del_authtoken, String del_userid, String del_mcode, String del_addressid, final View view) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", del_authtoken);
        params.addBodyParameter("userid", del_userid);
        params.addBodyParameter("mcode", del_mcode);
        params.addBodyParameter("addressid", del_addressid);
        String delurl = httpHead+"/InterFace/Members.aspx?authtoken=" + del_authtoken + "&userid=" + del_userid + "&mcode=" + del_mcode + "&addressid=" + del_addressid;

        HttpUtils http = new HttpUtils();
        HttpRequest.HttpMethod httpMethod = HttpRequest.HttpMethod.POST;
        http.send(httpMethod, delurl, params, new RequestCallBack<String>() {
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
                try {
                    JSONObject jsonDelete = new JSONObject(stringResponseInfo.result);
                    int error = jsonDelete.getInt("error");
                    if (error == 0) {
                        Toast.makeText(ShoppingAddress.this, "删除成功", Toast.LENGTH_SHORT).show();
                        container.removeView(view);
                        // After the last row is removed, the placeholder is shown the same way
                        // init does for an empty list.
                        if (container.getChildCount() == 0){
                            View addressnull = View.inflate(ShoppingAddress.this, R.layout.address_null, null);
                            container.removeAllViews();
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0,height/4,0,0);
                            container.addView(addressnull,lp);
                        }
                    } else if (error == 2) {
                        Toast.makeText(ShoppingAddress.this, "地址与会员不一致", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ShoppingAddress.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * First step of loading. It shows the shared loading dialog and requests the address list with
     * mcode=GetAddress in the URL query. It records the ID of the address whose IsDefault is 1,
     * then hands over to init, which draws the rows and dismisses the dialog.
     */
    public void getDeafaultAddress(final String authtoken, final String id) {
        CustomDialogView customDialogView = new CustomDialogView();
        dialog = customDialogView.createLoadingDialog(ShoppingAddress.this);
        dialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("mcode","GetMyCoupons");
        params.addBodyParameter("userid", id);
        final String url = httpHead+"/InterFace/Members.aspx?"+"authtoken="+authtoken+"&mcode=GetAddress&userid="+id;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {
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
                Log.e("", "==default address==" + stringResponseInfo.result);
                try {
                    JSONArray jd_addresses = new JSONArray(stringResponseInfo.result);
                    // Every entry is checked, so if several are flagged the last one wins. For
                    // example, flags on IDs 5 and then 9 leave default_addressID at 9.
                    for (int i = 0; i < jd_addresses.length(); i++) {
                        JSONObject default_address = jd_addresses.getJSONObject(i);
                        int isdefault = default_address.getInt("IsDefault");
                        if (isdefault == 1) {
                            default_addressID = default_address.getInt("ID");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // init runs after the loop even when parsing threw, so the list still loads with
                // whatever default was found. On a network failure init is never called and the
                // container is left as it was.
                init(authtoken, id, "GetAddress");
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Marks an address as the server-side default using mcode=IsAddress and the address id in the
     * URL query. This local dialog shadows the dialog field, so it does not affect the dialog that
     * init dismisses.
     */
    public void setDeafaultAddress(String authtoken, String userid, final String addressID) {
        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog dialog = customDialogView.createLoadingDialog(ShoppingAddress.this);
        dialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("mcode", "GetMyCoupons");
        params.addBodyParameter("userid", userid);
        String url = httpHead+"/InterFace/Members.aspx?authtoken=" + authtoken + "&userid=" + userid + "&mcode=IsAddress&addressid=" + addressID;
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
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                    int error = jsonObject.getInt("error");
                    if (error == 0) {
                        // Only a confirmed change moves default_addressID. A later tap on this
                        // row's box then shows the success toast without another request.
                        default_addressID = Integer.parseInt(addressID);
                        Toast.makeText(ShoppingAddress.this, "设置默认地址成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ShoppingAddress.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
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

    /**
     * Places a gift order through Order.aspx with mcode=CreateGiftOrder. type 1 sends only the
     * device id. type 2 also sends the contact name, phone, province, city and address, and the
     * rows in this class only call it with 2. Name, phone and address go through Uri.encode
     * because they can hold spaces or non-ASCII text. The ids and imei are appended as they are.
     */
    public void getFreeApple(final int type, String linkman, String tel, String imei, String provinceID, String cityID, String address) {
        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog dialog = customDialogView.createLoadingDialog(ShoppingAddress.this);
        dialog.show();
        String url = null;
        RequestParams params = new RequestParams();
        switch (type){
            case 1:
                url = httpHead+"/InterFace/Order.aspx?authtoken="+ token +"&userid="+userId+ "&mcode=CreateGiftOrder&imei="+imei +"&getmethod="+type;
                break;
            case 2:
                url = httpHead+"/InterFace/Order.aspx?authtoken="+ token +"&userid="+userId+ "&mcode=CreateGiftOrder&LinkMan="+Uri.encode(linkman)+"&LinkTel="+Uri.encode(tel)+"&ProvinceId="+provinceID+"&CityId="+cityID+"&Address="+Uri.encode(address) +"&imei="+imei +"&getmethod="+type;
                break;
        }
        Log.e("===url==",""+url);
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
                dialog.dismiss();
                Log.e("freeapple result=", stringResponseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                    int error = jsonObject.getInt("error");
                    // With type 1 the activity finishes whatever error value comes back.
                    if (type == 1){
                        finish();
                    }else if (error == 0){
                        // Result code 4 tells the caller the gift order succeeded. The server's
                        // msg text is shown before closing. On a non-zero error the msg is shown
                        // and the screen stays open.
                        setResult(4);
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(ShoppingAddress.this,msg,Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        Toast.makeText(ShoppingAddress.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                Toast.makeText(ShoppingAddress.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Any return under request code 199 clears the rows and reloads both steps, whatever the
     * result code, including a cancelled edit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 199){
            container.removeAllViews();
            getDeafaultAddress(token,userId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow closes this screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking: each onPageStart here is paired with onPageEnd in onPause, so
        // the two calls must stay balanced.
        MobclickAgent.onPageStart("ShoppingAddress");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page span that onResume started for this screen.
        MobclickAgent.onPageEnd("ShoppingAddress");
        MobclickAgent.onPause(this);
    }
}
