/*
 * Shows the cart stored in the DBGoodsDetails table, lets the user check rows and change
 * quantities, and submits the checked rows. onCreateView reads login and server settings, starts
 * the IsFirst request that wires the submit button, and calls initUI. initUI either shows an
 * empty-cart view or passes the stored product IDs to checkCartMsg, whose request refreshes the
 * stored rows before setView draws one row per entry through addView. Row, select-all and delete
 * handlers share the checked count, the total and the buyGoods list that submit sends. Deletion
 * and a details-screen result rebuild the cart through a worker thread that posts to the handler.
 */
package com.qualelor.yrksmall.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qualelor.yrksmall.Activity.Goods.GoodsDetails;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.Activity.SubmitOrder;
import com.qualelor.yrksmall.Bean.DBGoodsDetails;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SMSInterface.SMSLogin;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be Index: the quantity handlers and the delete path cast getActivity() to
 * it, and the empty-cart button looks up R.id.fragment_container and R.id.radio_group in the
 * host's layout.
 */
public class ShoppingCartFrag extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Read from SysApplication in onCreateView and passed as text, next to the picture URL, to
     * each BitmapWorkerTask that addView starts; being static, it is shared by every instance of
     * this fragment.
     */
    private static int zoom;

    private String mParam1;
    private String mParam2;
    private View view;
    /**
     * Rows the user has chosen to buy, one per product, each holding five strings in this order:
     * product ID, quantity, act detail ID, flag and corID. submit sends indices 0, 1, 2 and 4; the
     * flag at index 3 is the row position passed by setView, or the table index when select-all
     * fills the list.
     */
    private ArrayList<ArrayList<String>> buyGoods = new ArrayList<ArrayList<String>>();
    private TextView goodsize, goodPrice;
    private SharedPreferences mySharedPreferences;
    /**
     * id is the stored userid, null when none is saved, and the submit button treats null as not
     * logged in; httpHead is the server base that every request URL starts with.
     */
    private String id, msg, authtoken, httpHead;
    private LinearLayout shoppingContainer;
    /**
     * first_flag stays 0 until the IsFirst response sets it to 1 (error 0) or 2 (any other code);
     * width and height are the screen pixels that all margins and sizes are derived from; outTime
     * is the HTTP timeout given to configTimeout.
     */
    private int first_flag, width, height,outTime;
    private CheckBox allchoose;
    private ImageView delDB, add, decrese;
    /**
     * One check box per drawn row, inserted at the row's position, so index j is the j-th row
     * drawn by setView; select-all pairs index j with the j-th table row.
     */
    private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
    /**
     * del_checkBox, check_dbname and check_dblinear grow and shrink together as rows are checked;
     * the delete button only reads check_dbname, deleting by product name.
     */
    private ArrayList<CheckBox> del_checkBox = new ArrayList<CheckBox>();
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    private ArrayList<String> check_dbname = new ArrayList<String>();//要选择删除的商品名称
    private ArrayList<LinearLayout> check_dblinear = new ArrayList<LinearLayout>();
    /**
     * Every row layout added by addView, in drawing order. Select-all makes check_dblinear refer
     * to this same list, so from then on clearing check_dblinear also empties this one.
     */
    private ArrayList<LinearLayout> allview = new ArrayList<LinearLayout>();
    /**
     * The table contents as last read by setView or by the delete confirmation; select-all does
     * nothing while it is null or empty.
     */
    private List<DBGoodsDetails> list;
    /**
     * Count and total of the checked rows, shown in goodsize and goodPrice. Handlers change the
     * total in whole cents or thousandths and divide back, so each step lands on a rounded value.
     */
    private int sizenum = 0;
    private Double pricenum = 0.0;
    private AlertDialog alertDialog;
    /**
     * Line total, unit price times quantity, of the row whose box was clicked last; it is
     * recomputed on every click before being added or taken away.
     */
    private double changePrice;
    /**
     * Gate for the handler: only when true does a posted message rebuild the cart. The delete
     * confirmation sets it true; a result from the details screen sets it from its isRefresh
     * extra.
     */
    private boolean isRefresh;
    /**
     * Loading dialog shared by delete, submit and onActivityResult; the handler dismisses it after
     * a rebuild. checkCartMsg uses its own local dialog instead.
     */
    private Dialog dialog;
    private LinearLayout carttab;
    /**
     * Created without a Looper, so it runs on the thread that builds the fragment, normally the
     * main thread; that is why mRunnable, run on a worker thread, only posts to it. When isRefresh
     * is false a message changes nothing, so the dialog and hidden container set up by the caller
     * stay as they are.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isRefresh) {
                initUI();
                dialog.dismiss();
                shoppingContainer.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Runs on a new Thread and only posts an empty message, which moves the rebuild onto the
     * handler's thread once the code that started it has returned.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    };

    public ShoppingCartFrag() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static ShoppingCartFrag newInstance(String param1, String param2) {
        ShoppingCartFrag fragment = new ShoppingCartFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        goodsize = (TextView) view.findViewById(R.id.goodsize);
        goodPrice = (TextView) view.findViewById(R.id.allprice);
        carttab= (LinearLayout) view.findViewById(R.id.carttab);
        delDB = (ImageView) view.findViewById(R.id.deldb);
        // The user file supplies userid, Msg and authtoken; the submit button reads them again on
        // each click.
        mySharedPreferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
        id = mySharedPreferences.getString("userid", null);
        msg = mySharedPreferences.getString("Msg", "");
        authtoken = mySharedPreferences.getString("authtoken", "");
        // SysApplication supplies the server base URL, the HTTP timeout and the image zoom used
        // below.
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        outTime=sysApplication.getOutTime();
        zoom=sysApplication.getZoom();
        SharedPreferences sharedPreferences2 = getActivity().getSharedPreferences(
                "goods", Activity.MODE_PRIVATE);
        sharedPreferences2.getString("name1", null);
        // Sent before the cart is drawn; this class gives the submit button its click listener
        // only when this request succeeds, so until then, or after a failed request, it has none
        // from here.
        isFirstOrder();
        sharedPreferences2.getAll();
        allchoose = (CheckBox) view.findViewById(R.id.allchoose);
        // A recreated view shows every row unchecked, so the selection starts empty too.
        sizenum = 0;
        pricenum = 0.0;
        buyGoods.clear();
        // Screen size must be known before initUI runs: addView sizes every row from width, and
        // the empty-cart view is pushed down by a quarter of height.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // initUI draws into this container, so it has to be found before the call below.
        shoppingContainer = (LinearLayout) view.findViewById(R.id.cartcontainer);
        initUI();
        allchoose.setChecked(false);
        return view;
    }

    /**
     * Builds one cart row, appends it to shoppingContainer, then wires its picture, name, minus,
     * plus and check box. position must not exceed the number of boxes already in checkBoxs, since
     * the box is inserted at that index; setView calls it with 0, 1, 2 and so on right after
     * initUI emptied the list. FLAG is copied into every buyGoods entry this row creates. The
     * handlers capture this call's num, price and checkBox.
     */
    public void addView(final int position, String mname, final String mprice,
                        final String msize, final String mproductID, final String mActDetailID, final int FLAG, final String mainpic, String unitDes, final String corID) {
        goodsize.setText("共" + sizenum + "件商品");//上面显示
        Log.e("TAG", mainpic);
        LinearLayout itemLayout = new LinearLayout(getActivity());
        LinearLayout rowLayout = new LinearLayout(getActivity());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are fractions of the screen width with integer division; on a 1080-pixel screen
        // they come to 15, 27, 18 and 27 pixels.
        rowParams.setMargins(width / 70, width / 40, width / 60, width / 40);

        final CheckBox checkBox = new CheckBox(getActivity());//选择框
        checkBoxs.add(position, checkBox);
        checkBox.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        checkBoxParams.setMargins(width / 90, 0, width / 70, 0);
        // The platform box image is replaced by a plain colour and the check_box drawable is shown
        // to the left instead, sized width/17 square, 63 pixels at 1080 wide.
        checkBox.setButtonDrawable(R.color.white);
        Drawable check_box = getResources().getDrawable(R.drawable.check_box);
        check_box.setBounds(0, 0, width / 17, width / 17);
        checkBox.setCompoundDrawables(check_box, null, null, null);

        RoundImageView2 pic = new RoundImageView2(getActivity());//图片
        // Grey placeholder shown until the cached file or the background load supplies the
        // picture.
        pic.setImageDrawable(getResources().getDrawable(R.drawable.default_gray_bg));
        // 优先使用本地缓存的裁剪图，否则异步加载
        // The cache name is the last path segment up to its first dot. ".../img/abc.png" maps to
        // "/sdcard/yrksCache/yrksCacheabc_cropped.jpg".
        String[] strings=mainpic.split("/");
        int a=strings.length;
        // split takes a regex, so the dot is escaped; a last segment without a dot is used whole.
        String[] split=strings[a-1].split("\\.");
        String filepath="/sdcard/yrksCache/"+"yrksCache" + split[0]+"_cropped"+".jpg";
        // A cached file is decoded on the calling thread; otherwise BitmapWorkerTask gets the view
        // and is run with the picture URL and zoom as strings.
        if(new File(filepath).exists()){
            Log.e("TAG", "缓存"+filepath);
            Bitmap bmp=BitmapFactory.decodeFile(filepath);
            Drawable d=new BitmapDrawable(bmp);
            pic.setImageDrawable(d);
        }else{
            Log.e("NOT", filepath);
            BitmapWorkerTask task = new BitmapWorkerTask(pic);
            task.execute(mainpic,zoom + "");
        }

        pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pic.setType(1);

        LinearLayout infoLayout = new LinearLayout(getActivity());//中间的区域
        infoLayout.setOrientation(LinearLayout.VERTICAL);

        TextView name = new TextView(getActivity());
        name.setTextSize(13);//设置字体大小
        name.setTextColor(getResources().getColor(R.color.black));
        name.setText(mname);
        name.setGravity(Gravity.CENTER_VERTICAL);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END); // 设置末尾是点点点....
        name.setPadding(0, 0, 10, 0);

        TextView size = new TextView(getActivity());
        size.setTextColor(getResources().getColor(R.color.gray));
        size.setSingleLine(true);
        size.setText(unitDes);
        size.setGravity(Gravity.CENTER_VERTICAL);
        size.setTextSize(13);
        // This one LayoutParams object is given to the name, unit and price rows alike, so any
        // change to it affects all three.
        LinearLayout.LayoutParams sizelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sizelp.setMargins(width / 40, width / 90, 0, width / 90);

        LinearLayout priceRow = new LinearLayout(getActivity()); //第三行的
        priceRow.setPadding(0, 0, 0, 0);

        TextView rmb = new TextView(getActivity());
        rmb.setTextSize(14);//设置字体大小
        rmb.setTextColor(getResources().getColor(R.color.black));
        rmb.setGravity(Gravity.BOTTOM);
        rmb.setPadding(0, 0, 0, 2);
        rmb.setText("¥");

        TextView price = new TextView(getActivity());
        price.setTextSize(16);//设置字体大小
        price.setTextColor(getResources().getColor(R.color.black));
        price.setGravity(Gravity.BOTTOM);
        price.setText(mprice);

        LinearLayout countLayout = new LinearLayout(getActivity());
        countLayout.setOrientation(LinearLayout.HORIZONTAL);
        countLayout.setGravity(Gravity.RIGHT);
        countLayout.setPadding(0, 0, width / 20, 0);
        // Shared by the minus and plus images: each is width/30 wide, 36 pixels at 1080, with num
        // between them at width/10.
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(width / 30, LinearLayout.LayoutParams.MATCH_PARENT);
        countParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        // decrese and add are fields, but each call overwrites them, so after setView they hold
        // only the last row's images; the listeners below are attached to each row's own image at
        // the time of this call.
        decrese = new ImageView(getActivity());
        decrese.setImageResource(R.drawable.decrese);

        TextView num = new TextView(getActivity());
        num.setText(msize);
        textViews.add(num);
        num.setTextSize(16);//设置字体大小
        num.setTextColor(getResources().getColor(R.color.black));
        num.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        add = new ImageView(getActivity());
        add.setImageResource(R.drawable.add);

        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addParams.setMargins(10, 0, 30, 10);

        countLayout.addView(decrese, countParams);
        countLayout.addView(num, width / 10, LinearLayout.LayoutParams.MATCH_PARENT);
        countLayout.addView(add, countParams);

        priceRow.addView(rmb, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        priceRow.addView(price, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        priceRow.addView(countLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        infoLayout.addView(name, sizelp);
        infoLayout.addView(size, sizelp);
        infoLayout.addView(priceRow, sizelp);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);

        rowLayout.addView(checkBox, checkBoxParams);
        // Square picture of width / 9 * 2, divided first: at 1080 that is 120 * 2 = 240 pixels.
        rowLayout.addView(pic, width / 9 * 2, width / 9 * 2);
        rowLayout.addView(infoLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        itemLayout.addView(rowLayout, rowParams);
        itemLayout.setBackground(getResources().getDrawable(R.drawable.circlelayout_bg));
        LinearLayout.LayoutParams itemlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemlp.setMargins(0, 0, 0, 10);
        // Rows are appended after earlier ones; setView adds an invisible button after the last
        // row.
        shoppingContainer.addView(itemLayout, itemlp);//多次添加
        allview.add(itemLayout);//存储每个商品项
        // Picture and name both open GoodsDetails with request code 111, passing the product and
        // act detail IDs; onActivityResult rebuilds the cart only when the result code is also
        // 111.
        pic.setOnClickListener(new View.OnClickListener() {//点击图片跳转
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("productID", mproductID);
                intent.putExtra("ActDeatilID", mActDetailID);
                intent.putExtra("startForDB", true);
                intent.putExtra("iscart", true);
                intent.setClass(getActivity(), GoodsDetails.class);
                startActivityForResult(intent, 111);
            }
        });
        name.setOnClickListener(new View.OnClickListener() {//点击文字跳转
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("productID", mproductID);
                intent.putExtra("ActDeatilID", mActDetailID);
                intent.putExtra("startForDB", true);
                intent.putExtra("iscart", true);
                intent.setClass(getActivity(), GoodsDetails.class);
                startActivityForResult(intent, 111);

            }
        });
        /**
         * 减少商品数量
         */
        decrese.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The quantity is read back from the label, not from the table. A quantity of 1 is
                // left alone, so the minus button never takes a row below 1.
                String numsize = num.getText().toString();
                int size = Integer.parseInt(numsize);
                if (size > 1) {
                    if (size > 1) {
                        // The label is lowered by matching the quantity against 0 to 999; for a
                        // quantity of 1000 or more nothing matches and the label keeps its value,
                        // while the total and the stored size below still drop by one.
                        for (int i = 0; i < 1000; i++) {
                            if (size == i) {
                                num.setText(i - 1 + "");
                            }
                        }
                        // Totals move only for a checked row, and only by one unit price, since
                        // the row's full line total is already inside pricenum.
                        if (checkBox.isChecked()) {
                            //判断如果选中就从总使用数量中减去
                            sizenum = sizenum - 1;
                            Double d = Double.parseDouble(price.getText()
                                    .toString());
                            // The unit price is scaled to thousandths and rounded, and the total is
                            // moved in the same units. For example, price "12.5" gives b = 12500,
                            // and a total of 25.0 becomes (25000 - 12500) / 1000.0 = 12.5.
                            long b = Math.round(d * 1000);
                            Log.e("PRICETAG", "GETTEXT" + "	" + b);
                            Log.e("PRICETAG", "PRICENUM" + "	" + pricenum);
                            pricenum = Math.round(((Math.round(pricenum * 1000) - b) / 1)) / 1000.0;
                            goodPrice.setText(String.valueOf(pricenum) + "");
                            Log.e("PRICETAG", "AFTER" + "	" + pricenum);
                            goodsize.setText("共" + sizenum + "件商品");
                            // The buyGoods entry with this product ID is replaced in place by one
                            // carrying the new quantity, keeping its index so the order sent by
                            // submit does not change.
                            for (int k = 0; k < buyGoods.size(); k++) {
                                if (buyGoods.get(k).get(0).equals(mproductID)) {
                                    buyGoods.remove(k);
                                    ArrayList<String> buyGoodsChild = new ArrayList<String>();
                                    buyGoodsChild.add(0, mproductID);
                                    buyGoodsChild.add(1, num.getText().toString());
                                    buyGoodsChild.add(2, mActDetailID);
                                    buyGoodsChild.add(3, FLAG + "");
                                    buyGoodsChild.add(4, corID);
                                    buyGoods.add(k, buyGoodsChild);
                                }
                            }
                        }
                        // The stored size is updated whether or not the row is checked, so the
                        // quantity persists into the next rebuild. The first row matching the
                        // product ID is used; its text size is parsed, lowered and written back,
                        // so 3 becomes 2.
                        try {
                            DbUtils dbUtils = DbUtils.create(getActivity(),
                                    "DBGoodsDetails");
                            List<DBGoodsDetails> entity = dbUtils
                                    .findAll(Selector.from(DBGoodsDetails.class)
                                            .where("productID", "=", mproductID));
                            DBGoodsDetails dbGoodsDetails = entity.get(0);
                            dbGoodsDetails.setSize((Integer.parseInt(entity.get(0).getSize())-1)+"");//在本地数据库中改变size值
                            dbUtils.update(dbGoodsDetails);
                            dbUtils.close();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ((Index) getActivity()).setRedFocus();
            }
        });
        /**
         * 添加商品数量
         */
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String numsize = num.getText().toString();
                int size = Integer.parseInt(numsize);
                // There is no upper limit on the plus side; the label goes up by one on every tap.
                num.setText(size + 1 + "");
                if (checkBox.isChecked()) {
                    sizenum = sizenum + 1;
                    Double d = Double.parseDouble(price.getText().toString());
                    // Same thousandths arithmetic as the minus button: a total of 12.5 and a price
                    // of 12.5 give (12500 + 12500) / 1000.0 = 25.0.
                    long b = Math.round(d * 1000);
                    Log.e("PRICETAG", "GETTEXT" + "	" + b);
                    Log.e("PRICETAG", "PRICENUM" + "	" + pricenum);
                    pricenum = Math.round(((Math.round(pricenum * 1000) + b) / 1)) / 1000.0;
                    goodPrice.setText(String.valueOf(pricenum) + "");
                    Log.e("PRICETAG", "AFTER" + "	" + pricenum);
                    goodsize.setText("共" + sizenum + "件商品");

                    for (int k = 0; k < buyGoods.size(); k++) {
                        if (buyGoods.get(k).get(0).equals(mproductID)) {
                            buyGoods.remove(k);
                            ArrayList<String> buyGoodsChild = new ArrayList<String>();
                            buyGoodsChild.add(0, mproductID);
                            buyGoodsChild.add(1, num.getText().toString());
                            buyGoodsChild.add(2, mActDetailID);
                            buyGoodsChild.add(3, FLAG + "");
                            buyGoodsChild.add(4, corID);
                            buyGoods.add(k, buyGoodsChild);
                        }
                    }
                }
                // As with the minus button, the stored size of the first matching table row goes
                // up by one whether the row is checked or not.
                try {
                    DbUtils dbUtils = DbUtils.create(getActivity(),
                            "DBGoodsDetails");
                    List<DBGoodsDetails> entity = dbUtils
                            .findAll(Selector.from(DBGoodsDetails.class)
                                    .where("productID", "=", mproductID));

                    DBGoodsDetails dbGoodsDetails = entity.get(0);
                    dbGoodsDetails.setSize((Integer.parseInt(entity.get(0).getSize())+1)+"");
                    dbUtils.update(dbGoodsDetails);
                    dbUtils.close();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                ((Index) getActivity()).setRedFocus();
            }
        });

        /**
         * 选中商品
         */
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The select-all box is checked only when every drawn box, this one included, is
                // checked after the click; one unchecked box clears it.
                boolean checked_flag = true;
                for (int g = 0; g < checkBoxs.size(); g++) {
                    if (checkBoxs.get(g).isChecked() == false) {
                        checked_flag = false;
                    }
                }
                Log.e("TAG", checked_flag + "");
                if (checked_flag) {
                    allchoose.setChecked(true);
                } else {
                    allchoose.setChecked(false);
                }
                // With nothing selected the running total is reset to zero, dropping any leftover
                // value before this row's amount is applied.
                if (buyGoods.isEmpty()) {
                    pricenum = 0.0;
                }
                // Quantity and price are read from the labels at click time, so a row checked
                // after several plus taps counts its current quantity.
                int n = Integer.parseInt(num.getText().toString());
                Double p = Double.parseDouble(price.getText().toString());
                // This is the line total in cents, rounded before multiplying. For example, p =
                // 12.5 and n = 3 give 1250 * 3 = 3750, so changePrice is 37.5.
                changePrice = (Math.round(((Math.round(p * 100)) * n / 1))) / 100.0;//该商品总价格
                // Checking adds the row to the three selection lists, adds its quantity to sizenum
                // and its line total to pricenum in cents: 12.5 plus a line of 37.5 gives (1250 +
                // 3750) / 100.0 = 50.0. A new buyGoods entry is appended at the end.
                if (checkBox.isChecked()) {
                    check_dbname.add(mname);//选中删除按钮是使用本地商品名称进行删除
                    check_dblinear.add(itemLayout);
                    del_checkBox.add(checkBox);
                    sizenum = sizenum + (Integer.parseInt(num.getText().toString()));
                    pricenum = ((Math.round(pricenum * 100)) + Math.round(changePrice * 100)) / 1 / 100.0;//总价格；
                    goodsize.setText("共" + sizenum + "件商品");
                    goodPrice.setText(String.valueOf(pricenum) + "");

                    ArrayList<String> buyGoodsChild = new ArrayList<String>();
                    buyGoodsChild.add(0, mproductID);
                    buyGoodsChild.add(1, num.getText().toString());
                    buyGoodsChild.add(2, mActDetailID);
                    buyGoodsChild.add(3, FLAG + "");
                    buyGoodsChild.add(4, corID);
                    buyGoods.add(buyGoodsChild);


                } else if (!checkBox.isChecked()) {
                    del_checkBox.remove(checkBox);
                    for (int i = 0; i < check_dbname.size(); i++) {
                        if (check_dbname.get(i).equals(mname)) {
                            check_dbname.remove(i);
                        }
                    }
                    for (int i = 0; i < check_dblinear.size(); i++) {
                        if (check_dblinear.get(i).equals(itemLayout)) {
                            check_dblinear.remove(i);
                        }
                    }


                    sizenum = sizenum - (Integer.parseInt(num.getText().toString()));
                    goodsize.setText("共" + sizenum + "件商品");
                    pricenum = ((Math.round(pricenum * 100)) - Math.round(changePrice * 100)) / 1 / 100.0;
                    goodPrice.setText(String.valueOf(pricenum) + "");

                    // Entries carrying this row's product ID are dropped from buyGoods.
                    for (int k = 0; k < buyGoods.size(); k++) {
                        boolean SAME_CHILD = buyGoods.get(k).get(0).equals(mproductID);
                        if (SAME_CHILD) {
                            buyGoods.remove(k);
                        }
                    }
                    // When the last entry goes, the label is forced to 0.0 even if pricenum still
                    // holds a remainder; the next check that finds buyGoods empty resets pricenum
                    // itself.
                    if (buyGoods.isEmpty()) {
                        goodPrice.setText("0.0");
                    }
                }
            }
        });

    }

    /**
     * Clears the container and the selection lists, then reads the whole table. A null or empty
     * result shows the empty-cart view with carttab and delDB hidden; otherwise the product IDs go
     * to checkCartMsg, which draws the rows only after its request ends, so the container stays
     * empty meanwhile. Called from onCreateView and by the handler on refresh.
     */
    public void initUI() {
        shoppingContainer.removeAllViews();
        Log.e("11111", shoppingContainer.getHeight() + "");
        // Only the selection lists are reset here. buyGoods, sizenum and pricenum keep their
        // values until a new view, select-all, delete or the isRefresh branch of setView clears
        // them.
        check_dblinear.clear();
        check_dbname.clear();
        del_checkBox.clear();
        checkBoxs.clear();
        // The database is opened outside the try and closed after it, so it is closed even when
        // the read throws DbException.
        DbUtils updateDB = DbUtils.create(getActivity(), "DBGoodsDetails");
        try {
            ArrayList<String> idList = new ArrayList<String>();
            List<DBGoodsDetails> objectList = updateDB.findAll(Selector.from(DBGoodsDetails.class));
            if (objectList != null) {
                if (objectList.size() == 0) {
                    carttab.setVisibility(View.INVISIBLE);
                    View cart_null = this.getActivity().getLayoutInflater()
                            .inflate(R.layout.shoppingcart_null, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, height / 4, 0, 0);
                    Button go_find = (Button) cart_null.findViewById(R.id.go_find);
                    // Replaces the fragment in R.id.fragment_container with IndexFrag, checks and
                    // colours the first radio button of R.id.radio_group, and puts the change on
                    // the back stack so Back returns to the cart.
                    go_find.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fragmentManager = getActivity().getFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.replace(R.id.fragment_container, new IndexFrag());
                            RadioButton rb = (RadioButton) ((RadioGroup) getActivity().findViewById(R.id.radio_group)).getChildAt(0);
                            rb.setChecked(true);
                            rb.setTextColor(getResources().getColor(R.color.green));
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    });
                    delDB.setVisibility(View.INVISIBLE);
                    shoppingContainer.addView(cart_null, layoutParams);
                } else {
                    // IDs are collected in table order, and that order is kept in the request.
                    for (int i = 0; i < objectList.size(); i++) {
                        DBGoodsDetails obj = objectList.get(i);
                        idList.add(i, obj.getProductID());
                    }
                    checkCartMsg(idList);
                }
            } else {
                carttab.setVisibility(View.INVISIBLE);
                View cart_null = this.getActivity().getLayoutInflater()
                        .inflate(R.layout.shoppingcart_null, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, height / 4, 0, 0);
                Button go_find = (Button) cart_null.findViewById(R.id.go_find);
                go_find.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentManager fragmentManager = getActivity().getFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.fragment_container, new IndexFrag());
                        RadioButton rb = (RadioButton) ((RadioGroup) getActivity().findViewById(R.id.radio_group)).getChildAt(0);
                        rb.setChecked(true);
                        rb.setTextColor(getResources().getColor(R.color.green));
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
                delDB.setVisibility(View.INVISIBLE);
                shoppingContainer.addView(cart_null, layoutParams);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        updateDB.close();
        allchoose.setChecked(false);
    }

    /**
     * Shows a loading dialog and joins the IDs with commas, so a, b and c become "a,b,c". The
     * joined list is sent as the ProductId query value of a POST with no body parameters. On
     * success each returned product refreshes its stored row; on success or failure, while still
     * attached, setView then draws the cart from the table and the dialog is dismissed.
     */
    public void checkCartMsg(ArrayList<String> array) {
        final CustomDialogView customDialogView = new CustomDialogView();
        final Dialog dialog = customDialogView.createLoadingDialog(getActivity());
        dialog.show();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.size(); i++) {
            if (i != array.size() - 1) {
                sb.append(array.get(i) + ",");
            } else {
                sb.append(array.get(i));
            }
        }
        // The joined text is empty only when the list is empty or holds only empty strings; then
        // the empty-cart view is shown instead of a request.
        if (sb.length() != 0) {
            RequestParams params = new RequestParams();
            String url = httpHead + "/InterFace/Product.aspx?mcode=getProductByIdList&ProductId=" +
                    sb.toString();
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
                    Log.e("", "==cart list==" + stringResponseInfo.result);

                    // The response can arrive after the fragment has left its activity;
                    // getActivity() is then null and nothing is drawn.
                    if (getActivity() != null) {
                        JSONArray array = null;
                        try {
                            array = new JSONArray(stringResponseInfo.result);
                            JSONObject obj;
                            if (getActivity() != null) {
                                DbUtils updateDB = DbUtils.create(getActivity(), "DBGoodsDetails");
                                for (int i = 0; i < array.length(); i++) {
                                    obj = array.getJSONObject(i);
                                    String productID = obj.getString("productID");
                                    String mainPic = obj.getString("MainPic");
                                    String productName = obj.getString("productName");
                                    String unitDes = obj.getString("UnitDes");
                                    // These values are dropped, but getString throws JSONException
                                    // when a key is missing, so each object must carry Status,
                                    // IsSale, PCount and Description; otherwise the catch below
                                    // ends the loop there and later rows keep their stored values.
                                    obj.getString("Status");
                                    String price = obj.getString("Price");
                                    String salePrice = obj.getString("SalePrice");
                                    obj.getString("IsSale");
                                    String actDeatilID = obj.getString("ActDeatilID");
                                    obj.getString("PCount");
                                    obj.getString("Description");
                                    // The returned product is matched to the first table row with
                                    // the same productID; get(0) needs at least one such row.
                                    List<DBGoodsDetails> product = updateDB.findAll(Selector.from(DBGoodsDetails.class).where("productID", "=", productID));
                                    DBGoodsDetails entity = product.get(0);
                                    entity.setProductName(productName);
                                    // An act detail ID of 0 keeps the regular Price; any other
                                    // number stores SalePrice instead, so 0 stores Price and 15
                                    // stores SalePrice. A value that is not an integer makes
                                    // parseInt throw.
                                    int ADID = Integer.parseInt(actDeatilID);
                                    if (ADID == 0) {
                                        entity.setPrice(price);
                                    } else {
                                        entity.setPrice(salePrice);
                                    }
                                    entity.setActDeatilID(actDeatilID);
                                    if (!entity.getMainPic().equals(mainPic)) {
                                        entity.setMainPic(mainPic);
                                    }
                                    entity.setUnitDes(unitDes);
                                    updateDB.update(entity);
                                    Log.e("update:" + i, "success");
                                }
                                updateDB.close();
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (DbException e1) {
                            e1.printStackTrace();
                        }
                        // setView runs even after a JSON or database exception, drawing whatever
                        // the table holds at that point.
                        setView();
                    }
                    dialog.dismiss();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // If the network request fails, the cart is drawn from the local table without
                    // any server update, unless the fragment has left its activity meanwhile.
                    if (getActivity() != null) {
                        setView();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            carttab.setVisibility(View.INVISIBLE);
            View cart_null = this.getActivity().getLayoutInflater()
                    .inflate(R.layout.shoppingcart_null, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, height / 4, 0, 0);
            Button go_find = (Button) cart_null.findViewById(R.id.go_find);
            go_find.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.fragment_container, new IndexFrag());
                    RadioButton rb = (RadioButton) ((RadioGroup) getActivity().findViewById(R.id.radio_group)).getChildAt(0);
                    rb.setChecked(true);
                    rb.setTextColor(getResources().getColor(R.color.green));
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
            delDB.setVisibility(View.INVISIBLE);
            shoppingContainer.addView(cart_null, layoutParams);
        }
    }

    /**
     * Reads the table once and draws it. Each row becomes an eight-string list (name, price, size,
     * product ID, picture, act detail ID, unit, corID) that is passed to addView with its index as
     * both position and flag. It also attaches the delete and select-all listeners and adds an
     * invisible button below the rows. Only the non-empty branch makes carttab and delDB visible
     * again.
     */
    public void setView() {
        ArrayList<ArrayList<String>> arrayList = new ArrayList<ArrayList<String>>();
        try {
            DbUtils dbUtils = DbUtils.create(getActivity(), "DBGoodsDetails");
            list = dbUtils.findAll(Selector.from(DBGoodsDetails.class));
            if (list != null) {
                if (list.isEmpty()) {               //每次都需要考虑界面的变化，不能只加而不减，考虑各种可能去判断
                    carttab.setVisibility(View.INVISIBLE);
                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    View cart_null = layoutInflater.inflate(R.layout.shoppingcart_null, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, height / 4, 0, 0);
                    Button go_find = (Button) cart_null.findViewById(R.id.go_find);
                    go_find.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fragmentManager = getActivity().getFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.replace(R.id.fragment_container, new IndexFrag());
                            RadioButton rb = (RadioButton) ((RadioGroup) getActivity().findViewById(R.id.radio_group)).getChildAt(0);
                            rb.setChecked(true);
                            rb.setTextColor(getResources().getColor(R.color.green));
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    });
                    delDB.setVisibility(View.INVISIBLE);
                    shoppingContainer.addView(cart_null, layoutParams);
                } else {
                    delDB.setVisibility(View.VISIBLE);
                    carttab.setVisibility(View.VISIBLE);
                    for (int i = 0; i < list.size(); i++) {
                        ArrayList<String> row = new ArrayList<String>();
                        DBGoodsDetails dbGoodsDetails = list.get(i);
                        row.add(0, dbGoodsDetails.getProductName());
                        row.add(1, dbGoodsDetails.getPrice());
                        row.add(2, dbGoodsDetails.getSize());
                        row.add(3, dbGoodsDetails.getProductID());
                        row.add(4, dbGoodsDetails.getMainPic());
                        row.add(5, dbGoodsDetails.getActDeatilID());
                        row.add(6, dbGoodsDetails.getUnitDes());
                        row.add(7, dbGoodsDetails.getCorID());
                        arrayList.add(i, row);
                    }
                    // The container is emptied only after the read returns rows, just before
                    // addView fills it below.
                    shoppingContainer.removeAllViews();
                }
            } else {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                View cart_null = layoutInflater.inflate(R.layout.shoppingcart_null, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, height / 4, 0, 0);
                Button go_find = (Button) cart_null.findViewById(R.id.go_find);
                go_find.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentManager fragmentManager = getActivity().getFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.fragment_container, new IndexFrag());
                        RadioButton rb = (RadioButton) ((RadioGroup) getActivity().findViewById(R.id.radio_group)).getChildAt(0);
                        rb.setChecked(true);
                        rb.setTextColor(getResources().getColor(R.color.green));
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
                delDB.setVisibility(View.INVISIBLE);
                carttab.setVisibility(View.INVISIBLE);
                shoppingContainer.addView(cart_null, layoutParams);
            }

            // Attached on every setView call, replacing the previous listener. Nothing happens
            // until at least one row name is selected.
            delDB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!check_dbname.isEmpty()) {
                        alertDialog = new AlertDialog.Builder(getActivity())
                                .setMessage("此操作不可恢复！确认删除？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) { //确定按钮
                                        try {
                                            DbUtils del_dbUtils = DbUtils.create(getActivity(), "DBGoodsDetails");
                                            // Each selected name deletes the first table row with
                                            // that productName, so rows are identified by name,
                                            // not by ID.
                                            for (int j = 0; j < check_dbname.size(); j++) {
                                                String dbname = check_dbname.get(j);
                                                Log.e("dbname", dbname);
                                                List<DBGoodsDetails> list = del_dbUtils.findAll(Selector.from(DBGoodsDetails.class).where("productName", "=", dbname));
                                                Log.e("listdel", list.get(0).getProductName());
                                                del_dbUtils.deleteById(DBGoodsDetails.class, list.get(0).getId());
                                            }
                                            // Totals and buyGoods are reset before the rebuild;
                                            // isRefresh is set so the message posted by the new
                                            // thread lets the handler run initUI, dismiss this
                                            // dialog and show the container again.
                                            sizenum = 0;
                                            pricenum = 0.0;
                                            allchoose.setChecked(false);
                                            buyGoods.clear();
                                            del_dbUtils.close();
                                            CustomDialogView customDialogView = new CustomDialogView();
                                            dialog = customDialogView.createLoadingDialog(getActivity());
                                            dialog.show();
                                            shoppingContainer.setVisibility(View.INVISIBLE);
                                            isRefresh = true;
                                            new Thread(mRunnable).start();
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                        // Runs right away, before the posted message is handled:
                                        // if nothing is left, the empty-cart view is shown now,
                                        // and the later initUI clears the container and shows it
                                        // again.
                                        try {
                                            DbUtils find_dbUtils = DbUtils.create(getActivity(), "DBGoodsDetails");
                                            list = find_dbUtils.findAll(Selector.from(DBGoodsDetails.class));
                                            if (list != null) {
                                                if (list.isEmpty()) {
                                                    shoppingContainer.removeAllViews();
                                                    View cart_null = getActivity().getLayoutInflater().inflate(R.layout.shoppingcart_null, null);
                                                    carttab.setVisibility(View.INVISIBLE);
                                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    layoutParams.setMargins(0, height / 4, 0, 0);
                                                    Button go_find = (Button) cart_null.findViewById(R.id.go_find);
                                                    go_find.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            FragmentManager fragmentManager = getActivity().getFragmentManager();
                                                            FragmentTransaction ft = fragmentManager.beginTransaction();
                                                            ft.replace(R.id.fragment_container, new IndexFrag());
                                                            RadioButton rb = (RadioButton) ((RadioGroup) getActivity().findViewById(R.id.radio_group)).getChildAt(0);
                                                            rb.setChecked(true);
                                                            rb.setTextColor(getResources().getColor(R.color.green));
                                                            ft.addToBackStack(null);
                                                            ft.commit();
                                                        }
                                                    });
                                                    delDB.setVisibility(View.INVISIBLE);
                                                    shoppingContainer.addView(cart_null, layoutParams);
                                                }
                                            } else {
                                                shoppingContainer.removeAllViews();
                                                View cart_null = getActivity().getLayoutInflater().inflate(R.layout.shoppingcart_null, null);
                                                carttab.setVisibility(View.INVISIBLE);
                                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                layoutParams.setMargins(0, height / 4, 0, 0);
                                                Button go_find = (Button) cart_null.findViewById(R.id.go_find);
                                                go_find.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        FragmentManager fragmentManager = getActivity().getFragmentManager();
                                                        FragmentTransaction ft = fragmentManager.beginTransaction();
                                                        ft.replace(R.id.fragment_container, new IndexFrag());
                                                        RadioButton rb = (RadioButton) ((RadioGroup) getActivity().findViewById(R.id.radio_group)).getChildAt(0);
                                                        rb.setChecked(true);
                                                        rb.setTextColor(getResources().getColor(R.color.green));
                                                        ft.addToBackStack(null);
                                                        ft.commit();
                                                    }
                                                });
                                                delDB.setVisibility(View.INVISIBLE);
                                                shoppingContainer.addView(cart_null, layoutParams);
                                            }
                                            ((Index) getActivity()).setRedFocus();
                                            find_dbUtils.close();
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        alertDialog.dismiss();
                                    }
                                }).show();
                    }
                }
            });
            dbUtils.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Rows are drawn only when the read returned rows; arrayList stays empty after a null
        // result, an empty table or a DbException.
        for (int k = 0; k < arrayList.size(); k++) {
            String imgPath=arrayList.get(k).get(4);
            addView(k, arrayList.get(k).get(0), arrayList.get(k).get(1), arrayList
                    .get(k).get(2), arrayList.get(k).get(3),

                    arrayList.get(k).get(5),k,imgPath,arrayList.get(k).get(6),arrayList.get(k).get(7));
        }
        // INVISIBLE keeps its layout space, so the button leaves a button-height gap under the
        // last row.
        Button btn = new Button(getActivity());
        btn.setText("提交");
        btn.setTextSize(18);
        btn.setVisibility(View.INVISIBLE);
        shoppingContainer.addView(btn, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        allchoose.setOnClickListener(new View.OnClickListener() {//全选按钮
            @Override
            public void onClick(View view) {
                // list is the field, so a table emptied by delete also stops select-all here.
                if (list == null || list.isEmpty()) {
                    return;
                }
                List<DBGoodsDetails> entity = null;
                Double allprice = 0.00;
                int allsize = 0;
                // The table is read again instead of using list, and only index order links these
                // rows to checkBoxs.
                DbUtils dbUtils = DbUtils.create(getActivity(), "DBGoodsDetails");
                try {
                    entity = dbUtils.findAll(DBGoodsDetails.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // arrayList is the local list of this setView call, so this listener keeps the
                // rows of the draw that attached it.
                if (!arrayList.isEmpty()) {
                    // Checking selects every row: all names go to check_dbname, check_dblinear is
                    // pointed at allview, and sizenum and pricenum are set from the table, not
                    // from the labels. Prices 12.5 × 3 and 4.2 × 2 give line totals 37.5 and 8.4,
                    // so allprice is 45.9 and allsize is 5.
                    if (allchoose.isChecked()) {
                        check_dblinear.clear();
                        check_dbname.clear();
                        for (int i = 0; i < entity.size(); i++) {
                            check_dbname.add(entity.get(i).getProductName());//全选pname赋值
                        }
                        check_dblinear = allview;
                        checkBoxs.get(0).setChecked(true);
                        for (int j = 0; j < entity.size(); j++) {
                            // setChecked does not fire the boxes' click listeners, so the row
                            // handlers do not run and the totals are built here instead. Box j is
                            // paired with table row j, so both reads must return rows in the same
                            // order.
                            checkBoxs.get(j).setChecked(true);
                            Double p = Double.parseDouble(entity.get(j).getPrice());
                            int s = Integer.parseInt(entity.get(j).getSize());
                            Double d = (Math.round(((Math.round(p * 100)) * s / 1))) / 100.0;
                            allprice = (Math.round(((Math.round(allprice * 100)) + Math.round(d * 100)) / 1)) / 100.0;
                            allsize = allsize + s;
                            sizenum = allsize;
                            pricenum = allprice;

                            // 购买列表
                            try {
                                // buyGoods is rebuilt on every pass of the outer loop; after the
                                // last pass it holds one entry per table row, with the stored size
                                // as quantity and the table index as flag.
                                buyGoods.clear();
                                List<DBGoodsDetails> dbbuylist = dbUtils.findAll(Selector.from(DBGoodsDetails.class));
                                for (int h = 0; h < dbbuylist.size(); h++) {
                                    ArrayList<String> buyGoodsChild = new ArrayList<String>();
                                    buyGoodsChild.add(0, dbbuylist.get(h).getProductID());
                                    buyGoodsChild.add(1, dbbuylist.get(h).getSize());
                                    buyGoodsChild.add(2, dbbuylist.get(h).getActDeatilID());
                                    buyGoodsChild.add(3, h + "");
                                    buyGoodsChild.add(4, dbbuylist.get(h).getCorID());
                                    buyGoods.add(buyGoodsChild);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        goodPrice.setText(allprice + "");
                        goodsize.setText("共" + allsize + "件商品");
                    } else {
                        // Unchecking clears names, layouts, totals and buyGoods and unchecks every
                        // drawn box.
                        check_dbname.clear();
                        check_dblinear.clear();
                        for (int j = 0; j < checkBoxs.size(); j++) {
                            checkBoxs.get(j).setChecked(false);
                        }
                        sizenum = 0;
                        pricenum = 0.0;
                        goodPrice.setText("0.0");
                        goodsize.setText("共0件商品");
                        buyGoods.clear();
                        Log.e("", "" + String.valueOf(buyGoods));

                    }

                }
                dbUtils.close();
            }
        });
        // After a delete or a refresh result the selection starts empty, since initUI left
        // sizenum, pricenum and buyGoods as they were.
        if(isRefresh){
            allchoose.setChecked(false);
            sizenum = 0;
            pricenum = 0.0;
            goodPrice.setText("0.0");
            goodsize.setText("共0件商品");
            buyGoods.clear();
        }
        allchoose.setChecked(false);

    }

    /**
     * Sends every buyGoods entry to AddShopCart and opens SubmitOrder when the server answers
     * error 0. Each entry becomes productID,quantity,actDetailID,corID, and entries are joined
     * with a dash, so two entries give "p1,2,a1,c1-p2,1,a2,c2". The same values travel as body
     * parameters and in the query string. firstflag is forwarded to SubmitOrder as isfrist.
     */
    public void submit(String id, int firstflag) {
        CustomDialogView customDialogView = new CustomDialogView();
        dialog = customDialogView.createLoadingDialog(getActivity());
        dialog.show();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < buyGoods.size(); i++) {
            if (buyGoods.size() == 1 | i == buyGoods.size() - 1) {
                stringBuffer.append(
                        buyGoods.get(i).get(0) + ","
                                + buyGoods.get(i).get(1) + ","
                                + buyGoods.get(i).get(2) + ","
                                + buyGoods.get(i).get(4));
            } else {
                stringBuffer
                        .append(buyGoods.get(i).get(0) + ","
                                + buyGoods.get(i).get(1)
                                + "," + buyGoods.get(i).get(2) + ","
                                + buyGoods.get(i).get(4) + "-");
            }

        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("mcode", "AddShopCart");
        params.addBodyParameter("userid", id);
        params.addBodyParameter("strList", stringBuffer.toString());
        String url = httpHead + "/InterFace/Order.aspx?authtoken=" + authtoken + "&mcode=AddShopCart&userid=" + id + "&strList=" + stringBuffer.toString();

        Log.e("====shoppingcarturl", httpHead + "/InterFace/Order.aspx?mcode=AddShopCart&userid=" + id + "&strList=" + stringBuffer.toString());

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
                // The dialog is dismissed before parsing, so it closes even if the body is not
                // valid JSON.
                dialog.dismiss();
                Log.e("", "" + stringResponseInfo.result);

                JSONObject obj;
                try {
                    obj = new JSONObject(stringResponseInfo.result);
                    // Error 0 opens SubmitOrder marked as coming from the cart; 1 shows one toast,
                    // 2 and 3 share another, 4 shows the server's msg text, and any other code
                    // shows nothing.
                    int result = obj.getInt("error");
                    if (result == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("isfrist", firstflag);
                        intent.putExtra("isfromshoppingcart", true);
                        intent.setClass(getActivity(), SubmitOrder.class);
                        startActivity(intent);
                    } else if (result == 1) {
                        Toast.makeText(getActivity(), "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else if (result == 2) {
                        Toast.makeText(getActivity(), "库存不足商品", Toast.LENGTH_SHORT).show();
                    } else if (result == 3) {
                        Toast.makeText(getActivity(), "库存不足商品", Toast.LENGTH_SHORT).show();
                    } else if (result == 4) {
                        String msg = obj.getString("msg");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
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

    /**
     * Asks the server whether this user has ordered before and stores the answer in first_flag.
     * Only a parsed response attaches the submit button's listener; a failed request leaves
     * first_flag at 0 and the button without this listener. The request uses the id and authtoken
     * read in onCreateView.
     */
    public void isFirstOrder() {
        RequestParams params = new RequestParams();
        String url = httpHead + "/InterFace/Order.aspx?" + "authtoken="
                + authtoken + "&userid=" + id + "&mcode=IsFirst";
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> stringResponseInfo) {
                        Log.e("TAG", stringResponseInfo.result);
                        JSONObject obj;
                        try {
                            obj = new JSONObject(stringResponseInfo.result);
                            int error = obj.getInt("error");
                            switch (error) {
                                case 0: {
                                    first_flag = 1;
                                    break;
                                }
                                default:
                                    first_flag = 2;// 默认已经购买
                                    break;
                            }
                            Button submit = (Button) view
                                    .findViewById(R.id.submitprice);
                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Login data is read again on each tap, so a login finished
                                    // after this fragment was created is picked up. A missing
                                    // userid opens SMSLogin with after_login_flag 3; an empty
                                    // buyGoods shows a toast; otherwise submit runs with the
                                    // current first_flag.
                                    id = mySharedPreferences.getString(
                                            "userid", null);
                                    msg = mySharedPreferences.getString(
                                            "Msg", "");
                                    authtoken = mySharedPreferences
                                            .getString("authtoken", "");
                                    if (id == null) {
                                        Intent i = new Intent();
                                        i.putExtra("after_login_flag", "3");
                                        i.setClass(getActivity(), SMSLogin.class);
                                        startActivity(i);
                                    } else if (id != null) {
                                        if (buyGoods.size() == 0) {
                                            Toast.makeText(getActivity(),
                                                    "先选择商品", Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            submit(id, first_flag);
                                        }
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
     * Only result code 111 for request 111 triggers a rebuild. The dialog is shown and the cart
     * hidden before the extra is read; if isRefresh comes back false, the handler does nothing and
     * both stay that way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 111 && resultCode == 111) {
            CustomDialogView customDialogView = new CustomDialogView();
            dialog = customDialogView.createLoadingDialog(getActivity());
            dialog.show();
            shoppingContainer.setVisibility(View.INVISIBLE);
            carttab.setVisibility(View.INVISIBLE);
            isRefresh = data.getBooleanExtra("isRefresh", false);
            new Thread(mRunnable).start();
        }
    }

    @Override
    public void onResume() {
        Log.e("checkname", "" + check_dbname);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Drops messages still queued by the refresh threads, so initUI is not run against a
        // destroyed view.
        handler.removeCallbacksAndMessages(null);
        // System.gc only requests a collection; the runtime decides whether one happens.
        System.gc();
        super.onDestroyView();
    }

}
