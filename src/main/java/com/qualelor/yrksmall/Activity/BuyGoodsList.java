/*
 * Lists the goods of an order that the calling screen passes in. onCreate reads the serialized
 * list from the intent extra "list" and calls initView once per item, which appends a row to the
 * container. It also adds each item's quantity into num for the header. initView loads the item
 * picture with xUtils BitmapUtils and shows either the discounted or the plain price.
 */
package com.qualelor.yrksmall.Activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;

import java.util.ArrayList;

public class BuyGoodsList extends ActionBarActivity {
    /**
     * Rows are appended here in the same order as the items in the list.
     */
    private LinearLayout viewcontainer;
    /**
     * Screen width in pixels, used only to set each row's height.
     */
    private int width;
    /**
     * Running total of item quantities; it starts at 0 and onCreate adds each item's quantity
     * once.
     */
    private int num = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_goods_list);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("商品清单");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        SysApplication mSys = SysApplication.getInstance();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        viewcontainer = (LinearLayout) findViewById(R.id.container);
        TextView pcount = (TextView) findViewById(R.id.pcount);

        Intent intent = getIntent();

        // Each inner list is read by position: 0 name, 1 price, 2 quantity, 3 picture URL, 5
        // discount flag, 6 discounted price, 7 type text. This extra is required; without it the
        // loop below fails.
        ArrayList<ArrayList<String>> list = (ArrayList<ArrayList<String>>) intent.getExtras().getSerializable("list");
        for(int i = 0;i < list.size(); i++) {
            initView(list.get(i));
            // The quantity must be integer text, or parseInt throws; items with quantities 2 and 3
            // give a header of 商品清单－5.
            num = num + Integer.parseInt(list.get(i).get(2));
        }
        pcount.setText("商品清单－" + num);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("BuyGoodsList");
        //统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BuyGoodsList");
        MobclickAgent.onPause(this);
    }

    public void initView(ArrayList<String> array)
    {
        BitmapUtils bm = new BitmapUtils(this);
        bm.configDefaultLoadFailedImage(R.drawable.loaddingpic);
        bm.configDefaultLoadingImage(R.drawable.loaddingpic);
        View view = getLayoutInflater().inflate(R.layout.buy_goods_list_item,null);
        LinearLayout imgcontainer = (LinearLayout) view.findViewById(R.id.imgcontainer);
        RoundImageView2 img = new RoundImageView2(this);
        img.setType(1);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bm.display(img, array.get(3));
        bm.clearMemoryCache();
        imgcontainer.addView(img,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // Row height is width/20*6 in integer math: a screen 1080 px wide gives 54*6 = 324 px,
        // about 30% of the width.
        viewcontainer.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, width/20*6);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView type = (TextView) view.findViewById(R.id.type);
        TextView price = (TextView) view.findViewById(R.id.price);
        TextView size = (TextView) view.findViewById(R.id.size);
        TextView oldprice = (TextView) view.findViewById(R.id.oldprice);
        name.setText(array.get(0));
        type.setText(array.get(7));
        // Position 5, read as an integer, selects the pricing. Nonzero shows the discounted price
        // from position 6 and the regular price from position 1 struck through; zero shows only
        // position 1.
        if(Integer.parseInt(array.get(5)) != 0){
            price.setText("¥"+array.get(6));
            oldprice.setText("¥"+array.get(1));
            oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            price.setText("¥"+array.get(1));
        }
        // Shows the quantity as, for example, x 2.
        size.setText("x "+array.get(2));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id)
        {
            // The up arrow enabled in onCreate arrives as android.R.id.home and closes the list.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
