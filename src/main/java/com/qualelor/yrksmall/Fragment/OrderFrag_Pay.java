/*
 * Shows the user's orders as a paged stack of cards built in code, loaded by pulling up at the
 * bottom, and lets the user cancel, pay for, or ask to return an order. onCreateView reads the
 * stored user id and token plus the server address and timeout, shows a loading dialog, and asks
 * for page 1; each later pull-up goes through onRefresh, which asks for PAGENUM_FLAG + 1.
 * getAllOrders turns the JSON array into rows of strings, keeping only some orders, and calls
 * initview once per row to append a card to viewContainer. Card buttons call cancleOrders or
 * exitOrders, which report back with toasts, or open the payment or detail activity. Every request
 * callback checks getActivity() before touching views, so a response that arrives after the
 * fragment detaches only closes its dialog.
 */
package com.qualelor.yrksmall.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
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
import com.qualelor.yrksmall.Activity.ChoosePayType;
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
 * Registered as its own pull listener in onCreateView, so onRefresh receives the pull-up events
 * from the scroll view.
 */
public class OrderFrag_Pay extends Fragment implements PullToRefreshBase.OnRefreshListener {

    /**
     * Keys under which newInstance stores its two strings in the arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Dialog dialog;
    private AlertDialog alertDialog;
    private LinearLayout viewContainer;
    private SharedPreferences mySharedPreferences;
    /**
     * Read once in onCreateView; id is null when no "userid" was stored, while authtoken falls
     * back to an empty string, and both are pasted straight into every request URL.
     */
    private String id, authtoken;
    private String httpHead;
    private int outTime;
    private int width, height;
    /**
     * Order status sent in the list query; nothing in this class changes it from 0.
     */
    private int status = 0;
    /**
     * Page number last asked for by onRefresh; the first load uses its starting value 1.
     */
    private int page = 1;
    /**
     * Last page whose list request finished; stays 0 until the first response, so the first pull
     * after a failed first load asks for page 1 again.
     */
    private int PAGENUM_FLAG;

    /**
     * Picture URLs of the card initview is building; replaced for each card, so it only holds one
     * order's pictures at a time.
     */
    ArrayList<String> picurl;
    private PullToRefreshScrollView refreshScrollView;
    private ILoadingLayout loadingLayoutProxy;
    private View view;

    /**
     * Packs the two strings into the arguments bundle before the framework attaches the fragment,
     * so they survive the fragment being recreated.
     */
    public static OrderFrag_Pay newInstance(String param1, String param2) {
        OrderFrag_Pay fragment = new OrderFrag_Pay();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are built here on each call, and the first page request is started at the end, so
        // every new view starts from page 1.
        view = inflater.inflate(R.layout.fragment_order_frag__pay, container, false);
        viewContainer = (LinearLayout) view.findViewById(R.id.container);
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll);
        // Only pulling up past the end triggers onRefresh; pulling down at the top does nothing.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshScrollView.setOnRefreshListener(this);
        loadingLayoutProxy = refreshScrollView.getLoadingLayoutProxy();
        loadingLayoutProxy.setRefreshingLabel("正在加载");
        loadingLayoutProxy.setPullLabel("加载更多");
        loadingLayoutProxy.setReleaseLabel("释放加载更多");
        mySharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // The user id and token written to the "user" preferences are read here, not at request
        // time, so a later login change needs a new view.
        id = mySharedPreferences.getString("userid", null);
        authtoken = mySharedPreferences.getString("authtoken", "");
        SysApplication sysApplication = SysApplication.getInstance();
        //得到Http请求语句头部
        httpHead = sysApplication.getHttpHead();
        // Timeout passed to configTimeout on every request this fragment sends.
        outTime = sysApplication.getOutTime();

        //获取屏幕宽度
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

