/*
 * Confirms a submitted order and offers two ways onward, back to Index or to AllOrders. The
 * launching Intent's "type" extra picks the message, "orderID" fills the order number, and
 * "isfromshoppingcart" decides where the action-bar home button goes. Before leaving toward Index
 * or by a back press, it rewrites the "intentflag" preferences so they hold a single flag value.
 */
package com.qualelor.yrksmall.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.Activity.Order.AllOrders;
import com.qualelor.yrksmall.R;

public class OrderPaySuccess extends ActionBarActivity implements View.OnClickListener{
    boolean isFromCart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_success);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.hide();//隐藏标题栏，保证页面的整洁
        TextView hinit = (TextView) findViewById(R.id.hinit);
        Intent i = getIntent();
        // The type extra must be present, since equals is called on it; for the cash-on-delivery
        // label the hint text is replaced and no order number is shown, otherwise the orderID
        // extra is displayed.
        if(i.getStringExtra("type").equals("货到付款")){
            hinit.setText("货到付款订单已提交，我们将\n尽快处理您的订单。");//修改提示语句
        }else{
            String orderID = i.getStringExtra("orderID");//获取传输过来的订单号
            TextView orderid = (TextView) findViewById(R.id.orderid);//显示订单号
            orderid.setText("订单号："+orderID);
        }
        isFromCart = i.getBooleanExtra("isfromshoppingcart",false);
        //控件声明
        Button backindex = (Button) findViewById(R.id.backindex);
        Button seeorders = (Button) findViewById(R.id.seeorders);
        //注册监听事件
        backindex.setOnClickListener(this);
        seeorders.setOnClickListener(this);
    }
    //点击事件
    @Override
    public void onClick(View view) {
        int checkedID = view.getId();
        switch (checkedID){
            //返回首页
            case R.id.backindex:
                SharedPreferences mySharedPreferences= getSharedPreferences("intentflag",
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                // clear runs before putString, so after commit the intentflag file holds only flag
                // set to 0.
                editor.clear();
                editor.putString("flag","0");
                editor.commit();
                Intent intent = new Intent();
                intent.setClass(OrderPaySuccess.this, Index.class);
                startActivity(intent);//执行转向
                break;
            //进入所有订单
            case R.id.seeorders:
                Intent intent2 = new Intent();
                intent2.setClass(OrderPaySuccess.this, AllOrders.class);
                startActivity(intent2);//执行转向
                break;
        }
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        SharedPreferences mySharedPreferences= getSharedPreferences("intentflag",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.clear();
        // Same reset as the back-to-index button but with flag 3, committed before super closes
        // the screen.
        editor.putString("flag","3");
        editor.commit();
        super.onBackPressed();
    }

    /**
     * 处理左上角返回键
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // Coming from the cart, the flag is set to 3 and Index is opened explicitly;
                // otherwise the screen just finishes.
                if(isFromCart){
                    SharedPreferences mySharedPreferences= getSharedPreferences("intentflag",
                            Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.clear();
                    editor.putString("flag","3");
                    editor.commit();
                    Intent i = new Intent();
                    i.setClass(this,Index.class);
                    startActivity(i);
                }else{
                    finish();
                }
                break;

        }
        // Returns true for every item, so any menu selection is treated as handled.
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OrderPaySuccess"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderPaySuccess"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(this);
    }
}
