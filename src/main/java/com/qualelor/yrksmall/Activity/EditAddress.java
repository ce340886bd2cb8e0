/*
 * Lets the user create a new delivery address or edit an existing one, then submits it to the
 * Members interface. The launching intent decides the mode. When the boolean extra FLAG is set,
 * the stored name, phone, address text and province, city and address IDs are read from extras,
 * and getProvinceAndCitys looks up the province and city names to fill the region label and the
 * detail field. Tapping the region label opens a picker started with request code 0, and its reply
 * in onActivityResult sets the IDs used by both modes. The submit handler validates the fields and
 * calls post with either addAddress or UpdateAddress, and any HTTP success closes the screen with
 * result code 199.
 */
package com.qualelor.yrksmall.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddress extends ActionBarActivity {
    /**
     * name and num hold the values read at submit time; the i-prefixed fields hold what the
     * launching intent passed in edit mode.
     */
    private String name, num, iname, inum, iaddress;
    private EditText details_et, name_et, num_et;
    private TextView province;
    /**
     * Region chosen in the picker. proid and childproid stay null until onActivityResult accepts a
     * reply, and while either is null the new-address branch of submit does nothing.
     */
    private String proid, proname, childproid, childprotname;
    private String httpHead;
    /**
     * userid and authtoken come from the user preferences. iprovinceId and icityId are the IDs
     * sent for an update and the keys getProvinceAndCitys matches against; they start from the
     * intent extras and are replaced by a picker choice.
     */
    private String userid, authtoken, iprovinceId, icityId;
    private SharedPreferences mySharedPreferences;
    /**
     * Province and city names resolved from the server lists; pname + cname becomes the region
     * label and is also the prefix cut from the stored address.
     */
    private String cname, pname;
    // 是否为新增地址（未传入已有地址数据）
    private boolean isNewAddress = true;
    /**
     * Address ID for updates; a new address keeps the single-space default, and post only sends
     * this value when isNew is false.
     */
    private String iaddressID = " ";

    /**
     * Reads the base URL and stored credentials before init, because the click handlers and the
     * lookup requests built there use them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("编辑收货地址");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        // 不显示Home图标
        mActionBar.setDisplayShowHomeEnabled(false);

        // httpHead is the base URL prepended to every request in this class.
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();

        /**
         * 获得userid参数
         */
        mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // Missing keys yield empty strings, which are then sent unchanged in the add and update
        // requests.
        userid = mySharedPreferences.getString("userid", "");
        authtoken = mySharedPreferences.getString("authtoken", "");
        // init must run first: it binds the views that the lookup callbacks write to and, in edit
        // mode, sets iprovinceId and icityId. For a new address iprovinceId is null, so no
        // province matches and only the province list is fetched.
        init(userid);
        getProvinceAndCitys(userid);
    }

    /**
     * Binds the views, loads edit-mode data from the intent, and installs the region and submit
     * click handlers.
     */
    private void init(final String userid) {
        province = (TextView) findViewById(R.id.province);
        details_et = (EditText) findViewById(R.id.detailed_et);
        name_et = (EditText) findViewById(R.id.name_et);
        num_et = (EditText) findViewById(R.id.num_et);
        Button submit = (Button) findViewById(R.id.submit_address);

        Intent intent = getIntent();
        boolean FLAG = intent.getBooleanExtra("FLAG", false);
        // In edit mode all six extras must be present, because toString on a missing one throws
        // NullPointerException. The detail field is not filled here; the city lookup fills it once
        // the names are known.
        if (FLAG) {
            iname = intent.getSerializableExtra("name").toString();
            inum = intent.getSerializableExtra("num").toString();
            iaddress = intent.getSerializableExtra("address").toString();
            iaddressID = intent.getSerializableExtra("addressID").toString();
            iprovinceId = intent.getSerializableExtra("provinceId").toString();
            icityId = intent.getSerializableExtra("cityId").toString();
            getProvinceAndCitys(userid);
            isNewAddress = false;
            name_et.setText(iname);
            num_et.setText(inum);
        }
        // Request code 0 is what onActivityResult checks to recognise the picker's reply.
        province.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(EditAddress.this, com.qualelor.yrksmall.Activity.ProvinceChoose.class);
                startActivityForResult(i, 0);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The submitted address is the region label text followed directly by the detail
                // text, with no separator.
                String provinceText = (String) province.getText();
                String address = provinceText + details_et.getText().toString();
                name = name_et.getText().toString();
                num = num_et.getText().toString();
                Boolean jugde = true;
                //新添加的输入进来的情况
                if (isNewAddress) {
                    // If the label still shows its initial prompt text, no region has been picked
                    // or resolved yet.
                    if (province.getText().toString().equals("点击编辑")) {
                        Toast.makeText(EditAddress.this, "请选择地址", Toast.LENGTH_SHORT).show();
                    } else {
                        // Both picker IDs must be set; if either is null, the click ends without
                        // any message.
                        jugde &= proid != null;
                        jugde &= childproid != null;
                        if (jugde) {
                            // 信息是否完整
                            if (name.length() == 0 || num.length() == 0 || address.length() == 0) {
                                Toast.makeText(EditAddress.this, "请完善个人信息！", Toast.LENGTH_SHORT).show();
                            } else {
                                // Only the length is checked: the number must be exactly 11
                                // characters, so a 10-character entry gets the toast and any 11
                                // characters pass.
                                if (num.length() == 11) {
                                    post(true, authtoken, userid, "addAddress", name, num, proid, childproid, address, iaddressID);
                                } else {
                                    Toast.makeText(EditAddress.this, "请输入11位电话号码！", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }

                    }
                }
                //编辑已有地址的情况
                else {
                    if (province.getText().toString().equals("点击编辑")) {
                        Toast.makeText(EditAddress.this, "请选择地址", Toast.LENGTH_SHORT).show();
                    } else {
                        if (name.length() == 0 || num.length() == 0 || address.length() == 0) {
                            Toast.makeText(EditAddress.this, "请完善个人信息！", Toast.LENGTH_SHORT).show();
                        } else {
                            if (num.length() == 11) {
                                // Edit mode sends iprovinceId and icityId, which are the original
                                // IDs unless the picker replaced them, together with iaddressID.
                                post(false, authtoken, userid, "UpdateAddress", name, num, iprovinceId, icityId, address, iaddressID);
                            } else {
                                Toast.makeText(EditAddress.this, "请输入11位电话号码！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * resultCode 0 is the value of Activity.RESULT_CANCELED, which is also what a back press
     * returns, with null data. The null-data check and the two non-null extra checks stop such a
     * return from clearing the current region.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == 0) {
            if (data != null) {
                boolean judge = true;
                judge &= data.getStringExtra("proid") != null;
                judge &= data.getStringExtra("childproid") != null;
                if (judge) {
                    proid = data.getStringExtra("proid");
                    childproid = data.getStringExtra("childproid");
                    proname = data.getStringExtra("proname");
                    childprotname = data.getStringExtra("childproname");
                    // Updating both the label and the i-prefixed IDs makes a new pick take effect
                    // in edit mode as well as for a new address.
                    province.setText(proname + childprotname);
                    province.setTextColor(getResources().getColor(R.color.black));
                    iprovinceId = proid;
                    icityId = childproid;
                }
            }
        }

    }

    /**
     * Sends the address as form body parameters and repeats the same values in the query string.
     * In the query, only LinkMan, LinkTel and Address are URI-encoded; the token and IDs are
     * appended raw. Edit mode also adds the address ID, as AddressID in the body and Addressid in
     * the query.
     */
    private void post(boolean isNew, String authtoken, String userid, String mcode, String LinkMan, String LinkTel, String ProvinceId, String CityId, String Address, String addressID) {

        CustomDialogView customDialogView = new CustomDialogView();
        // The loading dialog covers the screen until one of the two callbacks dismisses it.
        final Dialog post_Dialog = customDialogView.createLoadingDialog(EditAddress.this);
        post_Dialog.show();

        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("mcode", mcode);
        params.addBodyParameter("LinkMan", LinkMan);
        params.addBodyParameter("LinkTel", LinkTel);
        params.addBodyParameter("ProvinceId", ProvinceId);
        params.addBodyParameter("CityId", CityId);
        params.addBodyParameter("Address", Address);
        String url;
        if (isNew) {
            url = httpHead + "/InterFace/Members.aspx?authtoken=" + authtoken + "&userid=" + userid + "&mcode=" + mcode + "&LinkMan=" + Uri.encode(LinkMan) + "&LinkTel=" + Uri.encode(LinkTel) + "&ProvinceId=" + ProvinceId + "&CityId=" + CityId + "&Address=" + Uri.encode(Address);
        } else {
            params.addBodyParameter("AddressID", addressID);
            url = httpHead + "/InterFace/Members.aspx?authtoken=" + authtoken + "&userid=" + userid + "&mcode=" + mcode + "&LinkMan=" + Uri.encode(LinkMan) + "&LinkTel=" + Uri.encode(LinkTel) + "&ProvinceId=" + ProvinceId + "&CityId=" + CityId + "&Address=" + Uri.encode(Address) + "&Addressid=" + addressID;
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
                        // Any HTTP success counts as saved; the response body is not read. The
                        // caller receives result code 199 with an empty intent, and the activity
                        // closes.
                        post_Dialog.dismiss();
                        Intent i = new Intent();
                        setResult(199, i);
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On failure only the dialog is dismissed, with no message, so the form
                        // stays open for another try.
                        post_Dialog.dismiss();
                    }
                });

    }

    /**
     * Resolves iprovinceId and icityId to names with two chained requests. GetProvince returns a
     * JSON array of objects with ProvinceId and ProvinceName, and for each entry whose ID matches,
     * a GetCity request for that province follows. The city reply fills the region label and the
     * detail field. If no province matches, the city request is never sent.
     */
    public void getProvinceAndCitys(String userid) {

        CustomDialogView customDialogView = new CustomDialogView();
        // The same dialog instance is shown again by the city request's onStart and dismissed when
        // that request finishes.
        final Dialog getPC_Dialog = customDialogView.createLoadingDialog(this);
        getPC_Dialog.show();

        RequestParams params = new RequestParams();
        final String url = httpHead + "/InterFace/BaseInfo.aspx?authtoken=&mcode=GetProvince";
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
                        // 解析json，找到对应的省份再查询城市
                        getPC_Dialog.dismiss();
                        try {
                            // A body that is not a JSON array, or an entry missing a key, ends in
                            // a logged JSONException and no city request.
                            JSONArray pros = new JSONArray(stringResponseInfo.result);
                            for (int i = 0; i < pros.length(); i++) {
                                JSONObject pro = pros.getJSONObject(i);
                                // equals with a null iprovinceId returns false, which is how
                                // new-address mode skips the city lookup.
                                if (pro.getString("ProvinceId").equals(iprovinceId)) {
                                    pname = pro.getString("ProvinceName");
                                    RequestParams params = new RequestParams();
                                    String url = httpHead + "/InterFace/BaseInfo.aspx?authtoken=&mcode=GetCity&ProvinceId=" + iprovinceId;

                                    HttpUtils http = new HttpUtils();
                                    http.send(HttpRequest.HttpMethod.POST, url, params,
                                            new RequestCallBack<String>() {
                                                @Override
                                                public void onStart() {
                                                    getPC_Dialog.show();
                                                    super.onStart();
                                                }

                                                @Override
                                                public void onLoading(long total, long current, boolean isUploading) {
                                                    super.onLoading(total, current, isUploading);
                                                }

                                                @Override
                                                public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                                                    try {
                                                        JSONArray citys = new JSONArray(stringResponseInfo.result);
                                                        for (int j = 0; j < citys.length(); j++) {
                                                            JSONObject city = citys.getJSONObject(j);
                                                            if (city.getString("CityId").equals(icityId)) {
                                                                cname = city.getString("CityName");
                                                                String[] address2;
                                                                // With limit 2 the stored address is cut at the
                                                                // first occurrence of pname + cname. For example,
                                                                // names P and C with the address PC12 Road give the
                                                                // parts empty and 12 Road, and the last part, 12
                                                                // Road, becomes the detail text.
                                                                address2 = iaddress.split(pname + cname, 2);
                                                                // 不含省市名的地址整体作为详细地址
                                                                details_et.setText(address2[address2.length - 1]);
                                                                province.setText(pname + cname);
                                                                province.setTextColor(getResources().getColor(R.color.black));
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Dismissed after the scan, whether or not a city
                                                    // matched or parsing failed.
                                                    getPC_Dialog.dismiss();
                                                }

                                                @Override
                                                public void onFailure(HttpException e, String s) {
                                                    getPC_Dialog.dismiss();
                                                }
                                            });
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        getPC_Dialog.dismiss();
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls are paired with resume and pause, so analytics tracks this
        // screen under the name EditAddress.
        MobclickAgent.onPageStart("EditAddress");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EditAddress");
        MobclickAgent.onPause(this);
    }
}
