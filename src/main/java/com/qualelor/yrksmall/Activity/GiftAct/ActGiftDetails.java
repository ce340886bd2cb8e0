/*
 * Shows one gift pack and lets the user pick a quantity and go on to order it. initActivty reads
 * the saved login and the pack id from the launching Intent, starts an asynchronous POST for the
 * pack details, then wires the submit button and the quantity controls. When the response arrives,
 * getJSONmsg fills the page and sets the unit price, total, count, name, picture and CorID fields.
 * The +/- buttons and the quantity dialog update those same fields, and BuyIntentAction hands them
 * to SubmitOrder. A loading dialog (cartDialog) is shown while work is pending and dismissed on
 * each path that ends it.
 */
package com.qualelor.yrksmall.Activity.GiftAct;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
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
import com.qualelor.yrksmall.Activity.SubmitOrder;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SMSInterface.SMSLogin;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;
import com.qualelor.yrksmall.VS.GoodsDetailSlideShowView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActGiftDetails  extends ActionBarActivity implements View.OnClickListener{

    private static String TAG="ACTGIFTPACK_DETAIL";
    private String mId;

    private BitmapUtils mBp;
    /**
     * Static, so every instance shares the screen size last written by initActivty; onSuccess uses
     * width for the web view scale and the row height.
     */
    private static int width,height;
    private static int mOutTime;
    private static String mHttpHead;
    private String authtoken;
    private Dialog cartDialog;
    private String id;

    /**
     * Taken from the launching Intent and never changed afterwards; it is both the request's
     * detailid and the spreeid passed to SubmitOrder.
     */
    private  int mBuySpreeID;
    private  int mBuyCorID;
    private int mBuySpreeNum;
    private Double mOnePrice=0.0;
    /**
     * Stays null until a detail response is parsed; BuyIntentAction does nothing while it is null
     * or not above zero.
     */
    private Double mAllPrice;
    private TextView mBuyNum;
    private TextView mSeePrice;
    private TextView mSeeNum;
    private String mBuySpreeName;
    private String mBuySpreePic;
    private String mAuthtoken;

    @Override
    protected void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onPageStart("ActGiftDetails");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd("ActGiftDetails");
        MobclickAgent.onPause(this);
    }

    @Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_gift_details);
        initActivty();
    }

    private void initActivty() {
        CustomDialogView customDialogView = new CustomDialogView();
        cartDialog = customDialogView.createLoadingDialog(this);
        // Shown before the request is sent; onSuccess and onFailure of getJSONmsg each dismiss it.
        cartDialog.show();


        ActionBar mActionBar=getSupportActionBar();
        mActionBar.setTitle("年货好运来");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.light_red));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 屏幕宽度（像素）
        height = metric.heightPixels; // 屏幕高度（像素）

        mBp=new BitmapUtils(this);
        mBp.configDefaultLoadingImage(R.drawable.loaddingpic);
        mBp.configDefaultLoadFailedImage(R.drawable.loaddingpic);

        SharedPreferences mSP=getSharedPreferences("user", MODE_PRIVATE);
        // Read only here; the submit handler reads the preferences again at click time.
        mId=mSP.getString("userid", null);
        mAuthtoken = mSP.getString("authtoken", "");

        SysApplication sysApplication=SysApplication.getInstance();
        mHttpHead=sysApplication.getHttpHead();
        mOutTime=sysApplication.getOutTime();

        Intent intent=getIntent();
        String mIDStr=intent.getStringExtra("GIFTPACK");
        // The extra must be a decimal string; a missing or non-numeric value makes parseInt throw
        // NumberFormatException and the activity fails during creation.
        mBuySpreeID=Integer.parseInt(mIDStr);

        // The request returns at once and its callback runs later. onSuccess writes to mSeePrice,
        // which is only assigned in setBuyNumber, so setBuyNumber must run before any response is
        // handled.
        getJSONmsg(mBuySpreeID);
        BuyGift();
        setBuyNumber();
    }

    private void BuyGift() {
        if (!cartDialog.isShowing())
            cartDialog.show();
        Button mSubmit= (Button) findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are read again on each tap, so a login finished in SMSLogin counts
                // once the user comes back to this page.
                SharedPreferences mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                id = mySharedPreferences.getString("userid", null);
                authtoken = mySharedPreferences.getString("authtoken", "");
                // With no stored userid the user is sent to SMSLogin first; the loading dialog is
                // dismissed so it is not left over this page.
                if (id == null) {
                    Intent i = new Intent();
                    i.setClass(ActGiftDetails.this, SMSLogin.class);
                    if (cartDialog.isShowing()) {
                        cartDialog.dismiss();
                    }
                    startActivity(i);
                }else{
                    BuyIntentAction();
                }
        }
    });

    }

    private void BuyIntentAction() {
        // Every value needed by SubmitOrder must be set. mAllPrice is only set by a parsed
        // response, so a tap before the details load, or after a failed request, starts nothing.
        if(mAllPrice!=null&&mAllPrice>0&&mBuyCorID>-1&&mBuySpreeNum>0&&mBuySpreeID>-1) {
            Log.e(TAG, mAllPrice+"/"+mBuyCorID+"/"+mBuySpreeNum+"/"+mBuySpreeID);
            Intent mSubmitIntent = new Intent();
            mSubmitIntent.putExtra("isfrist", 0);
            mSubmitIntent.putExtra("ISSPREE", true);
            mSubmitIntent.putExtra("isfromshoppingcart", false);
            mSubmitIntent.putExtra("TotalAmount", mAllPrice);
            mSubmitIntent.putExtra("corid", mBuyCorID);
            mSubmitIntent.putExtra("spreeid", mBuySpreeID);
            mSubmitIntent.putExtra("spreenum", mBuySpreeNum);
            mSubmitIntent.putExtra("spreepic", mBuySpreePic);
            mSubmitIntent.putExtra("spreename", mBuySpreeName);
            mSubmitIntent.setClass(this, SubmitOrder.class);
            if (cartDialog.isShowing()) {
                cartDialog.dismiss();
            }
            startActivity(mSubmitIntent);
        }
    }

    private void getJSONmsg(int id) {
        RequestParams params=new RequestParams();
        // The pack id is sent in the query string, and the POST body is an empty RequestParams.
        String url=mHttpHead+"/InterFace/Active.aspx?mcode=returnSpreeDetail&detailid="+id;
        Log.e(TAG,url);
        HttpUtils http=new HttpUtils();
        http.configTimeout(mOutTime);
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
                Log.e(TAG,stringResponseInfo.result);
                GoodsDetailSlideShowView mCustomViewPager= (GoodsDetailSlideShowView) findViewById(R.id.gift_pic);
                TextView mGiftName= (TextView) findViewById(R.id.gift_name);
                TextView mGiftPrice= (TextView) findViewById(R.id.gift_price);
                TextView mSaleNum= (TextView) findViewById(R.id.gift_salenum);
                TextView mGiftRemark= (TextView) findViewById(R.id.gift_remark);
                try {
                    JSONObject object=new JSONObject(stringResponseInfo.result);
                    String mActDetailName = object.getString("ActDetailName");
                    mBuySpreeName=mActDetailName;
                    String mCorID = object.getString("CorID");
                    // CorID must be a numeric string: parseInt throws NumberFormatException, which
                    // the JSONException catch does not handle. An empty Price leaves the unit price
                    // at 0, so the page shows --- and the submit does nothing.
                    mBuyCorID=Integer.parseInt(mCorID);
                    String mMainPic = object.getString("MainPic");
                    String mOtherPic=object.getString("OtherPic");
                    String mhttpUrl = object.getString("httpUrl");
                    String mDes = object.getString("Des");
                    String mReMark = object.getString("ReMark");
                    String mPrice = object.getString("Price");
                    // An empty Price becomes 0.0, while any other non-numeric text makes
                    // parseDouble throw NumberFormatException.
                    mOnePrice=mPrice.length()==0?0.0:Double.parseDouble(mPrice);
                    // The count always starts at 1 here, so the displayed total equals the unit
                    // price as the server sent it.
                    mSeePrice.setText("\u00a5"+mPrice);
                    Log.e(TAG,mOnePrice+"\\"+mPrice);
                    mAllPrice=mOnePrice;
                    mBuySpreeNum=1;
                    // The order picture is the server's base URL joined directly to the main
                    // picture name, with no separator added.
                    mBuySpreePic=mhttpUrl+mMainPic;
                    JSONArray arr = object.getJSONArray("listPro");

                    mGiftName.setText(mActDetailName);
                    // OtherPic is a "|"-separated list of names, each prefixed with httpUrl. For
                    // example, "a.jpg|b.jpg" gives two URLs. An empty OtherPic splits to one empty
                    // element, so the else branch puts the bare httpUrl in the slide show instead.
                    String []otherUrls = mOtherPic.split("\\|");
                    ArrayList <String> imageUrlList = new ArrayList<String>();
                    if(otherUrls[0].length()!=0){
                        for(int i = 0;i< otherUrls.length;i++){
                            imageUrlList.add(i,mhttpUrl+otherUrls[i]);
                        }
                        mCustomViewPager.setImageUrlList(imageUrlList);
                        mCustomViewPager.initData();
                    }else{
                        imageUrlList.add(mhttpUrl);
                        mCustomViewPager.setImageUrlList(imageUrlList);
                        mCustomViewPager.initData();
                    }

                    if(mReMark.length()==0){
                        mGiftRemark.setText("暂无简介");
                    }else{
                        mGiftRemark.setText(mReMark);

                    }

                    if(mPrice.length()==0){
                        mGiftPrice.setText("---");
                    }else{
                        mGiftPrice.setText(mPrice);
                    }
                    WebView mWebview= (WebView) findViewById(R.id.gift_detaile);
                    mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    // With integer arithmetic, a 1080-pixel-wide screen gives 1080*100/600-5 = 175
                    // as the initial scale.
                    mWebview.setInitialScale(width * 100 / 600-5);
                    // A null base URL means relative links in the Des HTML have no base to resolve
                    // against.
                    mWebview.loadDataWithBaseURL(null, mDes, "text/html", "UTF-8", null);

                    LinearLayout listcontainer= (LinearLayout) findViewById(R.id.listcontainer);
                    // Each entry of listPro adds one inflated row to listcontainer, so rows from
                    // earlier responses would accumulate, because the container is not cleared
                    // first.
                    for(int i=0;i<arr.length();i++){
                        JSONObject obj = arr.getJSONObject(i);
                        String ProductID = obj.getString("ProductID");
                        String mProductName = obj.getString("ProductName");
                        String mainPic = obj.getString("MainPic");
                        String mUnitDes = obj.getString("UnitDes");
                        String mPrice2 = obj.getString("Price");
                        int productNum = obj.getInt("ProductNum");

                        BitmapUtils bm = new BitmapUtils(ActGiftDetails.this);
                        bm.configDefaultLoadFailedImage(R.drawable.loaddingpic);
                        bm.configDefaultLoadingImage(R.drawable.loaddingpic);
                        LayoutInflater inflater = getLayoutInflater();
                        View view = inflater.inflate(R.layout.buy_goods_list_item, null);
                        LinearLayout imgcontainer= (LinearLayout)view.findViewById(R.id.imgcontainer);
                        RoundImageView2 img=new RoundImageView2(ActGiftDetails.this);
                        img.setType(1);
                        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        bm.display(img, mainPic);
                        bm.clearMemoryCache();
                        imgcontainer.addView(img, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        // The row height follows the screen width. For a width of 1080, 1080/20*6
                        // = 324 pixels, with the division done first in integers.
                        listcontainer.addView(view, LinearLayout.LayoutParams.MATCH_PARENT,width/20*6 );

                        TextView nametv=(TextView)view.findViewById(R.id.name);
                        TextView typetv=(TextView)view.findViewById(R.id.type);
                        TextView pricetv=(TextView)view.findViewById(R.id.price);
                        TextView sizetv=(TextView)view.findViewById(R.id.size);
                        typetv.setText(mUnitDes);
                        nametv.setText(mProductName);
                        pricetv.setText("\u00a5"+mPrice2);
                        sizetv.setText("x"+productNum);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (cartDialog.isShowing()) {
                    cartDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (cartDialog.isShowing()) {
                    cartDialog.dismiss();
                }
            }
        });
    }

    private void setBuyNumber() {
        // Called from initActivty so that all views used by onClick and by onSuccess are resolved
        // before any callback runs.
        mBuyNum= (TextView) findViewById(R.id.buynum);
        mBuyNum.setOnClickListener(this);
        mSeeNum= (TextView) findViewById(R.id.see_num);
        mSeePrice= (TextView) findViewById(R.id.see_price);
        TextView mDec= (TextView) findViewById(R.id.dec);
        TextView mAdd= (TextView) findViewById(R.id.add);
        mDec.setOnClickListener(this);
        mAdd.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The on-page counter stays within 1 to 9999: decrement is refused at 1 and increment
            // at 9999.
            case R.id.dec:
                String num=mBuyNum.getText().toString();
                int numInt=Integer.parseInt(num);
                if(numInt==1){
                    Toast.makeText(this,"不能再减了",Toast.LENGTH_SHORT).show();
                }else {
                    DecAddAction(false, numInt);
                }
                break;
            case R.id.add:
                String num2=mBuyNum.getText().toString();
                int numInt2=Integer.parseInt(num2);
                if(numInt2==9999){
                    Toast.makeText(this,"不能再加了",Toast.LENGTH_SHORT).show();
                }else {
                    DecAddAction(true, numInt2);
                }
                break;
            case R.id.buynum:
                // The loading dialog stays up behind the quantity dialog until the user confirms a
                // valid number or cancels.
                final View numView = ChooseNumView();
                if (!cartDialog.isShowing())
                    cartDialog.show();
                dialog = new AlertDialog.Builder(this).setTitle("输入购买数量").setView(numView).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (cartDialog.isShowing()) {
                                    cartDialog.dismiss();
                                }
                                // Restores the dialog's showing flag so that a later dismiss,
                                // which the framework performs after the button handler, closes
                                // the dialog normally.
                                enableColse(dialog);
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Clears the dialog's showing flag before validating. ChooseNumAction sets
                        // it back and dismisses only when the number is accepted.
                        disableClose(dialog);
                        ChooseNumAction(numView);
                        if (cartDialog.isShowing()) {
                            cartDialog.dismiss();
                        }
                    }
                }).create();
                dialog.show();
                break;
        }
    }

    /**
     * Shared by the on-page +/- buttons; the caller has already checked the bounds, so this only
     * steps by one and recomputes the total.
     */
    public void DecAddAction(boolean addflag,int numInt) {
        int newNum;
        if(addflag){
            newNum=numInt+1;
        }else{
            newNum=numInt-1;
        }
        mBuyNum.setText(""+newNum);
        mSeeNum.setText(""+newNum);
        // The unit price is rounded to whole cents before multiplying, and the int product is
        // turned back into yuan. Example: a unit price of 12.5 and a count of 3 give 1250 cents,
        // then 3750, then a total of 37.5.
        int priceCents=(int)Math.round(mOnePrice*100);
        // Dividing by 1 changes nothing, and priceCents*newNum is an int product, so it is
        // computed in int arithmetic before rounding.
        mAllPrice= Math.round(priceCents*newNum/1)/100.0;
        mSeePrice.setText("\u00a5"+mAllPrice);

        mBuySpreeNum=newNum;
    }


    private View ChooseNumView() {
        View numView = getLayoutInflater().inflate(R.layout.choosebuynumview, null);
        final EditText num = (EditText) numView.findViewById(R.id.num);
        // The field starts with the current count, so opening and confirming without edits keeps
        // the same quantity.
        num.setText(""+mBuySpreeNum);

        final TextView add = (TextView) numView.findViewById(R.id.add);
        TextView dec = (TextView) numView.findViewById(R.id.dec);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String string = num.getText().toString();
                if (string.length() != 0) {
                    int numint = Integer.parseInt(string);
                    // The dialog's + is refused only above 9999, so it can reach 10000.
                    // ChooseNumAction accepts only values below 10000 and rejects that value with
                    // a toast.
                    if (numint > 9999) {
                        Toast.makeText(ActGiftDetails.this, "超出上限", Toast.LENGTH_SHORT).show();
                    } else {
                        numint++;
                        num.setText("" + numint);
                    }
                } else {
                    // Both buttons treat an empty field as 1 rather than stepping from it.
                    num.setText("1");
                }
            }
        });

        dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String string = num.getText().toString();
                if (string.length() != 0) {
                    int numint = Integer.parseInt(string);
                    if (numint == 1) {
                        Toast.makeText(ActGiftDetails.this, "不能再减了", Toast.LENGTH_SHORT).show();
                    } else {
                        numint--;
                        num.setText("" + numint);
                    }
                } else {
                    num.setText("1");
                }
            }
        });
        return numView;
    }

    /**
     * Holds the quantity dialog built in onClick so that ChooseNumAction and the button handlers
     * can reach the same instance; isDisable mirrors the last flag written by disableClose or
     * enableColse.
     */
    Dialog dialog;
    boolean isDisable;
    private void ChooseNumAction(View numView) {
        EditText num= (EditText) numView.findViewById(R.id.num);
        String numStr=num.getText().toString();
        if (numStr.length()!=0) {
            int numInt=Integer.parseInt(numStr);
            // Valid input leaves the count, both labels and the total consistent, using the same
            // cent-based total as DecAddAction, then closes the dialog.
            if(numInt<10000) {
                mBuyNum.setText(numStr);

                mSeeNum.setText(numStr);
                int priceCents = (int) Math.round(mOnePrice * 100);
                mAllPrice = Math.round(priceCents * numInt / 1) / 100.0;
                Log.e(TAG, "" + mAllPrice);
                mSeePrice.setText("\u00a5" + mAllPrice);

                mBuySpreeNum=Integer.parseInt(numStr);
                dialog.dismiss();
                enableColse(dialog);
            }else{
                Toast.makeText(this, "超出购买上限，请重新输入！", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, "请输入数量！", Toast.LENGTH_SHORT).show();
            // An empty field keeps the dialog open so the user can type a number.
            disableClose(dialog);
        }
    }
    private void disableClose(Dialog dialog) {
        isDisable = true;
        try {
            // Looks up the private mShowing field on the dialog class's direct superclass and sets
            // it to false. Any reflection error is only printed, and the flag is left unchanged.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enableColse(Dialog dialog) {
        isDisable = false;
        try {
            // Same reflection as disableClose, writing true back into mShowing.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in initActivty, closes this page.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void finish() {
        // Requests a garbage collection before closing; the runtime may ignore the request.
        System.gc();
        super.finish();
    }
}
