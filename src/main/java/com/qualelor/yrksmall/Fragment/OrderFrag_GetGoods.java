/*
 * Shows the user's orders that are awaiting shipment as a list of cards, loaded 20 per page from
 * the order endpoint and extended by pulling past the bottom of the scroll view. onCreateView
 * reads the login values and screen size, then requests page 1. getAllOrders filters the returned
 * JSON into one string list per order and passes each to initview, which builds a card. From the
 * cards the user can request a return (exitOrders), cancel (cancleOrders) or open the details
 * screen. PAGENUM_FLAG links each response to the next pull, and the shared loading dialog spans a
 * whole list request.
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OrderFrag_GetGoods#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderFrag_GetGoods extends Fragment implements PullToRefreshBase.OnRefreshListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the "user" preferences in onCreateView and put into every request URL; id defaults
     * to null when no user id is stored.
     */
    private String id, msg,authtoken;
    private SharedPreferences mySharedPreferences;
    /**
     * Screen size in pixels, the base for every card, image and button size computed in initview
     * and for the placeholder views.
     */
    private int width, height;

    /**
     * Main picture URLs of the card initview is building at the moment; each initview call
     * replaces the list.
     */
    ArrayList<String> picurl;
    private View view;
    private LinearLayout viewContainer;
    /**
     * Loading dialog for list requests: shown on creation and by the retry button, dismissed by
     * either callback of getAllOrders.
     */
    private Dialog dialog;
    private String httpHead;
    private int outTime;
    /**
     * Sent as the status query value of the list request. It is a different value from the
     * per-order "Status" read inside the parse loop.
     */
    private int status = 1;
    /**
     * Last page taken as shown; onRefresh requests the page after it.
     */
    private int PAGENUM_FLAG;
    /**
     * Page number last requested through onCreateView or onRefresh; getAllOrders works on its own
     * string parameter of the same name.
     */
    private int page = 1;
    private PullToRefreshScrollView refreshScrollView;
    private ILoadingLayout loadingLayoutProxy;
    /**
     * Most recent return-reason dialog, kept so its cancel button can dismiss it.
     */
    private AlertDialog exitOrder;

    private String mParam1;
    private String mParam2;

    public OrderFrag_GetGoods() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrderFrag_GetGoods.
     */
    public static OrderFrag_GetGoods newInstance(String param1, String param2) {
        // Stores the two strings as arguments, so they survive the framework re-creating the
        // fragment through the empty constructor.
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
        // Arguments are absent when the fragment was built with the plain constructor, so both
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_order_frag__get_goods, container, false);
        // Every order card, the empty-list view, the error text and the no-network view are added
        // to or removed from this container.
        viewContainer = (LinearLayout) view.findViewById(R.id.container);
        //上拉加载更多
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll);
        // Only pulling up from the end triggers onRefresh, so a pull always means "load the next
        // page", never "reload the first".
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshScrollView.setOnRefreshListener(this);
        loadingLayoutProxy = refreshScrollView.getLoadingLayoutProxy();
        loadingLayoutProxy.setRefreshingLabel("正在加载");
        loadingLayoutProxy.setPullLabel("加载更多");
        loadingLayoutProxy.setReleaseLabel("释放加载更多");
        // Missing token or message values fall back to empty strings, so the URLs then carry empty
        // values rather than the text "null".
        mySharedPreferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
        id = mySharedPreferences.getString("userid", null);
        msg = mySharedPreferences.getString("Msg", "");
        authtoken = mySharedPreferences.getString("authtoken", "");
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        outTime = sysApplication.getOutTime();
        // The default display's metrics are used, so width and height are the full screen in
        // pixels, not the fragment's area.
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;     // 屏幕宽度（像素）
        height = metric.heightPixels;   // 屏幕高度（像素）
        // Shown before the first request starts; the callbacks in getAllOrders dismiss it,
        // including when the fragment has lost its activity.
        CustomDialogView customDialogView = new CustomDialogView();
        dialog = customDialogView.createLoadingDialog(getActivity());
        dialog.show();

        // The first load always asks for page 1, since page starts at 1.
        getAllOrders("" + page);
        return view;
    }

    //获取订单列表
    public void getAllOrders(final String page) {

        // Requests one page of orders and appends a card per kept order. The user id and token are
        // sent both as body parameters and in the query string.
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("userid", id);
        // For example page "3" produces a query ending in &page=3&pagesize=20&status=1. The status
        // value is the field, not an order's own status.
        String url = httpHead + "/InterFace/Order.aspx?authtoken=" + authtoken + "&userid=" + id + "&mcode=GetOrderList&page=" + page + "&pagesize=20" + "&status=" + status;
        HttpUtils http = new HttpUtils();
        // The timeout comes from the application object, so all requests in this fragment share
        // one limit.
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
                // The response can arrive after the fragment is detached; the dialog is still
                // dismissed so it does not stay on screen, and nothing else is touched.
                if (getActivity() == null) {
                    dialog.dismiss();
                    return;
                }
                String allOrderJSON = stringResponseInfo.result;
                try {
                    ArrayList<ArrayList<String>> arrayList = new ArrayList<ArrayList<String>>();
                    ArrayList<String> arrayChildList;

                    // The body must be a JSON array of order objects. Any missing key or a
                    // non-array body jumps to the catch block below and throws away the whole
                    // page.
                    JSONArray array = new JSONArray(allOrderJSON);
                    //循环订单列表，获取一个订单信息
                    for (int i = 0; i < array.length(); i++) {
                        arrayChildList = new ArrayList<String>();

                        JSONObject object = array.getJSONObject(i);

                        String orderId = object.getString("orderId");//订单Id
                        String orderprice = object.getString("TotalAmount");//订单价格
                        String orderStatus = object.getString("orderStatus");//订单状态
                        String status = object.getString("Status");
                        // Status and Type are numeric strings; Type is compared both as a number
                        // and, further on, as text.
                        int statuscode = Integer.parseInt(status);
                        String type = object.getString("Type");
                        object.getString("OrderType");
                        int typecode = Integer.parseInt(type);
                        // Orders of Type 1 get no entry at all, before dlist is even read.
                        if (typecode == 1) {
                            //Type为1的订单跳过
                            continue;
                        }
                        JSONArray dlist = object.getJSONArray("dlist");
                        // Orders with Status 0 or 4 are dropped. Of the rest, only those whose
                        // status text is the awaiting-shipment label and whose Type is neither "2"
                        // nor "3" are kept.
                        if(statuscode != 0&& statuscode != 4){

                        if (orderStatus.equals("待发货")) {


                            if (type.equals("2") | type.equals("3")) {

                            } else {
                                // Entry layout that initview and the details screen rely on: 0
                                // status text, 1 order id, 2 total amount, 3 type, and from 4 on
                                // one main picture URL per item in dlist.
                                arrayChildList.add(0, orderStatus);
                                arrayChildList.add(1, orderId);
                                arrayChildList.add(2, orderprice);
                                arrayChildList.add(3, type);

                                // For an order with three items, the picture URLs land at indexes
                                // 4, 5 and 6.
                                for (int j = 0; j < dlist.length(); j++) {
                                    JSONObject dlistobject = dlist.getJSONObject(j);
                                    String mainpic = dlistobject.getString("MainPic");
                                    arrayChildList.add(j + 4, mainpic);
                                }

                            //lists中存放了N组ArrayList 每一组list中存放了订单信息，详情参考上面的arrayChildList.add
                            arrayList.add(arrayChildList);
                        }
                        }}

                    }
                    //循环lists,对于每一组，用initview布局，并设置内容。
                    for (int k = 0; k < arrayList.size(); k++) {
                        // Each card gets this page's whole list plus its own index, so click
                        // handlers can read the entry later and the details screen gets the same
                        // pair.
                        initview(k, arrayList);
                    }
                    // An empty result on page 2 or later only shows a toast, while earlier cards
                    // stay. An empty first page clears the container and shows the empty-order
                    // layout instead. Cards already added are left alone in all other cases.
                    if (arrayList.size() == 0 & Integer.parseInt(page) != 1) {
                        Toast.makeText(getActivity(), "已显示全部订单", Toast.LENGTH_SHORT).show();
                    } else {
                        if (arrayList.size() == 0 & Integer.parseInt(page) == 1) {
                            viewContainer.removeAllViews();
                            View orderNull = View.inflate(getActivity(), R.layout.order_null, null);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // The empty-order view sits a quarter of the screen down; on a
                            // 1920-pixel-high screen that is a 480-pixel top margin.
                            lp.setMargins(0, height / 4, 0, 0);
                            viewContainer.addView(orderNull, lp);
                        }
                    }
                    // PAGENUM_FLAG holds the last page shown: this one, or on failure the one
                    // before it.
                    PAGENUM_FLAG = Integer.parseInt(page);
                    // Ends the pull animation started by onRefresh; on the first load this has no
                    // pull to end.
                    refreshScrollView.onRefreshComplete();
                    dialog.dismiss();
                } catch (JSONException e) {
                    // A parse error replaces everything in the container, cards of earlier pages
                    // included, with a centred error text. PAGENUM_FLAG is not changed, so if page
                    // 3 fails here with the flag at 2, the next pull asks for page 3 again.
                    dialog.dismiss();
                    e.printStackTrace();
                    refreshScrollView.onRefreshComplete();
                    viewContainer.removeAllViews();
                    TextView tv = new TextView(getActivity());
                    tv.setText("获取订单异常，请稍后再试！");
                    tv.setGravity(Gravity.CENTER);
                    viewContainer.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                // Steps the flag back one, so onRefresh computes this same page again; page 1
                // failing sets it to 0.
                PAGENUM_FLAG = Integer.parseInt(page) - 1;
                refreshScrollView.onRefreshComplete();
                // A failure keeps the cards of earlier pages. The retry button, like the next
                // pull, requests that same page number, which stays fixed in the final parameter.
                if (Integer.parseInt(page) == 1) {
                    viewContainer.removeAllViews();
                }
                // The tag lets onRefresh find and remove this view before the next request, so
                // repeated failures don't pile up copies.
                final View nointernet = getActivity().getLayoutInflater().inflate(R.layout.nointernet, null);
                nointernet.setTag("nointernet");
                Button button = (Button) nointernet.findViewById(R.id.button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry re-shows the shared loading dialog, removes its own view and
                        // repeats the request with the page number captured by this callback.
                        if (dialog != null) dialog.show();
                        viewContainer.removeView(nointernet);
                        getAllOrders("" + page);
                    }
                });
                // The no-network view spans the full width and two thirds of the height; with a
                // 1920-pixel height that is 1920 / 3 * 2 = 1280 pixels.
                viewContainer.addView(nointernet, width, height / 3 * 2);
            }
        });
    }

    /**
     * Builds one order card from lists.get(flag) and appends it to the container. The card has a
     * header row, a divider, a row of pictures, a second divider and a row with price and actions.
     * It does nothing once the fragment has no activity.
     */
    public void initview(final int flag, final ArrayList<ArrayList<String>> lists) {
        // Collects the URLs from index 4 on, so picurl ends up with exactly one entry per item of
        // the order.
        picurl = new ArrayList<>();
        if (getActivity() != null) {
            BitmapUtils bm = new BitmapUtils(getActivity());
            //设置加载失败的图片
            bm.configDefaultLoadFailedImage(R.drawable.loaddingpic);
            //设置加载中的图片
            bm.configDefaultLoadingImage(R.drawable.loaddingpic);

            for (int i = 4; i < lists.get(flag).size(); i++) {
                String mainpic = lists.get(flag).get(i);
                picurl.add(mainpic);
            }
            //最底层的linearlayout
            final LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackground(getResources().getDrawable(R.color.indexwhite));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Cards are stacked with a 40-pixel gap above each one.
            lp.setMargins(0, 40, 0, 0);
            //订单第一行 订单号和订单状态
            LinearLayout ll1 = new LinearLayout(getActivity());
            ll1.setOrientation(LinearLayout.HORIZONTAL);
            ll1.setPadding(0, 25, 0, 25);
            TextView orderNum = new TextView(getActivity());
            orderNum.setTextSize(13);
            orderNum.setPadding(30, 0, 0, 0);
            orderNum.setText("订单号：" + lists.get(flag).get(1));
            orderNum.setGravity(Gravity.LEFT);
            final TextView ordercondition = new TextView(getActivity());
            ordercondition.setTextSize(16);
            if (lists.get(flag).get(3).equals("2")) {
                ordercondition.setText("退单");
                ordercondition.setTextColor(getResources().getColor(R.color.indexgray));
            } else {
                ordercondition.setText(lists.get(flag).get(0));
            }
            ordercondition.setGravity(Gravity.RIGHT);
            ordercondition.setPadding(0, 0, 30, 0);
            // The header splits the width two thirds to one third; on a 1080-pixel screen the
            // order number gets 720 pixels and the status 360.
            ll1.addView(orderNum, width / 3 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll1.addView(ordercondition, width / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
            //分隔线
            LinearLayout xhx1 = new LinearLayout(getActivity());
            xhx1.setBackground(getResources().getDrawable(R.color.white));
            //订单三张商品图片和‘更多’文字
            LinearLayout ll2 = new LinearLayout(getActivity());
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.setPadding(30, 25, 0, 25);
            // Each picture is a square one fifth of the screen wide, 216 pixels on a 1080-pixel
            // screen, with 20 pixels between them.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 5, width / 5);
            layoutParams.setMargins(0, 0, 20, 0);
            for (int i = 0; i < picurl.size(); i++) {
                // At most the first three pictures are shown. Each starts with a colour resource
                // until BitmapUtils loads the URL, or uses the configured placeholder when loading
                // fails.
                if (i < 3) {
                    RoundImageView2 order1 = new RoundImageView2(getActivity());
                    order1.setType(1);
                    order1.setImageResource(R.color.green);
                    ll2.addView(order1, layoutParams);
                    bm.display(order1,picurl.get(i));
                }
            }
            TextView more = new TextView(getActivity());
            more.setText("更多");
            more.setTextSize(14);
            more.setAlpha(0.6f);
            more.setGravity(Gravity.CENTER);
            more.setPadding(0, 0, 30, 0);
            // The "more" label is added only when there are more than four pictures, so an order
            // with exactly four shows three pictures and no label.
            if (picurl.size() > 4) {
                //如果商品图片数>4项，则添加‘更多’TextView
                ll2.addView(more, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            //第二个分隔线
            LinearLayout xhx2 = new LinearLayout(getActivity());
            xhx2.setBackground(getResources().getDrawable(R.color.white));
            //订单第三行 实付款和操作按钮
            LinearLayout ll3 = new LinearLayout(getActivity());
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
            Button act1 = new Button(getActivity());
            act1.setGravity(Gravity.CENTER);
            act1.setTextSize(13);
            act1.setTextColor(getResources().getColor(R.color.indexwhite));
            // Buttons are a quarter of the width wide and 3/7 of that high, using integer
            // division. For a width of 1080: 1080 / 4 = 270, 270 / 7 = 38, and 38 * 3 = 114 pixels
            // high.
            final LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width / 4, width / 4 / 7 * 3);
            layoutParams1.setMargins(0, 0, 20, 0);
            //待付款订单
            if (lists.get(flag).get(0).equals("待付款")) {
                act.setText("取消订单");
                act1.setText("去付款");
                act.setBackground(getResources().getDrawable(R.drawable.circlebutton_green));
                act1.setBackground(getResources().getDrawable(R.drawable.circlebutton_orange));
                ll3.addView(price, width / 2 - 40, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll3.addView(act, layoutParams1);
                ll3.addView(act1, width / 4, width / 4 / 7 * 3);
                act.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The card is removed right after the cancel request is sent, without
                        // waiting for the server; the toast from cancleOrders reports the outcome.
                        cancleOrders("" + lists.get(flag).get(1));
                        viewContainer.removeView(linearLayout);
                    }
                });
                act1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else if (lists.get(flag).get(0).equals("已完成")) {
                // This overrides the header status set earlier, for completed orders only.
                ordercondition.setText("已完成退单");
                ll3.addView(price, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            }
            //待发货订单
            else {
                // Inside the return flow the type at index 3 decides the button: "2" shows a
                // finished return request, "5" marks a gift order, and any other type gets a
                // working return button.
                if (lists.get(flag).get(3).equals("2")) {
                    //已申请退单的订单
                    act.setText("已申请退单");
                    act.setBackground(getResources().getDrawable(R.drawable.circlelayout_white_bg));
                } else if (lists.get(flag).get(3).equals("5")) {
                    //赠品订单
                    price.setText("此订单为赠品订单");
                    // INVISIBLE rather than GONE keeps the button's space, so the row width stays
                    // the same as on other cards.
                    act.setVisibility(View.INVISIBLE);
                } else {
                    //只显示了一个‘申请退单’
                    act.setText("申请退单");
                    act.setBackground(getResources().getDrawable(R.drawable.circlebutton_green));
                    act.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Asks for a return reason in a dialog with a free-text field; the
                            // reason may be left empty.
                            final EditText editText = new EditText(getActivity());
                            editText.setBackgroundColor(Color.TRANSPARENT);
                            editText.setHint("说点什么...");
                            exitOrder = new AlertDialog.Builder(getActivity())
                                    .setTitle("请输入退单原因")
                                    .setView(editText)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Log.e("", "edit:" + editText.getText());
                                            // The header and button switch to the requested state
                                            // as soon as the request is sent. A failed request
                                            // only shows a toast, and the card keeps the requested
                                            // look.
                                            exitOrders("" + lists.get(flag).get(1), editText.getText().toString());
                                            ordercondition.setText("已申请退单");
                                            act.setText("已申请退单");
                                            act.setBackground(getResources().getDrawable(R.drawable.circlelayout_white_bg));
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Uses the exitOrder field, which holds the dialog
                                            // most recently built by this handler.
                                            exitOrder.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                }
                // Price and button fill the row together: on a 1080-pixel screen, 1080 / 4 * 3 -
                // 20 = 790 pixels for the price and 270 for the button.
                ll3.addView(price, width / 4 * 3 - 20, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll3.addView(act, width / 4, width / 4 / 7 * 3);

            }
            // Only the picture row opens the details screen. It passes the whole page list, a
            // serializable nested ArrayList, plus this card's index; the details screen has to
            // read entries in the index layout built by getAllOrders.
            ll2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    b.putSerializable("orderlist",lists);
                    b.putInt("flag",flag);

                    i.putExtras(b);
                    i.setClass(getActivity(), OrderDetails.class);
                    startActivity(i);

                }
            });
            //把所有控件添加进linearlayout
            linearLayout.addView(ll1);
            // The two dividers are 3-pixel-high, full-width strips coloured by their background
            // drawable.
            linearLayout.addView(xhx1, ViewGroup.LayoutParams.MATCH_PARENT, 3);
            linearLayout.addView(ll2);
            linearLayout.addView(xhx2, ViewGroup.LayoutParams.MATCH_PARENT, 3);
            linearLayout.addView(ll3);

            //把linearlayout添加进父容器
            viewContainer.addView(linearLayout, lp);
        }

    }

    //申请退单
    public void exitOrders(String orderid, String reason) {

        // Sends a return request for one order with the user's reason and reports the result in a
        // toast. The result does not change the card, which initview already updated.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", id);
        //退单原因编码后再拼入URL
        String encodedReason = reason;
        // The reason is URL-encoded as UTF-8 so that spaces, '&' or Chinese text can't break the
        // query. If encoding throws, the raw text is used.
        if (reason != null) {
            try {
                encodedReason = URLEncoder.encode(reason, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The order id parameter here is spelled "orderid", while the cancel request uses
        // "orderId".
        String url = httpHead + "/InterFace/Order.aspx?authtoken=" + authtoken + "&mcode=ReturnOrder&userid=" + id + "&orderid=" + orderid + "&reason=" + encodedReason;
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
                    // The reply is a JSON object whose "error" field, as a numeric string, is 0 on
                    // success; any other code, or a reply that can't be parsed, shows the generic
                    // network-error toast.
                    JSONObject o = new JSONObject(stringResponseInfo.result);
                    String result = o.getString("error");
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
        // Cancels one order with its own loading dialog, kept separate from the list dialog so a
        // cancel doesn't affect a page load that is running.
        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog orderDialog = customDialogView.createLoadingDialog(getActivity());
        orderDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", id);
        // Like the other requests, the user id and token travel in the query string as well as in
        // the body.
        String url = httpHead + "/InterFace/Order.aspx?authtoken=" + authtoken + "&mcode=CancelOrder&userid=" + id + "&orderId=" + orderid;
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
                    JSONObject o = new JSONObject(stringResponseInfo.result);
                    String result = o.getString("error");
                    int code = Integer.parseInt(result);
                    if (code == 0) {
                        Toast.makeText(getActivity(), "订单已取消", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a parse error too, so the cancel dialog closes on every successful
                // HTTP response.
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

    /**
     * Called by the scroll view when the user pulls up past the end of the list.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The pull asks for the page after the last one shown: after an empty page the following
        // one, after a failure the failed one again, in place of its no-network view.
        viewContainer.removeView(viewContainer.findViewWithTag("nointernet"));
        // With PAGENUM_FLAG at 2 after a good page 2 this asks for page 3; after page 3 failed the
        // flag is 2 as well, so page 3 is requested again.
        page = PAGENUM_FLAG + 1;
        getAllOrders("" + page);

    }

    @Override
    public void onDestroyView() {
        // Asks the runtime for a garbage collection before the view hierarchy is released; whether
        // one runs is up to the runtime.
        System.gc();
        super.onDestroyView();
    }
}
