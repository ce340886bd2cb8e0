/*
 * Shows a paged product list as two columns of cards inside a scroll view that loads more when
 * pulled up from the bottom, with a banner image above the list. onCreateView reads an optional
 * start page, takes server root, timeout and zoom from SysApplication, sets up the scroll view and
 * banner, then calls getGoodsList. getGoodsList posts for one page, parses the JSON array into
 * rows of six strings and passes each row to initView, which builds a card and adds it to the left
 * or right column. A non-empty page advances pagenum, so each later pull loads the next page; a
 * failure replaces the list with a no-network view whose button restarts from page 1. Most fields
 * are static, so every instance of this fragment shares them.
 */
package com.qualelor.yrksmall.Fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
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
import com.qualelor.yrksmall.Activity.Goods.GoodsDetails;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;
import com.qualelor.yrksmall.Tools.ImageDecodeUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the refresh listener, so a pull from the end of the scroll view calls
 * onRefresh.
 */
public class SecFrag_Find extends Fragment implements PullToRefreshBase.OnRefreshListener{

    private  static final String url ="http://203.0.113.10:8006"+"/upload/AD/201512/20151225164058826615.jpg";
    /**
     * Server root for the product-list request, taken from SysApplication in onCreateView.
     */
    private static String httpHead;
    /**
     * Screen size in pixels; used for the card image height and the size of the no-network view.
     */
    private static int width,height;
    private View view;
    private View noInternet;
    private static  ILoadingLayout loadingLayoutProxy;
    private static PullToRefreshScrollView refreshScrollView;
    private static RelativeLayout nointernetcontainer;
    private ImageDecodeUtils idu;
    private static  LinearLayout container1;
    private static  LinearLayout container2;
    private LinearLayout linearLayout;
    private static  BitmapUtils bitmapUtils;
    private Dialog dialog;
    private static Context context;
    private int outTime = 0;
    /**
     * Passed to BitmapWorkerTask as the second argument for product images; the banner passes "1"
     * instead.
     */
    private static int zoom;
    /**
     * Static, so a bundle set on any instance is what every instance reads in onCreateView.
     */
    private static  Bundle bundle;
    /**
     * Next page to request; starts at 1 (or the bundle value) and grows by one after each page
     * that returns items.
     */
    private int pagenum = 1;
    /**
     * Set to the last page that returned items, and to 0 when the retry button is pressed.
     */
    private int PAGENUM_FLAG = -1;
    private static LinearLayout.LayoutParams layoutParams;
    /**
     * Left margin of 40 pixels that separates the struck-through original price from the sale
     * price.
     */
    private static LinearLayout.LayoutParams layoutParams1;

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Must be called before onCreateView for its "pagenum" entry to set the starting page.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.bundle = getBundle(); // 返回bundle
        if (bundle != null){
           // The entry must hold an integer string; a missing entry gives null and
           // Integer.parseInt then throws NumberFormatException.
           String pagenum = bundle.getString("pagenum");
            this.pagenum =Integer.parseInt(pagenum);
        }
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        outTime = sysApplication.getOutTime();
        zoom = sysApplication.getZoom();
        // The view is inflated once and reused when the fragment's view is created again.
        if (view == null) {
            view = inflater.inflate(R.layout.sec_frag__find, container, false);
        }
        // A reused view may still be attached to its old parent, and returning it while attached
        // would make the new addView throw IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Set before initContant, which builds BitmapUtils from this context.
        context = this.getActivity().getApplicationContext();

        // Also creates the loading dialog, so it must run before the first getGoodsList call,
        // which shows it.
        initContant();
        /*initScroll*/
        refreshScrollView =(PullToRefreshScrollView) view.findViewById(R.id.scroll);
        // Only a pull at the bottom triggers onRefresh, which turns the refresh gesture into
        // load-more.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshScrollView.setOnRefreshListener(this);
        loadingLayoutProxy = refreshScrollView.getLoadingLayoutProxy();
        loadingLayoutProxy.setRefreshingLabel("正在加载");
        loadingLayoutProxy.setPullLabel("加载更多");
        loadingLayoutProxy.setReleaseLabel("释放加载更多");

        DisplayMetrics metric = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;


        ImageView imageView = (ImageView) view.findViewById(R.id.pp);
        nointernetcontainer=(RelativeLayout)view.findViewById(R.id.nointernetcontainer);
        linearLayout=(LinearLayout)view.findViewById(R.id.linearLayout);

