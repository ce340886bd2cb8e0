/*
 * Shows the signed-in user's orders as stacked cards inside a scroll view that loads more when
 * pulled up, fetching them page by page from the order endpoint. onCreateView reads the user id
 * and token from the "user" preferences, the server root and timeout from SysApplication, and the
 * screen size that sizes every card, then shows a loading dialog and requests page 1. getAllOrders
 * turns each JSON order into a list of strings and calls initview once per order to append its
 * card; the last page it handled is kept in PAGENUM_FLAG so onRefresh can ask for the next one.
 * Card buttons call exitOrders, cancleOrders and finishOrders, which each post one action for one
 * order and report the outcome in a toast, or they open the payment, comment and detail screens.
 */
package com.qualelor.yrksmall.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.qualelor.yrksmall.Activity.Comment.Comment;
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

public class OrderFrag_All extends Fragment implements PullToRefreshBase.OnRefreshListener {
    private View view;
    private LinearLayout viewContainer;
    /**
     * Hold the cancel-confirmation and return-reason dialogs so that their negative buttons can
     * dismiss them; each new tap replaces the reference with a new dialog.
     */
    private AlertDialog alertDialog, exitOrder;
    private String httpHead;
    /**
     * Read once in onCreateView and sent with every request; id is null when no "userid" is
     * stored, while authtoken falls back to an empty string.
     */
    private String id, authtoken;
    private SharedPreferences mySharedPreferences;

    private PullToRefreshScrollView refreshScrollView;

    private ILoadingLayout loadingLayoutProxy;
    /**
     * The page most recently requested; it starts at 1 and onRefresh recomputes it from
     * PAGENUM_FLAG.
     */
    private int page = 1;

    /**
     * height and width hold the screen size in pixels, which every card part and placeholder is
     * sized from; outTime is the request timeout passed to configTimeout.
     */
    private int height, width, outTime, i;

    /**
     * Number of the last page whose request finished: getAllOrders sets it to the page on a reply
     * it could parse and to the page minus one on a network failure, and onRefresh adds one to it.
     */
    private int PAGENUM_FLAG;

    /**
     * Loading dialog shown when the fragment opens and again by the retry button; every outcome of
     * getAllOrders dismisses it.
     */
    private Dialog dialog;
    /**
     * Rebuilt by each initview call from the picture URLs of the order being drawn, so it only
     * ever holds the current card's pictures.
     */
    private ArrayList<String> picurl;

