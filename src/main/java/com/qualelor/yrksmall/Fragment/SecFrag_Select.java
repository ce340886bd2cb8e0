/*
 * Builds a home screen from two POST requests and shows it in a pull-to-refresh scroll view.
 * getShowList fetches farmer, base and product lists, and LoadJson turns them into rows in three
 * containers; getActDetail fills the activity banners. A pull posts message 1 to the handler,
 * which clears the containers and calls getShowList with the refresh flag set, so the scroll
 * view's refreshing state is ended when the reply arrives. Screen size, URL prefix, timeout, zoom,
 * inflater and user id are static fields filled in onCreateView and reset in onDestroyView, so
 * both requests depend on onCreateView having run. Images come from a cropped-file cache when one
 * exists; otherwise a BitmapWorkerTask is started with the image URL and zoom.
 */
package com.qualelor.yrksmall.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qualelor.yrksmall.Activity.Act.ActivityDetails;
import com.qualelor.yrksmall.Activity.DiscountCoupon;
import com.qualelor.yrksmall.Activity.GiftAct.ActGiftPacks;
import com.qualelor.yrksmall.Activity.Goods.GoodsDetails;
import com.qualelor.yrksmall.Activity.Order.AllOrders;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SMSInterface.SMSLogin;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.RoundCornerImageView;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;
import com.qualelor.yrksmall.Tools.RoundImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecFrag_Select extends Fragment implements PullToRefreshBase.OnRefreshListener, View.OnClickListener {

    /**
     * Gets every farmer and base image view that LoadJson creates; the shown code only adds to
     * this list.
     */
    private ArrayList<RoundCornerImageView> listsImage;
    /**
     * Root view, inflated once and kept across onCreateView calls, because onDestroyView does not
     * null it.
     */
    private View view;
    private LinearLayout selectcontainer;
    /**
     * User id from the "user" preferences; null means nobody is logged in. It is set to null in
     * onDestroyView and read again when the third banner is clicked.
     */
    private static String id;
    /**
     * Screen width in pixels. Every tile size below is derived from it; onDestroyView resets it to
     * 0.
     */
    private static int width;
    private static int height;
    private BitmapUtils bitmapUtils;
    /**
     * Timeout handed to HttpUtils.configTimeout for both requests.
     */
    private static int outTime;
    /**
     * Passed as a string, the second argument of every BitmapWorkerTask.
     */
    private static int zoom;
    /**
     * The activity's inflater, used by LoadJson for the farmer and base item layouts.
     */
    private static LayoutInflater myInflater;
    /**
     * Inflated once. onFailure adds it to relativeLayout1; success, refresh and retry remove it.
     */
    private View noInternet;
    private PullToRefreshScrollView refreshScrollView;
    /**
     * Loading dialog, shown in onCreateView and on retry and dismissed when getShowList finishes
     * either way.
     */
    private Dialog dialog;
    private Context context;
    private LinearLayout new_farmer_container, new_baseland_container;
    /**
     * Base URL prefix that both request URLs are built from.
     */
    private static String httpHead;
    private SharedPreferences mySharedPreferences;
    private RelativeLayout relativeLayout1, relativeLayout2;
    //判断是否是刷新的标志位
    private boolean REFERESH_FLAG = false;
    /**
     * Proxy used to set the three pull-to-refresh labels.
     */
    private ILoadingLayout loadingLayoutProxy;
    /**
     * Header area, hidden at first inflation and shown once LoadJson runs.
     */
    private LinearLayout headpic;

    /**
     * Bound to the looper of the thread that constructs the fragment, so handleMessage runs there
     * and not on the thread that onRefresh starts.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one sent, by onRefresh. The overlay and all three containers
            // are cleared first, so the refetched rows replace the old ones instead of being
            // appended.
            if (msg.what == 1) {
                if (noInternet != null) {
                    relativeLayout1.removeView(noInternet);
                }
                selectcontainer.removeAllViews();
                new_farmer_container.removeAllViews();
                new_baseland_container.removeAllViews();
                // With this flag set, getShowList's callbacks call onRefreshComplete to close the
                // pull header.
                REFERESH_FLAG = true;
                getShowList(REFERESH_FLAG);


            }
        }
    };

    /**
     * 初始化内容
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only on the first call. Later calls reuse the same tree, so headpic is
        // hidden only that first time.
        if (view == null) {
            view = inflater.inflate(R.layout.sec_frag__select, container, false);
            headpic = (LinearLayout) view.findViewById(R.id.headpic);
            headpic.setVisibility(View.INVISIBLE);

        }
        // A kept view may still be attached to its previous container. Adding a view that already
        // has a parent throws IllegalStateException, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // The application context is used for BitmapUtils, preferences, the views built in code
        // and the intents.
        context = getActivity().getApplicationContext();
        myInflater = getActivity().getLayoutInflater();
        CustomDialogView dialogView = new CustomDialogView();
        // The dialog stays up until a getShowList callback dismisses it.
        dialog = dialogView.createLoadingDialog(getActivity());
        dialog.show();
        bitmapUtils = new BitmapUtils(context);
        // The same drawable is shown while an image loads and when it fails.
        bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.loading_pic));
        bitmapUtils.configDefaultLoadingImage(getResources().getDrawable(R.drawable.loading_pic));
        listsImage = new ArrayList<>();
        selectcontainer = (LinearLayout) view.findViewById(R.id.selectcontainer);
        new_farmer_container = (LinearLayout) view.findViewById(R.id.new_farmer_container);
        new_baseland_container = (LinearLayout) view.findViewById(R.id.new_baseland_container);
        // URL prefix, timeout and zoom must be set before getShowList and getActDetail, which
        // build their requests from them.
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        outTime = sysApplication.getOutTime();
        zoom = sysApplication.getZoom();
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll);
        refreshScrollView.setOnRefreshListener(this);
        loadingLayoutProxy = refreshScrollView.getLoadingLayoutProxy();
        loadingLayoutProxy.setRefreshingLabel("正在刷新");
        loadingLayoutProxy.setPullLabel("下拉刷新");
        loadingLayoutProxy.setReleaseLabel("释放开始刷新");
        //获取屏幕信息
        DisplayMetrics metric = new DisplayMetrics();
        // width and height come from the default display in pixels. For example, width 1080 gives
        // 540-pixel farmer images.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;
        mySharedPreferences = context.getSharedPreferences("user", Activity.MODE_PRIVATE);
        // Null here sends a coupon click to SMSLogin instead of DiscountCoupon.
        id = mySharedPreferences.getString("userid", null);
        relativeLayout1 = (RelativeLayout) view.findViewById(R.id.relativelayout1);
        //得到控制布局显示的RelativeLayout
        relativeLayout2 = (RelativeLayout) view.findViewById(R.id.relativelayout2);
        //优惠券
        LinearLayout discountCoupon = (LinearLayout) view.findViewById(R.id.ll1);
        discountCoupon.setOnClickListener(this);
        // Inflated only if missing, so repeated onCreateView calls reuse one overlay.
        if (noInternet == null) {
            noInternet = myInflater.inflate(R.layout.nointernet, null);
        }
        // Both requests run at the same time. The flag passed is false until the first pull
        // refresh.
        getShowList(REFERESH_FLAG);
        getActDetail();
        LinearLayout new_baseland = (LinearLayout) view.findViewById(R.id.new_baseland);
        LinearLayout new_farmer = (LinearLayout) view.findViewById(R.id.new_farmer);
        new_baseland.setOnClickListener(this);
        new_farmer.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // A transaction is begun on every click, but only the two farm branches commit it.
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        RadioGroup rg = (RadioGroup) getActivity().findViewById(R.id.radio_group);
        // Index 2 is the third button of the activity's radio_group. The two farm branches check
        // it and color it green.
        RadioButton rb = (RadioButton) rg.getChildAt(2);
        switch (view.getId()) {
            case R.id.ll1:
                Intent intent1 = new Intent();
                //未登录时转到登录页，否则到优惠券页
                if (id == null) {
                    // "0" is sent as after_login_flag when opening SMSLogin from the coupon entry.
                    intent1.putExtra("after_login_flag", "0");
                    intent1.setClass(context, SMSLogin.class);
                } else {
                    intent1.setClass(context, DiscountCoupon.class);
                }
                startActivity(intent1);
                break;
            case R.id.new_farmer:
                // Both farm entries do the same thing: they replace fragment_container with a new
                // FarmFrag and add it to the back stack, so Back returns here.
                ft.replace(R.id.fragment_container, new FarmFrag());
                rb.setChecked(true);
                rb.setTextColor(getResources().getColor(R.color.green));
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.new_baseland:
                ft.replace(R.id.fragment_container, new FarmFrag());
                rb.setChecked(true);
                rb.setTextColor(getResources().getColor(R.color.green));
                ft.addToBackStack(null);
                ft.commit();
                break;
            default:
                break;
        }
    }


    /**
     * Builds one wide product row: a full-width image with a translucent white panel holding the
     * name, description and price. The panel sits left for even positions and right for odd ones.
     * It expects the seven-string product layout that LoadJson builds (0 id, 1 image URL, 2 name,
     * 3 price, 4 activity detail id, 5 description, 6 sale price). It does nothing when the
     * fragment is not attached.
     */
    public void initView(final int position, final ArrayList<ArrayList<String>> lists) {
        if (getActivity() != null) {
            RelativeLayout rl = new RelativeLayout(context);
            // Padding is width/40 on left, top and right; with width 1080 that is 27 px.
            rl.setPadding(width / 40, width / 40, width / 40, 0);

            // Row height is width/2 + 20, for example 560 px at width 1080.
            rl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (width) / 2 + 20));
            // The integer division happens before the multiply: 1080/64 = 16, then 16*29 = 464 px
            // of panel width.
            RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(width / 64 * 29, ViewGroup.LayoutParams.MATCH_PARENT);

            RoundImageView2 imgpic = new RoundImageView2(context);
            imgpic.setBackground(getResources().getDrawable(R.drawable.loading_pic));
            imgpic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bitmapUtils.display(imgpic, lists.get(position).get(1));
            imgpic.setType(1);
            LinearLayout ll = new LinearLayout(context);
            ll.setLayoutParams(new LinearLayout.LayoutParams(width / 64 * 29, ViewGroup.LayoutParams.MATCH_PARENT));

            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout impbg = new LinearLayout(context);
            impbg.setLayoutParams(new LinearLayout.LayoutParams(width / 64 * 29, ViewGroup.LayoutParams.MATCH_PARENT));
            impbg.setBackgroundColor(getResources().getColor(R.color.white));
            impbg.setAlpha(0.85f);
            // Odd positions align the panel right. impbg and ll share para2, so the backdrop and
            // the text always move together.
            if (position % 2 != 0) {
                para2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }

            TextView name = new TextView(context);
            name.setText(lists.get(position).get(2));
            name.setPadding(40, 20, 20, 0);
            name.setTextSize(16);
            name.setAlpha(0.75f);
            name.setTextColor(getResources().getColor(R.color.black));
            TextView detail_name = new TextView(context);
            detail_name.setText(lists.get(position).get(5));
            detail_name.setPadding(40, 20, 20, 0);
            detail_name.setTextSize(13);
            detail_name.setTextColor(Color.parseColor("#666666"));
            detail_name.setAlpha(0.65f);
            LinearLayout pricell = new LinearLayout(context);
            pricell.setOrientation(LinearLayout.HORIZONTAL);
            pricell.setPadding(40, 20, 20, 0);
            pricell.setAlpha(0.7f);
            TextView rmb = new TextView(context);
            rmb.setText("¥");
            rmb.setTextColor(getResources().getColor(R.color.black));
            rmb.setTextSize(16);
            rmb.setGravity(Gravity.BOTTOM);
            TextView tv_cent = new TextView(context);
            TextView tv_price = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 0, 0, 0);
            // A nonzero activity detail id shows the sale price large and the list price struck
            // through. Otherwise the list price is shown and tv_price stays empty. A non-numeric
            // value makes parseInt throw NumberFormatException.
            if (Integer.parseInt(lists.get(position).get(4)) != 0) {
                tv_cent.setText(lists.get(position).get(6));
                tv_price.setText("¥" + lists.get(position).get(3));
                tv_price.setTextSize(13);
                tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tv_cent.setText(lists.get(position).get(3));
            }
            tv_cent.setPadding(1, 0, 0, 0);
            tv_cent.setTextSize(23);
            tv_cent.setTextColor(getResources().getColor(R.color.black));
            tv_cent.setGravity(Gravity.BOTTOM);
            TextPaint paint = rmb.getPaint();
            TextPaint paint2 = tv_cent.getPaint();
            paint2.setFakeBoldText(true);
            paint.setFakeBoldText(true);
            ll.addView(name);
            ll.addView(detail_name);
            pricell.addView(rmb);
            pricell.addView(tv_cent);
            pricell.addView(tv_price, params);
            ll.addView(pricell);
            // Views are added in this order so the later ones draw on top: image, then white
            // backdrop, then text.
            rl.addView(imgpic, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rl.addView(impbg, para2);
            rl.addView(ll, para2);
            selectcontainer.addView(rl);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // Only the image opens GoodsDetails, passing the product id and activity detail id as
            // strings.
            imgpic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, GoodsDetails.class);
                    intent.putExtra("productID", lists.get(position).get(0));
                    intent.putExtra("ActDeatilID", lists.get(position).get(4));
                    startActivity(intent);
                }
            });
        }
    }

    //下拉刷新
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The worker thread only posts message 1. All view changes happen in the handler on its
        // looper thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    //请求数据
    public void getShowList(final boolean flag) {
        // Parameters are empty; the method is chosen by the mcode query argument.
        RequestParams params = new RequestParams();
        String url = httpHead + "/InterFace/Product.aspx?mcode=GetShowList";
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
        // Fresh lists for each call. LoadJson fills them, and only this request's callback sees
        // them.
        final ArrayList<ArrayList<String>> product_list = new ArrayList<>();
        final ArrayList<ArrayList<String>> farmer_list = new ArrayList<>();
        final ArrayList<ArrayList<String>> farm_list = new ArrayList<>();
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
                // The full response body is logged under JSONTAG.
                Log.e("JSONTAG", stringResponseInfo.result);
                // A reply after the view was destroyed (the fragment left, its sizes reset) draws
                // nothing but closes its dialog; onCreateView asks again.
                if (getView() == null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }
                // Removes the failure overlay and clears both rows, so a successful retry replaces
                // what an earlier attempt left.
                if (noInternet != null) {
                    relativeLayout1.removeView(noInternet);
                }
                new_farmer_container.removeAllViews();
                new_baseland_container.removeAllViews();
                // Undoes the zero height that onFailure sets, so the content shows again.
                relativeLayout2.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                LoadJson(stringResponseInfo.result, product_list, farmer_list, farm_list, flag);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Only a pull refresh has a header to close. In every case the dialog is dismissed
                // next.
                if (flag) {
                    refreshScrollView.onRefreshComplete();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                // context stays null until onCreateView has run. The overlay is removed before it
                // is added, because adding a view that still has a parent would throw. It is sized
                // width by two thirds of height, for example 1080 by 1280 on a 1920-pixel-tall
                // screen.
                if (context != null) {
                    noInternet.setVisibility(View.VISIBLE);
                    relativeLayout1.removeView(noInternet);
                    relativeLayout1.addView(noInternet, width, height / 3 * 2);
                    // A height of 0 collapses the content area so that only the overlay shows.
                    relativeLayout2.getLayoutParams().height = 0;
                    // The button is found through the root view because the overlay has just been
                    // attached inside it. Each failure installs a new listener in place of the old
                    // one.
                    Button button = (Button) view.findViewById(R.id.button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry shows the dialog again, removes the overlay and reissues both
                            // requests. It passes the current flag, which stays true after any
                            // earlier pull.
                            if (dialog != null) {
                                dialog.show();
                            }
                            relativeLayout1.removeView(noInternet);
                            getShowList(REFERESH_FLAG);
                            getActDetail();
                        }
                    });
                }

            }
        });
    }

    /**
     * Parses FarmerList, BaseList and ProductList in that order. Farmer and base rows are built
     * right after each is parsed, while products are only collected here and laid out after the
     * try. A JSONException stops parsing wherever it occurs, but the column setup, refresh
     * completion and dialog dismissal after the catch still run.
     */
    private void LoadJson(String result, ArrayList<ArrayList<String>> product_list,
                          final ArrayList<ArrayList<String>> farmer_List, final ArrayList<ArrayList<String>> base_List, boolean flag) {
        // Shown on every reply, including one that later fails to parse.
        headpic.setVisibility(View.VISIBLE);
        try {
            JSONObject obj = new JSONObject(result);
            //得到JSONArray数组
            JSONArray farmerArray = obj.getJSONArray("FarmerList");
            // Each farmer becomes eight strings: 0 CorID, 1 CorName, 2 MainPic, 3 CorReMark, 4
            // Avatar, 5 Remark, 6 httpUrl, 7 IsShow. The row code reads them by these indices.
            // getString throws JSONException when a key is missing.
            for (int i = 0; i < farmerArray.length(); i++) {
                ArrayList<String> farmerChild = new ArrayList<>();
                //将每一条JSON对象的值存入ArrayList
                JSONObject farmerObject = farmerArray.getJSONObject(i);
                WeakReference<String> corID = new WeakReference<>(farmerObject.getString("CorID"));
                WeakReference<String> corName = new WeakReference<>(farmerObject.getString("CorName"));
                WeakReference<String> mainPic = new WeakReference<>(farmerObject.getString("MainPic"));
                WeakReference<String> corReMark = new WeakReference<>(farmerObject.getString("CorReMark"));
                WeakReference<String> avatar = new WeakReference<>(farmerObject.getString("Avatar"));
                WeakReference<String> remark = new WeakReference<>(farmerObject.getString("Remark"));
                WeakReference<String> httpUrl = new WeakReference<>(farmerObject.getString("httpUrl"));
                WeakReference<String> isShow = new WeakReference<>(farmerObject.getString("IsShow"));
                farmerChild.add(0, corID.get());
                farmerChild.add(1, corName.get());
                farmerChild.add(2, mainPic.get());
                farmerChild.add(3, corReMark.get());
                farmerChild.add(4, avatar.get());
                farmerChild.add(5, remark.get());
                farmerChild.add(6, httpUrl.get());
                farmerChild.add(7, isShow.get());
                farmer_List.add(i, farmerChild);
                System.gc();
            }

            for (int i = 0; i < farmer_List.size(); i++) {
                View initview = myInflater.inflate(R.layout.index_item_farmer, null);
                final RoundCornerImageView cornerImageView = (RoundCornerImageView) initview.findViewById(R.id.farmer_pic);
                listsImage.add(cornerImageView);
                // Farmer picture height is half the screen width, for example 540 px at 1080.
                cornerImageView.getLayoutParams().height = width / 2;
                WeakReference<TextView> index_farmername = new WeakReference<>((TextView) initview.findViewById(R.id.farmer_name));
                TextView index_farmerdetail = (TextView) initview.findViewById(R.id.farmer_detail);
                index_farmername.get().setText(farmer_List.get(i).get(1));
                index_farmerdetail.setText(farmer_List.get(i).get(3));
                //图片显示
                String image1 = farmer_List.get(i).get(6) + farmer_List.get(i).get(2);
                String[] image2 = image1.split("/");
                String[] image3 = image2[image2.length - 1].split("\\.");
                final String farmer_filepath = "/sdcard/yrksCache/yrksCache" + image3[0] + "_cropped.jpg";
                File cardfile = new File(farmer_filepath);
                // A cached file is decoded directly. Otherwise a gray placeholder shows while
                // BitmapWorkerTask is given the full URL and zoom.
                if (cardfile.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(farmer_filepath);
                    Drawable d = new BitmapDrawable(bm);
                    cornerImageView.setImageDrawable(d);

                } else {
                    cornerImageView.setImageResource(R.drawable.default_gray_bg);
                    BitmapWorkerTask task = new BitmapWorkerTask(cornerImageView);
                    task.execute(image1, zoom + "");
                }
                //点击事件
                final int finalI = i;
                initview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WeakReference<Intent> farmerintent = new WeakReference<>(new Intent());
                        farmerintent.get().putExtra("baselandFlag", true);
                        // CorID must parse as an int. Farmers send corType 3 and bases send 2;
                        // both set baselandFlag to true.
                        farmerintent.get().putExtra("corID", Integer.parseInt(farmer_List.get(finalI).get(0)));
                        farmerintent.get().putExtra("corType", 3);
                        farmerintent.get().setClass(context, ActivityDetails.class);
                        startActivity(farmerintent.get());
                        System.gc();
                    }
                });
                WeakReference<RoundImageView> farmericon = new WeakReference<>((RoundImageView) initview.findViewById(R.id.famer_icon));
                farmericon.get().setImageResource(R.drawable.user_unlogin);
                // The avatar URL is httpUrl plus Avatar. user_unlogin shows until BitmapUtils
                // replaces it.
                bitmapUtils.display(farmericon.get(), farmer_List.get(i).get(6) + farmer_List.get(i).get(4));
                ImageView imageView = (ImageView) initview.findViewById(R.id.isshow);
                // IsShow "2" shows the badge. INVISIBLE keeps the badge's space so the rows stay
                // aligned.
                if (farmer_List.get(i).get(7).equals("2")) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
                new_farmer_container.addView(initview);
                System.gc();
            }

            //得到JSONArray数组
            JSONArray basearray = obj.getJSONArray("BaseList");
            // Base entries use the same eight-string layout as farmers.
            for (int i = 0; i < basearray.length(); i++) {
                ArrayList<String> basechild = new ArrayList<>();
                //将每一条JSON对象的值存入ArrayList
                WeakReference<JSONObject> obj2 = new WeakReference<>(basearray.getJSONObject(i));
                WeakReference<String> corID = new WeakReference<>(obj2.get().getString("CorID"));
                WeakReference<String> corName = new WeakReference<>(obj2.get().getString("CorName"));
                WeakReference<String> mainPic = new WeakReference<>(obj2.get().getString("MainPic"));
                WeakReference<String> corReMark = new WeakReference<>(obj2.get().getString("CorReMark"));
                WeakReference<String> avatar = new WeakReference<>(obj2.get().getString("Avatar"));
                WeakReference<String> remark = new WeakReference<>(obj2.get().getString("Remark"));
                WeakReference<String> httpUrl = new WeakReference<>(obj2.get().getString("httpUrl"));
                WeakReference<String> isShow = new WeakReference<>(obj2.get().getString("IsShow"));
                basechild.add(0, corID.get());
                basechild.add(1, corName.get());
                basechild.add(2, mainPic.get());
                basechild.add(3, corReMark.get());
                basechild.add(4, avatar.get());
                basechild.add(5, remark.get());
                basechild.add(6, httpUrl.get());
                basechild.add(7, isShow.get());
                base_List.add(i, basechild);
                System.gc();
            }
            for (int i = 0; i < base_List.size(); i++) {
                View initview = myInflater.inflate(R.layout.index_item_farm, null);
                TextView farmname = (TextView) initview.findViewById(R.id.index_farmname);
                final RoundCornerImageView roundCornerImageView = (RoundCornerImageView) initview.findViewById(R.id.farm);
                listsImage.add(roundCornerImageView);
                farmname.setText(base_List.get(i).get(1));
                // Same URL and cache-name rule as the farmer images.
                String image1 = base_List.get(i).get(6) + base_List.get(i).get(2);
                String[] image2 = image1.split("/");
                String[] image3 = image2[image2.length - 1].split("\\.");
                String farmer_filepath = "/sdcard/yrksCache/yrksCache" + image3[0] + "_cropped.jpg";
                File cardfile = new File(farmer_filepath);
                if (cardfile.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(farmer_filepath);
                    Drawable d = new BitmapDrawable(bm);
                    roundCornerImageView.setImageDrawable(d);
                } else {
                    roundCornerImageView.setImageResource(R.drawable.default_gray_bg);
                    BitmapWorkerTask task = new BitmapWorkerTask(roundCornerImageView);
                    task.execute(image1, zoom + "");
                }
                // Each base row is added at full width and half the screen width in height.
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, width / 2);
                final int finalI3 = i;
                initview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent farmintent = new Intent();
                        farmintent.putExtra("baselandFlag", true);
                        farmintent.putExtra("corID", Integer.parseInt(base_List.get(finalI3).get(0)));
                        farmintent.putExtra("corType", 2);
                        farmintent.setClass(context, ActivityDetails.class);
                        startActivity(farmintent);
                    }
                });
                ImageView imageView = (ImageView) initview.findViewById(R.id.isshow);
                // Same IsShow "2" badge rule as the farmer rows.
                if (base_List.get(i).get(7).equals("2")) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
                new_baseland_container.addView(initview, layoutParams1);
                System.gc();

            }

            JSONArray productjsonArray = obj.getJSONArray("ProductList");
            // Each product becomes seven strings: 0 productID, 1 MainPic, 2 productName, 3 Price,
            // 4 ActDeatilID, 5 Description, 6 SalePrice. SalePrice is stored last even though it
            // is read before ActDeatilID. MainPic is used as a full URL with no prefix.
            for (int i = 0; i < productjsonArray.length(); i++) {
                ArrayList<String> product_child = new ArrayList<>();
                //将每一条JSON对象的值存入ArrayList
                WeakReference<JSONObject> obj3 = new WeakReference<>(productjsonArray.getJSONObject(i));
                WeakReference<String> productID = new WeakReference<>(obj3.get().getString("productID"));
                WeakReference<String> mainPic = new WeakReference<>(obj3.get().getString("MainPic"));
                WeakReference<String> productName = new WeakReference<>(obj3.get().getString("productName"));
                WeakReference<String> price = new WeakReference<>(obj3.get().getString("Price"));
                WeakReference<String> sprice = new WeakReference<>(obj3.get().getString("SalePrice"));
                WeakReference<String> actDeatilID = new WeakReference<>(obj3.get().getString("ActDeatilID"));
                WeakReference<String> desc = new WeakReference<>(obj3.get().getString("Description"));
                product_child.add(0, productID.get());
                product_child.add(1, mainPic.get());
                product_child.add(2, productName.get());
                product_child.add(3, price.get());
                product_child.add(4, actDeatilID.get());
                product_child.add(5, desc.get());
                product_child.add(6, sprice.get());
                product_list.add(i, product_child);
                System.gc();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Two vertical columns make a staggered grid. Each is (width - 20dp)/2 - 5 wide; for
        // example, width 1080 at density 3 gives (1080 - 60)/2 - 5 = 505 px.
        final LinearLayout lineLayoutleft = new LinearLayout(context);
        final LinearLayout lineLayoutright = new LinearLayout(context);
        lineLayoutleft.setOrientation(LinearLayout.VERTICAL);
        lineLayoutright.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width - dip2px(getActivity(), 20)) / 2 - 5,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 0, 0);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((width - dip2px(getActivity(), 20)) / 2 - 5, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(0, 5, 5, 0);
        // lineLayoutright is added to selectcontainer before lineLayoutleft.
        selectcontainer.addView(lineLayoutright, params1);
        selectcontainer.addView(lineLayoutleft, params);
        for (int i = 0; i < product_list.size(); i++) {
            // Even indices go to lineLayoutright and odd ones to lineLayoutleft, so product 0
            // lands in the column added first.
            if (i % 2 == 1) {
                initViewWithGrid(i, product_list, lineLayoutleft);
            } else {
                initViewWithGrid(i, product_list, lineLayoutright);
            }
            System.gc();
        }
        // Close the pull header only for a refresh. The dialog is dismissed after every parse
        // attempt.
        if (flag) {
            refreshScrollView.onRefreshComplete();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Appends one product card for index i to the given column: an image, a one-line name cut off
     * with an ellipsis, and a price line. It uses the same seven-string product layout and
     * activity-price rule as initView.
     */
    public void initViewWithGrid(final int i, final ArrayList<ArrayList<String>> product_list,
                                 final LinearLayout linearLayout) {

        LinearLayout linearLayout_item = new LinearLayout(context);
        LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 10-pixel bottom margin separates cards stacked in the same column.
        layout_param.setMargins(0, 0, 0, 10);
        linearLayout_item.setBackground(getResources().getDrawable(R.drawable.circlelayout_bg));
        linearLayout_item.setOrientation(LinearLayout.VERTICAL);

        linearLayout_item.setGravity(Gravity.CENTER_VERTICAL);
        RoundImageView2 custom_picture = new RoundImageView2(context);
        custom_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        custom_picture.setType(1);
        // The placeholder is set before the cache check and stays until the cached file or
        // BitmapWorkerTask replaces it.
        custom_picture.setImageResource(R.drawable.default_gray_bg);
        //图片显示
        final String image1 = product_list.get(i).get(1);
        // The product image URL is used as it is. The cache name is its last segment before the
        // first dot, as for farmers.
        String[] image2 = image1.split("/");
        String[] image3 = image2[image2.length - 1].split("\\.");
        final String farmer_filepath = "/sdcard/yrksCache/yrksCache" + image3[0] + "_cropped.jpg";
        File cardfile = new File(farmer_filepath);
        if (cardfile.exists()) {
            Log.e("TAG", "缓存" + farmer_filepath);
            Bitmap bm = BitmapFactory.decodeFile(farmer_filepath);
            Drawable d = new BitmapDrawable(bm);
            custom_picture.setImageDrawable(d);
        } else {
            Log.e("NOT", farmer_filepath);

            BitmapWorkerTask task = new BitmapWorkerTask(custom_picture);
            task.execute(image1, zoom + "");
        }


        final TextView productName = new TextView(getActivity());
        productName.setPadding(25, 15, 25, 10);
        productName.setText(product_list.get(i).get(2));
        productName.setSingleLine(true);
        productName.setEllipsize(TextUtils.TruncateAt.END);
        productName.setTextSize(11);
        LinearLayout pricell = new LinearLayout(context);
        pricell.setOrientation(LinearLayout.HORIZONTAL);
        pricell.setPadding(25, 0, 25, 15);
        TextView rmb = new TextView(context);
        rmb.setText("¥");
        rmb.setTextSize(9);
        rmb.setTextColor(getResources().getColor(R.color.orange));
        TextView tv_cent = new TextView(context);
        TextView tv_price = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(40, 0, 0, 0);
        // A nonzero activity detail id shows the sale price with the list price struck through, 40
        // px to its right. Otherwise only the list price shows.
        if (Integer.parseInt(product_list.get(i).get(4)) != 0) {
            tv_cent.setText(product_list.get(i).get(6));
            tv_price.setText("¥" + product_list.get(i).get(3));
            tv_price.setTextSize(11);
            tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tv_cent.setText(product_list.get(i).get(3));
        }
        tv_cent.setTextColor(getResources().getColor(R.color.orange));
        tv_cent.setTextSize(13);
        tv_cent.setPadding(2, 0, 0, 0);
        // Image height is width/2 - 60, for example 480 px at width 1080.
        linearLayout_item.addView(custom_picture, LinearLayout.LayoutParams.MATCH_PARENT, width / 2 - 60);
        linearLayout_item.addView(productName, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pricell.addView(rmb);
        pricell.addView(tv_cent);
        pricell.addView(tv_price, params);

        linearLayout_item.addView(pricell, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(linearLayout_item, layout_param);
        // The listener captures i and the list, so each card opens GoodsDetails for its own
        // product.
        linearLayout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, GoodsDetails.class);
                intent.putExtra("productID", product_list.get(i).get(0));
                intent.putExtra("ActDeatilID", product_list.get(i).get(4));
                startActivity(intent);
            }
        });
    }

    //获取优惠活动的相关内容并刷新相应的控件
    public void getActDetail() {
        // The reply is a top-level JSON array of activities. Only the first two fill banners; any
        // more are parsed and ignored. The failure callback does nothing, so the banners keep
        // their layout defaults.
        RequestParams params = new RequestParams();
        String url = httpHead + "/InterFace/Active.aspx?mcode=returnAct";
        Log.e("INDEX", url + "");
        HttpUtils http = new HttpUtils();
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

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.e("INDEX", stringResponseInfo.result);
                try {
                    final ArrayList<ArrayList<String>> arrayList = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(stringResponseInfo.result);
                    // Each activity becomes five strings: 0 ActDetailName, 1 DetailID, 2 Pic, 3
                    // isstart, 4 Types.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ArrayList<String> arrayChild = new ArrayList<>();
                        JSONObject object = jsonArray.getJSONObject(i);
                        String detailName = object.getString("ActDetailName");
                        int detailID = object.getInt("DetailID");
                        String isStart = object.getString("isstart");
                        String pic = object.getString("Pic");
                        String types = object.getString("Types");
                        arrayChild.add(0, detailName);
                        arrayChild.add(1, detailID + "");
                        arrayChild.add(2, pic);
                        // An empty isstart is stored as "0", so the parseInt checks below read 0
                        // instead of failing on an empty string.
                        if (isStart.length() != 0) {
                            arrayChild.add(3, isStart);
                        } else {
                            arrayChild.add(3, "0");
                        }
                        arrayChild.add(4, types);
                        arrayList.add(i, arrayChild);
                    }
                    // The views are looked up through the kept root view, not through getView.
                    ImageView imageView1 = (ImageView) view.findViewById(R.id.act1);
                    ImageView imageView2 = (ImageView) view.findViewById(R.id.act2);
                    ImageView imageView3 = (ImageView) view.findViewById(R.id.act3);
                    TextView act1name = (TextView) view.findViewById(R.id.act1name);
                    TextView act2name = (TextView) view.findViewById(R.id.act2name);
                    TextView act3name = (TextView) view.findViewById(R.id.act3name);
                    // Each banner is filled only when its entry exists.
                    if (arrayList.size() != 0) {
                        bitmapUtils.display(imageView1, arrayList.get(0).get(2));
                        act1name.setText(arrayList.get(0).get(0));
                    }
                    if (arrayList.size() > 1) {
                        bitmapUtils.display(imageView2, arrayList.get(1).get(2));
                        act2name.setText(arrayList.get(1).get(0));
                    }
                    // A banner is clickable only when its isstart is 1. Types "2" opens
                    // ActGiftPacks, any other value opens ActivityDetails, and DetailID is passed
                    // as a string.
                    if (arrayList.size() != 0 && Integer.parseInt(arrayList.get(0).get(3)) == 1) {
                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent1 = new Intent();
                                if (arrayList.get(0).get(4).equals("2")) {
                                    intent1.setClass(context, ActGiftPacks.class);
                                } else {
                                    intent1.setClass(context, ActivityDetails.class);
                                }
                                intent1.putExtra("DetailID", arrayList.get(0).get(1));
                                startActivity(intent1);
                            }
                        });
                    }
                    if (arrayList.size() > 1 && Integer.parseInt(arrayList.get(1).get(3)) == 1) {
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent2 = new Intent();
                                if (arrayList.get(1).get(4).equals("2")) {
                                    intent2.setClass(context, ActGiftPacks.class);
                                } else {
                                    intent2.setClass(context, ActivityDetails.class);
                                }
                                intent2.putExtra("DetailID", arrayList.get(1).get(1));
                                startActivity(intent2);
                            }
                        });
                    }

                    // The third banner gets its listener only after the reply parses. It reads the
                    // login state from preferences at click time, which also refreshes the static
                    // id used by the coupon click.
                    imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mySharedPreferences = context.getSharedPreferences("user", Activity.MODE_PRIVATE);
                            id = mySharedPreferences.getString("userid", null);
                            if (id == null) {
                                Intent intent2 = new Intent();
                                intent2.setClass(context, SMSLogin.class);
                                startActivity(intent2);

                            } else {
                                Intent intent3 = new Intent();
                                intent3.putExtra("ISINDEX", true);
                                intent3.setClass(context, AllOrders.class);
                                startActivity(intent3);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * fragment销毁时调用
     */
    @Override
    public void onDestroyView() {
        // Drops a queued refresh message so that the handler cannot rebuild rows after teardown.
        handler.removeCallbacksAndMessages(null);
        // Resets the statics that onCreateView fills. A reply that arrives later sees getView()
        // null and only closes its dialog.
        httpHead = null;
        outTime = 0;
        id = null;
        width = 0;
        height = 0;
        selectcontainer.removeAllViews();
        new_baseland_container.removeAllViews();
        new_farmer_container.removeAllViews();
        // Clears the cache that HttpUtils holds as a static field, so it is shared with every
        // HttpUtils instance.
        HttpUtils.sHttpCache.clear();
        System.gc();
        super.onDestroyView();
    }

    // 释放ImageView用的Bitmap资源
    public static void releaseImageViewResouce(View imageView) {
        if (imageView == null) return;
        ImageView img = (ImageView) imageView;
        Drawable drawable = img.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Converts dp to pixels, rounding by adding 0.5 before truncating. For example, 15dp at
     * density 1.5 gives 22.5 + 0.5 = 23 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // For example, 100 px at density 3.0 gives 33.33 + 0.5, which truncates to 33 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
