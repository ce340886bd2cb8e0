/*
 * Shows one activity's details. The activity id arrives as the "id" intent extra, onCreate stores
 * the server base URL, zoom value and screen width in static fields, and getDetailDes posts to the
 * content interface. The reply's "Des" HTML goes into a WebView created at runtime, and each
 * "ProductList" entry becomes a card built by initView, alternating between a left and a right
 * column. Card images come from a file under /sdcard/yrksCache when one exists; otherwise
 * BitmapWorkerTask downloads, compresses and saves them off the main thread. Tapping a card opens
 * GoodsDetails, and finish detaches and destroys the WebView.
 */
package com.qualelor.yrksmall.Activity.Act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;
import com.qualelor.yrksmall.Tools.ImageDecodeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActIntruduceWebView extends ActionBarActivity {
    /**
     * width, zoom and httpHead are static, so all instances share them and each onCreate
     * overwrites them. width is the screen width in pixels and sizes both the WebView scale and
     * the card image height.
     */
    private static int width=0;
    private BitmapUtils bitmapUtils;
    private LinearLayout webviewContainer;
    /**
     * webviewContainer and webView are kept as fields so finish can detach and destroy the
     * WebView; both stay null until a successful response creates them.
     */
    private WebView webView;
    private TextView textView;
    private static int zoom;
    private static String httpHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_intruduce_web_view);

        SysApplication sysApplication=SysApplication.getInstance();
        httpHead=sysApplication.getHttpHead();
        zoom=sysApplication.getZoom();

        ActionBar mActionBar=getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setTitle("活动详情");
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        DisplayMetrics metric=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Must be set before getDetailDes runs, because the WebView scale in onSuccess and the
        // image height in initView are both computed from it.
        width=metric.widthPixels;

        // If the extra is missing, id is null and string concatenation puts the text "null" into
        // the request URL.
        String id = getIntent().getStringExtra("id");
        getDetailDes(id);


    }

    /**
     * 获取Act详情
     */
    public void getDetailDes(final String id) {
        RequestParams params = new RequestParams();
        // The id travels in the query string. params stays empty, so the POST carries no body
        // fields.
        String url = httpHead + "/InterFace/Contents.aspx?type=8&id=" + id;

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
                Log.e("====detailresult=", stringResponseInfo.result);
                bitmapUtils = new BitmapUtils(ActIntruduceWebView.this);
                bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.default_loading));
                bitmapUtils.configDefaultLoadingImage(getResources().getDrawable(R.drawable.default_loading));
                try {
                    final JSONObject object = new JSONObject(stringResponseInfo.result);
                    String detailDes = object.getString("Des");

                    webviewContainer=(LinearLayout)findViewById(R.id.webview);
                    // The WebView is built with the application context and added only on success.
                    // A failed request never creates one, which is why finish checks for null.
                    webView=new WebView(getApplicationContext());
                    webviewContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    // Scales a page laid out for 640 px to the screen, using integer math. For a
                    // width of 1080: 1080 * 100 / 640 = 168, minus 2 gives an initial scale of 166
                    // percent.
                    webView.setInitialScale(width * 100 / 640-2);
                    // The base URL is null, so relative links in the Des HTML are not resolved
                    // against httpHead.
                    webView.loadDataWithBaseURL(null, detailDes, "text/html", "UTF-8", null);

                    // getJSONArray throws JSONException when "ProductList" is missing or is not an
                    // array. The catch then hides the product heading, and the already loaded
                    // WebView stays. An empty array hides the heading, and the loops below add
                    // nothing.
                    JSONArray array = object.getJSONArray("ProductList");
                    if (array == null | array.length() == 0) {
                        LinearLayout proTittle=(LinearLayout)findViewById(R.id.protittle);
                        proTittle.setVisibility(View.INVISIBLE);
                    }
                    ArrayList<ArrayList<String>> listAll1=new ArrayList<ArrayList<String>>();
                    ArrayList<ArrayList<String>> listAll2=new ArrayList<ArrayList<String>>();
                    // getString throws on any missing key. Cards are only added after this loop,
                    // so a single bad entry means no card is shown at all.
                    for (int i = 0; i < array.length(); i++) {
                        ArrayList<String> list=new ArrayList<String>();
                        JSONObject object1 = array.getJSONObject(i);
                        String ActDeatilID=object1.getString("ActDeatilID");
                        String productID = object1.getString("productID");
                        String productName = object1.getString("productName");
                        String pCount = object1.getString("PCount");
                        String salePrice = object1.getString("SalePrice");
                        String mainPic = object1.getString("MainPic");
                        String price = object1.getString("Price");
                        // Fixed slot order read by initView and the click handler: 0 productID, 1
                        // MainPic, 2 productName, 3 SalePrice, 4 ActDeatilID, 5 Price.
                        list.add(0,productID);
                        list.add(1,mainPic);
                        list.add(2,productName);
                        list.add(3,salePrice);
                        list.add(4,ActDeatilID);
                        list.add(5,price);

                        // 偶数位放左列，奇数位放右列
                        if(i==0|i%2==0) {
                            // With five products, indexes 0, 2 and 4 fill the left column with
                            // three cards, and 1 and 3 fill the right column with two.
                            listAll1.add(list);
                        } else if (i%2!=0){
                            listAll2.add(list);
                        }
                    }

                    final LinearLayout container1=(LinearLayout)findViewById(R.id.container1);
                    for(int j=0;j<listAll1.size();j++) {
                        // initView receives the whole column list and the index, and it reads
                        // entry j itself.
                        initView(j,listAll1,container1);
                    }
                    final LinearLayout container2=(LinearLayout)findViewById(R.id.container2);
                    for(int j=0;j<listAll2.size();j++) {
                        initView(j,listAll2,container2);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached on any parse error. Cards never appear, but a WebView added before
                    // the failing step stays on screen.
                    LinearLayout proTittle=(LinearLayout)findViewById(R.id.protittle);
                    proTittle.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure only the product heading is hidden. No WebView or cards are
                // created.
                LinearLayout proTittle=(LinearLayout)findViewById(R.id.protittle);
                proTittle.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Builds one product card and appends it to container. The card stacks the image, a one-line
     * name ellipsized at the end, and a row with the ¥ sign, the price and an optional
     * struck-through old price. listAll.get(i) must follow the six-slot order filled in
     * getDetailDes.
     */
    public void initView (final int i, final  ArrayList<ArrayList<String>> listAll, LinearLayout container){
        /**linearlayout.item*/
        final LinearLayout item=new LinearLayout(this);
        LinearLayout.LayoutParams itemParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 25 px bottom margin separates cards stacked in the same column.
        itemParams.setMargins(0,0,0,25);
        item.setBackground(getResources().getDrawable(R.drawable.circlelayout_bg));
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_VERTICAL);

        /**roundimageview.item*/
        RoundImageView2 imageView=new RoundImageView2(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setType(1);
        String url=listAll.get(i).get(1);
        String[] segments=url.split("/");
        String[] nameParts=segments[segments.length-1].split("\\.");
        String yrksCache="/sdcard/yrksCache";
        // 优先读取本地缓存图片，没有则下载
        String filepath=yrksCache+"/yrksCache"+nameParts[0]+"_cropped.jpg";
        File f=new File(filepath);
        if(f.exists()){
            Log.e("TAG","缓存"+filepath);
            Bitmap bmp=BitmapFactory.decodeFile(filepath);
            Drawable d=new BitmapDrawable(bmp);
            imageView.setImageDrawable(d);
        }else{
            Log.e("NOT",filepath);
            BitmapWorkerTask task=new BitmapWorkerTask(imageView);
            // AsyncTask takes String parameters, so zoom is passed as text and parsed back with
            // Integer.parseInt in doInBackground.
            task.execute(listAll.get(i).get(1), ""+zoom);
        }

        /**textview.item */
        TextView textView=new TextView(this);
        textView.setPadding(25,15,25,10);
        textView.setText(listAll.get(i).get(2));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(11);

        LinearLayout linearLayout=new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(25,0,25,15);
        /**rmb.item*/
        TextView rmb=new TextView(this);
        rmb.setText("¥");
        rmb.setTextSize(9);
        rmb.setTextColor(getResources().getColor(R.color.orange));
        /**price.item*/
        TextView price=new TextView(this);
        /**oldPrice.item*/
        TextView oldPrice=new TextView(this);
        LinearLayout.LayoutParams oldPriceParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 40 px left margin separates the struck-through old price from the current price.
        oldPriceParams.setMargins(40,0,0,0);
        // ActDeatilID must be an integer string, or parseInt throws NumberFormatException. A
        // nonzero value shows SalePrice with Price struck through beside it. Zero shows Price
        // alone and leaves oldPrice empty.
        if(Integer.parseInt(listAll.get(i).get(4))!=0){
            price.setText(listAll.get(i).get(3));
            oldPrice.setText("¥"+listAll.get(i).get(5));
            oldPrice.setTextSize(11);
            oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            price.setText(listAll.get(i).get(5));
        }
        price.setTextColor(getResources().getColor(R.color.orange));
        price.setTextSize(13);
        price.setPadding(2, 0, 0, 0);
        // The image height is half the screen width minus 60 px, for example 1080 / 2 - 60 = 480
        // px.
        item.addView(imageView,ViewGroup.LayoutParams.MATCH_PARENT,width/2-60);
        item.addView(textView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(rmb);
        linearLayout.addView(price);
        linearLayout.addView(oldPrice,oldPriceParams);
        item.addView(linearLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(item,itemParams);
        // The listener captures i and listAll, so each card passes its own productID (slot 0) and
        // ActDeatilID (slot 4) to GoodsDetails.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(ActIntruduceWebView.this, GoodsDetails.class);
                intent.putExtra("productID",listAll.get(i).get(0));
                intent.putExtra("ActDeatilID",listAll.get(i).get(4));
                startActivity(intent);
            }
        });
    }

    /**
     * actionBar事件监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=false;
        switch (item.getItemId()) {
            // The action bar's up arrow closes the screen; other items go to the default handling.
            case android.R.id.home:
                finish();
                result=true;
                break;
            default:
                result=super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    @Override
    public void finish() {
        // Clears the shared static base URL; the next onCreate sets it again. The WebView is
        // removed from its container before destroy is called, and both steps are skipped when no
        // WebView was ever created.
        httpHead=null;
        if (webviewContainer!=null)
            webviewContainer.removeAllViews();
        webviewContainer=null;
        if (webView!=null){
            webView.removeAllViews();
            webView.destroy();
        }
        super.finish();
    }

    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause, so the visit is
        // recorded as one page.
        MobclickAgent.onPageStart("ActIntruduceWebView"); // 统计页面
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActIntruduceWebView");
        MobclickAgent.onPause(this);
    }

    /**
     * Loads one card image in the background and holds the ImageView only weakly, so a card whose
     * view is gone does not keep it in memory.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        public BitmapWorkerTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }
        private String data=null;
        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the image URL and params[1] is zoom as text. data keeps the URL so the
            // file name can be taken from it after download.
            data=params[0];
            ImageDecodeUtils idu=new ImageDecodeUtils();
            Bitmap bitmap=null;
            bitmap=idu.returnBitmap(data);
            // The downloaded bitmap is compressed using zoom and handed to saveBitmap with the
            // cache directory and the file's base name ("abc" for ".../abc.jpg"); the same bitmap
            // is returned for display.
            bitmap=idu.comp(bitmap, Integer.parseInt(params[1]));
            String[] segments=data.split("/");
            String fileName=segments[segments.length-1];
            String[] nameParts=fileName.split("\\.");
            String yrksCache="/sdcard/yrksCache";
            idu.saveBitmap(bitmap,yrksCache,nameParts[0]);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // When the bitmap is null, or the view has been collected, nothing is set and the view
            // keeps its current image.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
