/*
 * Shows the goods of one category, whose id and name come in the launching Intent, under four tabs
 * held in a RadioGroup: all, sales, price and new goods. The checked tab is marked by its text
 * colour and an underline image. Each check change builds a fresh KindsGoodsListFrag whose
 * arguments carry the category id and a FLAG string from 1 to 4 naming the tab, then swaps it into
 * the container. onCreate adds the all list by default, and the back image closes the screen.
 */
package com.qualelor.yrksmall.Activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.Fragment.KindsGoodsListFrag;
import com.qualelor.yrksmall.R;

/**
 * 二级列表
 */

public class SecGoodsList extends ActionBarActivity implements
        RadioGroup.OnCheckedChangeListener {

    //接收数据
    String cataName ;
    //接收数据
    String cataID ;
    //全部
    RadioButton all;
    //销量
    RadioButton size;
    //价格
    RadioButton price;
    //新品
    RadioButton newgoods;

    /**
     * Hold the latest list fragment, transaction and argument bundle built by onCheckedChanged;
     * onCreate uses locals named kindsGoodsListFrag and b, so those two fields stay null until a
     * tab changes.
     */
    KindsGoodsListFrag kindsGoodsListFrag ;
    FragmentTransaction fragmentTransaction;

    Bundle b;
    /**
     * Underline images under the four tabs, in the same order as the buttons; the checked tab's
     * gets circlelayout_bg and the others are cleared with resource 0.
     */
    ImageView imageView1,imageView2,imageView3,imageView4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sec_goods_list);
        //隐藏ActionBar
        getSupportActionBar().hide();
        ImageView back = (ImageView)findViewById(R.id.back);
        RadioGroup rg = (RadioGroup)findViewById(R.id.radio_group);
        // Buttons are taken by position, so the layout must keep all, sales, price and new goods
        // as the group's first four children, each a RadioButton, or the casts fail.
        all =(RadioButton) rg.getChildAt(0);
        size =(RadioButton) rg.getChildAt(1);
        price =(RadioButton) rg.getChildAt(2);
        newgoods =(RadioButton) rg.getChildAt(3);

        imageView1 = (ImageView) findViewById(R.id.xhx1);
        imageView2 = (ImageView) findViewById(R.id.xhx2);
        imageView3 = (ImageView) findViewById(R.id.xhx3);
        imageView4 = (ImageView) findViewById(R.id.xhx4);

        rg.setOnCheckedChangeListener(this);

        //接收从一级界面传过来的值，并显示到标题上
        Intent intent = getIntent();
        // getStringExtra gives null when the caller leaves an extra out; cataID is passed
        // unchanged to every list fragment built here.
        cataID = intent.getStringExtra("cataID");
        cataName = intent.getStringExtra("cataName");
        TextView tittle = (TextView)findViewById(R.id.tittle);
        tittle.setText(cataName);

        // Initial styling matches the all branch of onCheckedChanged, because the list added below
        // is the all list.
        all.setTextColor(getResources().getColor(R.color.indexwhite));
        size.setTextColor(getResources().getColor(R.color.lightgreen));
        price.setTextColor(getResources().getColor(R.color.lightgreen));
        newgoods.setTextColor(getResources().getColor(R.color.lightgreen));

        imageView1.setImageResource(R.drawable.circlelayout_bg);
        imageView2.setImageResource(0);
        imageView3.setImageResource(0);
        imageView4.setImageResource(0);

        //默认显示全部商品列表
        KindsGoodsListFrag kindsGoodsListFrag = new KindsGoodsListFrag();
        fragmentTransaction = getFragmentManager().beginTransaction();
        // add is used because the container is still empty at this point (after a recreation the
        // system restores the list instead, so nothing is added). Tab changes later use replace.
        fragmentTransaction.add(R.id.container, kindsGoodsListFrag);
        Bundle b = new Bundle();
        // FLAG 1 is the same value the all branch of onCheckedChanged sends.
        b.putString("FLAG","1");
        //将字符串传递到页面中
        b.putString("cataID",cataID);
        // Arguments are set before commit, so the fragment has them once it is attached.
        kindsGoodsListFrag.setArguments(b);
        // On recreation the transaction opened above is left uncommitted.
        if (savedInstanceState == null) fragmentTransaction.commit();

        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back image closes the activity directly.
                finish();
            }
        });

    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // checkedId is the newly checked button's id, and ids not listed do nothing. The listener
        // fires only on a change, so tapping the tab that is already checked does not rebuild the
        // list.
        switch (checkedId) {
            //全部
            case R.id.all:
                // Each branch follows one pattern: restyle the four tabs, then replace the list
                // with a new fragment whose FLAG is this tab's number, here 1.
                all.setTextColor(getResources().getColor(R.color.indexwhite));
                size.setTextColor(getResources().getColor(R.color.lightgreen));
                price.setTextColor(getResources().getColor(R.color.lightgreen));
                newgoods.setTextColor(getResources().getColor(R.color.lightgreen));

                imageView1.setImageResource(R.drawable.circlelayout_bg);
                imageView2.setImageResource(0);
                imageView3.setImageResource(0);
                imageView4.setImageResource(0);
                //创建KindsGoodsListFrag实例
                kindsGoodsListFrag = new KindsGoodsListFrag();
                //开启Fragment事务
                fragmentTransaction = getFragmentManager().beginTransaction();
                //用KindsGoodsListFrag替换之前的fragment
                fragmentTransaction.replace(R.id.container, kindsGoodsListFrag);
                b = new Bundle();
                b.putString("FLAG","1");
                //将字符串传递到页面中
                b.putString("cataID",cataID);
                kindsGoodsListFrag.setArguments(b);
                /**
                 *暂时不展示
                 */
                kindsGoodsListFrag.setSHOWWAY_FLAG(false);

                // commit only schedules the transaction; the new fragment is attached after this
                // listener returns.
                fragmentTransaction.commit();

                break;
            //销量
            case R.id.size:
                size.setTextColor(getResources().getColor(R.color.indexwhite));
                all.setTextColor(getResources().getColor(R.color.lightgreen));
                price.setTextColor(getResources().getColor(R.color.lightgreen));
                newgoods.setTextColor(getResources().getColor(R.color.lightgreen));

                imageView2.setImageResource(R.drawable.circlelayout_bg);
                imageView1.setImageResource(0);
                imageView3.setImageResource(0);
                imageView4.setImageResource(0);
                //创建KindsGoodsListFrag实例
                kindsGoodsListFrag = new KindsGoodsListFrag();
                //开启Fragment事务
                fragmentTransaction = getFragmentManager().beginTransaction();
                //用KindsGoodsListFrag替换之前的fragment
                fragmentTransaction.replace(R.id.container, kindsGoodsListFrag);
                b = new Bundle();
                // FLAG 2 marks the sales tab; the values 1 to 4 follow the button order in the
                // group.
                b.putString("FLAG","2");
                //将字符串传递到页面中
                b.putString("cataID",cataID);
                kindsGoodsListFrag.setArguments(b);
                /**
                 *暂时不展示
                 */
                kindsGoodsListFrag.setSHOWWAY_FLAG(false);

                fragmentTransaction.commit();
                break;
            //价格
            case R.id.price:
                price.setTextColor(getResources().getColor(R.color.indexwhite));
                size.setTextColor(getResources().getColor(R.color.lightgreen));
                all.setTextColor(getResources().getColor(R.color.lightgreen));
                newgoods.setTextColor(getResources().getColor(R.color.lightgreen));

                imageView3.setImageResource(R.drawable.circlelayout_bg);
                imageView2.setImageResource(0);
                imageView1.setImageResource(0);
                imageView4.setImageResource(0);

                //创建KindsGoodsListFrag实例
                kindsGoodsListFrag = new KindsGoodsListFrag();
                //开启Fragment事务
                fragmentTransaction = getFragmentManager().beginTransaction();
                //用KindsGoodsListFrag替换之前的fragment
                fragmentTransaction.replace(R.id.container, kindsGoodsListFrag);
                b = new Bundle();
                // FLAG 3 marks the price tab; each branch makes a new Bundle, so no argument from
                // an earlier tab carries over.
                b.putString("FLAG","3");
                //将字符串传递到页面中
                b.putString("cataID",cataID);
                kindsGoodsListFrag.setArguments(b);
                /**
                 *暂时不展示
                 */
                kindsGoodsListFrag.setSHOWWAY_FLAG(false);

                fragmentTransaction.commit();
                break;
            //新品
            case R.id.newgoods:
                newgoods.setTextColor(getResources().getColor(R.color.indexwhite));
                size.setTextColor(getResources().getColor(R.color.lightgreen));
                price.setTextColor(getResources().getColor(R.color.lightgreen));
                all.setTextColor(getResources().getColor(R.color.lightgreen));

                imageView4.setImageResource(R.drawable.circlelayout_bg);
                imageView2.setImageResource(0);
                imageView3.setImageResource(0);
                imageView1.setImageResource(0);

                kindsGoodsListFrag = new KindsGoodsListFrag();
                //开启Fragment事务
                fragmentTransaction = getFragmentManager().beginTransaction();
                //用KindsGoodsListFrag替换之前的fragment
                fragmentTransaction.replace(R.id.container, kindsGoodsListFrag);
                b = new Bundle();
                // FLAG 4 marks the new goods tab.
                b.putString("FLAG","4");
                //将字符串传递到页面中
                b.putString("cataID",cataID);
                kindsGoodsListFrag.setArguments(b);
                /**
                 *暂时不展示
                 */
                kindsGoodsListFrag.setSHOWWAY_FLAG(false);

                fragmentTransaction.commit();
                break;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired with resume and pause so the analytics agent can time this
        // screen.
        MobclickAgent.onPageStart("SecGoodsList");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SecGoodsList");
        MobclickAgent.onPause(this);
    }
}
