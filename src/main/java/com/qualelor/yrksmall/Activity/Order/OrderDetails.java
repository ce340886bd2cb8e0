/*
 * Shows the details of one order picked from a list passed in by the caller. onCreate reads the
 * user id and token from the "user" preferences, the server prefix and image zoom from
 * SysApplication, and the screen width. It then takes the order id out of the serialized list and
 * calls getOrderDetails. That method posts to the order interface behind a loading dialog, fills
 * the header views from the JSON reply and inflates one row per product. Each row image comes from
 * the sdcard cache file if present, otherwise from BitmapWorkerTask, which compresses the image,
 * saves it and then displays it.
 */
package com.qualelor.yrksmall.Activity.Order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;
import com.qualelor.yrksmall.Tools.ImageDecodeUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails extends ActionBarActivity {

    private SharedPreferences mySharedPreferences;

    /**
     * Compression value from SysApplication; it is passed to BitmapWorkerTask as a string and
     * parsed back with Integer.parseInt there.
     */
    private int zoom;
    /**
     * Wraps addressBac for the address block background, so the bitmap stays in use for as long as
     * the view is shown.
     */
    private Drawable bac;
    /**
     * Decoded once in onCreate and recycled in onDestroy, so it must stay referenced here for the
     * whole life of the activity.
     */
    Bitmap addressBac;

    /**
     * Server prefix; getOrderDetails appends the interface path and query string to it.
     */
    String httpHead;
    String authtoken;
    String userid;
    /**
     * Only width is used, to size each product row; height is stored but not read anywhere in this
     * class.
     */
    int width, height;

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is opened here and closed in onPause, so each visible period is counted as
        // one page view.
        MobclickAgent.onPageStart("OrderDetails");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderDetails");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        //actionbar的设置
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("订单详情");
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));//背景颜色
        actionBar.setDisplayHomeAsUpEnabled(true);//返回
        actionBar.setDisplayShowHomeEnabled(false);

        // Goes through readBitMap so the large background is decoded as RGB_565, at half the
        // memory of a 32-bit bitmap.
        addressBac = readBitMap(OrderDetails.this, R.drawable.mailbac);
        LinearLayout addll = (LinearLayout) findViewById(R.id.addll);
        bac = new BitmapDrawable(addressBac);
        addll.setBackground(bac);

        //获取userid
        mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
        // With no stored id this is null, and the string concatenation in getOrderDetails then
        // puts the text null into the URL; the token falls back to an empty string instead.
        userid = mySharedPreferences.getString("userid", null);
        //获取authtoken
        authtoken = mySharedPreferences.getString("authtoken", "");
        //获取程序的服务器地址
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        //获取图片压缩比
        zoom = sysApplication.getZoom();

        //获取屏幕大小
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras must hold "flag" and "orderlist"; flag indexes the outer list and element 1
        // of the chosen row is the order id, e.g. flag 2 reads the second field of the third
        // order.
        int flag = bundle.getInt("flag");
        ArrayList<ArrayList<String>> lists = (ArrayList<ArrayList<String>>) bundle.getSerializable("orderlist");
        getOrderDetails(lists.get(flag).get(1));
    }

    public void getOrderDetails(String orderId){
        // The dialog is shown before the request and dismissed in both onSuccess and onFailure, so
        // it closes whichever way the request ends.
        final CustomDialogView customDialogView = new CustomDialogView();
        final Dialog dialog = customDialogView.createLoadingDialog(this);
        dialog.show();

        RequestParams params = new RequestParams();
        // The user id travels twice, once as a POST body field and once in the query string, next
        // to the token.
        params.addBodyParameter("userid", userid);
        // Values are joined into the URL as they are, with no encoding, so ids containing & or
        // spaces would change the query.
        String url = httpHead + "/InterFace/Order.aspx?authtoken="+ authtoken +"&mcode=GetOrderDetail&orderID="+orderId+"&userid="+userid;
        // The logged copy of the URL leaves out the authtoken parameter.
        Log.e("====orderdetail", httpHead + "/InterFace/Order.aspx?mcode=GetOrderDetail&orderID="+orderId+"&userid="+userid);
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
                            Log.e("==orderdetail==", stringResponseInfo.result);
                            // Dismissing before parsing means a JSONException from a missing key
                            // still closes the dialog, though the views filled so far stay partly
                            // set.
                            dialog.dismiss();

                            JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                            String mOrderId = jsonObject.getString("OrderId");
                            String mCTime = jsonObject.getString("CTime");
                            String mPayTime = jsonObject.getString("PayTime");
                            String mTotalAmount = jsonObject.getString("TotalAmount");
                            String mStatus = jsonObject.getString("Status");
                            String mOrderType = jsonObject.getString("OrderType");
                            String mLinkMan = jsonObject.getString("LinkMan");
                            String mLinkTel = jsonObject.getString("LinkTel");
                            String mAddress = jsonObject.getString("Address");
                            String mReMark = jsonObject.getString("ReMark");
                            String mCousMoney = jsonObject.getString("cousMoney");
                            String mType = jsonObject.getString("Type");
                            String mTypeName = jsonObject.getString("TypeName");
                            String mPayType = jsonObject.getString("PayType");
                            String mIsBill = jsonObject.getString("IsBill");
                            String mBillTitle = jsonObject.getString("BillTitle");
                            String mBillType = jsonObject.getString("BillType");
                            TextView isbill = (TextView) findViewById(R.id.isbill);
                            LinearLayout billTittleLL = (LinearLayout) findViewById(R.id.billtittlell);
                            TextView tittle = (TextView) findViewById(R.id.tittle);
                            TextView billtittle = (TextView) findViewById(R.id.billtittle);
                            // When IsBill is 是 the billing row is shown; for the 个人 type the bill
                            // title goes into billtittle and tittle collapses, otherwise
                            // billtittle shows the type and tittle shows the title.
                            if(mIsBill.equals("是")) {
                                isbill.setText("需要");
                                billTittleLL.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                if (mBillType.equals("个人")){
                                    billtittle.setText(mBillTitle);
                                    tittle.getLayoutParams().height = 0;
                                }else {
                                    tittle.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    billtittle.setText(mBillType);
                                    tittle.setText(mBillTitle);
                                }

                            }else {
                                isbill.setText("不需要");
                                // Setting the layout height to 0 hides the rows without removing
                                // them from the layout.
                                billTittleLL.getLayoutParams().height = 0;
                                tittle.getLayoutParams().height = 0;
                            }
                            TextView userMsg = (TextView) findViewById(R.id.usermsg);
                            // getString turns a JSON null into the text "null", which is why the
                            // code compares against that string rather than testing for null.
                            if(mReMark.equals("null")){
                                userMsg.setText("暂无留言");
                            }else {
                                userMsg.setText(mReMark);
                            }


                            LinearLayout listcontainer = (LinearLayout) findViewById(R.id.listcontainer);
                            TextView orderid = (TextView) findViewById(R.id.order_id);
                            orderid.setText("订单号：" + mOrderId);
                            TextView orderstatus = (TextView) findViewById(R.id.orderstatus);
                            // Type "0" shows the server's Status text, "2" and "3" show fixed
                            // refund texts, and any other value shows TypeName.
                            if(mType.equals("0")) {
                                orderstatus.setText("订单状态：" + mStatus);
                            }else if(mType.equals("2")){
                                orderstatus.setText("订单状态：退单处理中");
                            }else if(mType.equals("3")) {
                                orderstatus.setText("订单状态：等待退款");
                            }else {
                                    orderstatus.setText("订单状态：" + mTypeName);
                            }

                                    //收货人信息
                            TextView order_username = (TextView) findViewById(R.id.order_username);
                            order_username.setText(mLinkMan);
                            TextView order_usertle = (TextView) findViewById(R.id.order_usertle);
                            order_usertle.setText(mLinkTel);
                            TextView order_useradd = (TextView) findViewById(R.id.order_useradd);
                            order_useradd.setText(mAddress);
                            //支付方式
                            TextView ordertype = (TextView) findViewById(R.id.ordertype);
                            ordertype.setText(mPayType);
                            //下单时间
                            TextView order_ctime = (TextView) findViewById(R.id.order_ctime);
                            order_ctime.setText("下单时间："+mCTime);
                            //付款时间
                            TextView order_ptime = (TextView) findViewById(R.id.order_ptime);
                            order_ptime.setText("付款时间："+mPayTime);
                            //商品总价
                            TextView order_goodsprice = (TextView) findViewById(R.id.order_goodsprice);
                            // The goods total is the paid amount plus the discount, e.g.
                            // TotalAmount 90.5 and cousMoney 10 give ¥100.5; a non-numeric value
                            // throws NumberFormatException, which the JSONException handler does
                            // not catch.
                            order_goodsprice.setText("¥"+(Double.parseDouble(mTotalAmount)+Double.parseDouble(mCousMoney)));
                            //优惠
                            TextView order_dc = (TextView) findViewById(R.id.order_dc);
                            order_dc.setText("¥"+mCousMoney);
                            //实付款
                            TextView order_payprice = (TextView) findViewById(R.id.order_payprice);
                            order_payprice.setText("¥"+mTotalAmount);

                            // One row is added per dlist entry, and an empty array adds none. Rows
                            // are appended to listcontainer, so a second call would add them again
                            // after the first set.
                            JSONArray jsonArray = jsonObject.getJSONArray("dlist");
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject dlistobj = jsonArray.getJSONObject(i);
                                //产品价格
                                String price = dlistobj.getString("price");
                                //购买数量
                                String pCount = dlistobj.getString("PCount");
                                //产品名称
                                String productName = dlistobj.getString("ProductName");
                                //主图
                                String mainPic = dlistobj.getString("MainPic");
                                //产品ID
                                String productID = dlistobj.getString("ProductID");
                                //产品优惠价
                                String salePrice = dlistobj.getString("SalePrice");
                                //产品状态
                                String status = dlistobj.getString("Status");
                                //产品简介
                                String unitDes = dlistobj.getString("UnitDes");

                                LayoutInflater inflater = getLayoutInflater();
                                // Inflated with no parent, so the row's size comes only from the
                                // addView call below.
                                View view = inflater.inflate(R.layout.buy_goods_list_item, null);
                                LinearLayout imgcontainer = (LinearLayout) view.findViewById(R.id.imgcontainer);
                                RoundImageView2 img = new RoundImageView2(OrderDetails.this);
                                img.setType(1);
                                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                //将图片的url切割，缓存路径为“yrksCache图片名_cropped.jpg”
                                String[] strings = mainPic.split("/");
                                String[] split = strings[strings.length - 1].split("\\.");
                                String filepath = "/sdcard/yrksCache/yrksCache" + split[0] + "_cropped.jpg";

                                //检测sdcard里面是否存在改文件，存在则用文件里面的图
                                if (new File(filepath).exists()) {
                                    // A cached file is decoded at full size on the main thread,
                                    // without any zoom applied.
                                    Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                                    Drawable drawable = new BitmapDrawable(bitmap);
                                    img.setImageDrawable(drawable);
                                }else {
                                    // Each missing image gets its own task, and the task fills the
                                    // view once it finishes.
                                    BitmapWorkerTask task = new BitmapWorkerTask(img);
                                    task.execute(mainPic, zoom + "");
                                }

                            // The image fills its container in both directions.
                            imgcontainer.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            // Rows are 6/20 of the screen width tall with integer division, e.g.
                            // width 1080 gives 54 * 6 = 324 px.
                            listcontainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, (width/20) * 6);

                                //初始化其他信息
                                TextView nametv = (TextView) view.findViewById(R.id.name);//产品名
                                TextView typetv = (TextView) view.findViewById(R.id.type);//产品规格
                                TextView pricetv = (TextView) view.findViewById(R.id.price);//现价
                                TextView oldpricetv =(TextView) view.findViewById(R.id.oldprice);//原价
                                TextView sizetv = (TextView) view.findViewById(R.id.size);//产品数量
                                //初始化商品简介
                                if (!unitDes.equals("null")){
                                    typetv.setText(unitDes);
                                }else {
                                    typetv.setText("暂无简介");
                                }
                                //初始化商品名字
                                if(productName.equals("null")){
                                    nametv.setText("抱歉，此产品以下架！");
                                }else {
                                    nametv.setText(productName);
                                }

                                //初始化商品价格
                                if (salePrice.equals("null")){
                                    pricetv.setText("¥"+price);
                                }else {
                                    pricetv.setText("¥"+salePrice);
                                    oldpricetv.setText("¥"+price);
                                    oldpricetv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                // Quantity is shown as given by the server, prefixed with x.
                                sizetv.setText("x "+pCount);
                            }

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar home button is handled, by closing the activity; other items go to
        // the superclass.
        boolean up = false;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                up = true;
                break;
        }
        return up ? up : super.onOptionsItemSelected(item);
    }

    /*** 开启一个线程来执行图片压缩的操作**/
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * A weak reference lets the row's view be collected if the activity goes away while the
         * download is still running.
         */
        private final WeakReference<ImageView> imageViewReference;
        private String data = null;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }
        // 在后台加载图片
        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the image URL and params[1] the zoom as text, matching the execute call
            // in getOrderDetails.
            data = params[0];
            Log.e("doInBackground", data);
            ImageDecodeUtils decodeUtils = new ImageDecodeUtils();
            Bitmap bit = null;
            // Work happens only when returnBitmap yields a bitmap, and it is called a second time
            // to get the image to compress; otherwise the task returns null.
            if(decodeUtils.returnBitmap(data)!=null) {
                Bitmap bitmap = decodeUtils.comp(decodeUtils.returnBitmap(data),Integer.parseInt(params[1])); //获得图片，并根据传入的值进行压缩
                // The same last-segment, before-first-dot name as in getOrderDetails is used, so
                // the saved file is found on the next visit.
                String[] strings = data.split("/"); //将图片路劲切割得到图片名字，保存到sdcard里面
                String[] split = strings[strings.length-1].split("\\.");
                decodeUtils.saveBitmap(bitmap, "/sdcard/yrksCache", split[0]);
                bit = bitmap;
            }
            return bit;
        }

        //图片显示
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result leaves the image view empty, as does a view that has already been
            // collected.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * 获取图片资源
     * @param context
     * @param resId
     * @return
     */
    public static Bitmap readBitMap(Context context, int resId){
        // RGB_565 drops the alpha channel and uses 2 bytes per pixel; the purgeable and shareable
        // flags let the system free and re-decode the pixel data from the raw resource stream.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * activity被回收
     */
    @Override
    protected void onDestroy() {
        // The address bitmap is released before the superclass teardown; bac wraps it, so the
        // drawable cannot be drawn after this point.
        addressBac.recycle();//释放资源
        super.onDestroy();
    }
}
