/*
 * Loads the product category tree from the server and shows it as a two-pane menu: top-level names
 * in a list, and the selected category's children in a KindsSec_ListMenu fragment placed in
 * listmenu_container. onCreateView reads the server base and timeout from SysApplication and shows
 * a loading dialog, then calls getdata. getdata's POST callback fills five parallel lists indexed
 * by top-level position and wires the list. A JSON error or network failure swaps the content for
 * a retry view, and its button calls getdata again. The static position holds the chosen row, and
 * the Bundle b carries the chosen children into each new sub-menu fragment.
 */
package com.qualelor.yrksmall.Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qualelor.yrksmall.Adapter.KindsListViewAdapter;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecFrag_Kinds extends Fragment {
    /**
     * Index of the selected top-level category, shared by every instance because it is static; set
     * to 0 on a first load and to the tapped row on each click.
     */
    public static int position;
    private View view;
    private KindsListViewAdapter kindsListViewAdapter;
    private ArrayList<String> strings_one, strings_onePIC;
    private ArrayList<ArrayList<String>> strings_sec, strings_secID, strings_secPIC;
    /**
     * Reused for every sub-menu fragment, so after the first load it keeps the last category's
     * three lists even when getdata runs again.
     */
    private Bundle b = new Bundle();
    private View listmenu_container;
    private String msg, id, authtoken;
    private SharedPreferences mySharedPreferences;
    private Dialog dialog;
    private LinearLayout kinds_container;

    private static LayoutInflater myInflater;
    private View noInternet;
    /**
     * Screen size in pixels, captured in onCreateView and used only to size the retry view in
     * onFailure.
     */
    private static int width;
    private static int height;

    private String httpHead;
    private int outTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached for the fragment's lifetime, so a second onCreateView reuses
        // it and keeps its list and listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.sec_frag__kinds, container, false);
            listmenu_container = view.findViewById(R.id.listmenu_container);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        // A cached view may still be attached to its previous container, and it must be detached
        // before it can be returned and added again.
        if (parent != null) {
            parent.removeView(view);
        }
        myInflater = getActivity().getLayoutInflater();
        // 获取屏幕的高和宽
        if (getActivity() != null) {
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            width = metric.widthPixels; // 屏幕宽度（像素）
            height = metric.heightPixels; // 屏幕高度（像素）
            kinds_container = (LinearLayout) view.findViewById(R.id.kinds_container);
            mySharedPreferences = getActivity()
                    .getSharedPreferences("user", Activity.MODE_PRIVATE);
            id = mySharedPreferences.getString("userid", null);
            authtoken = mySharedPreferences.getString("authtoken", null);
            // 添加Activity到堆栈
            SysApplication.getInstance().addActivity(getActivity());
            SysApplication sysApplication = SysApplication.getInstance();
            httpHead = sysApplication.getHttpHead();
            outTime = sysApplication.getOutTime();
            // 进度条
            CustomDialogView customDialogView = new CustomDialogView();
            dialog = customDialogView.createLoadingDialog(getActivity());
            dialog.show();
        }

        getdata();

        return view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void getdata() {
        // Every call rebuilds all five lists from scratch, so a retry never appends to data from
        // an earlier load.
        strings_one = new ArrayList<String>();//一级产品分类名称

        strings_onePIC = new ArrayList<String>();//一级产品分类图片路径

        strings_sec = new ArrayList<ArrayList<String>>();//二级产品分类名称

        strings_secID = new ArrayList<ArrayList<String>>();//二级产品分类ID

        strings_secPIC = new ArrayList<ArrayList<String>>();//二级产品分类图片

        //传送的参数
        RequestParams params = new RequestParams();
        // The operation code goes both in the form body and in the query string of the URL below.
        params.addBodyParameter("mcode", "GetProductCata");

        String url = httpHead + "/InterFace/Product.aspx?mcode=GetProductCata";

        HttpUtils http = new HttpUtils();
        //设置超时
        http.configTimeout(outTime);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);

            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {

                try {
                    // Restores the content that onFailure hid, so a successful retry shows the
                    // list again.
                    kinds_container.setVisibility(View.VISIBLE);
                    if (noInternet != null) {
                        noInternet.setVisibility(View.INVISIBLE);
                    }

                    // 下面的是通过JOSN数据格式解析返回来的字符串做下一步操作
                    JSONObject jsons = new JSONObject(stringResponseInfo.result);
                    JSONArray ol = jsons.getJSONArray("ol");
                    for (int i = 0; i < ol.length(); i++) {
                        ArrayList<String> strings = new ArrayList<String>();//二级产品分类
                        ArrayList<String> strings_ID = new ArrayList<String>();//二级产品分类ID
                        ArrayList<String> strings_PIC = new ArrayList<String>();//二级产品分类图片

                        JSONObject o = ol.getJSONObject(i);
                        // 未使用的字段也要读取，缺少时抛出JSONException
                        o.getString("CataID");//一级产品分类编号
                        String CataName_one = o.getString("CataName");//一级产品分类名称
                        o.getString("ParentCataID");//父级产品分类
                        String CataPic_one = o.getString("CataPic");//一级产品分类图片

                        o.getString("CataLevel");//产品分类等级
                        // Adding at index i is the same as appending, because each list grows by
                        // exactly one per outer pass and i equals its size.
                        strings_one.add(i, CataName_one);
                        strings_onePIC.add(i, CataPic_one);

                        // A category without children may have no SubCata object: no children.
                        JSONObject SubCata = o.optJSONObject("SubCata");
                        // When SubCata is present, its totalcount must exist, or the JSONException
                        // path runs, even though the value is discarded.
                        if (SubCata != null) SubCata.getString("totalcount");//二级产品总个数

                        JSONArray olsub = SubCata == null ? new JSONArray() : SubCata.getJSONArray("ol");
                        for (int j = 0; j < olsub.length(); j++) {
                            JSONObject osub = olsub.getJSONObject(j);

                            String CataID_sec = osub.getString("CataID");//二级产品分类ID
                            String CataName_sec = osub.getString("CataName");//二级产品分类名称
                            osub.getString("ParentCataID");//父级产品分类编号
                            String CataPic_sec = osub.getString("CataPic");//二级产品分类图片
                            osub.getString("CataLevel");//产品分类等级
                            // Each child must carry a SubCata key, but any value type passes
                            // because getString converts it to text.
                            osub.getString("SubCata");//子级的产品分类

                            strings.add(j, CataName_sec);
                            strings_ID.add(j, CataID_sec);
                            strings_PIC.add(j, CataPic_sec);

                        }
                        // Each top-level entry gets a child list, empty when it has no SubCata, so
                        // strings_sec, strings_secID and strings_secPIC stay aligned with
                        // strings_one by index.
                        strings_sec.add(i, strings);
                        strings_secID.add(i, strings_ID);
                        strings_secPIC.add(i, strings_PIC);
                    }

                } catch (
                        JSONException e
                        )

                {
                    e.printStackTrace();
                    // A reply that can't be read is shown as a failed load, with its retry.
                    onFailure(null, null);
                    return;
                }
                ListView listView = (ListView) view.findViewById(R.id.listmenu1);

                // The callback can arrive after the fragment is detached, when getActivity() is
                // null; the adapter is then not set.
                if (getActivity() != null)

                {
                    kindsListViewAdapter = new KindsListViewAdapter(strings_one, getActivity());
                    listView.setAdapter(kindsListViewAdapter);

                }


                // 创建第一个Fragment
                KindsSec_ListMenu kindsSec_listMenu = new KindsSec_ListMenu();

                // 获取Fragment管理器
                if (SecFrag_Kinds.this.getParentFragment() != null)

                {
                    // 子Fragment里获取Fragment管理器
                    FragmentManager fm = SecFrag_Kinds.this.getParentFragment().getFragmentManager();
                    // 开启一个事务
                    FragmentTransaction ft = fm.beginTransaction();
                    // 添加Fragment
                    // 参数一：待添加Fragment容器资源ID
                    // 参数二：Fragment对象
                    ft.replace(listmenu_container.getId(), kindsSec_listMenu);
                    // Only the first load selects row 0; on a later load b still holds the earlier
                    // choice, and position is left as it was.
                    if (b.getSerializable("kindsSec_listMenu") == null) {
                        position = 0;
                        // 设置参数
                        b.putStringArrayList("kindsSec_listMenu", strings_sec.get(0));
                        b.putStringArrayList("kindsSec_listMenu_id", strings_secID.get(0));
                        b.putStringArrayList("kindsSec_listMenu_pic", strings_secPIC.get(0));
                    }
                    kindsSec_listMenu.setBundle(b);
                    // 提交
                    ft.commit();
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()

                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The static position is updated before notifyDataSetChanged so the redraw
                        // happens after the selection has changed.
                        position = i;
                        kindsListViewAdapter.notifyDataSetChanged();

                        KindsSec_ListMenu kindsSec_listMenu = new KindsSec_ListMenu();
                        // 设置参数
                        b.putStringArrayList("kindsSec_listMenu", strings_sec.get(i));
                        b.putStringArrayList("kindsSec_listMenu_id", strings_secID.get(i));
                        b.putStringArrayList("kindsSec_listMenu_pic", strings_secPIC.get(i));
                        kindsSec_listMenu.setBundle(b);


                        // 获取Fragment管理器
                        if (SecFrag_Kinds.this.getParentFragment() != null) {
                            // 子Fragment里获取Fragment管理器
                            FragmentManager fm = SecFrag_Kinds.this.getParentFragment().getFragmentManager();
                            // 开启一个事务
                            FragmentTransaction FT = fm.beginTransaction();

                            // 添加Fragment
                            // 参数一：待添加Fragment容器资源ID
                            // 参数二：Fragment对象
                            FT.replace(R.id.listmenu_container, kindsSec_listMenu);
                            // 提交
                            FT.commit();
                        }


                    }

                });
                // Reached only after the list is wired; the JSON error path returns early and
                // dismisses the dialog in onFailure instead.
                dialog.dismiss();

            }


            @Override
            public void onFailure(HttpException e, String s) {
                if (getActivity() != null) {
                    kinds_container.setVisibility(View.INVISIBLE);
                    final RelativeLayout noInternetCotainer = (RelativeLayout) view.findViewById(R.id.nointernet);
                    // Clears any retry view left by an earlier failure so repeated failures don't
                    // stack copies.
                    noInternetCotainer.removeAllViews();
                    noInternet = myInflater.inflate(R.layout.nointernet, null);
                    noInternet.setVisibility(View.VISIBLE);
                    // Height uses integer division first: with height 1920, 1920/3*2 = 1280; with
                    // 1000, 333*2 = 666.
                    noInternetCotainer.addView(noInternet, width, height / 3 * 2);

                    Button button = (Button) view.findViewById(R.id.button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry view is removed before reloading; kinds_container stays
                            // hidden until onSuccess shows it.
                            noInternetCotainer.removeView(noInternet);
                            getdata();
                        }
                    });
                }

                // Runs even when the fragment is detached, so the loading dialog never stays open
                // after a failure.
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the platform Fragment's private child manager by reflection after detach; if
            // the field is missing on a platform version, detaching throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onDestroyView() {
        // Only requests a collection; the runtime may ignore it.
        System.gc();
        super.onDestroyView();

    }
}