    /**
     * Builds the layout, wires the pull gesture, loads the user and app settings and starts the
     * first request; the view is returned before the reply arrives, so the cards are added later
     * from the network callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_frag__all, container, false);
        viewContainer = (LinearLayout) view.findViewById(R.id.container);

        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll);
        // PULL_FROM_END means only pulling up at the bottom fires onRefresh, so new pages are
        // appended below what is already shown and the list is never reloaded from the top.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshScrollView.setOnRefreshListener(this);
        loadingLayoutProxy = refreshScrollView.getLoadingLayoutProxy();
        loadingLayoutProxy.setRefreshingLabel("正在加载");// 刷新时
        loadingLayoutProxy.setPullLabel("加载更多");// 下来达到一定距离时，显示的提示
        loadingLayoutProxy.setReleaseLabel("释放加载更多");// 释放时的提示

        // Values stored under the "user" preferences: the id and token are copied into fields here
        // and are not read again while the fragment lives.
        mySharedPreferences = getActivity().getSharedPreferences("user",
                getActivity().MODE_PRIVATE);
        id = mySharedPreferences.getString("userid", null);
        authtoken = mySharedPreferences.getString("authtoken", "");

        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        outTime = sysApplication.getOutTime();

        // Screen metrics must be in place before getAllOrders runs, because initview and the empty
        // and no-network views compute their sizes from width and height.
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;

        CustomDialogView customDialogView = new CustomDialogView();
        dialog = customDialogView.createLoadingDialog(getActivity());
        // Shown here and dismissed by whichever callback of getAllOrders ends the request.
        dialog.show();

        getAllOrders("" + page);
        return view;
    }

    // 获取所有订单数据
    public void getAllOrders(final String page) {
        // The user, method, page and size go both into the POST body and into the query string of
        // the URL built below.
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("userid", id);
        params.addBodyParameter("mcode", "GetOrderList");
        params.addBodyParameter("page", page);
        params.addBodyParameter("pagesize", "5");

        // page must be a decimal integer string: both callbacks run Integer.parseInt on it to
        // decide how to show empty results and failures.
        final String url = httpHead + "/InterFace/Order.aspx?authtoken=" + authtoken
                + "&userid=" + id + "&mcode=GetOrderList&page=" + page + "&pagesize=" + 10;

        Log.e("all＝＝＝", url);
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> stringResponseInfo) {
                        // When the fragment is no longer attached the reply is dropped after
                        // closing the dialog, since building cards and toasts needs the Activity.
                        if (getActivity() == null) {
                            dialog.dismiss();
                            return;
                        }
                        Log.e("===allorder==", "" + stringResponseInfo.result);
                        String allOrderJSON = stringResponseInfo.result;
                        try {
                            // Each order becomes one string list: index 0 status text, 1 order id,
                            // 2 total amount, 3 Type, then one MainPic URL per dlist entry from
                            // index 4; an order with two items gives a list of six strings.
                            ArrayList<ArrayList<String>> arrayLists = new ArrayList<ArrayList<String>>();
                            JSONArray array = new JSONArray(allOrderJSON);
                            for (int i = 0; i < array.length(); i++) {
                                ArrayList<String> arrayChildList = new ArrayList<String>();
                                JSONObject object = array.getJSONObject(i);
                                String orderId = object.getString("orderId");
                                String orderprice = object.getString("TotalAmount");
                                String orderStatus = object.getString("orderStatus");
                                String type = object.getString("Type");
                                object.getString("OrderType");

                                // getString and getJSONArray throw JSONException when a key is
                                // missing, so one malformed order sends the whole page to the
                                // error branch below.
                                JSONArray dlist = object.getJSONArray("dlist");

                                arrayChildList.add(0, orderStatus);
                                arrayChildList.add(1, orderId);
                                arrayChildList.add(2, orderprice);
                                arrayChildList.add(3, type);
                                for (int j = 0; j < dlist.length(); j++) {
                                    JSONObject dlistobject = dlist.getJSONObject(j);
                                    String mainpic = dlistobject.getString("MainPic");
                                    arrayChildList.add(j + 4, mainpic);
                                }
                                arrayLists.add(arrayChildList);
                            }
                            // Cards are appended in the order the server returned them, after any
                            // cards from earlier pages.
                            for (int k = 0; k < arrayLists.size(); k++) {
                                initview(k, arrayLists);
                            }
                            // An empty page after the first means nothing more to load and only a
                            // toast appears; an empty first page means the user has no orders, so
                            // the container is cleared for the placeholder.
                            if ((arrayLists.size() == 0) & (Integer.parseInt(page) != 1)) {
                                Toast.makeText(getActivity(), "已显示全部订单", Toast.LENGTH_SHORT).show();
                            } else if ((arrayLists.size() == 0) & (Integer.parseInt(page) == 1)) {
                                viewContainer.removeAllViews();
                                View orderNull = View.inflate(getActivity(), R.layout.order_null, null);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // The placeholder sits a quarter of the screen height down; on a
                                // 1920-pixel screen that is a 480-pixel top margin.
                                lp.setMargins(0, height / 4, 0, 0);

                                viewContainer.addView(orderNull, lp);
                            }
                            // Recorded even for an empty page, so after an empty page 3 the next
                            // pull asks for page 4.
                            PAGENUM_FLAG = Integer.parseInt(page);
                            // Ends the pull animation; without it the scroll view would stay in
                            // its refreshing state.
                            refreshScrollView.onRefreshComplete();
                            dialog.dismiss();
                        } catch (JSONException e) {
                            dialog.dismiss();
                            e.printStackTrace();

                            refreshScrollView.onRefreshComplete();
                            viewContainer.removeAllViews();
                            TextView tv = new TextView(getActivity());
                            tv.setText("获取订单异常，请稍后再试！");
                            tv.setGravity(Gravity.CENTER);
                            viewContainer.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Dismissed before the attachment check because the dialog has to close
                        // even when no view can be shown.
                        dialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        // The page before the failed one stays the last shown, so the next pull
                        // asks for the failed page again; the cards already shown stay.
                        PAGENUM_FLAG = Integer.parseInt(page) - 1;
                        refreshScrollView.onRefreshComplete();
                        // Only a failed first page clears the container; for later pages the retry
                        // view is appended below the cards already loaded.
                        if (Integer.parseInt(page) == 1) {
                            viewContainer.removeAllViews();
                        }
                        // The tag lets onRefresh find and remove this view before it starts the
                        // next request.
                        final View nointernet = getActivity().getLayoutInflater().inflate(R.layout.nointernet, null);
                        nointernet.setTag("nointernet");
                        final Button button = (Button) nointernet.findViewById(R.id.button);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.show();
                                }
                                viewContainer.removeView(nointernet);
                                getAllOrders("" + page);
                            }
                        });
                        // Sized full width by two thirds of the screen height; a 1080 by 1920
                        // screen gives 1080 by 1280 pixels.
                        viewContainer.addView(nointernet, width, height / 3 * 2);
                    }
                });
    }

    // 初始化View
    public void initview(final int flag, final ArrayList<ArrayList<String>> lists) {
        picurl = new ArrayList<>();
        BitmapUtils bm = new BitmapUtils(getActivity());
        bm.configDefaultLoadFailedImage(R.drawable.loaddingpic);
        bm.configDefaultLoadingImage(R.drawable.loaddingpic);
        // Picture URLs start at index 4, after the four fixed fields.
        for (int p = 4; p < lists.get(flag).size(); p++) {
            String mainpic = lists.get(flag).get(p);
            picurl.add(mainpic);
        }
        final LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackground(getResources().getDrawable(R.color.indexwhite));
        // Each card is full width with a 40-pixel gap above it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 40, 0, 0);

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
        ordercondition.setText(lists.get(flag).get(0));
        ordercondition.setTextColor(getResources().getColor(R.color.green));
        ordercondition.setGravity(Gravity.RIGHT);
        ordercondition.setPadding(0, 0, 30, 0);

        // 已取消订单
        if (lists.get(flag).get(3).equals("1")) {
            ordercondition.setText("已取消订单");
            ordercondition.setTextColor(getResources().getColor(R.color.indexgray));
        } else if (lists.get(flag).get(3).equals("2")) {
            ordercondition.setText("退单中");
            ordercondition.setTextColor(getResources().getColor(R.color.indexgray));
        }

        // Header split two thirds and one third of the screen width; on a 1080-pixel screen that
        // is 720 and 360 pixels.
        ll1.addView(orderNum, width / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll1.addView(ordercondition, width / 3, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout xhx1 = new LinearLayout(getActivity());
        xhx1.setBackground(getResources().getDrawable(R.color.white));

        LinearLayout ll2 = new LinearLayout(getActivity());
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setPadding(30, 25, 0, 25);
        // Square thumbnails a fifth of the screen wide, 216 pixels on a 1080-pixel screen, with a
        // 20-pixel gap to the right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 5, width / 5);
        layoutParams.setMargins(0, 0, 20, 0);

        // 循环添加产品
        for (int a = 0; a < picurl.size(); a++) {
            if (a < 3) {
                RoundImageView2 order1 = new RoundImageView2(getActivity());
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
        // 更多图标
        if (picurl.size() > 4) {
            ll2.addView(more, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }

        LinearLayout xhx2 = new LinearLayout(getActivity());
        xhx2.setBackground(getResources().getDrawable(R.color.white));

        LinearLayout ll3 = new LinearLayout(getActivity());
        ll3.setOrientation(LinearLayout.HORIZONTAL);
        ll3.setPadding(0, 10, 0, 10);

        TextView price = new TextView(getActivity());
        price.setTextSize(13);
        price.setPadding(30, 0, 0, 0);
        price.setText("实付款：¥" + lists.get(flag).get(2));

        // act and act1 are created for every card, but each is only added to the price row in the
        // branches below that place it there.
        final Button act = new Button(getActivity());
        act.setGravity(Gravity.CENTER);
        act.setTextSize(13);
        act.setTextColor(getResources().getColor(R.color.indexwhite));
        final Button act1 = new Button(getActivity());
        act1.setGravity(Gravity.CENTER);
        act1.setTextSize(13);
        act1.setTextColor(getResources().getColor(R.color.indexwhite));

        // Button size is a quarter of the screen wide and three sevenths of that tall with integer
        // division: on 1080 pixels, 270 wide and 270 / 7 = 38, times 3 = 114 tall.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width / 4, width / 4 / 7 * 3);
        layoutParams1.setMargins(0, 0, 20, 0);

        // Orders awaiting payment: Type "1" adds only the price; any other Type adds cancel and
        // pay buttons.
        if (lists.get(flag).get(0).equals("待付款")) {
            // 待付款、已取消订单
            if (lists.get(flag).get(3).equals("1")) {
                act.setText("再次购买");
                act.setBackground(getResources().getDrawable(R.drawable.circlelayout_white_bg));
                ll3.addView(price, (width / 4 * 3) - 20, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                act.setText("取消订单");
                act1.setText("去付款");
                act.setBackground(getResources().getDrawable(R.drawable.circlebutton_green));
                act1.setBackground(getResources().getDrawable(R.drawable.circlebutton_orange));
                // Price width plus the two buttons and act's 20-pixel margin is width / 2 − 40 +
                // width / 4 + 20 + width / 4, which fits in the row with about 20 pixels to spare.
                ll3.addView(price, width / 2 - 40, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll3.addView(act, layoutParams1);
                ll3.addView(act1, width / 4, width / 4 / 7 * 3);

                act.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog = new AlertDialog.Builder(getActivity()).setMessage("确认取消？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The card is switched to the cancelled look as soon as
                                        // the request is sent, without waiting for the reply;
                                        // cancleOrders reports the server's answer separately in a
                                        // toast.
                                        cancleOrders("" + lists.get(flag).get(1));
                                        // Posted to the main thread's queue so the buttons are
                                        // collapsed to zero height and hidden after the dialog
                                        // click has finished being handled.
                                        Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                act.getLayoutParams().height = 0;
                                                act1.getLayoutParams().height = 0;
                                                act.setVisibility(View.INVISIBLE);
                                                act1.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                        ordercondition.setText("已取消订单");
                                        ordercondition.setTextColor(getResources().getColor(R.color.indexgray));
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        alertDialog.dismiss();
                                    }
                                }).show();
                    }
                });

                act1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomDialogView customDialogView = new CustomDialogView();
                        // The intent carries the order id, the amount as a double and body set to
                        // true; Double.parseDouble throws NumberFormatException if the stored
                        // TotalAmount is not numeric.
                        final Dialog orderDialog = customDialogView.createLoadingDialog(getActivity());
                        orderDialog.show();
                        Intent intent = new Intent();
                        intent.putExtra("orderID", lists.get(flag).get(1));
                        intent.putExtra("orderPrice", Double.parseDouble(lists.get(flag).get(2)));
                        intent.putExtra("body", true);
                        intent.setClass(getActivity(), ChoosePayType.class);
                        orderDialog.dismiss();
                        startActivity(intent);
                    }
                });
            }
        } else if (lists.get(flag).get(0).equals("已完成")) {
            // 交易完成和已完成退单
            if (lists.get(flag).get(3).equals("0")) {
                ordercondition.setText("交易完成");
                price.setGravity(Gravity.CENTER_VERTICAL);
                act.setGravity(Gravity.CENTER);
                act.setText("评价");
                act.setBackground(getResources().getDrawable(R.drawable.circlebutton_green));
                act.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("TAG", "评价");
                        Intent mIntent = new Intent();
                        mIntent.putExtra("orderID", lists.get(flag).get(1));
                        mIntent.setClass(getActivity(), Comment.class);
                        startActivity(mIntent);
                    }
                });
                ll3.addView(price, (width / 4 * 3) - 20, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll3.addView(act, width / 4, width / 4 / 7 * 3);
            } else {
                ordercondition.setText("已完成退单");
                ll3.addView(price, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } else {
            if (lists.get(flag).get(3).equals("2")) {
                act.setText("已申请退单");
                act.setBackground(getResources().getDrawable(R.drawable.circlelayout_white_bg));
            } else if (lists.get(flag).get(3).equals("5")) {
                price.setText("此订单为赠品订单");
                act.setVisibility(View.INVISIBLE);
            } else if (lists.get(flag).get(3).equals("3")) {
                act.setText("已申请退单");
                act.setBackground(getResources().getDrawable(R.drawable.circlelayout_white_bg));
                ordercondition.setText("等待退款");
                ordercondition.setTextColor(getResources().getColor(R.color.indexgray));
            } else {
                act.setText("申请退单");
                act.setBackground(getResources().getDrawable(R.drawable.circlebutton_green));

                act.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The reason typed here is passed to exitOrders; the card's label and
                        // button change to the requested state right away, independent of the
                        // server's reply.
                        final EditText editText = new EditText(getActivity());
                        editText.setBackgroundColor(Color.TRANSPARENT);
                        editText.setHint("说点什么...");
                        exitOrder = new AlertDialog.Builder(getActivity()).setTitle("请输入退单原因").setView(editText)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Log.e("", "edit:" + editText.getText());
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

                // Only shipped orders get the confirm-receipt button; confirming calls
                // finishOrders and removes this card from the container immediately.
                if (lists.get(flag).get(0).equals("已发货")) {
                    act1.setText("确认收货");
                    act1.setBackground(getResources().getDrawable(R.drawable.circlebutton_orange));
                    act1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("TAG", "确认收货");
                            Dialog finishorder = new AlertDialog.Builder(getActivity())
                                    .setMessage("确认收货之后订单将变成完成状态！")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Log.e("TAG", "orderID-" + lists.get(flag).get(1) + "finish");
                                            finishOrders(lists.get(flag).get(1));
                                            viewContainer.removeView(linearLayout);
                                        }
                                    }).create();
                            finishorder.show();
                        }
                    });
                }
            }
            // The row layout depends only on the status: a shipped order gets room for two
            // buttons, any other status gets a wider price and one button.
            if (lists.get(flag).get(0).equals("已发货")) {
                ll3.addView(price, (width / 2) - 40, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll3.addView(act, layoutParams1);
                ll3.addView(act1, width / 4, width / 4 / 7 * 3);
            } else {
                ll3.addView(price, (width / 4 * 3) - 20, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll3.addView(act, width / 4, width / 4 / 7 * 3);
            }
        }
        // Tapping the thumbnail row opens OrderDetails with this page's whole order list and the
        // index of this order in it; a list of string lists can be passed because ArrayList is
        // Serializable.
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                Bundle b = new Bundle();
                b.putSerializable("orderlist", lists);
                b.putInt("flag", flag);
                i.putExtras(b);
                i.setClass(getActivity(), OrderDetails.class);
                startActivity(i);
            }
        });

        // Card order from top to bottom: header, 3-pixel rule, thumbnails, 3-pixel rule, price
        // row.
        linearLayout.addView(ll1);
        linearLayout.addView(xhx1, LinearLayout.LayoutParams.MATCH_PARENT, 3);
        linearLayout.addView(ll2);
        linearLayout.addView(xhx2, LinearLayout.LayoutParams.MATCH_PARENT, 3);
        linearLayout.addView(ll3);
        viewContainer.addView(linearLayout, lp);
    }

    // 退单申请接口
    public void exitOrders(String orderid, String reason) {
        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog orderDialog = customDialogView.createLoadingDialog(getActivity());
        orderDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", id);
        // 用户输入的原因需编码后再放入URL
        String encodedReason = reason;
        try {
            encodedReason = URLEncoder.encode(reason, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The user id also goes into the POST body, while the token, order id and reason travel
        // only in the query string.
        String url = httpHead + "/InterFace/Order.aspx?authtoken=" + authtoken
                + "&mcode=ReturnOrder&userid=" + id
                + "&orderid=" + orderid
                + "&reason=" + encodedReason;
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> stringResponseInfo) {
                        if (getActivity() == null) {
                            orderDialog.dismiss();
                            return;
                        }
                        Log.e("====result=", stringResponseInfo.result);
                        // Any non-zero code, or a reply that is not a JSON object with an "error"
                        // key, ends in the same network-error toast.
                        try {
                            JSONObject ob = new JSONObject(stringResponseInfo.result);
                            String result = ob.getString("error");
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
                        // Dismissed after either outcome so the loading dialog never outlives the
                        // request.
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
                }
        );
    }

    //　取消订单接口
    public void cancleOrders(String orderid) {
        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog orderDialog = customDialogView.createLoadingDialog(getActivity());
        orderDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", id);

        String url = httpHead + "/InterFace/Order.aspx?authtoken=" + authtoken
                + "&mcode=CancelOrder"
                + "&userid=" + id
                + "&orderId=" + orderid;
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> stringResponseInfo) {
                        if (getActivity() == null) {
                            orderDialog.dismiss();
                            return;
                        }
                        try {
                            JSONObject ob = new JSONObject(stringResponseInfo.result);
                            String result = ob.getString("error");
                            int code = Integer.parseInt(result);
                            if (code == 0) {
                                Toast.makeText(getActivity(), "订单已取消", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed is only logged, so no toast appears,
                            // but the dialog below still closes.
                            e.printStackTrace();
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
                }
        );
    }

    // 确认收货
    public void finishOrders(String orderid) {
        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog orderDialog = customDialogView.createLoadingDialog(getActivity());
        orderDialog.show();
        RequestParams params = new RequestParams();
        String url = httpHead + "/InterFace/Order.aspx?mcode=FinishOrded" +
                "&authtoken=" + authtoken
                + "&userid=" + id
                + "&orderid=" + orderid;
        Log.e("===url==", "" + url);
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> stringResponseInfo) {
                        if (getActivity() == null) {
                            orderDialog.dismiss();
                            return;
                        }
                        Log.e("====result=", stringResponseInfo.result);
                        try {
                            JSONObject ob = new JSONObject(stringResponseInfo.result);
                            // The code is read as a number; when it is 0 the server's own "msg"
                            // text is shown, and any other code closes the dialog without a
                            // message.
                            int result = ob.getInt("error");
                            if (result == 0) {
                                String msg = ob.getString("msg");
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        orderDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Dismissed before the attachment check so the dialog closes even when the
                        // fragment has gone.
                        orderDialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Runs when the user pulls up at the bottom of the list, as set up in onCreateView.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Asks for the page after the last one shown, so the first pull after the initial load asks
        // for page 2 and a pull after a failed page asks for it again, in place of its retry view.
        viewContainer.removeView(viewContainer.findViewWithTag("nointernet"));
        page = PAGENUM_FLAG + 1;
        getAllOrders("" + page);
    }

    /**
     * Clears the shared static HTTP cache of HttpUtils, which affects every HttpUtils user in the
     * process, and asks the runtime for a garbage collection before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        HttpUtils.sHttpCache.clear();
        System.gc();
        super.onDestroyView();
    }
}
