/*
 * Shows one category's goods inside a SecGoodsList host as a pull-to-refresh list, drawn either as
 * full-width rows or as a two-column grid. onCreateView reads the category id and a FLAG tab
 * number from the arguments, then fires three sorted requests (by buy count, price and Ctime)
 * whose replies fill sortBySaleCount, sortByPrice and sortByCTime. getCataGoods fetches page 1 of
 * the plain list, parses each product into a nine-string row, and hands rows to initview or
 * initViewWithGrid according to SHOWWAY_FLAG. FLAG 1 draws the plain reply, while FLAG 2 to 4 draw
 * whichever sorted list the fields hold at that moment. A pull and a tap on the host's showway
 * icon both clear viewcontainer and go back through getCataGoods.
 */
package com.qualelor.yrksmall.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qualelor.yrksmall.Activity.Goods.GoodsDetails;
import com.qualelor.yrksmall.Activity.SecGoodsList;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the scroll view calls onRefresh on a pull. It must receive
 * arguments holding cataID and FLAG before onCreateView runs.
 */
public class KindsGoodsListFrag extends Fragment implements PullToRefreshBase.OnRefreshListener {

    private SharedPreferences mySharedPreferences;
    private View view;
    /**
     * cataID and FLAG come from the arguments, and httpHead prefixes every request URL. id, msg
     * and authtoken are read from the "user" preferences.
     */
    private String cataID, id, authtoken, FLAG, httpHead, msg;
    /**
     * Screen size in pixels, read once in onCreateView. Every row, column and picture size below
     * is a fraction of width.
     */
    private int width, height;
    private PullToRefreshScrollView refreshScrollView;
    private ILoadingLayout loadingLayoutProxy;
    private LinearLayout viewcontainer;
    /**
     * Timeout from SysApplication, given to configTimeout for the category request only. The
     * sorted requests keep the HttpUtils default.
     */
    private int outTime;
    /**
     * Static, so every instance shares the last value read in onCreateView. It is passed as text,
     * the second argument, to each BitmapWorkerTask.
     */
    private static int zoom;
    /**
     * Each list holds one nine-string row per product in a fixed order: 0 MainPic, 1 productName,
     * 2 UnitDes, 3 Price, 4 productID, 5 ActDeatilID, 6 BuyCount, 7 Ctime, 8 SalePrice. The
     * drawing code and the detail intent read rows by these indices.
     */
    private ArrayList<ArrayList<String>> sortBySaleCount, sortByPrice, sortByCTime;//有图
    /**
     * SHOWWAY_FLAG true means full-width rows and false the two-column grid; it starts false
     * because only REFRESH_FLAG has an initializer. REFRESH_FLAG turns true on the first pull, and
     * no shown code resets it, so every later reload also ends the pull animation.
     */
    boolean SHOWWAY_FLAG, REFRESH_FLAG = false;
    public boolean isSHOWWAY_FLAG() {
        return SHOWWAY_FLAG;
    }

    /**
     * Only changes the mode for the next draw. Views already in the container stay as they are
     * until it is rebuilt.
     */
    public void setSHOWWAY_FLAG(boolean SHOWWAY_FLAG) {
        this.SHOWWAY_FLAG = SHOWWAY_FLAG;
    }

    public KindsGoodsListFrag() {
        // Required empty public constructor
    }

