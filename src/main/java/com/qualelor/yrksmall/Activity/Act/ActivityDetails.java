/*
 * Shows a detail screen in one of two modes chosen by the launching intent: farm mode loads a
 * record by CorID, and activity mode loads an activity by DetailID. Each mode POSTs to a server
 * endpoint built from the application's HTTP head and renders the returned HTML in a WebView. It
 * then lays out the product list as cards, split across two column containers by index parity;
 * tapping a card opens GoodsDetails. In farm mode a follow check wires a heart toggle that calls
 * the follow or cancel endpoints and tracks the state in loveActionFlag. Images come from a
 * cropped-image cache on external storage when present, otherwise a background task fetches and
 * compresses them.
 */
package com.qualelor.yrksmall.Activity.Act;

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
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.Activity.Goods.GoodsDetails;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SMSInterface.SMSLogin;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;
import com.qualelor.yrksmall.Tools.ImageDecodeUtils;
import com.qualelor.yrksmall.Tools.RoundImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loading dialog shown in onCreate is dismissed on a failed request, on a JSON error, after
 * the activity cards are built, or when the farm page reaches full progress.
 */
public class ActivityDetails extends ActionBarActivity {

    /**
     * Static, so it is shared by every instance of this screen; finish() sets it back to null.
     */
    private static ActionBar mActionBar;
    /**
     * Screen width in pixels, set in onCreate. It sizes the card images (width / 2 - 60) and the
     * WebView's initial scale.
     */
    private static int width;
    private RoundImageView famer_icon;
    private String httpHead;
    /**
     * Value from the application object, passed as a string to BitmapWorkerTask and parsed back to
     * an int for the compression call.
     */
    private static int zoom;
    /**
     * Read from the "user" preferences before the follow check and again on each heart tap, so a
     * login done on another screen is picked up at tap time.
     */
    private static String id;
    private static String authtoken;
    private int corType;
    private ImageView loveimg;
    /**
     * Follow state: 1 means followed and 0 means not followed. It is seeded from the follow-check
     * reply and changed only when a follow or cancel call returns error 0.
     */
    private int loveActionFlag;
    private TextView praisenum;
    private SharedPreferences mySharedPreferences;
    private Dialog dialog;
    private TextView hinit;
    /**
     * Instance kept so that finish() can clear its cache; the farm avatar is loaded through a
     * separate instance created in the callback.
     */
    private BitmapUtils bitmapUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_details);

        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        //获取屏幕的宽度
        DisplayMetrics metric = new DisplayMetrics();
        // Width is read before any request is sent, because both the card sizing and the WebView
        // scale in the callbacks depend on it.
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;     // 屏幕宽度（像素）

        CustomDialogView customDialogView = new CustomDialogView();
        dialog = customDialogView.createLoadingDialog(this);
        // Shown before either request starts, so the screen is covered until one of the dismiss
        // paths runs.
        dialog.show();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        Intent intent = getIntent();
        boolean isBaseLand = intent.getBooleanExtra("baselandFlag",false);
        // Defaults to -1 when the extra is missing. Only 2 and 3 set a title and reveal the
        // container.
        corType = intent.getIntExtra("corType",-1);

        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.default_loading));
        bitmapUtils.configDefaultLoadingImage(getResources().getDrawable(R.drawable.default_loading));

        SysApplication sysApplication = SysApplication.getInstance();
        // httpHead prefixes every endpoint URL built below.
        httpHead = sysApplication.getHttpHead();
        zoom = sysApplication.getZoom();
        mySharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        // The container is collapsed to zero height by default. Only farm mode with corType 2 or 3
        // expands it to wrap its content.
        container.getLayoutParams().height = 0;
        hinit = (TextView)findViewById(R.id.hinit);
        famer_icon = (RoundImageView)findViewById(R.id.famer_icon);
        loveimg = (ImageView)findViewById(R.id.loveimg);
        praisenum = (TextView)findViewById(R.id.praisenum);


        if(isBaseLand){
            // A missing extra yields -1, which still goes into the request URL unchanged.
            int corID = intent.getIntExtra("corID", -1);

            if(corType == 3){
                mActionBar.setTitle("新农人详情");
                container.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }else if(corType ==2){
                mActionBar.setTitle("农场详情");
                container.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            hinit.setText("特色产品");
            // Farm mode sets the section label and then loads by CorID. Its reply may later
            // replace the action bar title with the farm name.
            getBaseLandInfo(corID);
        }else{
            container.getLayoutParams().height = 0;
            mActionBar.setTitle("活动详情");
            hinit.setText("活动产品");
            // Must be set before getActDetail, which concatenates it into the URL.
            detailID = intent.getStringExtra("DetailID");
            getActDetail();
        }

    }
    /**
     *  获取基地详情信息
     */
    public void getBaseLandInfo(final int baseLandID){
        RequestParams params = new RequestParams();
        // The identifier travels in the query string; the RequestParams sent with the POST carry
        // nothing.
        String url = "" + httpHead + "/InterFace/BaseInfo.aspx?mcode=GetBaseLandDetail&CorID="+baseLandID;
        Log.e("===baseland url==", "" + url);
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
                Log.e("====baseland result=", stringResponseInfo.result);
                try {
                    ArrayList<ArrayList<String>> listOdd = new ArrayList<ArrayList<String>>();
                    ArrayList<ArrayList<String>> listEve = new ArrayList<ArrayList<String>>();

                    // Every key below is required. A missing key or a wrong type throws
                    // JSONException, which jumps to the catch, dismisses the dialog and leaves the
                    // views filled only up to that point.
                    JSONObject object = new JSONObject(stringResponseInfo.result);
                    String corID = object.getString("CorID");
                    String avatar = (String) object.get("Avatar");
                    String corName = (String)object.get("CorName");
                    String corAddress = (String)object.get("CorAddress");
                    String mainPic = (String)object.get("MainPic");
                    String httpUrl = (String)object.get("httpUrl");
                    String text = object.getString("Des");
                    String shopLeader = object.getString("ShopLeader");
                    int personNum = object.getInt("PersonNum");
                    int praiseNum = object.getInt("PraiseNum");
                    TextView praisenum = (TextView)findViewById(R.id.praisenum);
                    praisenum.setText("" + praiseNum);
                    TextView personnum = (TextView)findViewById(R.id.personnum);
                    personnum.setText("" +personNum + "人购买");

                    TextView famer_address = (TextView)findViewById(R.id.famer_address);
                    TextView famer_name = (TextView)findViewById(R.id.famer_name);

                    ImageView famer_pic = (ImageView)findViewById(R.id.farmer_pic);
                    BitmapUtils bm = new BitmapUtils(ActivityDetails.this);
                    bm.configDefaultLoadFailedImage(R.drawable.default_gray_bg);
                    bm.configDefaultLoadingImage(R.drawable.default_gray_bg);
                    // The avatar URL is httpUrl plus the relative path from the reply.
                    bm.display(famer_icon, httpUrl + avatar);
                    String path = httpUrl+mainPic;
                    String[] strings = path.split("/");
                    String[] split = strings[strings.length-1].split("\\.");
                    // The cache name is built from the last path segment up to its first dot. For
                    // example, ".../img/abc.png" gives
                    // "/sdcard/yrksCache/yrksCacheabc_cropped.jpg".
                    String filepath = "/sdcard/yrksCache/" + "yrksCache"+split[0]+"_cropped" + ".jpg";
                    File f = new File(filepath);
                    // A cache hit decodes the file synchronously on the UI thread. A miss
                    // downloads and compresses on BitmapWorkerTask instead.
                    if (f.exists()) {
                        //in cache
                        Log.e("TAG", "缓存" + filepath);
                        Bitmap bmp = BitmapFactory.decodeFile(filepath);
                        Drawable d = new BitmapDrawable(bmp);
                        famer_pic.setImageDrawable(d);

                    } else {
                        Log.e("NOT", filepath);
                        BitmapWorkerTask task = new BitmapWorkerTask(famer_pic);
                        // The full image URL and zoom are passed as strings; the task parses zoom
                        // back with Integer.parseInt.
                        task.execute(
                                "" + httpUrl+mainPic,
                                "" + zoom);
                    }

                    famer_address.setText(corAddress);
                    famer_name.setText(shopLeader);
                    if ((corName != null) & (mActionBar != null))
                        mActionBar.setTitle(corName);

                    WebView webView = (WebView) findViewById(R.id.webview);
                    webView.setVisibility(WebView.VISIBLE);
                    WebSettings settings = webView.getSettings();
                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    settings.setDomStorageEnabled(true);
                    // The HTML is loaded with a null base URL, so the description's image links
                    // are fetched as written. Loading ends with onProgressChanged reaching 100,
                    // which dismisses the dialog.
                    webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.setWebViewClient(new webViewClient());
                    // Before KitKat, image loading is switched off here.
                    // webViewClient.onPageFinished turns it back on, so text appears before the
                    // images.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.getSettings().setLoadsImagesAutomatically(true);
                    } else {
                        webView.getSettings().setLoadsImagesAutomatically(false);
                    }
                    // These must be read before IsFocusShop, because its URL embeds both values.
                    id = mySharedPreferences.getString("userid", null);
                    authtoken = mySharedPreferences.getString("authtoken", null);

                    // The follow state is queried for every user, since its reply wires the heart
                    // (a logged-out user's tap opens the login).
                    IsFocusShop(corID);
                    // The scale is in percent, sized for a 640-pixel-wide design. For example,
                    // width 1080 gives 1080*100/640 = 168 with integer division, minus 3 = 165.
                    webView.setInitialScale(width * 100 / 640 - 3);

                    // Product keys differ from the activity reply; each string is read exactly as
                    // the server spells it.
                    JSONArray array = object.getJSONArray("ProductList");
                    for (int i = 0; i < array.length(); i++) {
                        ArrayList<String> childList = new ArrayList<String>();
                        JSONObject object1 = array.getJSONObject(i);
                        String id = object1.getString("ActDeatilID");
                        String productID = object1.getString("productID");
                        String productName = object1.getString("productName");
                        object1.getString("PCount");
                        String rushPrice = object1.getString("SalePrice");
                        String pic = object1.getString("MainPic");
                        String price = object1.getString("Price");
                        // Slot layout shared with initView: 0 productID, 1 picture, 2 name, 3 sale
                        // price, 4 activity detail ID, 5 price. initView reads the slots by these
                        // positions.
                        childList.add(0, productID);
                        childList.add(1, pic);
                        childList.add(2, productName);
                        childList.add(3, rushPrice);
                        childList.add(4, id);
                        childList.add(5, price);
                        // Even indices go to listOdd and odd ones to listEve. For example,
                        // products 0, 2 and 4 fill the first column and 1 and 3 fill the second,
                        // which keeps the two columns balanced.
                        if(i ==0 || i%2 ==0){
                            listOdd.add(childList);
                        }else if(i%2 !=0){
                            listEve.add(childList);
                        }
                    }

                    // container1 receives the even-index products and container2 the odd-index
                    // ones. Each initView call indexes into its own column list.
                    LinearLayout container1 = (LinearLayout) findViewById(R.id.container1);
                    for (int i = 0; i < listOdd.size(); i++) {
                        initView(i, listOdd, container1);
                    }
                    LinearLayout container2 = (LinearLayout) findViewById(R.id.container2);
                    for (int i = 0; i < listEve.size(); i++) {
                        initView(i, listEve, container2);
                    }

                } catch (JSONException e1) {
                    // Only the error path dismisses here. On success the dialog is left for
                    // WebChromeClient at full progress.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    e1.printStackTrace();
                }

            }


            @Override
            public void onFailure(HttpException e, String s) {
                // The dialog is closed so the screen is not stuck behind it. Nothing else is shown
                // to the user.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        });
    }
    /**
     * 获取活动详情
     */
    private String detailID;
    public void getActDetail() {
        RequestParams params = new RequestParams();
        // detailID comes from the intent extra set in onCreate.
        String url = "" + httpHead + "/InterFace/Active.aspx?mcode=returnActPro&DetailID="+detailID;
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
                Log.e("====actresult=", stringResponseInfo.result);
                try {
                    ArrayList<ArrayList<String>> listOdd = new ArrayList<ArrayList<String>>();
                    ArrayList<ArrayList<String>> listEve = new ArrayList<ArrayList<String>>();
                    JSONObject object = new JSONObject(stringResponseInfo.result);
                    // The keys "text" and "listProduct", and the product keys below, belong to
                    // this endpoint and differ from the farm reply.
                    String text = object.getString("text");
                    JSONArray array = object.getJSONArray("listProduct");
                    WebView webView = (WebView)findViewById(R.id.webview);
                    // No chrome client is attached in this mode, so the dialog is dismissed
                    // explicitly once the cards are built.
                    webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
                    webView.setInitialScale(width * 100 / 640 - 3);

                    for (int i = 0; i < array.length(); i++) {
                        ArrayList<String> childList = new ArrayList<String>();
                        JSONObject object1 = array.getJSONObject(i);
                        String id = object1.getString("ID");
                        String productID = object1.getString("ProductID");
                        String productName = object1.getString("ProdcutName");
                        String rushPrice = object1.getString("RushPrice");
                        String pic = object1.getString("Pic");
                        String price = object1.getString("Price");
                        childList.add(0, productID);
                        childList.add(1, pic);
                        childList.add(2, productName);
                        childList.add(3, rushPrice);
                        childList.add(4, id);
                        childList.add(5, price);
                        if(i ==0 || i%2 ==0){
                            listOdd.add(childList);
                        }else if(i%2 !=0){
                            listEve.add(childList);
                        }
                    }
                    LinearLayout container1 = (LinearLayout) findViewById(R.id.container1);
                    for (int i = 0; i < listOdd.size(); i++) {
                        initView(i, listOdd, container1);
                    }
                    LinearLayout container2 = (LinearLayout) findViewById(R.id.container2);
                    for (int i = 0; i < listEve.size(); i++) {
                        initView(i, listEve, container2);
                    }

                    // Reached only if every product parsed. An exception anywhere above goes to
                    // the catch, which also dismisses.
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds one card for entry i of list: an image, a one-line ellipsized name and a price row.
     * The card is appended to linearLayout and opens GoodsDetails when tapped.
     */
    public void initView(int i, final ArrayList<ArrayList<String>> list,LinearLayout linearLayout){
        final LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 25-pixel bottom margin separates stacked cards in a column.
        layoutParams.setMargins(0, 0, 0, 25);
        ll.setBackground(getResources().getDrawable(R.drawable.circlelayout_bg));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        RoundImageView2 imageView = new RoundImageView2(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setType(1);

        // Slot 1 is used both for the cache name and as the download URL, so it must be a URL the
        // task can fetch.
        String path = list.get(i).get(1);
        String[] strings = path.split("/");
        String[] split = strings[strings.length-1].split("\\.");
        // Same naming rule as the farm image. For example, "x/y/p12.jpg" looks for
        // "/sdcard/yrksCache/yrksCachep12_cropped.jpg".
        String filepath = "/sdcard/yrksCache/" + "yrksCache"+split[0]+"_cropped" + ".jpg";
        File f = new File(filepath);
        if (f.exists()) {
            //in cache
            Bitmap bmp = BitmapFactory.decodeFile(filepath);
            Drawable d = new BitmapDrawable(bmp);
            imageView.setImageDrawable(d);

        } else {
            BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            task.execute(
                    "" + list.get(i).get(1),
                    "" + zoom);
        }
        TextView name = new TextView(this);
        name.setPadding(25, 15, 25, 10);
        name.setText(list.get(i).get(2));
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setTextSize(11);
        // 价格设置：活动ID不为0时显示抢购价和划线原价，否则显示原价
        LinearLayout pricell = new LinearLayout(this);
        pricell.setOrientation(LinearLayout.HORIZONTAL);
        pricell.setPadding(25, 0, 25, 15);

        TextView rmb = new TextView(this);
        rmb.setText("¥");
        rmb.setTextSize(9);
        rmb.setTextColor(getResources().getColor(R.color.orange));

        TextView price = new TextView(this);
        TextView oldprice = new TextView(this);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(40, 0, 0, 0);
        // Slot 4 must parse as an integer. For example, "15" shows the sale price plus a
        // struck-through "¥" + price, while "0" shows only the price.
        if (Integer.parseInt(list.get(i).get(4)) != 0) {
            price.setText(list.get(i).get(3));
            oldprice.setText("¥" + list.get(i).get(5));
            oldprice.setTextSize(11);
            oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // When slot 4 is zero, oldprice stays empty but is still added with its 40-pixel left
            // margin.
            price.setText(list.get(i).get(5));
        }
        price.setTextColor(getResources().getColor(R.color.orange));
        price.setTextSize(13);
        price.setPadding(2, 0, 0, 0);
        // Image height follows the screen width. For example, width 1080 gives 1080/2 - 60 = 480
        // pixels.
        ll.addView(imageView, LinearLayout.LayoutParams.MATCH_PARENT, width / 2 - 60);
        ll.addView(name, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pricell.addView(rmb);
        pricell.addView(price);
        pricell.addView(oldprice, layoutParams1);
        ll.addView(pricell, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(ll, layoutParams);
        //进入商品详情页
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ActivityDetails.this, GoodsDetails.class);
                intent.putExtra("productID", list.get(i).get(0));
                intent.putExtra("ActDeatilID", list.get(i).get(4));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        // The up arrow calls finish(), which runs the override below and clears the static fields.
        if(id==android.R.id.home){
            finish();
        }else{
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    /**
     * 关注农场和活动
     */
    public void FocusShop(String shopId){
        // The caller has already switched the heart and raised the count before this request. A
        // failed request leaves that display unchanged, and the flag stays 0.
        RequestParams params = new RequestParams();
        String url = ""+httpHead +"/InterFace/MyGuanZhu.aspx?mcode=AddGuanZhu&authtoken="+authtoken
                +"&userid="+id +"&status=2&CorID="+shopId;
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
                Log.e("===shop focus=", stringResponseInfo.result);
                try {
                    JSONObject object = new JSONObject(stringResponseInfo.result);
                    int error = object.getInt("error");
                    // The flag flips to 1 only on error 0, so a rejected follow keeps later taps
                    // on the follow branch.
                    if(error==0){
                        loveActionFlag = 1;
                    }
                    // The server's message is toasted whether the call succeeded or not.
                    String msg = object.getString("msg");
                    Toast.makeText(ActivityDetails.this,msg,Toast.LENGTH_SHORT).show();

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
    /**
     * 取消关注农场和活动
     */
    public void CancleFocusShop(String shopId){
        // Mirrors FocusShop through the cancel endpoint; the caller has already reset the heart
        // and lowered the count.
        RequestParams params = new RequestParams();
        String url = ""+httpHead +"/InterFace/MyGuanZhu.aspx?mcode=CannelGuanZhu&authtoken="+authtoken
                +"&userid="+id +"&status=2&CorID="+shopId;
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
                Log.e("===shop canclefocus=", stringResponseInfo.result);
                try {
                    JSONObject object = new JSONObject(stringResponseInfo.result);
                    int error = object.getInt("error");
                    // The flag returns to 0 only on a confirmed cancel.
                    if(error==0){
                        loveActionFlag = 0;
                    }
                    String msg = object.getString("msg");
                    Toast.makeText(ActivityDetails.this,msg,Toast.LENGTH_SHORT).show();

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
    /**
     * 判断是否已关注农场下活动
     */
    public void IsFocusShop(String shopId){
        // Queries the current follow state for the farm and is the only place the heart's click
        // listener is attached. If this request fails, the heart stays untappable.
        RequestParams params = new RequestParams();
        String url = ""+httpHead +"/InterFace/MyGuanZhu.aspx?mcode=IsGuanZhu&authtoken="+authtoken
                +"&userid="+id +"&status=2&CorID="+shopId;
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

                Log.e("===shop isfocus=", stringResponseInfo.result);
                try {
                    JSONObject object = new JSONObject(stringResponseInfo.result);
                    // The reply's "error" field is taken directly as the follow state. A value
                    // other than 0 or 1 shows the empty heart, and a logged-in user's tap then
                    // does nothing.
                    loveActionFlag = object.getInt("error");
                    if(loveActionFlag==1){
                        loveimg.setImageDrawable(getResources().getDrawable(R.drawable.detail_love_check));
                    }else{
                        loveimg.setImageDrawable(getResources().getDrawable(R.drawable.detail_love));
                    }

                    // The follow toggle gets its click listener only after this check succeeds.
                    final ImageView loveimg = (ImageView)findViewById(R.id.loveimg);
                    loveimg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Credentials are re-read on each tap so that a login made after the
                            // screen opened is used in the URLs.
                            id = mySharedPreferences.getString("userid",null);
                            authtoken = mySharedPreferences.getString("authtoken",null);
                            // A missing user id sends the tap to SMSLogin instead of changing the
                            // follow state.
                            if(id !=null){
                                if(loveActionFlag==0){
                                    // parseInt followed by concatenation normalizes the id, for
                                    // example "007" becomes "7". A non-numeric id throws here.
                                    FocusShop(""+Integer.parseInt(shopId));
                                    loveimg.setImageDrawable(getResources().getDrawable(R.drawable.detail_love_check));
                                    // The count is raised from the currently displayed text before
                                    // the server answers, so the label must hold a plain integer.
                                    praisenum.setText(""+(Integer.parseInt(praisenum.getText().toString())+1));
                                }
                                // FocusShop is asynchronous, so the flag is still 0 when this
                                // check runs in the same tap. One tap therefore takes only one
                                // branch.
                                if(loveActionFlag==1){
                                    loveimg.setImageDrawable(getResources().getDrawable(R.drawable.detail_love));
                                    CancleFocusShop(""+Integer.parseInt(shopId));
                                    praisenum.setText(""+(Integer.parseInt(praisenum.getText().toString())-1));
                                }

                            }else {
                                Intent i = new Intent();
                                i.setClass(ActivityDetails.this, SMSLogin.class);
                                startActivity(i);
                            }
                        }

                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
    /**
     * Downloads an image, compresses it and writes it to the cache directory off the UI thread,
     * then sets it on the view if the view still exists.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String data = null;
        /**
         * A weak reference, so a pending task does not keep a card's view alive after the screen
         * is gone.
         */
        private final WeakReference<ImageView> imageViewReference;


        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the image URL and params[1] is zoom as a decimal string.
            data = params[0];
            ImageDecodeUtils idu = new ImageDecodeUtils();
            Bitmap comp = idu.comp(idu.returnBitmap(data), Integer.parseInt(params[1]));
            String[] strings = data.split("/");
            // Saved under the URL's file name up to its first dot, for example "abc" for
            // ".../abc.png". That stem is what the cache lookups build their path from.
            idu.saveBitmap(comp, "/sdcard/yrksCache", strings[strings.length-1].split("\\.")[0]);
            return comp;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the default image in place.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
    public class webViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Re-enables images that were held back before KitKat once the text has finished
            // loading.
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the WebView is hidden rather than showing the error page.
            view.setVisibility(WebView.INVISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Full progress is the success dismissal point for farm mode; checking isShowing
            // avoids dismissing twice.
            if (newProgress == 100) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking start and end are paired across onResume and onPause under the same page
        // name.
        MobclickAgent.onPageStart("ActivityDetails");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivityDetails");
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        // These fields are static and would survive into the next instance, so they are reset here
        // before the screen closes.
        width = 0;
        httpHead = null;
        mActionBar = null;
        id = null;
        authtoken =null;
        if(bitmapUtils !=null){
            // Clears the field instance's cache. The instance made for the farm avatar is not
            // touched.
            bitmapUtils.clearCache();
            bitmapUtils = null;
        }
        super.finish();
    }


}
