/*
 * Lets the user pick a province and then one of its cities, and returns both IDs and names to the
 * caller as result extras. onCreate reads the saved user ID, stretches the layout to the screen
 * width, docks the window at the bottom and calls getProvince. getProvince fetches provinces into
 * list and binds them to the ListView. Clicking a province stores proid/proname and calls
 * getProvince2, which fetches that province's cities into childList and swaps the province
 * ListView for a new city ListView. A city click fills the result Intent and closes the screen
 * after a one-second delay.
 */
package com.qualelor.yrksmall.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.Adapter.CommonAdapter;
import com.qualelor.yrksmall.Bean.ProvinceBean;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.ViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceChoose extends ActionBarActivity {

    private ListView provinceList;  //父级城市
    private TextView choose;  //顶部显示的选中值文本

    ArrayList<ProvinceBean> list = new ArrayList<ProvinceBean>();  //父级城市数据集合
    ArrayList<ProvinceBean> childList = new ArrayList<ProvinceBean>();  //子级城市数据集合
    private CommonAdapter<ProvinceBean> mAdapter;  //城市数据适配器

    private String proid;  //父级城市ID
    private String proname;  //父级城市名称
    private String childProid;  //子级城市ID
    private String childProName;  //子级城市名称

    /**
     * Created only on the city click that schedules the delayed close, so it stays null until
     * then; finish() checks for that before clearing it.
     */
    Handler handler;  //延时关闭页面
    /**
     * Base address from SysApplication; each request URL is built by appending an interface path
     * to it.
     */
    String httpHead;
    String authtoken;
    /**
     * One Intent instance for the whole activity; extras are put on it when a city is clicked and
     * it is then handed to setResult.
     */
    private Intent i = new Intent();  //设置并传送城市选择结果的Intent
    private SharedPreferences mySharedPreferences;  //登陆信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_choose);
        // Root layout of this screen; its layout params are widened below.
        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_province_choose);  //获取布局文件联系
        getSupportActionBar().hide();  //隐藏ActionBar
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();

        //登陆信息读取
        mySharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);  //登陆信息文件
        // Empty string when no user is saved; it is passed through getProvince into the city
        // request's "userid" body parameter.
        String id = mySharedPreferences.getString("userid", "");  //用户ID
        authtoken = mySharedPreferences.getString("authtoken", "");  //token口令


        // 获取屏幕宽度和高度
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度
        int h = metric.heightPixels;  // 屏幕高度

        // 给布局文件设置宽度，并让窗口靠底显示
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
        layoutParams.width = width;
        getWindow().setGravity(Gravity.BOTTOM);

        // Only call site of getProvince, so list is still empty when the response arrives.
        getProvince(id);  //请求父级城市数据的方法
    }

    /**
     * 获得一级标签
     */
    public void getProvince(final String userID) {
        // The loading dialog stays visible until onSuccess or onFailure dismisses it.
        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog getPro_Dialog = customDialogView.createLoadingDialog(ProvinceChoose.this);  //加载动画
        getPro_Dialog.show();
        // Empty params: the province request sends only the mcode query in the URL.
        RequestParams params = new RequestParams();
        String url = httpHead + "/InterFace/BaseInfo.aspx?mcode=GetProvince";  //请求父级城市方法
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
                // Expected body is a JSON array of objects each with ProvinceId and ProvinceName
                // strings, e.g. [{"ProvinceId":"1","ProvinceName":"A"}] yields one row "A".
                String provinceJSON = stringResponseInfo.result;
                getPro_Dialog.dismiss();  //结束加载动画

                try {
                    JSONArray array = new JSONArray(provinceJSON);  //解析父级城市数据
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String provinceId = object.getString("ProvinceId");  //父级城市ID
                        String provinceName = object.getString("ProvinceName");  //父级城市名称
                        ProvinceBean provinceObj = new ProvinceBean(provinceId, provinceName);
                        // list starts empty, so inserting at index i appends in response order.
                        list.add(i, provinceObj);  //载入数据
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The views are looked up here rather than in onCreate, so provinceList and choose
                // stay null until the first reply succeeds; both click listeners rely on them
                // being set here.
                provinceList = (ListView) findViewById(R.id.provincelist);
                choose = (TextView) findViewById(R.id.choose);
                //设置数据适配器
                provinceList.setAdapter(mAdapter = new CommonAdapter<ProvinceBean>(ProvinceChoose.this, list, R.layout.item_provincelist) {
                    @Override
                    public void convert(ViewHolder helper, ProvinceBean item) {
                        helper.setText(R.id.provincetext, item.getProvinceName());
                        helper.setText(R.id.aa, item.getProvinceId());
                    }
                });

                //给父级ListView设置项目点击事件
                provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position maps directly to list because the adapter is built on that same
                        // list.
                        ProvinceBean item = list.get(position);
                        proid = item.getProvinceId();  //获取点击的父级城市ID
                        proname = item.getProvinceName();  //获取点击的父级城市

                        choose.setText(proname);  //显示父级城市名称

                        // Passing provinceList lets getProvince2 remove exactly this view from its
                        // container.
                        getProvince2(userID, proid, provinceList);  //根据父级城市ID获取子级城市ListView数据

                    }
                });

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure no adapter is set, so the list stays empty and nothing can be picked.
                getPro_Dialog.dismiss();
            }
        });

    }

    /**
     * 获取二级标签ListView
     */
    public void getProvince2(final String id, String pid, final View view) {
        final CustomDialogView customDialogView = new CustomDialogView();
        final Dialog getPro2_Dialog = customDialogView.createLoadingDialog(ProvinceChoose.this);  //加载动画
        getPro2_Dialog.show();
        RequestParams params = new RequestParams();
        // The province ID is sent both as a body parameter and in the URL query; the body mcode is
        // GetProvince while the URL mcode is GetCity.
        params.addBodyParameter("userid", id);  //用户ID
        params.addBodyParameter("mcode", "GetProvince");
        params.addBodyParameter("ProvinceId", pid);  //根据父级城市ID获得子级城市
        String url = httpHead + "/InterFace/BaseInfo.aspx?mcode=GetCity" + "&ProvinceId=" + pid;  //子级地址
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
            public void onSuccess(final ResponseInfo<String> stringResponseInfo) {
                getPro2_Dialog.dismiss();
                try {
                    // Expected array items carry CityId, CityName and ProvinceId; only the first
                    // two are stored, with the city ID and name reusing ProvinceBean's two fields.
                    JSONArray array = new JSONArray(stringResponseInfo.result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String childCityID = object.getString("CityId");  //子级城市ID
                        String childCityName = object.getString("CityName");  //子级城市名称
                        String parentCityID = object.getString("ProvinceId");
                        // childList is empty on the first city reply, and the province list is
                        // removed after it, so index i appends in response order.
                        childList.add(i, new ProvinceBean(childCityID, childCityName));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final LinearLayout container = (LinearLayout) findViewById(R.id.provincelist_container);  //父级城市容器
                // After this the province ListView is gone from the screen, so only one province
                // can be chosen per visit.
                container.removeView(view);  //移除父级城市ListView
                ListView childprovincelist = new ListView(ProvinceChoose.this);  //子级城市ListView
                // Added with MATCH_PARENT width and WRAP_CONTENT height in the container the
                // province list occupied.
                container.addView(childprovincelist, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //设置子级城市数据适配器
                childprovincelist.setAdapter(mAdapter = new CommonAdapter<ProvinceBean>(ProvinceChoose.this, childList, R.layout.item_provincelist) {
                    @Override
                    public void convert(ViewHolder helper, ProvinceBean item) {
                        helper.setText(R.id.provincetext, item.getProvinceName());
                        helper.setText(R.id.aa, item.getProvinceId());
                    }
                });

                //设置子级城市ListView点击事件
                childprovincelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // A second loading dialog covers the one-second pause before closing.
                        final Dialog finishDialog = customDialogView.createLoadingDialog(ProvinceChoose.this);
                        finishDialog.show();

                        ProvinceBean item = childList.get(position);
                        childProid = item.getProvinceId();  //获取子级城市ID
                        childProName = item.getProvinceName();  //获取子级城市名称

                        // The caller reads back proid and proname from the earlier province click,
                        // and childproid and childproname from this one.
                        i.putExtra("proid", proid);  //设置父级城市ID
                        i.putExtra("proname", proname);  //设置父级城市名称
                        i.putExtra("childproid", childProid);  //设置子级城市ID
                        i.putExtra("childproname", childProName);  //设置子级城市名称

                        // Result code 0, with the Intent carrying the four extras.
                        setResult(0, i);

                        // Example: province "A" and city "B" show as "A B ".
                        choose.setText(proname + " " + childProName + " ");  //顶部显示的选中值文本
                        handler = new Handler();
                        // The one-second delay keeps the full selection visible before the dialog
                        // is dismissed and the activity closes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishDialog.dismiss();
                                finish();
                            }
                        }, 1000);
                    }
                });
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The province ListView has not been removed yet, so the user stays on the
                // province list with the chosen name shown on top.
                getPro2_Dialog.dismiss();
            }
        });

    }

    /**
     * 退出时移除未执行的延时任务
     */
    @Override
    public void finish() {
        // Clears a pending delayed close so it cannot run after the activity has already finished,
        // e.g. when the user backs out during the one-second wait.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session tracking are paired: onPageStart and onResume here, onPageEnd and
        // onPause in onPause.
        MobclickAgent.onPageStart("ProvinceChoose"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ProvinceChoose"); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }

}
