/*
 * Shows the signed-in user's coupons in two tabs: usable (Status 0) and not usable (any other
 * Status). When the screen is opened from order submission, it also lets the user pick one usable
 * coupon to send back. onCreate reads the user id and token from the "user" preferences, plus the
 * caller's flag and price, then loads tab 0. Switching the radio group clears the list and reloads
 * the chosen tab. Each load posts to the member interface, recounts both tabs from the full
 * response, and passes each matching coupon's fields to initview, which inflates one card per
 * coupon into container.
 */
package com.qualelor.yrksmall.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountCoupon extends ActionBarActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioButton rbyes,rbno;
    private RadioGroup rg;
    private ImageView im1;
    private ImageView im2;
    private LinearLayout container;
    private SharedPreferences mySharedPreferences;
    /**
     * User id read from preferences; it is null when no "userid" is stored, and is sent as-is in
     * both the body and the query string.
     */
    private String id;
    /**
     * Screen height in pixels, used to size cards (one seventh) and to offset the empty-state view
     * (one quarter).
     */
    private int height;
    private String httpHead;//后台接口的访问路径
    private String authtoken;
    /**
     * Order amount passed by the caller; a coupon is accepted only if this is strictly greater
     * than the coupon's SalePrice.
     */
    private Double payPrice;
    /**
     * Tab counters shown in the radio labels; both stay zero until the first response arrives and
     * are recounted from scratch on every response.
     */
    private int viewnum_yes=0;
    private int viewnum_no=0;
    /**
     * True only when the caller sets "submitorder"; it decides whether usable cards show a
     * selectable checkbox.
     */
    private boolean chooseflag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_coupon);
        ActionBar mActionBar=getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setTitle("我的优惠券");
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        height = metric.heightPixels;
        container = (LinearLayout) findViewById(R.id.container);
        mySharedPreferences=this.getSharedPreferences("user", MODE_PRIVATE);
        id=mySharedPreferences.getString("userid", null);
        authtoken = mySharedPreferences.getString("authtoken", "");
        SysApplication sysApplication= SysApplication.getInstance();
        httpHead=sysApplication.getHttpHead();
        //判断是否是从提交订单页跳转过来的
        Intent intent=getIntent();
        // When these extras are absent, selection mode stays off and the price defaults to -0.00,
        // which is not greater than any SalePrice of zero or more.
        chooseflag=intent.getBooleanExtra("submitorder",false);
        payPrice=intent.getDoubleExtra("price",-0.00);
        im1=(ImageView)findViewById(R.id.im1);
        im2=(ImageView)findViewById(R.id.im2);
        rg=(RadioGroup)findViewById(R.id.rg);
        rbyes=(RadioButton) rg.getChildAt(0);
        rbno=(RadioButton) rg.getChildAt(1);
        // The first button is checked before the listener is registered below, so onCheckedChanged
        // does not fire here and the first load has to be requested explicitly at the end.
        rbyes.setChecked(true);
        rbyes.setText("可用（"+viewnum_yes+"）");
       rbyes.setTextColor(getResources().getColor(R.color.indexwhite));
       im1.setImageResource(R.color.indexwhite);
        im2.setImageResource(0);
        rbno.setTextColor(getResources().getColor(R.color.lightgreen));
        rbno.setText("不可用（"+viewnum_no+"）");
        rg.setOnCheckedChangeListener(this);
        // Initial load of the usable tab; container is still empty here, so unlike the tab
        // switches it is not cleared first.
        getDiscountCoupon(0);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Both branches restyle the tabs, clear container and fetch again from the server, since
        // responses are not cached; the labels show the previous counts until the new response
        // arrives.
        switch (checkedId){
            case R.id.yes:
                rbyes.setText("可用（"+viewnum_yes+"）");
                im1.setImageResource(R.drawable.circlelayout_bg);
                rbyes.setTextColor(getResources().getColor(R.color.indexwhite));
                im2.setImageResource(0);
                rbno.setTextColor(getResources().getColor(R.color.lightgreen));
                container.removeAllViews();
                getDiscountCoupon(0);
                break;
            case R.id.no:
                rbno.setText("不可用（"+viewnum_no+"）");
                im2.setImageResource(R.drawable.circlelayout_bg);
                rbno.setTextColor(getResources().getColor(R.color.indexwhite));
                im1.setImageResource(0);
                rbyes.setTextColor(getResources().getColor(R.color.lightgreen));
                container.removeAllViews();
                getDiscountCoupon(1);
                break;
        }

    }
    /**
     * flag 0 keeps coupons with Status 0, flag 1 keeps the rest, and any other value keeps none,
     * so the empty view is shown. The loading dialog stays up until the callback dismisses it on
     * success or failure.
     */
    public void getDiscountCoupon(int flag){
        CustomDialogView customDialogView=new CustomDialogView();
        final Dialog dialog=customDialogView.createLoadingDialog(DiscountCoupon.this);
        dialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken",authtoken);
        params.addBodyParameter("mcode", "GetMyCoupons");
        params.addBodyParameter("userid",id);

        // The token, method code and user id are sent twice, in the query string as well as in the
        // body parameters above.
        String url = httpHead + "/InterFace/Members.aspx?authtoken="+authtoken+"&mcode=GetMyCoupons&userid="+id;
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
                            // Each inner list holds one coupon's fields at fixed indexes: 0 ID, 1
                            // Status, 2 Price, 3 EndTime, 4 RuleName, 5 SalePrice. initview and
                            // its click handler read them by these indexes, so the order must not
                            // change.
                            ArrayList<ArrayList<String>> arrayLists =new ArrayList<ArrayList<String>>();
                            JSONArray array=new JSONArray(stringResponseInfo.result);
                            // Both counters are reset and counted over the whole array, not just
                            // the tab requested. For example, statuses [0, 2, 0] give 2 usable and
                            // 1 unusable whichever flag was passed.
                            viewnum_no=0;
                            viewnum_yes=0;
                            for (int i=0; i<array.length();i++){
                                ArrayList<String> addstrings=new ArrayList<String>();
                                JSONObject jsonObject=array.getJSONObject(i);
                                // This local id shadows the user id field; here it is the coupon's
                                // ID.
                                String id=jsonObject.getString("ID");
                                String status=jsonObject.getString("Status");
                                String price=jsonObject.getString("Price");
                                String endTime=jsonObject.getString("EndTime");
                                String ruleName=jsonObject.getString("RuleName");
                                String salePrice=jsonObject.getString("SalePrice");
                                int statuscode=Integer.parseInt(status);
                                if (statuscode==0){
                                    viewnum_yes++;
                                }else{
                                    viewnum_no++;
                                }
                                if (flag==0){
                                    if (statuscode==0){
                                        addstrings.add(0,id);
                                        addstrings.add(1,status);
                                        addstrings.add(2,price);
                                        addstrings.add(3,endTime);
                                        addstrings.add(4,ruleName);
                                        addstrings.add(5, salePrice);
                                        arrayLists.add(addstrings);
                                    }
                                }else if (flag==1){
                                    if (statuscode!=0){
                                        addstrings.add(0,id);
                                        addstrings.add(1,status);
                                        addstrings.add(2,price);
                                        addstrings.add(3,endTime);
                                        addstrings.add(4,ruleName);
                                        addstrings.add(5,salePrice);
                                        arrayLists.add(addstrings);
                                    }
                                }

                            }
                            // With no matching coupons, a single placeholder is added with a top
                            // margin of a quarter of the screen; on a 1920 px screen that is 480
                            // px.
                            if(arrayLists.size()==0){
                                LayoutInflater inflater = getLayoutInflater();
                                View view = inflater.inflate(R.layout.discount_coupon_null, null);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(0,height/4, 0,0);
                                container.addView(view,lp);
                            }else{
                                for(int i=0;i<arrayLists.size();i++){
                                    initview(i,arrayLists.get(i));
                                }
                            }
                            // Labels are refreshed here so the tab not being shown also displays
                            // its up-to-date count.
                            rbyes.setText("可用（"+viewnum_yes+"）");
                            rbno.setText("不可用（"+viewnum_no+"）");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                        dialog.dismiss();
                    }
                });

    }

    /**
     * Appends one card to container, height/7 tall with 20 px margins at the sides and bottom. On
     * a 1920 px screen each card is 274 px.
     */
    public void initview(int i,ArrayList<String> arraystring){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,height/7);
        lp.setMargins(20, 0, 20, 20);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.discount_item, null);
        container.addView(view,lp);
        final CheckBox checkBox=(CheckBox)view.findViewById(R.id.checkbox);
        TextView endtime=(TextView)view.findViewById(R.id.endtime);
        final ImageView out=(ImageView)view.findViewById(R.id.out);
        TextView price=(TextView)view.findViewById(R.id.price);
        TextView rulename=(TextView)view.findViewById(R.id.rulename);
        final RelativeLayout bg=(RelativeLayout)view.findViewById(R.id.bg);
        TextView idtv=(TextView)view.findViewById(R.id.dc_id);
        idtv.setText("优惠券"+arraystring.get(0));
        endtime.setText("有效期至："+arraystring.get(3));
        // A Status of "0" gives an orange card with no expired marker. Any other Status gives a
        // white card with the outtime image and a hidden checkbox.
        if (arraystring.get(1).equals("0")){
            out.setImageResource(0);
            bg.setBackground(getResources().getDrawable(R.drawable.circlebutton_orange));
            // Usable cards are selectable only in selection mode; otherwise the checkbox is hidden
            // but still takes up its space.
            if(chooseflag){
                checkBox.setVisibility(View.VISIBLE);

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For example, payPrice 120 with SalePrice 100 accepts the coupon.
                        // payPrice 100 with SalePrice 100 rejects it, unticks the box and shows a
                        // toast naming the required amount.
                        if(payPrice>Double.parseDouble(arraystring.get(5))){
                            Bundle b=new Bundle();
                            b.putString("price",arraystring.get(2));
                            b.putString("saleprice",arraystring.get(5));
                            b.putString("id",arraystring.get(0));

                            Intent intent=new Intent();
                            intent.putExtras(b);
                            // Returns result code 1000 with the coupon's price, sale price and id
                            // as string extras, then closes so the caller receives them.
                            setResult(1000,intent);
                            finish();
                        }else{
                            checkBox.setChecked(false);
                            Toast.makeText(DiscountCoupon.this,"金额未满"+arraystring.get(5)+"，请重新选择优惠券",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else{
                checkBox.setVisibility(View.INVISIBLE);
            }
        }else{
            checkBox.setVisibility(View.INVISIBLE);
            out.setImageResource(R.drawable.outtime);
            bg.setBackground(getResources().getDrawable(R.drawable.circlelayout_white_bg));
        }

        // Price and rule name are filled in for every card, usable or not.
        price.setText("¥"+arraystring.get(2));
        rulename.setText(arraystring.get(4));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate just closes the screen without setting a result, so
            // a caller waiting for one receives RESULT_CANCELED.
            case android.R.id.home:

                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls are paired across onResume and onPause so the analytics
        // agent records the time this screen is visible.
        MobclickAgent.onPageStart("DiscountCoupon");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscountCoupon");
        MobclickAgent.onPause(this);
    }
}
