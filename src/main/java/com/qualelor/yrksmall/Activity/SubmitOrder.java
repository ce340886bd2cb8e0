/*
 * Confirm-order screen that gathers cart items, a delivery address, an optional coupon, an invoice
 * choice and a buyer message, then posts an order to the server. onCreate reads the user id and
 * token from the "user" preferences and starts separate asynchronous requests for the cart, the
 * address list and the coupon list, whose callbacks fill shared fields and views. The cart
 * callback builds orderPrice, and isFirstOrder may lower it. A coupon picked in onActivityResult
 * sets orderPrice_dcuse, and the submit button sends that value through submitOrder. After a
 * successful order the matching local cart rows are deleted and the screen hands over to a payment
 * or success screen.
 */
package com.qualelor.yrksmall.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.Activity.Goods.GoodsDetails;
import com.qualelor.yrksmall.Bean.DBGoodsDetails;
import com.qualelor.yrksmall.FreeAppleAct_Dialog;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单页面
 */
public class SubmitOrder extends ActionBarActivity {
    /**
     * Request code for the exit-confirmation activity; onActivityResult closes this screen when
     * that activity returns FINISHACTIVITY = true.
     */
    private static final int FREE_AFF_EXIT_DIALOG = 5;
    /**
     * Background drawable for the address panel, wrapping addressBac, which onDestroy recycles.
     */
    private Drawable bac;
    private AlertDialog outOfAreaDialog;
    private CheckBox perCheck, comCheck;
    private TextView firstOrder;
    boolean isFromCart;
    /**
     * One row per cart item, filled by getShoppingCart. Columns by index: 0 name, 1 price, 2
     * count, 3 picture URL, 4 product id, 5 activity detail id, 6 sale price, 7 unit text. Rows
     * are handed to BuyGoodsList, and submitOrder uses column 0 to delete local cart records.
     */
    ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
    TextView pikaddress, dcstatus, pikname, piktel, dctext, orderpri;
    /**
     * name, num, address, provinceId and cityId describe the chosen delivery contact; num holds
     * the phone from "LinkTell". They are set by getAddress or by the ShoppingAddress result and
     * sent by submitOrder.
     */
    String httpHead, authtoken, id, num, name, provinceId, cityId;
    /**
     * outTime is the request timeout applied in isFirstOrder. dc_num_yes and dc_num_no count
     * coupons with Status 0 and with any other status; they only grow, and each getDiscountCoupon
     * response adds to them.
     */
    int outTime, dc_num_yes, dc_num_no;
    LinearLayout container, orderAddress, discountcoupon;
    /**
     * Receives the sum of column 1 over list in onCreate.
     */
    Double price = 0.0;
    /**
     * Order total in yuan, built in cents-rounded steps by the cart callback and lowered by
     * isFirstOrder when a first-order rule applies.
     */
    Double orderPrice = 0.0;
    /**
     * Total after the chosen coupon. It stays null until a coupon is accepted, or until the submit
     * click copies orderPrice into it because no coupon is selected.
     */
    Double orderPrice_dcuse;
    int width, height;
    DbUtils dbUtils;
    Dialog dialog;
    /**
     * dcid is the chosen coupon id; while it is null, submitOrder omits CouID from the request.
     */
    String address, dcid;
    boolean hasDefaultAddress = false;
    private Switch billSwitch,/*发票*/
            userSwitch;
    private EditText billEd, userEd;
    /**
     * Stays 0 until isFirstOrder receives a response. Only the value 1 makes submitOrder add the
     * first-order parameters.
     */
    private int first_flag;//首单优惠标识：1在首单优惠时间 2不在首单优惠时间
    /**
     * Amount subtracted for the first-order offer, taken from the Price of the last matching rule
     * in isFirstOrder. It remains 0 when no rule matches.
     */
    private int firstOrder_dec = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);

        //屏幕高度宽度
        DisplayMetrics metric = new DisplayMetrics();
        // The width is kept so the invoice and message editors can get a right margin of width /
        // 23.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;     // 屏幕宽度（像素）
        height = metric.heightPixels;   // 屏幕高度（像素）

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("确认订单");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        /*-----------------------------------------------------------*/
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        outTime = sysApplication.getOutTime();

        // The caller passes 1 to request first-order pricing; a missing extra gives 0. The value
        // reaches the cart request, and the cart callback uses it to decide whether isFirstOrder
        // runs.
        int isfrist = getIntent().getIntExtra("isfrist", 0);
        //获取存在本地的用户ID
        mySharedPreferences = getSharedPreferences("user",
                Context.MODE_PRIVATE);
        id = mySharedPreferences.getString("userid", "");
        authtoken = mySharedPreferences.getString("authtoken", "");

        container = (LinearLayout) findViewById(R.id.ordercontainer);
        dcstatus = (TextView) findViewById(R.id.dc_status);
        dctext = (TextView) findViewById(R.id.dc_text);
        pikaddress = (TextView) findViewById(R.id.pikaddress);
        pikname = (TextView) findViewById(R.id.pikname);
        piktel = (TextView) findViewById(R.id.piktel);
        orderAddress = (LinearLayout) findViewById(R.id.address);
        orderpri = (TextView) findViewById(R.id.orderprice);
        LinearLayout payLL = (LinearLayout) findViewById(R.id.payll);

        final TextView type = (TextView) findViewById(R.id.type);
        final TextView hinit = (TextView) findViewById(R.id.hinit);

        //首单优惠不可用
        firstOrder = (TextView) findViewById(R.id.firstorder);
        // A height of 0 hides the first-order notice. The cart callback later shows it with
        // WRAP_CONTENT, either with this default text when the server flag is false, or with the
        // rule remarks from isFirstOrder.
        firstOrder.getLayoutParams().height = 0;
        firstOrder.setText("不同店铺商品组合订单不享受首单优惠");


        /*请求----------------------------------------------------*/
        getShoppingCart(id, isfrist);//获取购物车


        // Forwarded unchanged to the next screen after a successful order.
        isFromCart = getIntent().getBooleanExtra("isfromshoppingcart", false);

        getAddress(id);//获取默认地址


        /*获取优惠券----------------------------------------------*/
        getDiscountCoupon();

        /*设置地址栏的背景图片-------------------------------------*/
        addressBac = readBitMap(this, R.drawable.mailbac);
        // The decoded bitmap is kept in addressBac so it can be recycled in onDestroy.
        bac = new BitmapDrawable(addressBac);
        orderAddress.setBackground(bac);
        orderAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("CLICK_TYPE", 1);
                i.setClass(SubmitOrder.this, ShoppingAddress.class);
                // Request code 998 is matched in onActivityResult, which accepts the data only
                // when the result code is also 998.
                startActivityForResult(i, 998);

            }
        });

        /*选择交易方式--------------------------------------------*/
        payLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The submit handler compares the type label with items[0], so the text shown here
                // decides which payment branch runs.
                final CharSequence[] items = {"在线支付", "货到付款"};
                AlertDialog dialog = new AlertDialog.Builder(SubmitOrder.this)
                        .setTitle("选择一种交易方式")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case 0:
                                        type.setText(items[0]);
                                        hinit.setText("");
                                        break;
                                    case 1:
                                        type.setText(items[1]);
                                        // Choosing cash on delivery also shows a delivery-area
                                        // hint. The real area check happens on submit by city id.
                                        hinit.setText("亲，目前只支持济南市内货到付款。");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();

            }
        });

        /*发票---------------------------------------------------*/
        final LinearLayout billContainer = (LinearLayout) findViewById(R.id.billcontainer);
        billSwitch = (Switch) findViewById(R.id.billswitch);
        // billView is inflated once and reused, so the checkbox states and the company-name text
        // survive while the invoice switch is turned off and on again.
        final View billView = getLayoutInflater().inflate(R.layout.billtype, null);
        perCheck = (CheckBox) billView.findViewById(R.id.percheck);
        perCheck.setChecked(true);
        comCheck = (CheckBox) billView.findViewById(R.id.comcheck);
        final LinearLayout billEditContainer = (LinearLayout) billView.findViewById(R.id.billeditcontainer);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are left 0, top 5, right width / 23, bottom 0. The same params object lp is
        // reused for the message editor.
        lp.setMargins(0, 5, width / 23, 0);
        billEd = new EditText(SubmitOrder.this);
        billEd.setTextSize(15f);
        billEd.setSingleLine(true);
        billEd.setGravity(Gravity.CENTER_VERTICAL);

        billSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Turning the switch on attaches the invoice panel and re-registers the two
                    // checkbox listeners, replacing any listeners set on an earlier toggle.
                    billContainer.addView(billView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The two checkboxes act as a pair: changing one sets the other to the
                    // opposite state. The chain stops because setChecked to the value a box
                    // already has does not fire its listener. For example, checking perCheck
                    // unchecks comCheck; comCheck's else branch then removes the editor and calls
                    // perCheck.setChecked(true), which is already true, so nothing more fires.
                    perCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                comCheck.setChecked(false);
                            } else {
                                comCheck.setChecked(true);
                            }
                        }
                    });
                    comCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                // The company-name editor is shown only while comCheck is checked;
                                // the submit handler requires it to be non-empty in that state.
                                billEditContainer.addView(billEd, lp);
                                perCheck.setChecked(false);
                            } else {
                                billEditContainer.removeAllViews();
                                perCheck.setChecked(true);
                            }
                        }
                    });
                } else {
                    // Removes the panel from the layout. perCheck, comCheck and billEd keep their
                    // values, but submitOrder ignores them while billSwitch is off.
                    billContainer.removeAllViews();
                }
            }
        });


        /*给卖家留言--------------------------------------------*/
        final LinearLayout userContainer = (LinearLayout) findViewById(R.id.msgcontainer);
        userSwitch = (Switch) findViewById(R.id.msgswitch);
        userEd = new EditText(SubmitOrder.this);
        userEd.setTextSize(15f);
        userEd.setGravity(Gravity.CENTER_VERTICAL);
        // The message editor is only in the layout while the switch is on, and submitOrder reads
        // userEd only when userSwitch is checked.
        userSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    userContainer.addView(userEd, lp);
                else
                    userContainer.removeAllViews();
            }
        });


        /*提交整个订单-------------------------------------------*/
        for (int k = 0; k < list.size(); k++) {
            price = price + Double.parseDouble(list.get(k).get(1));
        }

        //提交订单

        dbUtils = DbUtils.create(this, "DBGoodsDetails");//创建数据库
        Button submit = (Button) findViewById(R.id.submitorder);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // provinceId is null until an address is loaded or chosen, and getAddress resets
                // it to null when the user has no addresses, so an order cannot be sent without an
                // address.
                if (provinceId == null) {
                    Toast.makeText(SubmitOrder.this, "请选择地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                // "未选" means no coupon has been accepted, so the full orderPrice is submitted. A
                // coupon accepted earlier has already set orderPrice_dcuse.
                if (dcstatus.getText().toString().equals("未选")) {
                    orderPrice_dcuse = orderPrice;
                }

                boolean checked = comCheck.isChecked();
                // The non-short-circuit & evaluates both sides, but the result is true only when
                // the company option is checked and the name is empty.
                if (billEd.getText().length() == 0 & checked) {
                    Toast.makeText(SubmitOrder.this, "请务必填写公司名称！", Toast.LENGTH_SHORT).show();
                    return;
                }
                CustomDialogView customDialogView = new CustomDialogView();
                // The loading dialog is kept in the field dialog so the submitOrder callbacks, or
                // the out-of-area dialog, can dismiss it.
                dialog = customDialogView.createLoadingDialog(SubmitOrder.this);
                dialog.show();

                // The last two arguments are the pay type (1 online, 0 on delivery) and
                // first_flag. The linkMan and linkTel parameters receive name and num.
                if (type.getText().toString().equals("在线支付")) {
                    submitOrder(id, orderPrice_dcuse + "", name, num, address, provinceId, cityId, 1, first_flag);
                } else {
                    // Cash on delivery is accepted only when cityId parses to 3701; any other city
                    // opens a dialog and no request is sent.
                    if (Integer.parseInt(cityId) != 3701) {
                        outOfAreaDialog = new AlertDialog.Builder(SubmitOrder.this).setMessage("亲，收获地址不在配送范围之内，换一个地址哦～")
                                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Both dialogs are closed so the loading dialog does not
                                        // stay up after the refusal.
                                        outOfAreaDialog.dismiss();
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        submitOrder(id, orderPrice_dcuse + "", name, num, address, provinceId, cityId, 0, first_flag);
                    }
                }
            }
        });
    }

    /**
     * 根据用户Id获取购物车的商品
     *
     * @param id
     */
    public void getShoppingCart(String id, final int isfirst) {
        //加载条开始转动
        CustomDialogView customDialogView = new CustomDialogView();
        // The loading dialog stays up until the cart request either succeeds or fails.
        final Dialog cartDialog = customDialogView.createLoadingDialog(SubmitOrder.this);
        cartDialog.show();

        // 获取数据，发送网络请求
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", "YOUR_AUTH_TOKEN");
        params.addBodyParameter("mcode", "GetShopCart");
        params.addBodyParameter("userid", id);

        // The account token, user id and isfirst flag travel in the query string as well as in the
        // POST body.
        String url = httpHead + "/InterFace/Order.aspx?authtoken="
                + authtoken + "&mcode=GetShopCart&userid=" + id + "&isfrist=" + isfirst;
        // For a gift-package purchase the server is asked to price that package (spreeid,
        // spreenum) in place of the normal cart contents.
        if (getIntent().getBooleanExtra("ISSPREE", false))//礼包：购物车换成所买的礼包
            url += "&spreeid=" + getIntent().getIntExtra("spreeid", -1) + "&spreenum=" + getIntent().getIntExtra("spreenum", 0);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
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
                        Log.e("====获取到的购物车的商品=", stringResponseInfo.result);
                        boolean firstCanUse = false;
                        JSONArray array = null;
                        try {
                            JSONObject object = new JSONObject(stringResponseInfo.result);
                            array = object.getJSONArray("ol");
                            // The server's "flag" value decides below whether the first-order
                            // offer request is made, or whether the "not eligible" notice is
                            // shown.
                            firstCanUse = (boolean) object.get("flag");

                            for (int i = 0; i < array.length(); i++) {
                                object = array.getJSONObject(i);
                                String name = object.getString("ProductName");
                                String num = object.getString("PCount");
                                String price = object.getString("Price");
                                String url = object.getString("MainPic");
                                String id = object.getString("ProductId");
                                String activityId = object.getString("ActDetailID");
                                String salePrice = object.getString("SalePrice");
                                String unit = object.getString("UnitDes");

                                ArrayList<String> childList = new ArrayList<String>();
                                childList.add(0, name);
                                childList.add(1, price);
                                childList.add(2, num);
                                childList.add(3, url);
                                childList.add(4, id);
                                childList.add(5, activityId);
                                childList.add(6, salePrice);
                                childList.add(7, unit);
                                // Rows are appended in response order. If a JSONException occurs
                                // partway through, the rows added before it stay in list and are
                                // still totalled below.
                                list.add(i, childList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This local num counts items and shadows the phone field with the same
                        // name.
                        int num = 0;
                        for (int j = 0; j < list.size(); j++) {
                            String sprice = null;
                            // A non-zero activity detail id means the item is part of a promotion,
                            // so its sale price (column 6) is used; otherwise the normal price
                            // (column 1) is used.
                            if (Integer.parseInt(list.get(j).get(5)) != 0) {
                                sprice = list.get(j).get(6);
                            } else {
                                sprice = list.get(j).get(1);
                            }
                            // One thumbnail is added per row, linking to that product's detail
                            // page.
                            initView(list.get(j).get(3), list.get(j).get(4), list.get(j).get(5));
                            // The line total is worked in whole cents to avoid accumulating
                            // floating-point error. Example: price "12.5", count 3 gives unitCents
                            // 1250, then 3 × 1250 = 3750 cents, so the line price is 37.5.
                            long unitCents = Math.round(Double.parseDouble(sprice) * 100);
                            Double price = Math.round(Integer.parseInt(list.get(j).get(2)) * unitCents / 1) / 100.00;
                            // The running total is also rounded through cents. Example: orderPrice
                            // 0 plus a line of 37.5 gives round(0) + round(3750) = 3750, so
                            // orderPrice becomes 37.5.
                            orderPrice = Math.round(Math.round(orderPrice * 100) + Math.round(price * 100) / 1) / 100.0;
                            num = num + Integer.parseInt(list.get(j).get(2));
                        }
                        //设置购物件数
                        TextView size = (TextView) findViewById(R.id.size);
                        size.setText("共" + num + "件");
                        //设置总价格
                        orderpri.setText("¥" + orderPrice);
                        TextView pricetext = (TextView) findViewById(R.id.pricetext);
                        // Both the summary label and the bottom total show orderPrice before any
                        // first-order or coupon deduction.
                        pricetext.setText("¥" + orderPrice);
                        //设置购买商品列表点击事件
                        size.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent();
                                Bundle b = new Bundle();
                                // The whole row list is passed serialized so BuyGoodsList can show
                                // every item.
                                b.putSerializable("list", list);
                                i.putExtras(b);
                                i.setClass(SubmitOrder.this, BuyGoodsList.class);
                                startActivity(i);
                            }
                        });
                        //设置优惠券的点击
                        discountcoupon = (LinearLayout) findViewById(R.id.discountcoupon);
                        discountcoupon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //加载条开始转动
                                CustomDialogView customDialogView = new CustomDialogView();
                                Dialog dialog = customDialogView.createLoadingDialog(SubmitOrder.this);
                                dialog.show();
                                // The coupon row is disabled until the coupon screen returns
                                // (request 10000), which blocks a second launch from a double tap.
                                discountcoupon.setEnabled(false);
                                Intent i = new Intent();
                                i.setClass(SubmitOrder.this, DiscountCoupon.class);
                                i.putExtra("submitorder", true);
                                // The coupon screen receives the current orderPrice, which already
                                // includes the first-order deduction if isFirstOrder finished
                                // before this click.
                                i.putExtra("price", orderPrice);
                                dialog.dismiss();
                                startActivityForResult(i, 10000);
                            }
                        });

                        // When first-order pricing is requested and the server flag allows it,
                        // isFirstOrder fetches the offer rules. When the flag is false, the hidden
                        // notice is shown with its default text.
                        if (isfirst == 1) {//首单优惠
                            //加载首单优惠语
                            if (firstCanUse)
                                isFirstOrder();
                            else
                                firstOrder.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
                        }

                        cartDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On failure the cart stays empty, the totals stay 0, and the size and
                        // coupon click handlers are never set.
                        cartDialog.dismiss();
                    }
                });

    }

    /**
     * 提交订单
     *
     * @param id
     * @param price
     * @param linkMan
     * @param linkTel
     * @param address
     * @param provinceId
     * @param cityId
     * @param paytype
     */
    public void submitOrder(String id, String price, String linkMan, String linkTel, String address, String provinceId, String
            cityId, final int paytype, int isfirst) {
        // 获取数据，发送网络请求
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("userid", id);
        String url = null;
        // CouID is sent only when a coupon was accepted in onActivityResult. Free-text values are
        // URI-encoded; ids and the total are appended as they are.
        if (dcid != null) {
            url = httpHead + "/InterFace/Order.aspx?authtoken="
                    + authtoken + "&userid=" + id
                    + "&mcode=CreateOrder&LinkMan=" + Uri.encode(linkMan)
                    + "&LinkTel=" + Uri.encode(linkTel)
                    + "&ProvinceId=" + provinceId
                    + "&CityId=" + cityId
                    + "&Address=" + Uri.encode(address)
                    + "&TotalAmount=" + price
                    + "&CouID=" + dcid + "&PayType=" + paytype;
        } else {
            url = httpHead + "/InterFace/Order.aspx?authtoken=" + authtoken + "&userid=" + id
                    + "&mcode=CreateOrder&LinkMan=" + Uri.encode(linkMan)
                    + "&LinkTel=" + Uri.encode(linkTel)
                    + "&ProvinceId=" + provinceId + "&CityId=" + cityId
                    + "&Address=" + Uri.encode(address) + "&TotalAmount=" + price + "&PayType=" + paytype;
        }


        // Spaces and line breaks are stripped from the buyer message before it is encoded into the
        // remark parameter.
        if (userSwitch.isChecked()) {
            String userMsg = userEd.getText().toString().replace(" ", "")
                    .replace("\n", "");
            url = url + "&remark=" + Uri.encode(userMsg);
        }
        //发票
        if (billSwitch.isChecked()) {
            url += "&isbill=1";
            if (perCheck.isChecked()) {
                url += "&billtype=1&billtitle=个人";
            } else {
                url += "&billtype=2&billtitle=" + Uri.encode(billEd.getText().toString().replace(" ", ""));
            }
        } else {
            url += "&isbill=0";
        }
        //首单优惠
        if (isfirst == 1)
            url += "&isfrist=1" + "&FirstMoney=" + firstOrder_dec;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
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
                        Log.e("====OrderInfoResult=", stringResponseInfo.result);
                        String msg;
                        try {
                            JSONObject object = new JSONObject(stringResponseInfo.result);
                            String error = object.getString("error");
                            // An error value of "0" means the order was created; any other value
                            // shows the server message and keeps the user on this screen.
                            if (error.equals("0")) {

                                /*删除购物车---------------------------------------------------------------*/
                                String dbname;


                                try {
                                    // Every local cart record whose productName equals a submitted
                                    // row's name is deleted. A database error stops the loop but
                                    // still lets the order flow continue.
                                    for (int i = 0; i < list.size(); i++) {
                                        dbname = list.get(i).get(0);
                                        List<DBGoodsDetails> dblist = dbUtils.findAll(Selector.from(DBGoodsDetails.class).where("productName", "=", dbname));
                                        dbUtils.deleteAll(dblist);
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }


                                // The next screen receives the order id, the amount submitted, the
                                // server message and the cart-origin flag.
                                String orderID = object.getString("orderid");
                                msg = object.getString("msg");
                                Intent resultIntent = new Intent();

                                resultIntent.putExtra("orderID", orderID);
                                resultIntent.putExtra("orderPrice", orderPrice_dcuse);
                                resultIntent.putExtra("msg", msg);
                                resultIntent.putExtra("isfromshoppingcart", isFromCart);

                                // Online payment (paytype 1) goes to the payment-method screen;
                                // cash on delivery goes straight to the success screen.
                                if (paytype == 1) {
                                    resultIntent.putExtra("type", "在线付款");
                                    resultIntent.setClass(SubmitOrder.this, ChoosePayType.class);
                                } else {
                                    resultIntent.putExtra("type", "货到付款");
                                    resultIntent.setClass(SubmitOrder.this, OrderPaySuccess.class);
                                }
                                // This screen is closed before the next one opens, so the user
                                // cannot come back to the confirmed order.
                                finish();
                                startActivityForResult(resultIntent, 3);

                            } else {
                                msg = object.getString("msg");
                                Toast.makeText(SubmitOrder.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            // Reached in both the success and server-error branches, so the
                            // loading dialog closes either way unless JSON parsing fails first.
                            dialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        dialog.dismiss();

                    }
                });
    }

    /**
     * 添加布局
     */
    public void initView(String url, final String mproductID, final String mActDeatilID) {
        // A new BitmapUtils is made for each thumbnail, with the same placeholder for loading and
        // for failure; its memory cache is cleared right after the display call.
        BitmapUtils bm = new BitmapUtils(this);
        bm.configDefaultLoadingImage(R.drawable.default_loading);
        bm.configDefaultLoadFailedImage(R.drawable.default_loading);
        RoundImageView2 pic = new RoundImageView2(this);
        pic.setType(1);
        pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pic.setImageResource(R.drawable.login_bg);
        bm.display(pic, url);
        bm.clearMemoryCache();
        // The thumbnail width equals the container's current height, so images form a horizontal
        // strip of squares sized to the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                container.getHeight(),
                LinearLayout.LayoutParams.FILL_PARENT);
        lp.setMargins(30, 0, 0, 0);
        container.addView(pic, lp);
        // Opens the product's detail page, keyed by product id and activity detail id, so
        // promotion items open in their promotional context.
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(SubmitOrder.this, GoodsDetails.class);
                i.putExtra("productID", mproductID);
                i.putExtra("ActDeatilID", mActDeatilID);
                startActivity(i);
            }
        });
    }


    private Bitmap addressBac;

    /**
     * 获取默认地址
     */
    public void getAddress(String userid) {
        // 获取数据，发送网络请求
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", userid);

        String url = httpHead + "/InterFace/Members.aspx?authtoken="
                + authtoken + "&userid=" + userid + "&mcode=GetAddress";
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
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

                        try {
                            // The response is a JSON array of the user's addresses. An empty array
                            // clears the contact fields and sets provinceId to null, which blocks
                            // submission.
                            JSONArray array = new JSONArray(stringResponseInfo.result);
                            if (array.length() != 0) {
                                pikaddress.setGravity(Gravity.TOP | Gravity.LEFT);
                                //修改的默认地址
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    if (object.getString("IsDefault").equals("1")) {
                                        hasDefaultAddress = true;
                                        name = object.getString("LinkMan");
                                        address = object.getString("Address");
                                        num = object.getString("LinkTell");
                                        provinceId = object.getString("ProvinceID");
                                        cityId = object.getString("CiytID");
                                        pikname.setText(object.getString("LinkMan"));
                                        piktel.setText(object.getString("LinkTell"));
                                        pikaddress.setText(object.getString("Address"));
                                    }
                                }
                                //没有默认地址时，随便选择一个
                                if (!hasDefaultAddress) {
                                    JSONObject object = array.getJSONObject(0);
                                    name = object.getString("LinkMan");
                                    address = object.getString("Address");
                                    num = object.getString("LinkTell");
                                    provinceId = object.getString("ProvinceID");
                                    cityId = object.getString("CiytID");
                                    pikname.setText(object.getString("LinkMan"));
                                    piktel.setText(object.getString("LinkTell"));
                                    pikaddress.setText(object.getString("Address"));
                                }

                            } else {
                                pikname.setText("");
                                piktel.setText("");
                                provinceId = null;
                                pikaddress.setText("点击添加收货地址");
                                pikaddress.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        //取得地址失败,让客户手动选择地址
                        Toast.makeText(SubmitOrder.this, "获取默认地址失败，请手动选择收货地址", Toast.LENGTH_SHORT).show();

                    }
                });
    }


    public void getDiscountCoupon() {
        // 获取数据，发送网络请求
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("mcode", "GetMyCoupons");
        params.addBodyParameter("userid", id);

        String url = httpHead + "/InterFace/Members.aspx?authtoken="
                + authtoken + "&mcode=GetMyCoupons&userid=" + id;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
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
                        JSONObject jsonObject = null;

                        try {
                            JSONArray array = new JSONArray(stringResponseInfo.result);
                            // Only Status is used to classify each coupon: Status 0 counts as
                            // usable, any other value as unusable.
                            for (int i = 0; i < array.length(); i++) {
                                jsonObject = array.getJSONObject(i);
                                String id = jsonObject.getString("ID");
                                String dc_Status = jsonObject.getString("Status");
                                String dc_price = jsonObject.getString("Price");
                                String endTime = jsonObject.getString("EndTime");
                                String reason = jsonObject.getString("RuleName");
                                String dc_saleprice = jsonObject.getString("SalePrice");
                                int statuscode = Integer.parseInt(dc_Status);
                                if (statuscode == 0)
                                    dc_num_yes++;
                                else {
                                    dc_num_no++;
                                }
                            }

                            TextView dcnum = (TextView) findViewById(R.id.dcnum);
                            // Only the usable count is shown, for example "[2张可用]" after two
                            // Status-0 coupons.
                            dcnum.setText("[" + dc_num_yes + "张可用]");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    //判断是否首单优惠
    public void isFirstOrder() {
        // 获取数据，发送网络请求
        RequestParams params = new RequestParams();
        String url = httpHead + "/InterFace/Order.aspx?authtoken="
                + authtoken + "&userid=" + id + "&mcode=IsFirst";

        HttpUtils http = new HttpUtils();
        //设置超时时间,毫秒为单位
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
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        Log.e("TAG", stringResponseInfo.result);
                        try {
                            JSONObject object = new JSONObject(stringResponseInfo.result);
                            int error = object.getInt("error");
                            // error 0 means a first-order offer applies (first_flag 1). Any other
                            // code sets first_flag to 2 and leaves the price unchanged.
                            switch (error) {
                                case 0:
                                    first_flag = 1;

                                    JSONArray list = object.getJSONArray("list");
                                    JSONObject obj = null;
                                    int price = 0;
                                    int salePrice = 0;
                                    String remark = null;
                                    String str = null;

                                    // The rule remarks are joined with line breaks for the notice.
                                    // firstOrder_dec takes the Price of the last rule whose
                                    // SalePrice threshold the order exceeds. Example: rules
                                    // (SalePrice 20, Price 3) and (SalePrice 50, Price 8) with an
                                    // order of 37.5 give a deduction of 3.
                                    for (int a = 0; a < list.length(); a++) {
                                        obj = list.getJSONObject(a);
                                        price = obj.getInt("Price");
                                        salePrice = obj.getInt("SalePrice");
                                        remark = obj.getString("Remark");

                                        if (a == 0) {
                                            str = remark;
                                        } else {
                                            str += "\n" + remark;
                                        }

                                        if (orderPrice > salePrice) {
                                            firstOrder_dec = price;
                                        }
                                    }
                                    //有首单优惠活动
                                    firstOrder.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    firstOrder.setText(str);
                                    //订单的显示价格，使用优惠方案后的价格

                                    orderPrice = Math.round(Math.round(orderPrice * 100) - firstOrder_dec * 100) * 1 / 100.0;
                                    // Only the bottom total is updated; the summary label set in
                                    // the cart callback keeps the pre-deduction price.
                                    orderpri.setText("¥" + orderPrice);
                                    break;
                                default:
                                    first_flag = 2;
                                    break;
                            }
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
     * Decodes a resource bitmap in RGB_565, which uses 2 bytes per pixel and no alpha, with the
     * purgeable and input-shareable options set.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    @Override
    protected void onDestroy() {
        // Frees the address-panel background bitmap created in onCreate.
        addressBac.recycle();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 998) {
            // The address screen returns result code 998 on a pick. Any other result leaves the
            // current address unchanged.
            if (resultCode == 998 && data != null) {
                pikaddress.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                address = data.getStringExtra("address");
                name = data.getStringExtra("name");
                num = data.getStringExtra("num");
                provinceId = data.getStringExtra("provinceId");
                cityId = data.getStringExtra("cityId");

                pikname.setText(name);
                pikaddress.setText(address);
                piktel.setText(num);
            }

        } else if (requestCode == 10000) {
            //优惠券选择返回弹给submitorder
            discountcoupon.setEnabled(true);
            if (data != null) {
                String pricestr = data.getStringExtra("price");
                String salepricestr = data.getStringExtra("saleprice");
                //是否满足优惠券使用条件
                double dc_saleprice = Double.parseDouble(salepricestr);
                double dc_price = Double.parseDouble(pricestr);
                // A coupon applies only when its threshold is strictly below the current
                // orderPrice. Example: a threshold of 30 with an order of 37.5 is accepted, while
                // an order of exactly 30 is silently ignored and dcid stays as it was.
                if (dc_saleprice < orderPrice) {
                    //只保留满足条件的优惠券
                    dcid = data.getStringExtra("id");
                    //有可用优惠券,第一次点击设置，以后点击替换;
                    if (dcstatus.getText().toString().equals("未选")) {
                        dcstatus.setText("已选");
                        dctext.setText("满" + salepricestr + "减" + pricestr + "元优惠券");
                        // The coupon amount comes off orderPrice, never off an earlier coupon
                        // total, so replacing a coupon does not stack discounts. Example: 37.5
                        // with a 10 coupon gives 3750 - 1000 = 2750, so the total becomes 27.5.
                        orderPrice_dcuse = Math.round(Math.round(orderPrice * 100) - dc_price * 100) * 1 / 100.0;
                        orderpri.setText("¥" + orderPrice_dcuse);
                    } else {
                        Toast.makeText(SubmitOrder.this, "已替换优惠券" + dcid, Toast.LENGTH_SHORT).show();
                        dcstatus.setText("已选");
                        dctext.setText("满" + salepricestr + "减" + pricestr + "元优惠券");
                        orderPrice_dcuse = Math.round(Math.round(orderPrice * 100) - dc_price * 100) * 1 / 100.0;
                        orderpri.setText("¥" + orderPrice_dcuse);
                    }
                }
            }
        } else if (requestCode == FREE_AFF_EXIT_DIALOG) {
            // This screen is closed only when the exit-confirmation activity explicitly asks for
            // it.
            if (data != null && data.getBooleanExtra("FINISHACTIVITY", false))
                finish();
            return;
        }
    }

    /*------------------------------------------------*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up button opens the same exit confirmation as the hardware back key in
        // place of closing the screen directly.
        if (item.getItemId() == android.R.id.home) {
            //点击返回键
            Intent exitDialog = new Intent();
            exitDialog.putExtra("IS_EXIT", true);
            exitDialog.setClass(SubmitOrder.this, FreeAppleAct_Dialog.class);
            startActivityForResult(exitDialog, FREE_AFF_EXIT_DIALOG);
        }
        // Returns true for every menu item, so no item reaches the superclass handler.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key opens the exit confirmation, and super.onKeyDown is not called for it,
            // so this screen closes only when that activity returns FINISHACTIVITY.
            Intent exitDialog = new Intent();
            exitDialog.putExtra("IS_EXIT", true);
            exitDialog.setClass(SubmitOrder.this, FreeAppleAct_Dialog.class);
            startActivityForResult(exitDialog, FREE_AFF_EXIT_DIALOG);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /*-----------------------------------------------*/
    private SharedPreferences mySharedPreferences;

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume are paired with the page end and pause calls in onPause, so the
        // analytics time covers only while this screen is visible.
        MobclickAgent.onPageStart("SubmitOrder");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SubmitOrder");
        MobclickAgent.onPause(this);
    }

}