    /**
     * Order matters here: the views and labels are set up first, then preferences, app settings
     * and screen size are read, and only then are the arguments read and requests sent. The
     * replies need width, httpHead and viewcontainer to be ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_kinds_goods_list, container, false);
        viewcontainer = (LinearLayout) view.findViewById(R.id.container);
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll);
        refreshScrollView.setOnRefreshListener(this);
        loadingLayoutProxy = refreshScrollView.getLoadingLayoutProxy();
        //修改文字
        loadingLayoutProxy.setRefreshingLabel("正在刷新");
        loadingLayoutProxy.setPullLabel("下拉刷新");
        loadingLayoutProxy.setReleaseLabel("释放开始刷新");

        // Private "user" preferences. A missing userid gives null, while a missing Msg or
        // authtoken gives an empty string.
        mySharedPreferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
        id = mySharedPreferences.getString("userid", null);
        msg = mySharedPreferences.getString("Msg", "");
        authtoken = mySharedPreferences.getString("authtoken", "");
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        outTime = sysApplication.getOutTime();
        zoom = sysApplication.getZoom();
        // Real pixel size of the default display. It is not read again until onCreateView runs
        // again.
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;     // 屏幕宽度（像素）
        height = metric.heightPixels;   // 屏幕高度（像素）

        // getArguments must return a Bundle here, or getString throws. FLAG picks the list that is
        // drawn: "1" plain, "2" by sales, "3" by price, "4" by Ctime.
        Bundle b = getArguments();//从activity传过来的Bundle
        cataID = b.getString("cataID");
        FLAG = b.getString("FLAG");
        // Starting with empty lists means a sorted tab reloaded before its reply arrives draws no
        // product instead of reading a null list.
        sortBySaleCount = new ArrayList<>();
        sortByPrice = new ArrayList<>();
        sortByCTime = new ArrayList<>();
        // Cases 2–4 of getCataGoods' onSuccess draw the sorted list the field holds, so for FLAG 2,
        // 3 and 4 getCataGoods is sent from the reply of that tab's sorted request.
        sortListArray(1);
        sortListArray(2);
        sortListArray(3);
        // Only the plain tab loads at once. REFRESH_FLAG is still false, so no pull is ended.
        if ("1".equals(FLAG)) getCataGoods(1, cataID, REFRESH_FLAG);

        return view;
    }

    /* 获取分类商品列表
    从服务器获取属于本分类的商品数据
    * */
    public void getCataGoods(int pagenum, String cataID, final boolean refreshflag) {

        // RequestParams stays empty, so page, page size and FCataID all travel in the query string
        // of a POST. For example, pagenum 1 and cataID 15 give
        // .../Product.aspx?mcode=GetProductList&page=1&pagesize=20&FCataID=15, and every caller in
        // this class passes page 1.
        RequestParams params = new RequestParams();
        String url = httpHead + "/InterFace/Product.aspx?mcode=GetProductList&page=" + pagenum + "&pagesize=20&FCataID=" + cataID;
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
        // Each call builds its own HttpUtils and callback. Two loads in flight (a pull during a
        // toggle reload) each append their own views when they succeed.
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
                // getActivity() is null once the fragment is detached (another tab replaced it, or
                // the screen closed), and the reply then draws nothing. The cast requires the host
                // to be SecGoodsList. The showway view is looked up in the activity's layout, not
                // in this fragment's view.
                if (getActivity() == null) {
                    return;
                }
                SecGoodsList secGoodsList = (SecGoodsList) getActivity();
                if (secGoodsList != null) {
                    // The icon always shows the mode now in effect: secgoodslist_2 for rows,
                    // secgoodslist_1 for the grid.
                    final ImageView showway = (ImageView) getActivity().findViewById(R.id.showway);
                    if (SHOWWAY_FLAG) {
                        showway.setImageResource(R.drawable.secgoodslist_2);
                    } else {
                        showway.setImageResource(R.drawable.secgoodslist_1);
                    }
                    // The listener is set again on every successful reply. Each set replaces the
                    // one before, so one tap toggles the mode only once.
                    showway.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (SHOWWAY_FLAG) {
                                SHOWWAY_FLAG = false;
                                showway.setImageResource(R.drawable.secgoodslist_1);
                            } else {
                                SHOWWAY_FLAG = true;
                                showway.setImageResource(R.drawable.secgoodslist_2);
                            }
                            // The new thread only posts runnable to handler, so the reload runs on
                            // the handler's thread, after the flag and the icon have already
                            // changed.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    handler.post(runnable);
                                }
                            }).start();
                        }
                    });
                }
                //有图
                ArrayList<ArrayList<String>> arrayList = new ArrayList<>();
                try {
                    // The response must be a JSON array whose objects carry every key read below.
                    // One missing key throws JSONException, which drops the whole page. No view is
                    // added, and the page ends as a failed load.
                    JSONArray array = new JSONArray(stringResponseInfo.result);
                    // Row i of arrayList is built from element i of the reply. An empty array
                    // gives an empty list: the plain tab then shows no product but still ends the
                    // pull.
                    for (int i = 0; i < array.length(); i++) {
                        ArrayList<String> arraychild = new ArrayList<>();
                        JSONObject object = array.getJSONObject(i);
                        // getString returns the text of any JSON value, so a numeric Price of 12.5
                        // arrives as "12.5". Later parseInt and parseDouble calls work on that
                        // text.
                        String mainPic = object.getString("MainPic");
                        String productID = object.getString("productID");
                        String productName = object.getString("productName");
                        String price = object.getString("Price");
                        String actDeatilID = object.getString("ActDeatilID");
                        String unitDes = object.getString("UnitDes");
                        String pcount = object.getString("PCount");
                        String buycount = object.getString("BuyCount");
                        String ctime = object.getString("Ctime");
                        String salePrice = object.getString("SalePrice");

                        // On a fresh list, add at index n just appends, so 0 to 8 are simply the
                        // append order that every reader of these rows relies on.
                        arraychild.add(0, mainPic);
                        arraychild.add(1, productName);
                        arraychild.add(2, unitDes);
                        arraychild.add(3, price);
                        arraychild.add(4, productID);
                        arraychild.add(5, actDeatilID);
                        arraychild.add(6, buycount);
                        arraychild.add(7, ctime);
                        arraychild.add(8, salePrice);
                        arrayList.add(i, arraychild);
                    }
                    // FLAG must be a decimal string, because parseInt throws NumberFormatException
                    // otherwise, and the catch below covers only JSONException. Values other than
                    // 1 to 4 match no case and draw nothing.
                    int flag = Integer.parseInt(FLAG);
                    CustomDialogView customDialogView = new CustomDialogView();
                    final Dialog dialog;
                    // The loading dialog is shown and dismissed inside this same callback. If
                    // createLoadingDialog returns null, every case skips its drawing, and the pull
                    // is not ended either.
                    dialog = customDialogView.createLoadingDialog(getActivity());
                    switch (flag) {
                        // Only this case draws arrayList, the rows parsed from this reply. In the
                        // sorted cases the parsed rows are built and then left unused.
                        case 1://有图

                            if (dialog != null) {
                                dialog.show();
                                if (SHOWWAY_FLAG) {
                                    //有图原始加载方式
                                    for (int i = 0; i < arrayList.size(); i++) {
                                        // Passes indices 0 to 5 and 8. BuyCount and Ctime at 6 and
                                        // 7 are not shown in a row.
                                        initview(viewcontainer, arrayList.get(i).get(0), arrayList.get(i).get(1), arrayList.get(i).get(2), arrayList.get(i).get(3), arrayList.get(i).get(4), arrayList.get(i).get(5), arrayList.get(i).get(8));
                                    }
                                } else {
                                    //Grid两列
                                    LinearLayout linearLayout = new LinearLayout(getActivity());
                                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    final LinearLayout left = new LinearLayout(getActivity());
                                    final LinearLayout right = new LinearLayout(getActivity());
                                    left.setOrientation(LinearLayout.VERTICAL);
                                    right.setOrientation(LinearLayout.VERTICAL);
                                    // Each column is half the screen less 24 pixels. A width of
                                    // 1080 gives 516 pixels per column plus 12 pixels of side
                                    // margins, so the two columns use 1056 pixels.
                                    LinearLayout.LayoutParams leftlayoutParams = new LinearLayout.LayoutParams(width / 2 - 24, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    leftlayoutParams.setMargins(5, 5, 7, 0);
                                    LinearLayout.LayoutParams rightlayoutParams = new LinearLayout.LayoutParams(width / 2 - 24, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    rightlayoutParams.setMargins(7, 5, 5, 0);
                                    // right is added before left, so right is the first column on
                                    // screen. Even indices go to right: items 0, 2 and 4 fill the
                                    // first column, and items 1, 3 and 5 the second.
                                    linearLayout.addView(right, rightlayoutParams);
                                    linearLayout.addView(left, leftlayoutParams);
                                    for (int i = 0; i < arrayList.size(); i++) {
                                        if (i % 2 == 1) {
                                            initViewWithGrid(i, arrayList, left);
                                        } else {
                                            initViewWithGrid(i, arrayList, right);
                                        }
                                    }
                                    viewcontainer.addView(linearLayout);
                                }
                                // The pull animation ends only after all views of this page are
                                // added, and only for loads marked as a refresh.
                                if (refreshflag) {
                                    refreshScrollView.onRefreshComplete();
                                }
                                dialog.dismiss();
                            }
                            break;
                        // Draws the list that sortListArray(1) stored, highest BuyCount first,
                        // with the same row and grid code as the plain tab.
                        case 2:
                            if (dialog != null) {
                                dialog.show();
                                if (sortBySaleCount != null) {
                                    if (SHOWWAY_FLAG) {
                                        //有图原始加载方式
                                        for (int i = 0; i < sortBySaleCount.size(); i++) {
                                            initview(viewcontainer, sortBySaleCount.get(i).get(0), sortBySaleCount.get(i).get(1), sortBySaleCount.get(i).get(2), sortBySaleCount.get(i).get(3), sortBySaleCount.get(i).get(4), sortBySaleCount.get(i).get(5), sortBySaleCount.get(i).get(8));
                                        }
                                    } else {
                                        //Grid两列
                                        LinearLayout linearLayout = new LinearLayout(getActivity());
                                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        final LinearLayout left = new LinearLayout(getActivity());
                                        final LinearLayout right = new LinearLayout(getActivity());
                                        left.setOrientation(LinearLayout.VERTICAL);
                                        right.setOrientation(LinearLayout.VERTICAL);
                                        LinearLayout.LayoutParams leftlayoutParams = new LinearLayout.LayoutParams(width / 2 - 24, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        leftlayoutParams.setMargins(5, 5, 7, 0);
                                        LinearLayout.LayoutParams rightlayoutParams = new LinearLayout.LayoutParams(width / 2 - 24, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        rightlayoutParams.setMargins(7, 5, 5, 0);
                                        linearLayout.addView(right, rightlayoutParams);
                                        linearLayout.addView(left, leftlayoutParams);
                                        for (int i = 0; i < sortBySaleCount.size(); i++) {
                                            if (i % 2 == 1) {
                                                initViewWithGrid(i, sortBySaleCount, left);
                                            } else {
                                                initViewWithGrid(i, sortBySaleCount, right);
                                            }
                                        }
                                        viewcontainer.addView(linearLayout);
                                    }
                                    if (refreshflag) {
                                        refreshScrollView.onRefreshComplete();
                                    }
                                }
                                dialog.dismiss();
                            }
                            break;
                        // Draws the list that sortListArray(2) stored, highest Price first.
                        case 3:
                            if (dialog != null) {
                                dialog.show();
                                if (sortByPrice != null) {
                                    if (SHOWWAY_FLAG) {
                                        //有图原始加载方式
                                        for (int i = 0; i < sortByPrice.size(); i++) {
                                            initview(viewcontainer, sortByPrice.get(i).get(0), sortByPrice.get(i).get(1), sortByPrice.get(i).get(2), sortByPrice.get(i).get(3), sortByPrice.get(i).get(4), sortByPrice.get(i).get(5), sortByPrice.get(i).get(8));
                                        }
                                    } else {
                                        //Grid两列
                                        LinearLayout linearLayout = new LinearLayout(getActivity());
                                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        final LinearLayout left = new LinearLayout(getActivity());
                                        final LinearLayout right = new LinearLayout(getActivity());
                                        left.setOrientation(LinearLayout.VERTICAL);
                                        right.setOrientation(LinearLayout.VERTICAL);
                                        LinearLayout.LayoutParams leftlayoutParams = new LinearLayout.LayoutParams(width / 2 - 24, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        leftlayoutParams.setMargins(5, 5, 7, 0);
                                        LinearLayout.LayoutParams rightlayoutParams = new LinearLayout.LayoutParams(width / 2 - 24, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        rightlayoutParams.setMargins(7, 5, 5, 0);
                                        linearLayout.addView(right, rightlayoutParams);
                                        linearLayout.addView(left, leftlayoutParams);
                                        for (int i = 0; i < sortByPrice.size(); i++) {
                                            if (i % 2 == 1) {
                                                initViewWithGrid(i, sortByPrice, left);
                                            } else {
                                                initViewWithGrid(i, sortByPrice, right);
                                            }
                                        }
                                        viewcontainer.addView(linearLayout);
                                    }
                                    if (refreshflag) {
                                        refreshScrollView.onRefreshComplete();
                                    }
                                }
                                dialog.dismiss();
                            }
                            break;
                        // Draws the list that sortListArray(3) stored, newest Ctime first.
                        case 4:
                            if (dialog != null) {
                                dialog.show();
                                if (sortByCTime != null) {
                                    if (SHOWWAY_FLAG) {
                                        //有图原始加载方式
                                        for (int i = 0; i < sortByCTime.size(); i++) {
                                            initview(viewcontainer, sortByCTime.get(i).get(0), sortByCTime.get(i).get(1), sortByCTime.get(i).get(2), sortByCTime.get(i).get(3), sortByCTime.get(i).get(4), sortByCTime.get(i).get(5), sortByCTime.get(i).get(8));
                                        }
                                    } else {
                                        //Grid
                                        LinearLayout linearLayout = new LinearLayout(getActivity());
                                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        final LinearLayout left = new LinearLayout(getActivity());
                                        final LinearLayout right = new LinearLayout(getActivity());
                                        left.setOrientation(LinearLayout.VERTICAL);
                                        right.setOrientation(LinearLayout.VERTICAL);
                                        LinearLayout.LayoutParams leftlayoutParams = new LinearLayout.LayoutParams(width / 2 - 24, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        leftlayoutParams.setMargins(5, 5, 7, 0);
                                        LinearLayout.LayoutParams rightlayoutParams = new LinearLayout.LayoutParams(width / 2 - 24, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        rightlayoutParams.setMargins(7, 5, 5, 0);
                                        linearLayout.addView(right, rightlayoutParams);
                                        linearLayout.addView(left, leftlayoutParams);
                                        for (int i = 0; i < sortByCTime.size(); i++) {
                                            if (i % 2 == 1) {
                                                initViewWithGrid(i, sortByCTime, left);
                                            } else {
                                                initViewWithGrid(i, sortByCTime, right);
                                            }
                                        }
                                        viewcontainer.addView(linearLayout);
                                    }
                                    if (refreshflag) {
                                        refreshScrollView.onRefreshComplete();
                                    }
                                }
                                dialog.dismiss();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sends a parse error down the same failure path. Both arguments are null, and
                    // onFailure never reads them.
                    onFailure(null, null);
                }


            }

            // A failed load (or a reply that can't be read) ends the pull and says so; the list
            // stays as it was.
            @Override
            public void onFailure(HttpException e, String s) {
                // The pull is ended even when the fragment is detached; only the toast needs an
                // activity.
                if (refreshflag) {
                    refreshScrollView.onRefreshComplete();
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 按销量、价格或更新时间从服务器获取本分类排好序的商品列表
     */
    public void sortListArray(final int sortBy) {
        // Each call builds a fresh list that replaces the field only after the whole reply parses.
        // A reply that fails to parse leaves the previous sorted list in place.
        final ArrayList<ArrayList<String>> sortArrayList = new ArrayList<>();
        String sortByStr = null;
        // sortBy 1 to 3 map to the three sort clauses. Any other value leaves sortByStr null, and
        // no request is sent.
        switch (sortBy) {
            case 1:
                sortByStr = "buycount desc";//从大到小 销量
                break;
            case 2:
                sortByStr = "price desc";//从大到小 价格
                break;
            case 3:
                sortByStr = "Ctime desc";//从大到小 更新时间
                break;
        }
        if (sortByStr != null) {
            //有图，json
            RequestParams params = new RequestParams();
            // URLEncoder.encode turns the space into a plus, so "price desc" becomes price+desc.
            // Only page 1 with 20 items is asked for, and no timeout is configured.
            String url = httpHead + "/InterFace/Product.aspx?mcode=GetProductList&page=1&pagesize=20&FCataID=" + cataID + "&sort=" + URLEncoder.encode(sortByStr);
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
                    try {
                        JSONArray array = new JSONArray(stringResponseInfo.result);
                        for (int i = 0; i < array.length(); i++) {
                            ArrayList<String> arraychild = new ArrayList<>();
                            JSONObject object = array.getJSONObject(i);
                            String mainPic = object.getString("MainPic");
                            String productID = object.getString("productID");
                            String productName = object.getString("productName");
                            String price = object.getString("Price");
                            String actDeatilID = object.getString("ActDeatilID");
                            String unitDes = object.getString("UnitDes");
                            String pcount = object.getString("PCount");
                            String buycount = object.getString("BuyCount");
                            String ctime = object.getString("Ctime");
                            String salePrice = object.getString("SalePrice");
                            arraychild.add(0, mainPic);
                            arraychild.add(1, productName);
                            arraychild.add(2, unitDes);
                            arraychild.add(3, price);
                            arraychild.add(4, productID);
                            arraychild.add(5, actDeatilID);
                            arraychild.add(6, buycount);
                            arraychild.add(7, ctime);
                            arraychild.add(8, salePrice);
                            sortArrayList.add(i, arraychild);
                        }
                        // The three sorted requests can answer in any order. Each reply writes
                        // only its own field.
                        switch (sortBy) {
                            case 1:
                                sortBySaleCount = sortArrayList;//销量从大到小
                                break;
                            case 2:
                                sortByPrice = sortArrayList;//价格从大到小
                                break;
                            case 3:
                                sortByCTime = sortArrayList;//更新时间从大到小
                                break;
                        }
                        // sortBy 1 feeds FLAG 2, sortBy 2 feeds FLAG 3, and sortBy 3 feeds FLAG 4.
                        // For example, the price reply draws the tab only when FLAG is "3"; the
                        // other replies just store their list for later reloads.
                        if (sortBy + 1 == Integer.parseInt(FLAG)) getCataGoods(1, cataID, REFRESH_FLAG);
                    } catch (JSONException e) {
                        // A parse error here leaves the field as it was. Unlike the failure
                        // callback, it shows no toast.
                        e.printStackTrace();
                    }
                }

                // The tab drawn from this sorted list says that its load failed.
                @Override
                public void onFailure(HttpException e, String s) {
                    if (sortBy + 1 == Integer.parseInt(FLAG) && getActivity() != null) {
                        Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 画出每件商品本身所占的空间和布局
     */
    public void initview(LinearLayout container, String mainpic, String mname, String unitDes, String mprice, final String mproductID, final String mActDetailID, String salePrice) {

        // Builds one full-width row and appends it to container. A rounded background frame holds
        // a horizontal bar: the picture is on the left, and a vertical column with name, unit text
        // and price is on the right.
        LinearLayout linearLayout0 = new LinearLayout(getActivity());
        linearLayout0.setBackground(getResources().getDrawable(R.drawable.circlelayout_bg));
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(10, 15, 10, 15);
        RoundImageView2 pic = new RoundImageView2(getActivity());

        // The grey placeholder stays until the cached bitmap or BitmapWorkerTask replaces it.
        pic.setImageDrawable(getResources().getDrawable(R.drawable.default_gray_bg));

        // 先为了key的统一 首先吧url的／消除
        String[] strings = mainpic.split("/");
        // The cache file name is the last URL segment up to its first dot. A MainPic of
        // pics/p12.jpg gives /sdcard/yrksCache/yrksCachep12_cropped.jpg, so two pictures with the
        // same file name in different folders map to one cache file.
        String[] split = strings[strings.length - 1].split("\\.");//取到url_jpg
        String filepath = "/sdcard/yrksCache/yrksCache" + split[0] + "_cropped.jpg";
        File f = new File(filepath);
        if (f.exists()) {
            Log.e("TAG", "缓存" + filepath);
            //如果文件存在就直接设置bitmap
            Bitmap bitmap = BitmapFactory.decodeFile(filepath);
            Drawable drawable = new BitmapDrawable(bitmap);
            pic.setImageDrawable(drawable);
        } else {
            Log.e("NOT", filepath);
            //如果图片还没缓存，强制开启AsyncTask下载图片
            BitmapWorkerTask task = new BitmapWorkerTask(pic);
            task.execute(mainpic, zoom + "");
        }
        pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pic.setType(1);
        pic.setPadding(10, 10, 10, 10);

        LinearLayout linearLayout1 = new LinearLayout(getActivity());
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setPadding(25, 20, 0, 0);

        TextView name = new TextView(getActivity());
        name.setTextSize(16);
        name.setTextColor(getResources().getColor(R.color.black));
        name.setText(mname);
        name.setGravity(Gravity.CENTER_VERTICAL);
        name.setSingleLine();
        name.setEllipsize(TextUtils.TruncateAt.END);

        TextView size = new TextView(getActivity());
        size.setTextColor(getResources().getColor(R.color.gray));
        size.setSingleLine();
        size.setText(unitDes);
        size.setGravity(Gravity.CENTER_VERTICAL);
        size.setTextSize(13);
        LinearLayout.LayoutParams sizelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sizelp.setMargins(0, 12, 0, 22);

        LinearLayout linearLayout2 = new LinearLayout(getActivity());
        linearLayout2.setPadding(0, 0, 0, 0);

        TextView rmb = new TextView(getActivity());
        rmb.setTextSize(14);
        rmb.setTextColor(getResources().getColor(R.color.black));
        rmb.setGravity(Gravity.BOTTOM);
        rmb.setPadding(0, 0, 0, 2);
        rmb.setText("¥");

        TextView price = new TextView(getActivity());
        price.setTextSize(16);
        price.setTextColor(getResources().getColor(R.color.black));
        price.setGravity(Gravity.BOTTOM);
        //ActDeatilID不为0代表有活动
        if (!mActDetailID.equals("0")) {
            price.setText(salePrice);
        } else {
            price.setText(mprice);
        }
        // An empty, right-aligned box that fills the rest of the price line. Nothing is added to
        // it.
        LinearLayout linearLayout3 = new LinearLayout(getActivity());
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout3.setGravity(Gravity.RIGHT);

        linearLayout2.addView(rmb, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout2.addView(price, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout2.addView(linearLayout3, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        linearLayout1.addView(name, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout1.addView(size, sizelp);
        linearLayout1.addView(linearLayout2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // On a 1080-pixel screen the picture is 270 pixels wide. The bar added below is 1080 by
        // 308 pixels, because 1080 / 7 is 154 in integer division, times 2.
        linearLayout.addView(pic, width / 4, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.addView(linearLayout1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        linearLayout0.addView(linearLayout, width, width / 7 * 2);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 10-pixel bottom margin is the gap between stacked rows.
        layoutParams.setMargins(5, 5, 5, 10);
        container.addView(linearLayout0, layoutParams);
        // The listener sits on the inner bar. It opens GoodsDetails with the productID and
        // ActDeatilID strings captured for this row.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GoodsDetails.class);
                intent.putExtra("productID", mproductID);
                intent.putExtra("ActDeatilID", mActDetailID);
                startActivity(intent);
            }
        });
    }

    /*
    画布两列显示
    * */
    public void initViewWithGrid(final int i, final ArrayList<ArrayList<String>> lists, final LinearLayout linearLayout) {
        // Builds one grid card for row i of lists (picture, one-line name and price line) and
        // appends it to the given column. The click handler reads row i from this same list object
        // when tapped.
        LinearLayout ll = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 10-pixel bottom margin separates cards stacked in one column.
        layoutParams.setMargins(0, 0, 0, 10);
        ll.setBackground(getResources().getDrawable(R.drawable.circlelayout_bg));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        RoundImageView2 imageView = new RoundImageView2(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setType(1);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_gray_bg));
        // The cache lookup uses the same file-name rule as initview, so both layouts share cached
        // pictures.
        String path = lists.get(i).get(0);
        // 先为了key的统一 首先吧url的／消除
        String[] strings = path.split("/");
        String[] split = strings[strings.length - 1].split("\\.");//取到url_jpg
        String filepath = "/sdcard/yrksCache/yrksCache" + split[0] + "_cropped.jpg";
        File f = new File(filepath);
        if (f.exists()) {
            Log.e("TAG", "缓存" + filepath);
            //如果文件存在就直接设置bitmap
            Bitmap bitmap = BitmapFactory.decodeFile(filepath);
            Drawable drawable = new BitmapDrawable(bitmap);
            imageView.setImageDrawable(drawable);
        } else {
            Log.e("NOT", filepath);
            //如果图片还没缓存，强制开启AsyncTask下载图片
            BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            task.execute(path, zoom + "");
        }
        TextView name = new TextView(getActivity());
        name.setPadding(25, 15, 25, 10);
        name.setText(lists.get(i).get(1));
        name.setSingleLine();
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setTextSize(11);
        LinearLayout pricell = new LinearLayout(getActivity());
        pricell.setOrientation(LinearLayout.HORIZONTAL);
        pricell.setPadding(25, 0, 25, 15);
        TextView rmb = new TextView(getActivity());
        rmb.setText("¥");
        rmb.setTextSize(9);
        rmb.setTextColor(getResources().getColor(R.color.orange));
        TextView price = new TextView(getActivity());
        TextView oldprice = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(40, 0, 0, 0);
        // Here ActDeatilID is parsed as a number, so text that isn't a number throws
        // NumberFormatException. When it is nonzero, SalePrice is shown and ¥Price is struck
        // through 40 pixels to its right; for example, 9.90 next to a struck ¥12.50. When it is
        // zero, oldprice stays empty but is still added.
        if (Integer.parseInt(lists.get(i).get(5)) != 0) {
            price.setText(lists.get(i).get(8));
            oldprice.setText("¥" + lists.get(i).get(3));
            oldprice.setTextSize(11);
            oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            price.setText(lists.get(i).get(3));
        }
        price.setTextColor(getResources().getColor(R.color.orange));
        price.setTextSize(13);
        price.setPadding(2, 0, 0, 0);

        // The picture is width / 2 − 60 tall: 480 pixels on a 1080-pixel screen, inside a
        // 516-pixel column.
        ll.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, width / 2 - 60);
        ll.addView(name, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pricell.addView(rmb);
        pricell.addView(price);
        pricell.addView(oldprice, layoutParams1);
        ll.addView(pricell, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(ll, layoutParams);
        // Opens GoodsDetails with row i's productID (index 4) and ActDeatilID (index 5).
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GoodsDetails.class);
                intent.putExtra("productID", lists.get(i).get(4));
                intent.putExtra("ActDeatilID", lists.get(i).get(5));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The container is emptied before the request. If the request fails, the list stays empty
        // until the next successful load.
        viewcontainer.removeAllViews();
        REFRESH_FLAG = true;
        // Only page 1 is fetched again, and the sorted lists are not requested again. Tabs 2 to 4
        // therefore redraw what their fields already hold.
        getCataGoods(1, cataID, REFRESH_FLAG);
    }

    /*在原始结果的基础上排序
    * */
    public void arratListSort(ArrayList<ArrayList<String>> arrayLists, int sortFlag) {
        // Works in place on arrayLists. A null or empty list does nothing, and a one-row list is
        // left alone because i starts at 1.
        if (arrayLists != null && arrayLists.size() != 0) {
            ArrayList<ArrayList<String>> array = new ArrayList<>();
            for (int i = 1; i < arrayLists.size(); i++) {
                //i从1开始
                int j = i - 1;
                ArrayList<String> temp = arrayLists.get(i);
                int sort;
                Double sortp, tempsortp;
                // sortFlag 6 reads BuyCount as an int and 3 reads Price as a double, and any other
                // flag swaps nothing. Text that is not a number makes parseInt or parseDouble
                // throw NumberFormatException.
                switch (sortFlag) {
                    case 6:
                        sort = Integer.parseInt(arrayLists.get(j).get(sortFlag));
                        int tempsort = Integer.parseInt(temp.get(sortFlag));
                        while (j >= 0 && tempsort < sort) {//将arrayLists[i]插入到有序表arrayLists[0...i-1]中
                            array = arrayLists;
                            ArrayList<String> a = array.get(j + 1);
                            ArrayList<String> b = array.get(j);
                            arrayLists.set(j, a);
                            arrayLists.set(j + 1, b);
                            j--;
                        }
                        break;
                    case 3:
                        sortp = Double.parseDouble(arrayLists.get(j).get(sortFlag));
                        tempsortp = Double.parseDouble(temp.get(sortFlag));
                        while (j >= 0 && tempsortp < sortp) {//将arrayLists[i]插入到有序表arrayLists[0...i-1]中
                            array = arrayLists;
                            ArrayList<String> a = array.get(j + 1);
                            ArrayList<String> b = array.get(j);
                            arrayLists.set(j, a);
                            arrayLists.set(j + 1, b);
                            j--;
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        System.gc();
        super.onDestroyView();
    }

    /**
     * The Handler is created with the fragment, so it posts to the looper of the thread that
     * constructs it.
     */
    private Handler handler = new Handler();
    /**
     * Whatever SHOWWAY_FLAG holds, this clears the container and reloads page 1 with the current
     * REFRESH_FLAG. The flag itself takes effect when the reply is drawn.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (SHOWWAY_FLAG) {
                viewcontainer.removeAllViews();
                getCataGoods(1, cataID, REFRESH_FLAG);
            } else {
                viewcontainer.removeAllViews();
                getCataGoods(1, cataID, REFRESH_FLAG);
            }
        }
    };
}
