/*
 * Hosts the app's main screen: a five-tab bottom bar whose radio buttons swap fragments into one
 * container, plus a badge with the shopping-cart item total and a gift icon driven by server
 * replies. onCreate sizes the tab icons, then UI() loads shared settings, reports the device
 * identifiers and picks the first fragment from the launching intent. After that, tab changes
 * always go through onCheckedChanged, either from a direct radio tap or from the overlay buttons
 * in onClick. onRestart reads one-shot flags that other screens leave in SharedPreferences to
 * choose the tab to show on return. The views and settings live in static fields shared by every
 * method and callback.
 */
package com.qualelor.yrksmall.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jauker.widget.BadgeView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.Bean.DBGoodsDetails;
import com.qualelor.yrksmall.Fragment.FarmFrag;
import com.qualelor.yrksmall.Fragment.IndexFrag;
import com.qualelor.yrksmall.Fragment.MineFrag;
import com.qualelor.yrksmall.Fragment.QScanFrag;
import com.qualelor.yrksmall.Fragment.ShoppingCartFrag;
import com.qualelor.yrksmall.FreeAppleAct;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CheckNetState;
import com.qualelor.yrksmall.Tools.StorageTools;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single listener object for both the radio group and the overlay buttons, so onCheckedChanged and
 * onClick both run on the UI thread of this activity.
 */
