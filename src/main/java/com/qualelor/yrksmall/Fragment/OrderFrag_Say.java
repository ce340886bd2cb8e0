/*
 * Shows the signed-in user's orders as cards built in code, filling a pull-up scroll view one page
 * at a time from the order endpoint. getAllOrders posts the list request and keeps only orders
 * with Status 4 and Type "0". It packs each kept order into a string list and hands the lists to
 * initview, which appends one card per order. PAGENUM_FLAG records the last page that finished
 * loading, and onRefresh asks for the page after it. Card buttons start cancel, pay, comment or
 * return-request flows; cancelOrders and exitOrders each post to the same endpoint with their own
 * loading dialog.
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
import android.net.Uri;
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
import com.qualelor.yrksmall.Activity.Comment.Comment;
import com.qualelor.yrksmall.Activity.Order.OrderDetails;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as the scroll view's refresh listener, so onRefresh is the only
 * path to pages after the first.
 */
public class OrderFrag_Say extends Fragment implements PullToRefreshBase.OnRefreshListener {
    private View view;
    /**
     * Sent as the status value in the list URL's query string; nothing in this class changes it
     * from 5.
     */
    private int status = 5;
    /**
     * Page last requested; set to 1 for the first load and recomputed from PAGENUM_FLAG on each
     * pull.
     */
    private int page = 1;
    private PullToRefreshScrollView refreshScrollView;
    private ILoadingLayout loadingLayoutProxy;
    private String authtoken;
    private SharedPreferences mySharedPreferences;
    private int width, height;
    private LinearLayout viewContainer;
    /**
     * Loading dialog for list requests: shown before the first load and by the retry button,
     * dismissed by either callback of getAllOrders.
     */
    private Dialog dialog;
    private String id;
    /**
     * Rebuilt from scratch for each card in initview, so it only ever holds the current card's
     * picture URLs.
     */
    ArrayList<String> picurl;
    private Button act;
    private AlertDialog alertDialog;
    /**
     * Number of the last page whose load ended: success sets it to that page, an HTTP failure to
     * that page minus one, and onRefresh adds one.
     */
    private int PAGENUM_FLAG;
    /**
     * Timeout taken from SysApplication and passed to configTimeout on every HttpUtils created
     * here.
     */
    private int outTime;
    private String httpHead;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_frag__pay, container, false);
        viewContainer = (LinearLayout) view.findViewById(R.id.container);
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll);
        // PULL_FROM_END allows only a pull-up at the bottom, so loading more is the only pull
        // action; there is no pull-down reload of page 1.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshScrollView.setOnRefreshListener(this);
        loadingLayoutProxy = refreshScrollView.getLoadingLayoutProxy();
        loadingLayoutProxy.setRefreshingLabel("正在加载");
        loadingLayoutProxy.setPullLabel("加载更多");
        loadingLayoutProxy.setReleaseLabel("释放加载更多");
        // userid defaults to null and authtoken to an empty string when absent; both are put into
        // every request URL in this class.
        mySharedPreferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);

        id = mySharedPreferences.getString("userid", null);
        authtoken = mySharedPreferences.getString("authtoken", "");
        SysApplication mSysApplication=SysApplication.getInstance();
        httpHead=mSysApplication.getHttpHead();
        outTime=mSysApplication.getOutTime();
        // Screen pixels size every card element in initview; a 1080-pixel width gives, for
        // example, 216-pixel square thumbnails.
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;     // 屏幕宽度（像素）
        height = metric.heightPixels;   // 屏幕高度（像素）
        CustomDialogView customDialogView = new CustomDialogView();
        dialog = customDialogView.createLoadingDialog(getActivity());
        // The dialog is shown before the first request and stays up until getAllOrders' callback
        // dismisses it.
        dialog.show();
        getAllOrders("" + page);

        return view;
    }

    /**
     * 获取所有订单状态
     */
    public void getAllOrders(String page) {

        // The body carries fixed values (page 1, pagesize 5, status 0), while the query string
        // below carries the requested page, a page size of 20 and the status field; both go out
        // with the POST.
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("userid", id);
        params.addBodyParameter("mcode", "GetOrderList");
        params.addBodyParameter("page", "1");
        params.addBodyParameter("pagesize", "5");
        params.addBodyParameter("status", "0");

        //url
        String url = httpHead+ "/InterFace/Order.aspx?authtoken=" + authtoken + "&userid=" + id + "&mcode=GetOrderList&page=" + page + "&pagesize=20&status=" + status;
        // The token is masked before the URL is logged.
        Log.e("=url=",""+url.replace("authtoken=" + authtoken, "authtoken=***"));
        //HttpUtils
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
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // getActivity() is null once the fragment is detached, and views cannot be built
                // then, so only the dialog is closed.
                if (getActivity() == null) {
                    dialog.dismiss();
                    return;
                }
                Log.e("===allorder==",""+responseInfo.result);
                String allOrderJSON = responseInfo.result;
                try {
                    ArrayList<ArrayList<String>> arrayLists = new ArrayList<>();
                    // The result must be a JSON array whose objects all have orderId, TotalAmount,
                    // orderStatus, Status, Type and OrderType; any other shape throws
                    // JSONException and lands in the catch block.
                    JSONArray array = new JSONArray(allOrderJSON);
                    for (int i = 0; i < array.length(); i++) {
                        ArrayList<String> arrayChildList = new ArrayList<>();
                        JSONObject object = array.getJSONObject(i);
                        String orderId = object.getString("orderId");
                        String orderprice = object.getString("TotalAmount");
                        String orderStatus = object.getString("orderStatus");
                        int status = object.getInt("Status");
                        String type = object.getString("Type");
                        object.getString("OrderType");

                        // Only orders with Status 4 and Type "0" become cards. Each kept entry is
                        // [orderStatus, orderId, TotalAmount, Type, MainPic...], the index layout
                        // initview and OrderDetails read. For example, an order with two dlist
                        // items gives six strings.
                        if (status == 4 && type.equals("0")) {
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
                    }
                    // Cards are appended below those of earlier pages; the container is not
                    // cleared on success, so pages accumulate.
                    for (int k = 0; k < arrayLists.size(); k++) {
                        Log.e("TAG", arrayLists.toString());
                        initview(k, arrayLists);
                    }
                    // The single & evaluates both sides. A page where every order was filtered out
                    // counts as empty too. On page 1 that shows the empty view, pushed down a
                    // quarter of the screen height (480 pixels on a 1920-pixel screen). On later
                    // pages it shows only a toast.
                    if (arrayLists.size() == 0 & Integer.parseInt(page) != 1) {
                        Toast.makeText(getActivity(), "已显示全部订单", Toast.LENGTH_SHORT).show();
                    } else if (arrayLists.size() == 0 & Integer.parseInt(page) == 1) {
                        viewContainer.removeAllViews();//移除view
                        View orderNull = View.inflate(getActivity(), R.layout.order_null, null);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, height / 4, 0, 0);
                        viewContainer.addView(orderNull, lp);
                    }

                    // This is reached only after parsing succeeds. After a JSONException,
                    // PAGENUM_FLAG keeps its earlier value, so the next pull requests the same
                    // page again.
                    PAGENUM_FLAG = Integer.parseInt(page);
                    // Ends the pull animation so that another pull can start.
                    refreshScrollView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshScrollView.onRefreshComplete();
                    // A parse error replaces everything, including cards from earlier pages, with
                    // the error text.
                    viewContainer.removeAllViews();//移除view
                    TextView tv = new TextView(getActivity());
                    tv.setText("获取订单异常，请稍后再试！");
                    tv.setGravity(Gravity.CENTER);
                    viewContainer.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // The dialog is dismissed whether parsing succeeded or failed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                // A failed page is not skipped, and the cards of earlier pages stay. The retry
                // button below requests the same page string again, and so does the next pull, as
                // the last page shown is the one before it.
                PAGENUM_FLAG = Integer.parseInt(page) - 1;
                refreshScrollView.onRefreshComplete();
                // Only a first-page failure clears the container; on a later page the no-network
                // view is appended below the existing cards.
                if (Integer.parseInt(page) == 1) {
                    viewContainer.removeAllViews();//移除view
                }
                final View nointernet = getActivity().getLayoutInflater().inflate(R.layout.nointernet, null);
                // The tag lets onRefresh find and remove this view before the next pull's request.
                nointernet.setTag("nointernet");
                Button button = (Button) nointernet.findViewById(R.id.button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.show();
                        }
                        // The retry removes its own view first, so repeated failures do not stack
                        // no-network views.
                        viewContainer.removeView(nointernet);
                        getAllOrders("" + page);
                    }
                });
                // Sized to the full width and two thirds of the height, with integer division:
                // 1080 by 1280 on a 1080x1920 screen.
                viewContainer.addView(nointernet, width, height / 3 * 2);
            }
        });

    }

    /*
    *动态绘制
    * */

    public void initview(final int flag, final ArrayList<ArrayList<String>> lists) {
        // Entries from index 4 onward of the chosen list are this order's picture URLs.
        picurl = new ArrayList<>();
        // The same placeholder is used while loading and on failure.
        BitmapUtils bm = new BitmapUtils(getActivity());
        bm.configDefaultLoadFailedImage(R.drawable.loaddingpic);
        bm.configDefaultLoadingImage(R.drawable.loaddingpic);
        for (int p = 4; p < lists.get(flag).size(); p++) {
            String mainpic = lists.get(flag).get(p);
            picurl.add(mainpic);
        }


        final LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackground(getResources().getDrawable(R.color.indexwhite));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 40-pixel top margin separates consecutive cards.
        lp.setMargins(0, 40, 0, 0);
        //布局1  订单编号 交易状态从左到右
        LinearLayout ll1 = new LinearLayout(getActivity());
        ll1.setOrientation(LinearLayout.HORIZONTAL);
        ll1.setPadding(0, 25, 0, 25);
        TextView orderNum = new TextView(getActivity());
        orderNum.setTextSize(13f);
        orderNum.setPadding(30, 0, 0, 0);
        orderNum.setText("订单号：" + lists.get(flag).get(1));
        orderNum.setGravity(Gravity.LEFT);
        TextView ordercondition = new TextView(getActivity());
        ordercondition.setTextSize(16f);
        ordercondition.setText(lists.get(flag).get(0));
        ordercondition.setTextColor(getResources().getColor(R.color.green));
        ordercondition.setGravity(Gravity.RIGHT);
        ordercondition.setPadding(0, 0, 30, 0);
        // The header splits the width two thirds to one third: 720 and 360 pixels on a 1080-pixel
        // screen.
        ll1.addView(orderNum, width / 3 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll1.addView(ordercondition, width / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        //细线
        LinearLayout xhx1 = new LinearLayout(getActivity());
        xhx1.setBackground(getResources().getDrawable(R.color.white));

        //布局2  图片
        LinearLayout ll2 = new LinearLayout(getActivity());
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setPadding(30, 25, 0, 25);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 5, width / 5);
        layoutParams.setMargins(0, 0, 20, 0);

        // Only the first three pictures get thumbnails, each a width/5 square with a 20-pixel gap.
        // The green colour resource shows until bm.display loads the URL.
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
        more.setTextSize(14f);
        more.setAlpha(0.6f);
        more.setGravity(Gravity.CENTER);
        more.setPadding(0, 0, 30, 0);
        //判断是否有更多
        if (picurl.size() > 4) {
            ll2.addView(more, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        //细线
        LinearLayout xhx2 = new LinearLayout(getActivity());
        xhx2.setBackground(getResources().getDrawable(R.color.white));

        //布局3 价格  立即付款   取消订单
        LinearLayout ll3 = new LinearLayout(getActivity());
        ll3.setOrientation(LinearLayout.HORIZONTAL);
        ll3.setPadding(0, 10, 0, 10);
        TextView price = new TextView(getActivity());
        price.setTextSize(13f);
        price.setPadding(30, 0, 0, 0);
        price.setText("实付款：" + lists.get(flag).get(2));


        act = new Button(getActivity());
        act.setGravity(Gravity.CENTER);
        act.setTextSize(13f);
        act.setTextColor(getResources().getColor(R.color.indexwhite));


        Button act1 = new Button(getActivity());
        act1.setGravity(Gravity.CENTER);
        act1.setTextSize(13f);
        act1.setTextColor(getResources().getColor(R.color.indexwhite));


        // Integer division sizes the button: width 1080 gives 270 by 114 pixels (270/7 = 38, times
        // 3).
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width / 4, width / 4 / 7 * 3);
        layoutParams1.setMargins(0, 0, 20, 0);
        // The layout depends on the orderStatus text in element 0; element 3, the Type, picks the
        // labels inside the other two branches.
        if (lists.get(flag).get(0).equals("待付款")) {
            act.setText("取消订单");
            act1.setText("去付款");
            act.setBackground(getResources().getDrawable(R.drawable.circlebutton_green));
            act1.setBackground(getResources().getDrawable(R.drawable.circlebutton_orange));
            // In this row the price takes half the width less 40 pixels (500 on 1080), followed by
            // the two buttons.
            ll3.addView(price, width / 2 - 40, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll3.addView(act, layoutParams1);
            ll3.addView(act1, width / 4, width / 4 / 7 * 3);
            //取消订单
            act.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog = new AlertDialog.Builder(getActivity()).setMessage("确认取消？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancleOrders("" + lists.get(flag).get(1));      //取消订单被执行
                            // The card is removed as soon as the cancel request is sent, without
                            // waiting for the reply; if the cancel fails, only a toast appears and
                            // the card stays gone until the list is loaded again.
                            viewContainer.removeView(linearLayout);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    }).show();
                }
            });

            act1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CustomDialogView customDialogView = new CustomDialogView();
                    final Dialog orderDialog = customDialogView.createLoadingDialog(getActivity());
                    orderDialog.show();

                    Intent intent = new Intent();
                    // ChoosePayType receives the order id, a true body flag and the price parsed
                    // from the TotalAmount string.
                    intent.putExtra("orderID", lists.get(flag).get(1));
                    intent.putExtra("body", true);
                    intent.putExtra("orderPrice", Double.parseDouble(lists.get(flag).get(2)));
                    intent.setClass(getActivity(), ChoosePayType.class);
                    // The loading dialog is dismissed before startActivity, so it shows only
                    // briefly.
                    orderDialog.dismiss();
                    startActivity(intent);
                }
            });


        } else if (lists.get(flag).get(0).equals("已完成")) {
            // Type "0" is labelled 交易完成 and any other Type 已完成退单; both get the same 评价 button.
            if (lists.get(flag).get(3).equals("0")) {
                ordercondition.setText("交易完成");
            } else {
                ordercondition.setText("已完成退单");
            }
            price.setGravity(Gravity.CENTER_VERTICAL);
            act.setGravity(Gravity.CENTER);
            act.setText("评价");
            act.setBackground(getResources().getDrawable(R.drawable.circlebutton_green));
            act.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("TAG", "评价");
                    Intent mIntent = new Intent();
                    mIntent.putExtra("orderID", lists.get(flag).get(1));
                    mIntent.setClass(getActivity(), Comment.class);
                    startActivity(mIntent);

                }
            });
            // The price takes three quarters of the width less 20 pixels, 790 on a 1080-pixel
            // screen.
            ll3.addView(price, width / 4 * 3 - 20, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll3.addView(act, width / 4, width / 4 / 7 * 3);

        } else {
            // When Type is "2", the button shows the already-applied state and gets no click
            // listener, so tapping it does nothing.
            if (lists.get(flag).get(3).equals("2")) {
                act.setText("已申请退单");
                act.setBackground(getResources().getDrawable(R.drawable.circlelayout_white_bg));
            } else {
                act.setText("申请退单");
                act.setBackground(getResources().getDrawable(R.drawable.circlebutton_green));
                //申请退单
                act.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final EditText editText = new EditText(getActivity());
                        editText.setBackgroundColor(Color.TRANSPARENT);
                        editText.setHint("说点什么...");
                        // The dialog has no negative button; closing it with back sends no
                        // request.
                        new AlertDialog.Builder(getActivity()).setTitle("请输入退单原因").setView(editText).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e("", "edit:" + editText.getText());
                                // The reason may be empty.
                                exitOrders("" + lists.get(flag).get(1), editText.getText().toString());
                                // 更新被点击的按钮本身
                                ((Button) v).setText("已申请退单");
                                // The label and background change right after the request is sent,
                                // whatever the server answers; a failure shows a toast but the
                                // button keeps this state until the list is reloaded.
                                v.setBackground(getResources().getDrawable(R.drawable.circlelayout_white_bg));
                            }
                        }).show();
                    }
                });

            }
            ll3.addView(price, width / 4 * 3 - 20, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll3.addView(act, width / 4, width / 4 / 7 * 3);
        }

        // Tapping the picture row opens OrderDetails with the whole filtered list and this card's
        // index, so that screen reads the same per-order index layout.
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                Bundle b = new Bundle();
                b.putSerializable("orderlist", lists);
                b.putInt("flag", flag);
                i.putExtras(b);
                i.setClass(getActivity(), OrderDetails.class);
                startActivity(i);
            }
        });


        // Each card stacks the header row, a 3-pixel line, the picture row, another line and the
        // action row.
        linearLayout.addView(ll1);
        linearLayout.addView(xhx1, ViewGroup.LayoutParams.MATCH_PARENT, 3);
        linearLayout.addView(ll2);
        linearLayout.addView(xhx2, ViewGroup.LayoutParams.MATCH_PARENT, 3);
        linearLayout.addView(ll3);
        viewContainer.addView(linearLayout, lp);

    }

    /*
    * 退单申请
    * */


    public void exitOrders(String orderid, String reason) {
        // Each action builds its own loading dialog, so it never touches the shared list dialog.
        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog orderDialog = customDialogView.createLoadingDialog(getActivity());
        orderDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", id);
        // Uri.encode keeps spaces, ampersands and Chinese text in the reason from breaking the
        // query string; an empty reason is sent as an empty value.
        String url = httpHead+ "/InterFace/Order.aspx?authtoken=" + authtoken + "&mcode=ReturnOrder&userid=" + id + "&orderid=" + orderid + "&reason=" + Uri.encode(reason);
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
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (getActivity() == null) {
                    orderDialog.dismiss();
                    return;
                }
                try {
                    // The reply must be a JSON object whose "error" string parses to 0 for
                    // success; any other number gives the generic failure toast.
                    JSONObject object = new JSONObject(responseInfo.result);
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
                orderDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The dialog is dismissed before the attachment check, so it closes even when no
                // toast can be shown.
                orderDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /*
    * 取消订单
    * */

    public void cancleOrders(String orderid) {

        CustomDialogView customDialogView = new CustomDialogView();
        final Dialog orderDialog = customDialogView.createLoadingDialog(getActivity());
        orderDialog.show();

        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", id);
        // The order id goes in the query string as orderId; the body holds only userid.
        String url = httpHead+ "/InterFace/Order.aspx?authtoken=" + authtoken + "&mcode=CancelOrder&userid=" + id + "&orderId=" + orderid;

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
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (getActivity() == null) {
                    orderDialog.dismiss();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    String result = object.getString("error");
                    int code = Integer.parseInt(result);
                    if (code == 0) {
                        Toast.makeText(getActivity(), "订单已取消", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A JSONException here is only logged: no toast is shown, but the dialog below
                    // still closes.
                    e.printStackTrace();
                }
                orderDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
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
        // Pull from the end means pull-up. Each pull asks for the page after the last one shown,
        // in place of a failed page's no-network view.
        viewContainer.removeView(viewContainer.findViewWithTag("nointernet"));
        // For example, after page 2 loads, PAGENUM_FLAG is 2 and a pull requests 3; if page 3 then
        // fails, the flag drops back to 2 and the next pull requests 3 again.
        page = PAGENUM_FLAG + 1;
        getAllOrders("" + page);
    }

    @Override
    public void onDestroyView() {

        System.gc();//释放内存
        super.onDestroyView();
    }
}