        //屏幕宽度和高度
        width = metric.widthPixels;
        height = metric.heightPixels;
        //显示Dialog
        CustomDialogView customDialogView = new CustomDialogView();
        // Kept in a field because the getAllOrders callbacks dismiss it and the retry button on
        // the no-network view shows it again.
        dialog = customDialogView.createLoadingDialog(getActivity());
        dialog.show();
        //获取数据
        getAllOrders(page + "");
        return view;
    }

    //获取所有订单的json
    public void getAllOrders(final String page) {
        // The parameter page shadows the field; it is a decimal string and is later parsed to
        // decide between the empty-list view and the end-of-list toast.
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("userid", id);
        params.addBodyParameter("mcode", "GetOrderList");
        params.addBodyParameter("page", "1");
        params.addBodyParameter("pagesize", "5");
        params.addBodyParameter("status", "0");

        // The query string carries the requested page, a page size of 20 and the status field; the
        // body parameters above carry fixed values.
        String url = httpHead + "/InterFace/Order.aspx?authtoken=" + authtoken + "&userid=" + id + "&mcode=GetOrderList" + "&page=" + page + "&pagesize=20&status=" + status;
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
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
                        // A response after the fragment detached only closes the dialog, because
                        // getActivity() would be null for every view and toast call below.
                        if (getActivity() == null) {
                            dialog.dismiss();
                            return;
                        }
                        Log.e("===allorder==", "" + stringResponseInfo.result);

                        String allOrderJSON = stringResponseInfo.result;
                        try {
                            ArrayList<ArrayList<String>> arrayLists = new ArrayList<>();
                            // The body must be a top-level JSON array; anything else throws
                            // JSONException and falls into the error view below.
                            JSONArray array = new JSONArray(allOrderJSON);
                            for (int i = 0; i < array.length(); i++) {
                                ArrayList<String> arrayChildList = new ArrayList<>();

                                JSONObject object = array.getJSONObject(i);
                                String orderId = object.getString("orderId");
                                String orderprice = object.getString("TotalAmount");
                                String orderStatus = object.getString("orderStatus");
                                // This local shadows the status field for the rest of the loop
                                // body.
                                int status = object.getInt("Status");
                                String type = object.getString("Type");
                                // The value is not kept; a missing "OrderType" key still raises
                                // JSONException and sends the whole page to the error view.
                                object.getString("OrderType");
                                // Type is sent as a string; parseInt turns it into the number
                                // tested below, while the string itself is stored in the row.
                                int typecode = Integer.parseInt(type);

                                // Only orders whose Type is not 1 and whose Status is 0 become
                                // cards; others are skipped without leaving a gap in arrayLists.
                                if (typecode != 1 && status == 0) {
                                    JSONArray dlist = object.getJSONArray("dlist");

                                    // Row layout that initview relies on: index 0 status text, 1
                                    // order id, 2 total amount, 3 type string, 4 onward picture
                                    // URLs; an order with two products gives a row of six strings.
                                    arrayChildList.add(0, orderStatus);
                                    arrayChildList.add(1, orderId);
                                    arrayChildList.add(2, orderprice);
                                    arrayChildList.add(3, type);

                                    // Each product in dlist adds its MainPic URL after the four
                                    // fixed entries, in dlist order.
                                    for (int j = 0; j < dlist.length(); j++) {
                                        JSONObject dlistobject = dlist.getJSONObject(j);
                                        String mainpic = dlistobject.getString("MainPic");
                                        arrayChildList.add(j + 4, mainpic);
                                    }
                                    arrayLists.add(arrayChildList);
                                }
                            }

                            // Cards are appended after whatever the container already holds, so
                            // successive pages build one growing list.
                            for (int k = 0; k < arrayLists.size(); k++) {
                                initview(k, arrayLists);
                            }

                            //没有更多订单时提示，第一页就没有订单时显示空布局
                            if (arrayLists.size() == 0 & Integer.parseInt(page) != 1) {
                                Toast.makeText(getActivity(), "已显示全部订单", Toast.LENGTH_SHORT).show();
                            } else if (arrayLists.size() == 0 & Integer.parseInt(page) == 1) {
                                // An empty first page replaces everything with the empty-order
                                // layout, pushed down by a quarter of the screen height, e.g. 480
                                // px on a 1920 px screen.
                                viewContainer.removeAllViews();
                                View orderNull = View.inflate(getActivity(), R.layout.order_null, null);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(0, height / 4, 0, 0);
                                viewContainer.addView(orderNull, lp);
                            }
                            // Records the last page whose request completed; the failure path sets
                            // the page before it.
                            PAGENUM_FLAG = Integer.parseInt(page);
                            // Stops the pull-up footer spinner so the user can pull again.
                            refreshScrollView.onRefreshComplete();

                            dialog.dismiss();
                        } catch (JSONException e1) {
                            // The error path clears every card, including earlier pages, and shows
                            // a centred error text in their place.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            e1.printStackTrace();
                            refreshScrollView.onRefreshComplete();
                            viewContainer.removeAllViews();
                            TextView tv = new TextView(getActivity());
                            tv.setText("获取订单异常，请稍后再试！");
                            tv.setGravity(Gravity.CENTER);
                            viewContainer.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            e1.printStackTrace();
                        }
                        // Runs after both the success and the error path, so the loading dialog is
                        // closed whichever path ran.
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Closed before the activity check so a detached fragment does not leave
                        // the dialog on screen.
                        dialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        // The cards already shown stay, and the next pull asks for the failed page
                        // again, as the retry button does.
                        PAGENUM_FLAG = Integer.parseInt(page) - 1;
                        refreshScrollView.onRefreshComplete();
                        // A failed first page clears the container; a failed later page keeps
                        // earlier cards and appends the no-network view below them.
                        if (Integer.parseInt(page) == 1) {
                            viewContainer.removeAllViews();
                        }
                        final View nointernet = getActivity().getLayoutInflater().inflate(R.layout.nointernet, null);
                        // The tag lets onRefresh find and remove this view before the next pull-up
                        // request.
                        nointernet.setTag("nointernet");
                        Button button = (Button) nointernet.findViewById(R.id.button);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The retry reuses the captured page string, so it asks for
                                // exactly the page that failed.
                                if (dialog != null)
                                    dialog.show();
                                viewContainer.removeView(nointernet);
                                getAllOrders(page + "");
                            }
                        });
                        // Sized to the full screen width and two thirds of its height, e.g. 1280
                        // px tall on a 1920 px screen.
                        viewContainer.addView(nointernet, width, height / 3 * 2);
                    }
                });
    }


    /**
     * Builds one card from row flag of list and appends it to viewContainer; flag and list are
     * captured by the click listeners, which read the row again when clicked.
     */
    public void initview(final int flag, final ArrayList<ArrayList<String>> list) {
        picurl = new ArrayList<>();
        // A new BitmapUtils per card, with the same placeholder image for loading and failed
        // loads.
        BitmapUtils bm = new BitmapUtils(this.getActivity());
        bm.configDefaultLoadFailedImage(R.drawable.loaddingpic);
        bm.configDefaultLoadingImage(R.drawable.loaddingpic);

        //每个商品图片地址
        for (int p = 4; p < list.get(flag).size(); p++) {
            // Entries from index 4 to the end are the picture URLs; a row with only the four fixed
            // entries gives an empty picurl.
            String mainpic = list.get(flag).get(p);
            picurl.add(mainpic);
        }
        //每个订单的layout
        final LinearLayout linearLayout = new LinearLayout(getActivity());
        // The card stacks three rows separated by thin dividers, built below and added in order at
        // the end.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackground(getResources().getDrawable(R.color.indexwhite));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 40 px of top margin separates each card from the one above.
        lp.setMargins(0, 40, 0, 0);

        //第一层
        LinearLayout ll1 = new LinearLayout(getActivity());
        ll1.setOrientation(LinearLayout.HORIZONTAL);
        ll1.setPadding(0, 25, 0, 25);

        TextView orderNum = new TextView(getActivity());
        orderNum.setTextSize(13);
        orderNum.setPadding(30, 0, 0, 0);
        orderNum.setText("订单号：" + list.get(flag).get(1));
        orderNum.setGravity(Gravity.LEFT);

        TextView ordercondition = new TextView(getActivity());
        ordercondition.setTextSize(16);
        ordercondition.setText(list.get(flag).get(0));
        ordercondition.setTextColor(getResources().getColor(R.color.green));
        ordercondition.setGravity(Gravity.RIGHT);
        ordercondition.setPadding(0, 0, 30, 0);
        // Order number takes two thirds and status one third of the screen width, e.g. 720 and 360
        // px on a 1080 px screen.
        ll1.addView(orderNum, width / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll1.addView(ordercondition, width / 3, LinearLayout.LayoutParams.WRAP_CONTENT);

        //第一个虚横线
        LinearLayout xhx1 = new LinearLayout(getActivity());
        // Divider drawn as a 3 px tall empty layout with a white background when added at the end.
        xhx1.setBackground(getResources().getDrawable(R.color.white));

        //第二层
        LinearLayout ll2 = new LinearLayout(getActivity());
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setPadding(30, 25, 0, 25);
        // Thumbnails are squares one fifth of the screen wide, e.g. 216 px on a 1080 px screen,
        // with 20 px to their right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 5, width / 5);
        layoutParams.setMargins(0, 0, 20, 0);
        // At most the first three pictures get a thumbnail; the rest are not drawn.
        for (int a = 0; a < picurl.size(); a++) {
            if (a < 3) {
                RoundImageView2 order1 = new RoundImageView2(getActivity());
                order1.setType(1);
                // The green colour shows until BitmapUtils finishes loading the picture into the
                // view.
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
        // The "more" label fills the remaining row space and only appears when the order has more
        // than four pictures.
        if (picurl.size() > 4)
            ll2.addView(more, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout xhx2 = new LinearLayout(getActivity());
        xhx2.setBackground(getResources().getDrawable(R.color.white));

        //第三层
        LinearLayout ll3 = new LinearLayout(getActivity());
        ll3.setOrientation(LinearLayout.HORIZONTAL);
        ll3.setPadding(0, 10, 0, 10);

        TextView price = new TextView(getActivity());
        price.setTextSize(13);
        price.setPadding(30, 0, 0, 0);
        price.setText("实付款：" + list.get(flag).get(2));

        final Button act = new Button(getActivity());
        act.setGravity(Gravity.CENTER);
        act.setTextSize(13);
        act.setTextColor(getResources().getColor(R.color.indexwhite));
        Button act1 = new Button(getActivity());
        act1.setGravity(Gravity.CENTER);
        act1.setTextSize(13);
        act1.setTextColor(getResources().getColor(R.color.indexwhite));
        // Buttons are a quarter of the screen wide with height width/4/7*3 in integer steps, e.g.
        // 1080 gives 270 wide and 270/7 = 38, times 3 = 114 tall.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width / 4, width / 4 / 7 * 3);
        layoutParams1.setMargins(0, 0, 20, 0);

        // The card layout is chosen by exact match on the status text from the server: pending
        // payment gets cancel and pay buttons, completed gets only the price, any other status
        // gets a return button.
        if (list.get(flag).get(0).equals("待付款")) {
            act.setText("取消订单");
            act1.setText("去付款");
            act.setBackground(getResources().getDrawable(R.drawable.circlebutton_green));
            act1.setBackground(getResources().getDrawable(R.drawable.circlebutton_orange));
            // Price takes half the width minus 40 px so the two buttons fit beside it.
            ll3.addView(price, ((width / 2) - 40), ViewGroup.LayoutParams.WRAP_CONTENT);
            ll3.addView(act, layoutParams1);
            ll3.addView(act1, width / 4, width / 4 / 7 * 3);
            //取消订单
            act.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored in the field so the negative button's listener can dismiss it.
                    alertDialog = new AlertDialog.Builder(getActivity())
                            .setMessage("确认取消？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //取消订单请求json
                                    cancleOrders("" + list.get(flag).get(1));
                                    // The card is removed right after the cancel request is sent,
                                    // before its response arrives; the toast from cancleOrders is
                                    // the only sign of the outcome.
                                    viewContainer.removeView(linearLayout);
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
            //去付款
            act1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is shown and dismissed within this click, before the payment
                    // activity starts.
                    CustomDialogView customDialogView = new CustomDialogView();
                    Dialog orderDialog = customDialogView.createLoadingDialog(getActivity());
                    orderDialog.show();
                    Intent intent = new Intent();
                    intent.putExtra("orderID", list.get(flag).get(1));
                    intent.putExtra("body", true);
                    // The total amount string is parsed to a double for the payment screen, along
                    // with the order id and a true "body" flag.
                    intent.putExtra("orderPrice", Double.parseDouble(list.get(flag).get(2)));
                    intent.setClass(getActivity(), ChoosePayType.class);
                    orderDialog.dismiss();
                    startActivity(intent);
                }
            });
        } else if (list.get(flag).get(0).equals("已完成")) {
            // Completed orders show only the price, full width and as tall as a button so card
            // heights stay alike.
            ll3.addView(price, ViewGroup.LayoutParams.MATCH_PARENT, width / 4 / 7 * 3);
        } else {
            // A type string of "2" shows the button as already requested, with no click listener
            // attached.
            if (list.get(flag).get(3).equals("2")) {
                act.setText("已申请退单");
                act.setBackground(getResources().getDrawable(R.drawable.circlelayout_white_bg));
            } else {
                act.setText("申请退单");
                act.setBackground(getResources().getDrawable(R.drawable.circlebutton_green));
                act.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Free text typed here becomes the return reason passed to exitOrders.
                        final EditText editText = new EditText(getActivity());
                        editText.setBackgroundColor(Color.TRANSPARENT);
                        editText.setHint("说点什么...");
                        new AlertDialog.Builder(getActivity())
                                .setTitle("请输入退单原因")
                                .setView(editText)
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Log.e("", "edit:" + editText.getText());
                                        exitOrders("" + list.get(flag).get(1), editText.getText().toString());
                                        // The label changes as soon as the dialog is confirmed,
                                        // without waiting for the server's answer.
                                        act.setText("已申请退单");
                                        act.setBackground(getResources().getDrawable(R.drawable.circlelayout_white_bg));
                                    }
                                }).show();

                    }
                });
            }
            // Price takes three quarters of the width minus 20 px, leaving a quarter for the
            // button.
            ll3.addView(price, ((width / 4) * 3) - 20, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll3.addView(act, width / 4, width / 4 / 7 * 3);
        }

        //点击此项跳到详情页
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen receives the whole list of rows plus this card's index, not
                // just this one row.
                Intent i = new Intent();
                Bundle b = new Bundle();
                b.putSerializable("orderlist", list);
                b.putInt("flag", flag);
                i.putExtras(b);
                i.setClass(getActivity(), OrderDetails.class);
                startActivity(i);
            }
        });

        // Children are added in display order: header, divider, pictures, divider, price and
        // buttons.
        linearLayout.addView(ll1);
        linearLayout.addView(xhx1, ViewGroup.LayoutParams.MATCH_PARENT, 3);
        linearLayout.addView(ll2);
        linearLayout.addView(xhx2, ViewGroup.LayoutParams.MATCH_PARENT, 3);
        linearLayout.addView(ll3);

        // Appended with the 40 px top margin set above, after any cards already present.
        viewContainer.addView(linearLayout, lp);

    }


    //申请退单
    public void exitOrders(String orderid, String reason) {
        // Shows its own loading dialog, separate from the list dialog, and closes it in both
        // callbacks.
        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog orderDialog = customDialogView.createLoadingDialog(getActivity());
        orderDialog.show();
        RequestParams params = new RequestParams();
        // Only userid goes in the body; the token, order id and reason travel in the query string.
        params.addBodyParameter("userid", id);
        //退单原因是用户输入，编码后再拼进地址
        String encodedReason;
        try {
            // The reason is user text, so it is percent-encoded as UTF-8 first, e.g. "too late"
            // becomes "too+late", so spaces or & cannot break the query.
            encodedReason = URLEncoder.encode(reason, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 were not supported the raw reason is used as is.
            encodedReason = reason;
        }
        String url = httpHead + "/InterFace/Order.aspx?authtoken=" + authtoken + "&mcode=ReturnOrder&userid=" + id + "&orderid=" + orderid + "&reason=" + encodedReason;
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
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
                        if (getActivity() == null) {
                            orderDialog.dismiss();
                            return;
                        }
                        try {
                            // The reply must be a JSON object whose "error" value parses to an
                            // integer; 0 means the request was accepted.
                            JSONObject jsonObject1 = new JSONObject(stringResponseInfo.result);
                            String result = jsonObject1.getString("error");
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
                        // Reached after both branches, so the dialog closes whatever the reply
                        // held.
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

    //取消订单
    public void cancleOrders(String orderid) {
        // Shows its own loading dialog, closed in both callbacks; the card was already removed by
        // the caller.
        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog orderDialog = customDialogView.createLoadingDialog(getActivity());
        orderDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", id);
        // Only userid goes in the body; the token and order id travel in the query string.
        String url = httpHead + "/InterFace/Order.aspx?authtoken=" + authtoken + "&mcode=CancelOrder&userid=" + id + "&orderId=" + orderid;
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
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
                        if (getActivity() == null) {
                            orderDialog.dismiss();
                            return;
                        }
                        try {
                            JSONObject jsonObject1 = new JSONObject(stringResponseInfo.result);
                            String result = jsonObject1.getString("error");
                            // Same reply format as exitOrders: "error" must parse to an integer,
                            // with 0 meaning the order was cancelled.
                            int code = Integer.parseInt(result);
                            if (code == 0) {
                                Toast.makeText(getActivity(), "订单已取消", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Unlike exitOrders, a malformed reply only prints the stack trace and
                            // shows no toast.
                            e.printStackTrace();
                        }
                        // Reached after both branches, so the dialog closes whatever the reply
                        // held.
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

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Each pull-up asks for the page after the last one shown, so a failed page is asked for
        // again, in place of its no-network view.
        viewContainer.removeView(viewContainer.findViewWithTag("nointernet"));
        // Worked case: after page 2 succeeds PAGENUM_FLAG is 2 and the pull asks for page 3; if
        // page 3 then fails PAGENUM_FLAG drops to 2 and the next pull asks for page 3 again.
        page = PAGENUM_FLAG + 1;
        getAllOrders(page + "");
    }

    @Override
    public void onDestroyView() {
        // Asks the runtime for a garbage collection before the framework tears down the card
        // views.
        System.gc();
        super.onDestroyView();
    }
}
