/*
 * Lists the signed-in user's shipped orders as cards, one page of up to 50 at a time, and lets the
 * user ask for a return, confirm receipt, cancel or open an order's details. onCreateView reads
 * the user id, token and server settings, then getAllOrders asks the server for page 1.
 * getAllOrders parses the JSON and hands each kept order to initview, which builds its card inside
 * viewContainer. Pulling up at the bottom calls onRefresh, which asks for the page after
 * PAGENUM_FLAG. The card buttons call exitOrders, cancleOrders or finishOrders, each of which
 * posts one request and reports the result in a toast.
 */
package com.qualelor.yrksmall.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.qualelor.yrksmall.Activity.Order.OrderDetails;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFrag_WaitGet extends Fragment implements PullToRefreshBase.OnRefreshListener {
    private View view;
    private Dialog dialog;
    private LinearLayout viewContainer;
    private SharedPreferences mySharedPreferences;
    /**
     * User id from the "user" preferences; it goes into every request URL and, except in
     * finishOrders, into the body as well.
     */
    private String id;
    private String msg;
    /**
     * Picture paths of the card being built; initview replaces this list on each call, so it only
     * ever holds one order's pictures.
     */
    ArrayList<String> picurl;
    private PullToRefreshScrollView refreshScrollView;
    private String authtoken;
    private ILoadingLayout loadingLayoutProxy;
    //最近一次加载的页码
    private int PAGENUM_FLAG;
    /**
     * Screen size in pixels, set in onCreateView; every card part, placeholder and no-network view
     * is sized from these values.
     */
    private int width;
    private int height;
    /**
     * URL prefix from SysApplication; each request appends "/InterFace/Order.aspx" and its query
     * to it.
     */
    private String httpHead;
    /**
     * Timeout from SysApplication, passed to configTimeout on every HttpUtils this class creates.
     */
    private int outTime;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    /**
     * Sent as the status query parameter, and onSuccess also keeps only entries whose own Status
     * parses to 3. The local String named status in onSuccess shadows this field, so the field is
     * not changed there.
     */
    private int status = 3;
    //起始页都为1
    private int page = 1;
    /**
     * Held in a field so that the negative button's listener, which is created inside the builder
     * chain, can dismiss the dialog after show() returns it.
     */
    private AlertDialog exitOrder;

    public OrderFrag_WaitGet() {
        // Required empty public constructor
    }


    public static OrderFrag_GetGoods newInstance(String param1, String param2) {
        OrderFrag_GetGoods fragment = new OrderFrag_GetGoods();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the empty constructor, and then
        // both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_order_frag__waitget, container, false);
        viewContainer = (LinearLayout) view.findViewById(R.id.container);
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll);
        // Only a pull up at the bottom of the list starts a refresh, so onRefresh always means
        // "load the next page" and never a reload from the top.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshScrollView.setOnRefreshListener(this);
        loadingLayoutProxy = refreshScrollView.getLoadingLayoutProxy();
        loadingLayoutProxy.setRefreshingLabel("正在加载");
        loadingLayoutProxy.setPullLabel("加载更多");
        loadingLayoutProxy.setReleaseLabel("释放加载更多");

        // A missing userid gives null, which is then joined into URLs as the text "null"; a
        // missing token gives an empty string.
        mySharedPreferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
        id = mySharedPreferences.getString("userid", null);
        msg = mySharedPreferences.getString("Msg", "");
        authtoken = mySharedPreferences.getString("authtoken", "");
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        outTime = sysApplication.getOutTime();

        //宽高信息
        DisplayMetrics metric = new DisplayMetrics();
        // Filled once per view creation, so a rotation that rebuilds the view measures the screen
        // again.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;     // 屏幕宽度（像素）
        height = metric.heightPixels;   // 屏幕高度（像素）

        //加载框
        CustomDialogView customDialogView = new CustomDialogView();
        dialog = customDialogView.createLoadingDialog(getActivity());
        // The shared loading dialog covers the first load; getAllOrders' callbacks close it, and
        // the no-network retry button shows it again.
        dialog.show();

        // Every new view starts again at page 1 and drops any earlier pages.
        getAllOrders("" + page);
        return view;
    }

    //按页获取订单并显示
    public void getAllOrders(final String page) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken",authtoken);
        params.addBodyParameter("userid", id);
        // The credentials travel both in the body and in the query. For page "2" the query ends
        // "&page=2&pagesize=50&status=3".
        String url = httpHead + "/InterFace/Order.aspx?authtoken="+authtoken+"&userid="
                + id + "&mcode=GetOrderList&page=" + page + "&pagesize=50"+"&status="+status;
        final HttpUtils http = new HttpUtils();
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
                // The fragment can be detached while the request runs; without an Activity, toasts
                // and new views cannot be made, so only the dialog is closed.
                if (getActivity() == null) {
                    dialog.dismiss();
                    return;
                }
                String allOrderJSON = stringResponseInfo.result;

                try {
                    //用String存放订单的详细信息
                    String orderId = "";
                    String orderprice = "";
                    //存放JSON中Type的值
                    String type = "";
                    //存放JSON中Status的值
                    String status = "";
                    //状态码
                    String orderStatus = "";
                    //转化为Int类型的状态吗
                    int statuscode = -1;
                    //转化为Int类型的Type
                    int typecode = -1;


                    //用ArrayList 存放订单的信息
                    ArrayList<ArrayList<String>> arrayLists = new ArrayList<ArrayList<String>>();
                    // The body must be a top-level JSON array. Any other body throws JSONException
                    // and ends in the error text view below.
                    JSONArray array = new JSONArray(allOrderJSON);
                    for (int i = 0; i < array.length(); i++) {
                        // Each kept order becomes one list with a fixed layout: index 0 status
                        // text, 1 order id, 2 total amount, 3 type, then one picture path per item
                        // from index 4. initview and OrderDetails read it by these positions.
                        ArrayList<String> arrayChildList = new ArrayList<String>();
                        JSONObject object = array.getJSONObject(i);

                        orderId = object.getString("orderId");
                        orderprice = object.getString("TotalAmount");
                        orderStatus = object.getString("orderStatus");
                        status = object.getString("Status");
                        // A Status or Type that is not a whole number throws
                        // NumberFormatException, which the JSONException catch below does not
                        // handle.
                        statuscode = Integer.parseInt(status);
                        type = object.getString("Type");
                        // The value is not kept, but an entry without an OrderType key still
                        // throws JSONException and sends the whole page to the error view.
                        object.getString("OrderType");
                        typecode = Integer.parseInt(type);


                        //跳过Type为1的订单
                        if(typecode!=1) {
                            // dlist is read only for entries that pass the Type check, so a Type 1
                            // entry without dlist does not fail the parse.
                            JSONArray dlist = object.getJSONArray("dlist");


                            //只保留已发货的订单
                            if (statuscode == 3 && orderStatus.equals("已发货")) {

                                //状态
                                arrayChildList.add(0, orderStatus);
                                //id
                                arrayChildList.add(1, orderId);
                                arrayChildList.add(2, orderprice);
                                //订单类型
                                arrayChildList.add(3, type);
                                //商品图片的路径
                                for (int j = 0; j < dlist.length(); j++) {
                                    JSONObject dlistobject = dlist.getJSONObject(j);
                                    String mainpic = dlistobject.getString("MainPic");
                                    // Indices carry on from 4: an order with two items puts its
                                    // pictures at 4 and 5.
                                    arrayChildList.add(j + 4, mainpic);
                                }
                                arrayLists.add(arrayChildList);

                            }
                        }
                    }

                    //将所有的订单都排列到view 显示出来
                    for (int k = 0; k < arrayLists.size(); k++) {
                        // Cards are appended after those of earlier pages, in the server's order.
                        initview(k, arrayLists);
                    }

                    //判定该页面是否还有数据，如果page不是第一页，并且页面没东西就弹出全部
                    if ((arrayLists.size() == 0) & (!(Integer.parseInt(page) == 1))) {
                        Toast.makeText(getActivity(), "已显示全部订单", Toast.LENGTH_SHORT).show();
                    } else if ((arrayLists.size() == 0) & (Integer.parseInt(page) == 1)) {
                        viewContainer.removeAllViews();
                        View orderNull = View.inflate(getActivity(), R.layout.order_null, null);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The placeholder sits a quarter of the screen down, e.g. 480 px on a 1920
                        // px high screen.
                        lp.setMargins(0, height / 4, 0, 0);
                        viewContainer.addView(orderNull, lp);
                    }
                    //一切完成之后将PAGENUM_FLAG re一下
                    PAGENUM_FLAG = Integer.parseInt(page);
                    // Ends the pull animation; on the first load no pull is running.
                    refreshScrollView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshScrollView.onRefreshComplete();
                    // Clears cards of earlier pages too, so one bad page leaves only this message.
                    viewContainer.removeAllViews();
                    TextView tv = new TextView(getActivity());
                    tv.setText("获取订单异常，请稍后再试！");
                    tv.setGravity(Gravity.CENTER);
                    viewContainer.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                //加载完成之后关闭加载框
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Closed before the Activity check so the dialog does not stay up after the
                // fragment is detached.
                dialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                //处理错误。将PAGENUM_FLAG还原
                PAGENUM_FLAG = Integer.parseInt(page) - 1;
                refreshScrollView.onRefreshComplete();

                // Cards of earlier pages stay; the next pull asks for the failed page again.
                if (Integer.parseInt(page) == 1) {
                    viewContainer.removeAllViews();
                }
                //添加上没网时的按钮页面
                final View nointernet = getActivity().getLayoutInflater().inflate(R.layout.nointernet, null);
                nointernet.setTag("nointernet");
                Button button = (Button) nointernet.findViewById(R.id.button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //重新加载页面
                        if (dialog != null) {
                            dialog.show();
                        }
                        viewContainer.removeView(nointernet);
                        // Retries the same page that failed; the page value is captured from this
                        // call.
                        getAllOrders("" + page);
                    }
                });

                // Two thirds of the screen high, e.g. 1280 px on a 1920 px screen.
                viewContainer.addView(nointernet, width, height / 3 * 2);
            }
        });
    }

    //生成单个订单的视图并加入列表
    public void initview(int flag, final ArrayList<ArrayList<String>> lists) {
        // Indices 0 to 3 hold status, id, amount and type, so the pictures start at 4.
        picurl = new ArrayList<String>();
        if (getActivity() != null) {
            BitmapUtils bm = new BitmapUtils(getActivity());
            bm.configDefaultLoadFailedImage(R.drawable.loaddingpic);
            bm.configDefaultLoadingImage(R.drawable.loaddingpic);
            for (int p = 4; p < lists.get(flag).size(); p++) {
                String mainpic = lists.get(flag).get(p);
                picurl.add(mainpic);
            }

            //单个订单的外层布局，纵向
            final LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackground(getResources().getDrawable(R.color.indexwhite));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 40 px gap above each card separates it from the previous one.
            lp.setMargins(0, 40, 0, 0);
            //ll1 线性布局，横向
            LinearLayout ll1 = new LinearLayout(getActivity());
            ll1.setOrientation(LinearLayout.HORIZONTAL);
            ll1.setPadding(0, 25, 0, 25);
            //线性布局1的---订单TXT
            TextView orderNum = new TextView(getActivity());
            orderNum.setTextSize(13);
            orderNum.setPadding(30, 0, 0, 0);
            orderNum.setText("订单号：" + lists.get(flag).get(1));
            orderNum.setGravity(Gravity.LEFT);
            //线性布局1的----订单状态TXT
            TextView ordercondition = new TextView(getActivity());
            ordercondition.setTextSize(16);

            // Type "2" shows the gray "退单" label in place of the server's status text; the
            // branches below can change this label again.
            if(lists.get(flag).get(3).equals("2")){
                ordercondition.setText("退单");
                ordercondition.setTextColor(getResources().getColor(R.color.indexgray));
            }else {
                ordercondition.setText(lists.get(flag).get(0));
            }

            ordercondition.setGravity(Gravity.RIGHT);
            ordercondition.setPadding(0, 0, 30, 0);
            // Order number takes two thirds of the row and the status the other third, e.g. 720
            // and 360 px on a 1080 px screen.
            ll1.addView(orderNum, (width / 3) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll1.addView(ordercondition, width / 3, ViewGroup.LayoutParams.WRAP_CONTENT);

            //LinearLayout 分割线1 --作为分割线
            final LinearLayout xhx1 = new LinearLayout(getActivity());
            xhx1.setBackground(getResources().getDrawable(R.color.white));

            final LinearLayout ll2 = new LinearLayout(getActivity());
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.setPadding(30, 25, 0, 25);
            // Square thumbnails a fifth of the screen wide, e.g. 216 px on a 1080 px screen.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 5, width / 5);
            layoutParams.setMargins(0, 0, 20, 0);
            for (int a = 0; a < picurl.size(); a++) {
                // At most the first three pictures get a thumbnail; bm loads each into its view
                // after the green placeholder is set.
                if (a < 3) {
                    final RoundImageView2 order1 = new RoundImageView2(getActivity());
                    order1.setType(1);
                    order1.setImageResource(R.color.green);
                    ll2.addView(order1, layoutParams);
                    bm.display(order1, picurl.get(a));
                }
            }

            TextView more = new TextView(getActivity());
            more.setText("更多");
            more.setTextSize(14);
            more.setAlpha(0.6f);
            more.setGravity(Gravity.CENTER);
            more.setPadding(0, 0, 30, 0);
            // The "更多" label is added only when the order has five or more pictures.
            if (picurl.size() > 4) {
                ll2.addView(more, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            LinearLayout xhx2 = new LinearLayout(getActivity());
            xhx2.setBackground(getResources().getDrawable(R.color.white));

            final LinearLayout ll3 = new LinearLayout(getActivity());
            ll3.setOrientation(LinearLayout.HORIZONTAL);
            ll3.setPadding(0, 10, 0, 10);

            TextView price = new TextView(getActivity());
            price.setTextSize(13);
            price.setPadding(30, 0, 0, 0);
            price.setText("实付款：" + lists.get(flag).get(2));

            final Button act = new Button(getActivity());
            act.setGravity(Gravity.CENTER);
            act.setTextSize(13);
            act.setTextColor(getResources().getColor(R.color.indexwhite));

            final Button act1 = new Button(getActivity());
            act1.setGravity(Gravity.CENTER);
            act1.setTextSize(13);
            act1.setTextColor(getResources().getColor(R.color.indexwhite));

            // Buttons are a quarter of the screen wide and 3/7 of that high with integer division:
            // on 1080 px, 270 wide and 270/7*3 = 114 high.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((width / 4), (width / 4) / 7 * 3);
            layoutParams1.setMargins(0, 0, 20, 0);

            // The actions depend on the status text at index 0: pay or cancel for "待付款", none for
            // "已完成", and otherwise by the type at index 3.
            if (lists.get(flag).get(0).equals("待付款")) {
                act.setText("取消订单");
                act1.setText("去付款");
                act.setBackground(getResources().getDrawable(R.drawable.circlebutton_green));
                act1.setBackground(getResources().getDrawable(R.drawable.circlebutton_orange));

                ll3.addView(price, (width / 2) - 40, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll3.addView(act, layoutParams1);
                ll3.addView(act1, (width / 4), (width / 4) / 7 * 3);

                //取消订单的点击事件
                act.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancleOrders("" + lists.get(flag).get(1));
                        // The card is removed at once, without waiting for cancleOrders' answer; a
                        // failed cancel shows only a toast.
                        viewContainer.removeView(linearLayout);
                    }
                });
                //去付款，点击暂无操作
                act1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

            } else if (lists.get(flag).get(0).equals("已完成")) {
                // Only the price row is shown, across the full width, with no buttons.
                ordercondition.setText("已完成退单");
                ll3.addView(price, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // Type "2" gets a plain "已申请退单" button with no listener; type "5" hides both
                // buttons but keeps their space, so the row keeps its layout.
                if (lists.get(flag).get(3).equals("2")) {
                    act.setText("已申请退单");
                    act.setBackground(getResources().getDrawable(R.drawable.circlelayout_white_bg));
                }else if(lists.get(flag).get(3).equals("5")){
                    price.setText("此订单为赠品订单");
                    act.setVisibility(View.INVISIBLE);
                    act1.setVisibility(View.INVISIBLE);
                }else {
                    act.setText("申请退单");
                    act.setBackground(getResources().getDrawable(R.drawable.circlebutton_green));

                    act.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final EditText editText = new EditText(getActivity());
                            editText.setBackgroundColor(Color.TRANSPARENT);
                            editText.setHint("说点什么...");
                            // The EditText is created fresh each time, so an earlier reason is not
                            // kept.
                            exitOrder = new AlertDialog.Builder(getActivity())
                                    .setTitle("请输入退单原因")
                                    .setView(editText)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Log.e("", "edit:" + editText.getText());
                                            //申请退单的逻辑
                                            exitOrders("" + lists.get(flag).get(1), editText.getText().toString());
                                            ordercondition.setText("已申请退单");
                                            act.setText("已申请退单");
                                            act.setBackground(getResources().getDrawable(R.drawable.circlelayout_white_bg));
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            exitOrder.dismiss();

                                        }
                                    }).show();
                        }
                    });

                    act1.setText("确认收货");
                    act1.setBackground(getResources().getDrawable(R.drawable.circlebutton_orange));
                    act1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //确认收货的逻辑
                            Log.e("TAG", "确认收货");
                            // Receipt is confirmed only after the user accepts this dialog; "取消"
                            // just closes it.
                            AlertDialog finishorder = new AlertDialog.Builder(getActivity())
                                    .setMessage("确认收货之后订单将变成完成状态！")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //点击之后删除
                                            Log.e("TAG", "orderID-" + lists.get(flag).get(1) + "finish");
                                            finishOrders(lists.get(flag).get(1));
                                            // As with cancelling, the card goes away before
                                            // finishOrders reports back.
                                            viewContainer.removeView(linearLayout);
                                        }
                                    })
                                    .create();
                            finishorder.show();

                        }
                    });
                }
                ll3.addView(price, (width / 2) - 40, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll3.addView(act, layoutParams1);
                ll3.addView(act1, (width / 4), (width / 4) / 7 * 3);
            }

            // Tapping the thumbnails row opens OrderDetails with the whole page list and this
            // card's index, so the details screen reads the same positional layout.
            ll2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    b.putSerializable("orderlist", lists);
                    b.putInt("flag", flag);
                    i.putExtras(b);
                    //点击之后进入订单详情
                    i.setClass(getActivity(), OrderDetails.class);
                    startActivity(i);
                }
            });
            // Card order from top: header row, 3 px divider, pictures, 3 px divider, price and
            // buttons.
            linearLayout.addView(ll1);
            linearLayout.addView(xhx1, ViewGroup.LayoutParams.MATCH_PARENT, 3);
            linearLayout.addView(ll2);
            linearLayout.addView(xhx2, ViewGroup.LayoutParams.MATCH_PARENT, 3);
            linearLayout.addView(ll3);
            viewContainer.addView(linearLayout, lp);
        }
    }
    //申请退单
    public void exitOrders(String orderid, String reason) {

        RequestParams params = new RequestParams();
        // Only the user id goes in the body; the token, order id and reason travel in the query
        // string.
        params.addBodyParameter("userid", id);
        //退单原因需编码后再拼入URL
        String encodedReason;
        try {
            encodedReason = URLEncoder.encode(String.valueOf(reason), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedReason = reason;
        }
        String url = httpHead + "/InterFace/Order.aspx?authtoken="+authtoken+"&mcode=ReturnOrder&userid="
                + id + "&orderid=" + orderid + "&reason=" + encodedReason;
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
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(stringResponseInfo.result);
                    // "error" is read as a string and parsed; "0" means the return was accepted,
                    // any other number gives the network-error toast.
                    String result = object.getString("error");
                    int code = Integer.parseInt(result);
                    if (code == 0) {
                        Toast.makeText(getActivity(), "退单申请已受理，请耐心等待", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //取消订单
    public void cancleOrders(String orderid) {
        // Each cancel gets its own loading dialog, separate from the shared list dialog, so it can
        // close without touching a list load.
        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog orderDialog = customDialogView.createLoadingDialog(getActivity());
        orderDialog.show();

        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", id);
        String url = httpHead + "/InterFace/Order.aspx?authtoken="+authtoken+"&mcode=CancelOrder&userid="
                + id + "&orderId=" + orderid;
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
                if (getActivity() == null) {
                    orderDialog.dismiss();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(stringResponseInfo.result);
                    String result = object.getString("error");
                    int code = Integer.parseInt(result);
                    if (code == 0) {
                        Toast.makeText(getActivity(), "订单已取消", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON shows no toast; the dialog still closes below.
                    e.printStackTrace();
                }
                orderDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure the loading dialog closes with the failure message.
                orderDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //完成订单
    public void finishOrders(String orderid) {
        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog orderDialog = customDialogView.createLoadingDialog(getActivity());
        orderDialog.show();
        RequestParams params = new RequestParams();
        // Unlike the other requests, nothing is sent in the body; everything is in the query
        // string.
        String url = httpHead + "/InterFace/Order.aspx?mcode=FinishOrded&authtoken="+authtoken+"&userid="
                + id + "&orderid=" + orderid;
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
                if (getActivity() == null) {
                    orderDialog.dismiss();
                    return;
                }
                Log.e("====result=", stringResponseInfo.result);
                try {
                    JSONObject object = new JSONObject(stringResponseInfo.result);
                    // On error 0 the server's own msg is shown; any other code closes the dialog
                    // without a message.
                    int error = object.getInt("error");
                    if (error == 0) {
                        String msg = object.getString("msg");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                orderDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                orderDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //上拉加载下一页
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Asks for the page after the last one shown, so a failed page again, in place of its
        // no-network view.
        viewContainer.removeView(viewContainer.findViewWithTag("nointernet"));
        // Example: after page 2 loaded, PAGENUM_FLAG is 2 and this requests page 3.
        page = PAGENUM_FLAG + 1;
        getAllOrders("" + page);
    }

    @Override
    public void onDestroyView() {
        // Asks the runtime for a garbage collection before the view and its cards are released.
        System.gc();
        super.onDestroyView();
    }
}