                /*设置加载图片*/
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_gray_bg));
        // Local url hides the static constant; the cache filename comes from its last path
        // segment.
        String url = getString(R.string.shop_server)+"/upload/AD/201512/20151225164058826615.jpg";
        String[] u = url.split("/");
        String[] n = u[u.length-1].split("\\.");
        // For example, a segment "a1.jpg" splits at the dot into "a1", giving
        // "/sdcard/yrksCache/yrksCachea1_cropped.jpg".
        String filepath = "/sdcard/yrksCache/yrksCache"+n[0]+"_cropped.jpg";
        File f =new File(filepath);

        // A cached cropped file is decoded on the spot; otherwise the URL goes to
        // BitmapWorkerTask, and the gray placeholder stays until then.
        if (f.exists()){
            Log.e("TAG", "缓存"+filepath);

            Bitmap bm = BitmapFactory.decodeFile(filepath);
            Drawable d =  new BitmapDrawable(bm);
            imageView.setImageDrawable(d);
        }else {
            Log.e("NOT", filepath);
            BitmapWorkerTask t = new BitmapWorkerTask(imageView);
            t.execute(url, "1");
        }



        // Kept until onDestroyView sets it to null; onFailure adds it to the page.
        if (noInternet == null) {
            LayoutInflater li = this.getActivity().getLayoutInflater();
            noInternet = li.inflate(R.layout.nointernet, null);
        }

    // First load uses the bundle's page or 1.
    getGoodsList(pagenum);
        return view;
    }
    /*刷新监听*/
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (noInternet!=null){
            nointernetcontainer.removeAllViews();
        }
        // pagenum was already advanced past the last page that returned items, so this asks for
        // the next one.
        getGoodsList(pagenum);
    }

    /*商品列表解析*/
    public void getGoodsList(final  int page){
        // Stays visible until onSuccess or onFailure dismisses it.
        dialog.show();
        // Restores the list height that onFailure sets to 0.
        linearLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        RequestParams params = new RequestParams();
        // Page and a fixed page size of 10 travel in the query string; the POST body params are
        // empty.
        String url = httpHead+"/InterFace/Product.aspx?mcode=GetProductList&page="+page+"&pagesize=10";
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
              linearLayout.setVisibility(View.VISIBLE);
              nointernetcontainer.removeAllViews();
              ArrayList<ArrayList<String>> allList = new ArrayList<ArrayList<String >>();
              ArrayList<String> list =new ArrayList<>();
              ArrayList<String> list1 =new ArrayList<>();

             try {
                  // On a JSONException, rows parsed before the error stay in allList; if none were
                  // parsed the list is empty and is handled as the end of data below.
                  JSONArray array = new JSONArray(stringResponseInfo.result);

                  for (int i=0;i<array.length();i++){
                      JSONObject object = array.getJSONObject(i);
                      String productID = object.getString("productID");
                      String MainPic = object.getString("MainPic");
                      String productName = object.getString("productName");
                      String Price = object.getString("Price");
                      String SalePrice = object.getString("SalePrice");
                      String ActDeatilID = object.getString("ActDeatilID");
                      // Row order differs from read order: 0 productID, 1 MainPic, 2 productName,
                      // 3 Price, 4 ActDeatilID, 5 SalePrice; initView and the click handler rely
                      // on these indices.
                      ArrayList<String> ALL = new ArrayList<>();
                      ALL.add(0,productID);
                      ALL.add(1,MainPic);
                      ALL.add(2,productName);
                      ALL.add(3,Price);
                      ALL.add(4,ActDeatilID);
                      ALL.add(5,SalePrice);
                      allList.add(i,ALL);

                  }
             } catch (JSONException e) {
                 e.printStackTrace();
             }
              if (container1 == null) {
                  container1 = (LinearLayout) view.findViewById(R.id.container1);
              }
              if (container2 == null) {
                  container2 = (LinearLayout) view.findViewById(R.id.container2);
              }
              // Page 1 replaces the cards, so a retry or reload does not show them twice; later
              // pages append.
              if (page ==1){
                  container1.removeAllViews();
                  container2.removeAllViews();
              }
              for (int i= 0;i<allList.size();i++){
                  // Even indices go left and odd ones go right: a page of 10 puts rows 0,2,4,6,8
                  // in container1 and 1,3,5,7,9 in container2.
                  if (i == 0 ||i%2 == 0 ){
                      initView(i, allList, container1);

                  }else {
                      initView(i, allList, container2);

                  }
              }
              // An empty page leaves pagenum as it is, so the next pull asks for the same page
              // again.
              if (allList.size() ==0 ){
                  if (context!=null){
                      Toast.makeText(context,"已显示全部商品",Toast.LENGTH_SHORT).show();
                  }
                }else {
                    PAGENUM_FLAG=page;
                    pagenum++;
                  }
                  // Ends the pull animation whether or not any items came back.
                  refreshScrollView.onRefreshComplete();
                  dialog.dismiss();
          }

          @Override
          public void onFailure(HttpException e, String s) {
              linearLayout.setVisibility(View.INVISIBLE);
              nointernetcontainer.removeAllViews();
              noInternet.setVisibility(View.VISIBLE);
              // Height is integer-divided before doubling: 1920 gives 1920/3 = 640, then 1280.
              nointernetcontainer.addView(noInternet, width, height / 3 * 2);
              // Collapses the hidden list so the no-network view takes its place.
              linearLayout.getLayoutParams().height = 0;
              // Searches the fragment's view, which now holds noInternet inside
              // nointernetcontainer.
              Button btn = (Button) view.findViewById(R.id.button);
              btn.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {

                      nointernetcontainer.removeAllViews();
                      /*加载商品*/
                      pagenum =1;
                      // The retry starts from page 1, so a successful response clears both columns
                      // before refilling them.
                      PAGENUM_FLAG=0;
                      getGoodsList(pagenum);
                  }
              });
              // After a failure pagenum is unchanged, so the next pull asks for the failed page
              // again.
              refreshScrollView.onRefreshComplete();
              dialog.dismiss();

          }
      });
    }
    /*初始化设置*/
    private void initContant() {

        idu = new ImageDecodeUtils();
        CustomDialogView c = new CustomDialogView();
        // Loading dialog tied to the activity and shown on every list request.
        dialog = c.createLoadingDialog(this.getActivity());
        bitmapUtils =new BitmapUtils(context);
        // Gray placeholder for both the loading state and the failure state.
        bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.default_gray_bg));
        bitmapUtils.configDefaultLoadingImage(getResources().getDrawable(R.drawable.default_gray_bg));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // 25 pixels of space under each card in a column.
        layoutParams.setMargins(0,0,0,25);
        layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(40,0,0,0);
        this.container1 = (LinearLayout)view.findViewById(R.id.container1);
        this.container2 = (LinearLayout)view.findViewById(R.id.container2);

    }

    /*初始化视图*/
    public void initView(final int i , final ArrayList<ArrayList<String>> allList, LinearLayout container){
        // getResources and getActivity need an attached fragment; a response that arrives after
        // detach adds no card.
        if (this.getActivity() != null){
            LinearLayout  ll =new LinearLayout(context);
            ll.setBackground(getResources().getDrawable(R.drawable.circlelayout_bg));
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            RoundImageView2 iv = new RoundImageView2(context);
            iv.setImageDrawable(getResources().getDrawable(R.drawable.default_gray_bg));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setType(1);
            // MainPic uses the same cache-name scheme as the banner: its last path segment without
            // the extension.
            String  url = allList.get(i).get(1);
            String[] u = url.split("/");
            String[] n = u[u.length-1].split("\\.");
            String filepath = "/sdcard/yrksCache/yrksCache"+n[0]+"_cropped.jpg";
            File f =new File(filepath);
            if (f.exists()){
                Log.e("TAG", "缓存"+filepath);
               Bitmap bm = BitmapFactory.decodeFile(filepath);
                Drawable d =  new BitmapDrawable(bm);
                iv.setImageDrawable(d);
            }else {
                Log.e("NOT", filepath);
                BitmapWorkerTask t = new BitmapWorkerTask(iv);
                t.execute(url, ""+zoom);
            }

            TextView tv =new TextView(getActivity());
            tv.setPadding(25,15,25,10);
            tv.setText(allList.get(i).get(2));
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextSize(11);
            LinearLayout price =new LinearLayout(context);
            price.setOrientation(LinearLayout.HORIZONTAL);
            price.setPadding(25,0,25,15);
            TextView rmb =new TextView(context);
            rmb.setText("¥");
            rmb.setTextSize(9);
            rmb.setTextColor(getResources().getColor(R.color.orange));
            TextView price1 =new TextView(context);
            TextView price2 =new TextView(context);
            // ActDeatilID must parse as an integer. If it is nonzero, SalePrice is shown with
            // Price struck through; for example, "5", "99" and "79" show ¥79 and a struck ¥99.
            // Otherwise only Price is shown.
            if (Integer.parseInt(allList.get(i).get(4)) != 0) {
                price1.setText(allList.get(i).get(5));
                price2.setText("¥"+allList.get(i).get(3));
                price2.setTextSize(11);
                price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
            }else {
                price1.setText(allList.get(i).get(3));
            }
            price1.setTextColor(getResources().getColor(R.color.orange));
            price1.setTextSize(13);
            price1.setPadding(2,0,0,0);
            // Image height is half the screen width minus 60; a 1080-pixel screen gives 480.
            ll.addView(iv,LinearLayout.LayoutParams.MATCH_PARENT,width/2-60);

            ll.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            price.addView(rmb);
            price.addView(price1);
            price.addView(price2,layoutParams1);
            ll.addView(price,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

            container.addView(ll,layoutParams);
            // i and allList are captured, so each card opens the details for its own row.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, GoodsDetails.class);
                    intent.putExtra("productID", allList.get(i).get(0));
                    intent.putExtra("ActDeatilID", allList.get(i).get(4));
                    startActivity(intent);
                }
            });
        }
    }
    @Override
    public void onDestroyView() {
        // Clears the HttpUtils cache shared by all instances. Setting noInternet to null makes the
        // next onCreateView inflate it again, while view is kept for reuse.
        HttpUtils.sHttpCache.clear();
        noInternet= null;
        container1.removeAllViews();
        container2.removeAllViews();
        System.gc();
        super.onDestroyView();
    }

    private Handler picSetHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

            }
        }
    };
}