public class Index extends ActionBarActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * The tab views are static, so every method and every pending network callback works on the
     * views of the most recently created instance.
     */
    private static RadioGroup mRadioGroup;
    private static RadioButton index, farm, shopping, qscan, mine;
    /**
     * Screen height in pixels, kept only to derive icon_size in onCreate.
     */
    private static int height;
    // 两次返回退出标志
    private static Boolean isExit = false;
    private FragmentTransaction ft;
    private ImageView gift;
    /**
     * userid stays null until a login has stored one in the "user" preferences, and every gift
     * check below is skipped while it is null.
     */
    private static String deviceId, line1Number, userid, authtoken;
    private StorageTools st;
    private Intent intent;
    private Handler handler;
    // 服务器地址、超时时间
    private static int outTime, icon_size;
    /**
     * Server base URL from SysApplication, prefixed to every request path in this class.
     */
    private static String httpHead;
    private SharedPreferences isloginsp;
    private DbUtils dbUtils;
    /**
     * Created in UI() before the first setRedFocus call; setRedFocus dereferences it, so it must
     * exist before any tab switch runs.
     */
    private BadgeView badgeView;
    /**
     * Overlay buttons over the tabs; onClick maps button1 to button5 onto the five radio buttons
     * in order.
     */
    private static Button button1,button2,button3,button4,button5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_index);
        // The screen draws its own bar instead of the action bar.
        getSupportActionBar().hide();
        //获取size
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        height = metric.heightPixels;
        // Icons scale with screen height by integer division, for example a height of 1920 gives
        // 1920 / 26 = 73 pixels per side.
        icon_size = height / 26;
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        // Tabs are taken by position in the radio group, so the layout must list home, scan, farm,
        // cart and mine in this order or the icons and colours land on the wrong buttons.
        index = (RadioButton) mRadioGroup.getChildAt(0);
        qscan = (RadioButton) mRadioGroup.getChildAt(1);
        farm = (RadioButton) mRadioGroup.getChildAt(2);
        shopping = (RadioButton) mRadioGroup.getChildAt(3);
        mine = (RadioButton) mRadioGroup.getChildAt(4);

        Drawable indexpic = getResources().getDrawable(
                R.drawable.home);
        Drawable qscanpic = getResources().getDrawable(
                R.drawable.qscan);
        Drawable msgpic = getResources().getDrawable(
                R.drawable.msg);
        Drawable shoppingpic = getResources().getDrawable(
                R.drawable.shopping);
        Drawable minepic = getResources().getDrawable(
                R.drawable.mine);
        // setCompoundDrawables does not size drawables itself, so the bounds must be set first or
        // the icons are drawn with empty bounds.
        indexpic.setBounds(0, 0, icon_size, icon_size);
        qscanpic.setBounds(0, 0, icon_size, icon_size);
        msgpic.setBounds(0, 0, icon_size,
                icon_size);
        shoppingpic.setBounds(0, 0, icon_size,
                icon_size);
        minepic.setBounds(0, 0, icon_size,
                icon_size);
        index.setCompoundDrawables(null, indexpic, null, null);
        qscan.setCompoundDrawables(null, qscanpic, null, null);
        farm.setCompoundDrawables(null, msgpic, null, null);
        shopping.setCompoundDrawables(null,
                shoppingpic, null, null);
        mine.setCompoundDrawables(null, minepic, null,
                null);
        // The checked-change listener is not attached until UI(), so checking the home tab here
        // starts no fragment transaction; the first fragment is chosen inside UI().
        index.setChecked(true);
        index.setTextColor(getResources().getColor(
                R.color.green));

        // Kept in a field because UI() and the delayed update runnable both read extras from it.
        intent = getIntent();
        // 获取ui
        UI();
        // Captured as final so the delayed runnable below can read it after onCreate returns.
        final String news = intent.getStringExtra("news");
        final boolean IsUpGrade = intent.getBooleanExtra("IsUpGrade", false);
        boolean NEEDUPDATE = intent.getBooleanExtra("needupdate", false);
        // The update screen opens 1500 ms after start; the handler is kept in a field so finish()
        // can drop the pending launch if the activity closes first.
        if (NEEDUPDATE) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    String versionname = intent.getStringExtra("versionname");
                    String path = intent.getStringExtra("path");
                    Intent i = new Intent();
                    i.setClass(Index.this, HasNewVersion.class);
                    // An empty release note is replaced by the built-in default text before
                    // HasNewVersion is started.
                    if (news.length() == 0)
                        i.putExtra("news", "修复了一些小问题，这个版本更加流畅，更加稳定！");
                    else
                        i.putExtra("news", news);

                    i.putExtra("IsUpGrade", IsUpGrade);
                    i.putExtra("versionname", versionname);
                    i.putExtra("Path", path);
                    startActivity(i);
                }
            }, 1500);
        }

        // 判断当前网络是否为wifi
        boolean ISWIFI = isWifi(this);
        CheckNetState checkNetState = new CheckNetState(this);
        // Warns only when a network is up and it is not Wi-Fi; with no network at all nothing is
        // shown.
        if (checkNetState.isNetOk() && !ISWIFI) {
            Toast.makeText(this, "非wifi网络，注意运营商流量！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page tracking starts here and is ended in onPause, so the two calls always come in pairs
        // across the lifecycle.
        MobclickAgent.onPageStart("Index");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("Index");
        MobclickAgent.onPause(this);
    }

    //ui
    public void UI() {
        // Registers this activity with the application object and marks the index screen as alive,
        // then copies the server address and timeout used by all requests below.
        SysApplication application = SysApplication.getInstance();
        application.onCreate();
        application.addActivity(this);
        application.setINDEX_IS_ALIVE(true);
        httpHead = application.getHttpHead();
        outTime = application.getOutTime();

        SharedPreferences mySharedPreferences = this.getSharedPreferences(
                "user", Activity.MODE_PRIVATE);
        // Read once here and read again in onRestart, because a login in another screen changes it
        // while this activity is stopped.
        userid = mySharedPreferences.getString("userid", null);
        authtoken = mySharedPreferences.getString("authtoken", "");

        gift = (ImageView) findViewById(R.id.gift);
        gift.setOnClickListener(this);
        gift.setVisibility(View.INVISIBLE);

        st = new StorageTools();
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Both values may be null; upIMEI is only called with a non-null device id, while
        // checkIMEIStatus is called with whatever was returned.
        deviceId = tm.getDeviceId();
        line1Number = tm.getLine1Number();

        //检查首次安装
        boolean install = intent.getBooleanExtra("install", false);
        // On the first-install launch the device is reported once, and a marker file on external
        // storage is set to "false" unless it already holds that value.
        if (install) {
            if (deviceId != null)
                upIMEI(deviceId, line1Number);
            // 存入首次安装完成flag
            if (!st.readFileWithPath(
                    Environment.getExternalStorageDirectory().toString(),
                    ".firstinstall.txt").equals("false"))
                st.writeFileWithPath(Environment.getExternalStorageDirectory()
                        .toString(), ".firstinstall.txt", "false");
        }
        //查IMEI
        checkIMEIStatus(deviceId);

        // 显示小红点
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        button3 = (Button) findViewById(R.id.button3);
        button4 = (Button) findViewById(R.id.button4);
        button5 = (Button) findViewById(R.id.button5);
        // The badge must be built before setRedFocus, which attaches it to button4 and sets its
        // count.
        badgeView = new BadgeView(this);
        //设置微调（显示位置）（像素为单位）
        badgeView.setBadgeMargin(0, 0, 10, 0);
        setRedFocus();

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        // Attached before the fragCode branch below, so any setChecked call from here on also runs
        // onCheckedChanged whenever the checked tab actually changes.
        mRadioGroup.setOnCheckedChangeListener(this);
        // The "fragCode" extra picks the first tab: null shows home, "cart" the cart, "MineFrag"
        // the mine tab, and any other value loads MineFrag without changing the checked tab.
        String mChooseFrag=(String)intent.getSerializableExtra("fragCode");
        if(mChooseFrag==null)
        {
            // Home is already the checked tab, so no listener call fires and the fragment has to
            // be placed here directly.
            ft= getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container,new IndexFrag());
            gift.setVisibility(View.INVISIBLE);
            ft.commit();
            setRedFocus();
        }
        else if(mChooseFrag.equals("cart"))
        {
            index.setTextColor(getResources().getColor(
                    R.color.black));
            qscan.setTextColor(getResources().getColor(
                    R.color.black));
            farm.setTextColor(getResources().getColor(
                    R.color.black));
            shopping.setTextColor(getResources().getColor(
                    R.color.green));
            mine.setTextColor(getResources().getColor(R.color.black));
            // Switching the check from home to cart fires onCheckedChanged, which adds a cart
            // fragment to the back stack before this branch replaces it again without one.
            shopping.setChecked(true);
            ft=getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container,new ShoppingCartFrag());
            gift.setVisibility(View.INVISIBLE);
            ft.commit();
        }
        else if(mChooseFrag.equals("MineFrag"))
        {
            index.setTextColor(getResources().getColor(R.color.black));
            qscan.setTextColor(getResources().getColor(R.color.black));
            farm.setTextColor(getResources().getColor(R.color.black));
            shopping.setTextColor(getResources().getColor(R.color.black));
            mine.setTextColor(getResources().getColor(R.color.green));
            // No transaction here: checking the mine tab fires onCheckedChanged, which loads
            // MineFrag and runs the gift check for a logged-in user.
            mine.setChecked(true);
            setRedFocus();
        }
        //默认加载mineFrag
        else
        {
            ft= getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new MineFrag());
            // The gift check only runs once a user id is stored.
            if (userid != null)
                checkTelStatus(deviceId, false);
            ft.commit();
            setRedFocus();
        }
        // The gift icon ends hidden whatever branch was taken.
        gift.setVisibility(View.INVISIBLE);
    }

    /**
     * 根据返回时保存的标志切换页面
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Other screens leave a one-shot "flag" here before returning: "3" opens the cart, "0"
        // home and "4" the mine tab.
        SharedPreferences mySharedPreferences = this.getSharedPreferences(
                "intentflag", Activity.MODE_PRIVATE);
        String flag;
        SharedPreferences.Editor editor;
        if (mySharedPreferences != null) {
            flag = mySharedPreferences.getString("flag", null);
            editor = mySharedPreferences.edit();
            if (flag != null) {
                if (flag.equals("3")) {
                    // Each branch clears the flag before acting, so a later restart without a new
                    // flag leaves the current tab alone.
                    editor.clear();
                    editor.commit();
                    index.setTextColor(getResources().getColor(R.color.black));
                    qscan.setTextColor(getResources().getColor(R.color.black));
                    farm.setTextColor(getResources().getColor(R.color.black));
                    shopping.setTextColor(getResources().getColor(R.color.green));
                    mine.setTextColor(getResources().getColor(R.color.black));
                    // setChecked also triggers onCheckedChanged when the checked tab changes, so
                    // the fragment may be replaced twice in one restart.
                    shopping.setChecked(true);
                    ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_container, new ShoppingCartFrag());
                    gift.setVisibility(View.INVISIBLE);
                    ft.commit();
                } else if (flag.equals("0")) {
                    editor.clear();
                    editor.commit();
                    setRedFocus();
                    index.setTextColor(getResources().getColor(R.color.green));
                    qscan.setTextColor(getResources().getColor(R.color.black));
                    farm.setTextColor(getResources().getColor(R.color.black));
                    shopping.setTextColor(getResources().getColor(R.color.black));
                    mine.setTextColor(getResources().getColor(R.color.black));
                    index.setChecked(true);
                    ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_container, new IndexFrag());
                    gift.setVisibility(View.INVISIBLE);
                    ft.commit();
                } else if (flag.equals("4")) {
                    editor.clear();
                    editor.commit();
                    setRedFocus();
                    index.setTextColor(getResources().getColor(R.color.black));
                    qscan.setTextColor(getResources().getColor(R.color.black));
                    farm.setTextColor(getResources().getColor(R.color.black));
                    shopping.setTextColor(getResources().getColor(R.color.black));
                    mine.setTextColor(getResources().getColor(R.color.green));
                    mine.setChecked(true);
                    ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_container, new MineFrag());
                    // Gift status is queried only for a logged-in user.
                    if (userid != null)
                        checkTelStatus(deviceId, false);
                    ft.commit();
                }
            } else {
                // With no flag stored, only the cart badge is refreshed.
                setRedFocus();
            }
        }

        // Reloads the login state, since a login or logout in another screen changes it while this
        // activity is stopped.
        isloginsp = getSharedPreferences("user", Activity.MODE_PRIVATE);
        userid = isloginsp.getString("userid", null);
        authtoken = isloginsp.getString("authtoken", "");
        if (userid != null) {
            // 登录后跳转的页面
            SharedPreferences after_login_flag = getSharedPreferences(
                    "after_login_flag", Activity.MODE_PRIVATE);
            if (after_login_flag != null) {
                flag = after_login_flag.getString("after_login_flag", null);
                editor = after_login_flag.edit();
                if (flag != null) {
                    if (flag.equals("1")) {
                        editor.clear();
                        editor.commit();
                        setRedFocus();
                        index.setTextColor(getResources().getColor(R.color.black));
                        qscan.setTextColor(getResources().getColor(R.color.green));
                        farm.setTextColor(getResources().getColor(R.color.black));
                        shopping.setTextColor(getResources().getColor(R.color.black));
                        mine.setTextColor(getResources().getColor(R.color.black));
                        qscan.setChecked(true);
                        ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_container, new QScanFrag());
                        gift.setVisibility(View.INVISIBLE);
                        ft.commit();
                    } else if (flag.equals("0")) {
                        editor.clear();
                        editor.commit();
                        setRedFocus();
                        index.setTextColor(getResources().getColor(R.color.green));
                        qscan.setTextColor(getResources().getColor(R.color.black));
                        farm.setTextColor(getResources().getColor(R.color.black));
                        shopping.setTextColor(getResources().getColor(R.color.black));
                        mine.setTextColor(getResources().getColor(R.color.black));
                        index.setChecked(true);
                        ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_container, new IndexFrag());
                        gift.setVisibility(View.INVISIBLE);
                        ft.commit();
                    } else if (flag.equals("3")) {
                        editor.clear();
                        editor.commit();
                        index.setTextColor(getResources().getColor(R.color.black));
                        qscan.setTextColor(getResources().getColor(R.color.black));
                        farm.setTextColor(getResources().getColor(R.color.black));
                        shopping.setTextColor(getResources().getColor(R.color.green));
                        mine.setTextColor(getResources().getColor(R.color.black));
                        shopping.setChecked(true);
                        ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_container, new ShoppingCartFrag());
                        gift.setVisibility(View.INVISIBLE);
                        ft.commit();
                    } else if (flag.equals("4")) {
                        editor.clear();
                        editor.commit();
                        // For "4" the tab is left as it is and only the gift status is refreshed.
                        checkTelStatus(deviceId, false);
                    }
                }
            }
        } else {
            // When logged out the gift icon stays hidden and only the badge is refreshed.
            gift.setVisibility(View.INVISIBLE);
            setRedFocus();
        }
        // Runs on every path so the badge shows cart changes made in other screens.
        setRedFocus();
        // The gift status is refreshed on each restart while the mine tab is checked.
        if (!mine.isChecked()) {
            gift.setVisibility(View.INVISIBLE);
        } else {
            checkTelStatus(deviceId, false);
        }
        gift.setVisibility(View.INVISIBLE);
    }

    /**
     * 刷新购物车小红点
     *
     */
    public void setRedFocus() {
        int all_size = 0;
        // Each call opens its own handle on the cart database and closes it at the end, so no
        // connection is kept between refreshes.
        dbUtils = DbUtils.create(this, "DBGoodsDetails");
        //文本框显示小红点
        try {
            List<DBGoodsDetails> goodsObject = dbUtils.findAll(Selector.from(DBGoodsDetails.class));
            if (goodsObject != null) {
                // An empty table and a null result both hide the badge.
                if (goodsObject.size() == 0) {
                    badgeView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    for (int i = 0; i < goodsObject.size(); i++) {

                        int size = Integer.parseInt(goodsObject.get(i).getSize());
                        all_size = all_size + size;
                    }

                    // The badge is attached to the cart overlay button, placed at its top right in
                    // small text.
                    badgeView.setTargetView(button4);
                    //设置显示的位置
                    badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
                    badgeView.setTextSize(7);
                    if (all_size > 99) {
                        badgeView.setText("99+");
                    } else {
                        badgeView.setBadgeCount(all_size);
                    }
                }
            }else {
                badgeView.setVisibility(View.INVISIBLE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // 关闭数据库
        dbUtils.close();
    }

    /**
     * 监听back键处理方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go to the two-press exit, and this method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 退出
            exitBy2Click();
        }
        return false;

    }

    /**
     * 退出
     */
    private void exitBy2Click() {
        // The first press arms isExit and starts a 2000 ms timer that disarms it; a second press
        // while armed cancels notification id 1 and closes the app through SysApplication.
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread, not the UI thread; isExit is static, so it
                    // is shared by every instance.
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            // 退出时，消息通知取消
            NotificationManager nm = (NotificationManager) this
                    .getSystemService(Activity.NOTIFICATION_SERVICE);
            nm.cancel(1);
            SysApplication.getInstance().exit();

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every case recolours the five labels so only the chosen tab is green, replaces the
        // container and adds the change to the back stack.
        ft = getFragmentManager().beginTransaction();
        switch (checkedId) {
            case R.id.index:
                index.setTextColor(getResources().getColor(R.color.green));
                qscan.setTextColor(getResources().getColor(R.color.black));
                farm.setTextColor(getResources().getColor(R.color.black));
                shopping.setTextColor(getResources().getColor(R.color.black));
                mine.setTextColor(getResources().getColor(R.color.black));
                IndexFrag indexFrag = new IndexFrag();
                ft.replace(R.id.fragment_container, indexFrag);
                ft.addToBackStack(null);
                gift.setVisibility(View.INVISIBLE);
                ft.commit();
                setRedFocus();

                break;
            // qscan
            case R.id.farm:
                index.setTextColor(getResources().getColor(R.color.black));
                qscan.setTextColor(getResources().getColor(R.color.green));
                farm.setTextColor(getResources().getColor(R.color.black));
                shopping.setTextColor(getResources().getColor(R.color.black));
                mine.setTextColor(getResources().getColor(R.color.black));
                ft.replace(R.id.fragment_container, new QScanFrag());
                ft.addToBackStack(null);
                gift.setVisibility(View.INVISIBLE);
                ft.commit();
                setRedFocus();
                break;

            // 农场
            case R.id.msg:
                index.setTextColor(getResources().getColor(R.color.black));
                qscan.setTextColor(getResources().getColor(R.color.black));
                farm.setTextColor(getResources().getColor(R.color.green));
                shopping.setTextColor(getResources().getColor(R.color.black));
                mine.setTextColor(getResources().getColor(R.color.black));
                ft.replace(R.id.fragment_container, new FarmFrag());
                ft.addToBackStack(null);
                gift.setVisibility(View.INVISIBLE);
                ft.commit();
                setRedFocus();
                break;

            case R.id.shoppingcart:
                index.setTextColor(getResources().getColor(R.color.black));
                qscan.setTextColor(getResources().getColor(R.color.black));
                farm.setTextColor(getResources().getColor(R.color.black));
                shopping.setTextColor(getResources().getColor(R.color.green));
                mine.setTextColor(getResources().getColor(R.color.black));
                ft.replace(R.id.fragment_container, new ShoppingCartFrag());
                ft.addToBackStack(null);
                gift.setVisibility(View.INVISIBLE);
                ft.commit();
                // The cart case ends without a setRedFocus call, unlike the other tabs.
                break;
            case R.id.mine:
                index.setTextColor(getResources().getColor(R.color.black));
                qscan.setTextColor(getResources().getColor(R.color.black));
                farm.setTextColor(getResources().getColor(R.color.black));
                shopping.setTextColor(getResources().getColor(R.color.black));
                mine.setTextColor(getResources().getColor(R.color.green));
                ft.replace(R.id.fragment_container, new MineFrag());
                ft.addToBackStack(null);
                //查询并且是否领取
                if (userid != null)
                    checkTelStatus(deviceId, false);
                ft.commit();
                setRedFocus();
                break;
        }
        gift.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The overlay buttons only change the checked radio button and leave the fragment swap to
        // onCheckedChanged; a change fires only when a different tab is chosen.
        switch (view.getId()) {
            case R.id.button1:
                index.setChecked(true);
                break;
            case R.id.button2:
                qscan.setChecked(true);
                break;
            case R.id.button3:
                farm.setChecked(true);
                break;
            case R.id.button4:
                shopping.setChecked(true);
                break;
            case R.id.button5:
                mine.setChecked(true);
                break;
            case R.id.gift:
                // A tap on the gift passes true, so a successful reply may open the gift screen or
                // show the server message.
                if (userid != null)
                    checkTelStatus(deviceId, true);
                break;
        }

    }

    /**
     * 判断是否为wifi网络
     *
     * @return 是否为wifi
     */
    private static boolean isWifi(Context mContext) {
        // With no active network the info is null and the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    private void showDialog(String mess) {
        // The single button has an empty handler, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(mess).setNegativeButton("确定",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * 上传imei
     */
    public void upIMEI(String imei, String tel) {
        RequestParams params = new RequestParams();

        String url = httpHead + "/InterFace/BaseInfo.aspx?mcode=AppInstall&MTypes=1&ITypes=0&IMEI=" + imei + "&Phone=" + tel;
        HttpUtils http = new HttpUtils();
        // All three requests use the timeout read from SysApplication in UI().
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
                        // The reply is parsed for its error field, and a reply that is not such
                        // JSON only prints a stack trace.
                        try {
                            JSONObject object = new JSONObject(
                                    stringResponseInfo.result);
                            int error = object.getInt("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }

    /**
     * 查询是否领取
     */
    public void checkTelStatus(String imei, final boolean intent_flag) {
        RequestParams params = new RequestParams();
        // The query joins the stored auth token, user id and device id as they are, without
        // encoding.
        String url = httpHead
                + "/InterFace/Members.aspx?authtoken=" + authtoken
                + "&mcode=getGIFT&userid=" + userid + "&imei=" + imei;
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
                        try {
                            JSONObject object = new JSONObject(
                                    stringResponseInfo.result);
                            int error = object.getInt("error");
                            // Error 0 sets the gift image and, if tapped, opens FreeAppleAct with
                            // request code 45; 2 and 3 both hide the icon and, if tapped, show the
                            // server's msg; any other code hides it.
                            switch (error) {
                                case 0:
                                    gift.setVisibility(View.INVISIBLE);
                                    gift.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.gift));
                                    if (intent_flag) {
                                        Intent intent = new Intent();
                                        intent.setClass(Index.this,
                                                FreeAppleAct.class);
                                        startActivityForResult(intent, 45);
                                    }
                                    break;
                                case 2:
                                    gift.setVisibility(View.INVISIBLE);
                                case 3:
                                    gift.setVisibility(View.INVISIBLE);
                                    if (intent_flag) {
                                        String msg = object.getString("msg");
                                        showDialog(msg);
                                    }
                                    break;
                                default:
                                    gift.setVisibility(View.INVISIBLE);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    /**
     * 查询imei状态
     */
    public void checkIMEIStatus(String imei) {

        RequestParams params = new RequestParams();
        // deviceId may be null here, and string concatenation then puts "null" into the query.
        String url = httpHead + "/InterFace/BaseInfo.aspx?mcode=IsAppByIMEI&IMEI=" + imei;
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
                        try {
                            JSONObject object = new JSONObject(
                                    stringResponseInfo.result);
                            // Only the presence of the error field is checked; a parse failure
                            // prints a stack trace.
                            int error = object.getInt("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    /**
     * Removes the pending update-screen launch so HasNewVersion is not started after this activity
     * has finished, then asks the runtime for a garbage collection.
     */
    public void finish() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        System.gc();
        super.finish();
    }
}
