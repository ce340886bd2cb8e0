/*
 * Builds the account tab of the shop app. When its view is created it checks connectivity and
 * either shows a retry placeholder or reads the saved user from the "user" SharedPreferences and
 * wires up the click handlers. With no saved user id the page shows a login prompt and zero
 * counts. With an id, setInfo asks the server for the profile, coupon count, favourite count and
 * order counts; each request is an xUtils HttpUtils POST whose callback writes straight into the
 * views. Clicks open other activities and send users without an id to SMSLogin, and results under
 * request codes 99 and 999 reread the preferences and refresh or reset the page.
 */
package com.qualelor.yrksmall.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jauker.widget.BadgeView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qualelor.yrksmall.Activity.AboutUS;
import com.qualelor.yrksmall.Activity.Collection;
import com.qualelor.yrksmall.Activity.DiscountCoupon;
import com.qualelor.yrksmall.Activity.FeedBack;
import com.qualelor.yrksmall.Activity.HasNewVersion;
import com.qualelor.yrksmall.Activity.Order.AllOrders;
import com.qualelor.yrksmall.Activity.QuestionAndAnswer;
import com.qualelor.yrksmall.Activity.Setting;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SMSInterface.SMSLogin;
import com.qualelor.yrksmall.SMSInterface.SMSRegist;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CheckNetState;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.RoundImageView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 *
 */
public class MineFrag extends Fragment implements View.OnClickListener {
    /**
     * Keys under which newInstance stores its two arguments; nothing shown here reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Intent intent;
    /**
     * Order-state rows; these fields are assigned only in the logged-out branch of setView, while
     * init and onActivityResult look the same views up into locals.
     */
    private LinearLayout payll, sayll, getll, waitgetll,isRegistLL;
    /**
     * width and height are the screen size in pixels, used to size the offline placeholder;
     * lovenum and dcnum hold the last counts received from the server.
     */
    private int width, height, lovenum, dcnum;
    private View view;
    /**
     * Badges are created once in onCreateView and attached to the order icons by GetOrderNum;
     * onActivityResult hides all four when the user turns out to be logged out.
     */
    private BadgeView pay_BV, send_BV, say_BV, get_BV;
    private SharedPreferences mySharedPreferences;
    /**
     * id, msg, authtoken and isRegist mirror the "userid", "Msg", "authtoken" and "Type"
     * preferences; a null id means logged out and decides most click targets. httpHead is the
     * server base URL taken from SysApplication.
     */
    private String versionName, id, msg, authtoken, isRegist, httpHead;
    /**
     * Kept in a field so the dialog's own OK button can dismiss it.
     */
    AlertDialog check_NewVersion;
    /**
     * Inflated only while offline and kept so a later online pass can remove it from
     * noInternetContainer.
     */
    private View noInternet;
    private LinearLayout noInternetContainer;
    private TextView love, name;
    /**
     * Request timeout from SysApplication, passed to every HttpUtils; it is set only in the online
     * branch of setView and stays 0 until then.
     */
    private int outTime;
    private RoundImageView userIcon;
    /**
     * dialog covers the profile request started by init; dialog_update covers a version check the
     * user starts by tapping the checknew row.
     */
    private Dialog dialog,dialog_update;
    /**
     * Source path and multipart filename used by uploadFile; photo_path is filled just before the
     * upload thread calls it.
     */
    private String photo_path = null, newName = "img.png";
    private RelativeLayout msgView;
    /**
     * Recycled on teardown in onDestroy and onDestroyView when it is non-null.
     */
    private Bitmap bm;
    /**
     * Upload target for uploadFile, filled from the "Address" field in getUpFileUrl's response.
     */
    private String actionUrl;
    /**
     * Held so the cancel button of the non-wifi confirmation can dismiss it.
     */
    private AlertDialog iswifi_alert;

    /**
     * Packs both strings into the argument bundle under ARG_PARAM1 and ARG_PARAM2, the usual way
     * of passing data through fragment re-creation.
     */
    public static MineFrag newInstance(String param1, String param2) {
        MineFrag fragment = new MineFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The screen metrics, badges and versionName are set up before setView, because its offline
     * branch sizes the placeholder from width and height, later callbacks use the badges, and
     * checkedNewVersion puts versionName into its URL. The regist row starts hidden and is shown
     * only after a profile response when Type is "1".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;
        pay_BV = new BadgeView(getActivity());
        send_BV = new BadgeView(getActivity());
        say_BV = new BadgeView(getActivity());
        get_BV = new BadgeView(getActivity());
        versionName = getVersion();
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        name = (TextView) view.findViewById(R.id.name);
        userIcon = (RoundImageView) view.findViewById(R.id.userIcon);
        msgView = (RelativeLayout) view.findViewById(R.id.msg);
        noInternetContainer = (LinearLayout) view.findViewById(R.id.nointernet);
        love = (TextView) view.findViewById(R.id.lovenumtv);
        isRegistLL = (LinearLayout) view.findViewById(R.id.isregist);
        isRegistLL.setOnClickListener(this);
        isRegistLL.setVisibility(View.INVISIBLE);
        // Must come after every findViewById above, since setView reads msgView, name, userIcon
        // and the other view fields.
        setView(inflater, container);
        return view;
    }

    /**
     * Online, it removes any old placeholder, loads the server settings and the saved user, builds
     * the two loading dialogs, then branches on whether a user id is stored. Offline, it collapses
     * the info area and adds a placeholder whose button removes it and calls setView again with
     * the same inflater and container.
     */
    public void setView(final LayoutInflater inflater, final ViewGroup container) {
        CheckNetState checkNetState = new CheckNetState(getActivity());
        if (checkNetState.isNetOk()) {
            // Restores the height that the offline branch set to 0.
            msgView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            // noInternet is non-null only after an earlier offline pass, so this undoes that
            // pass's addView.
            if (noInternet != null) {
                noInternetContainer.removeView(noInternet);
            }

            SysApplication sysApplication = SysApplication.getInstance();
            httpHead = sysApplication.getHttpHead();
            outTime = sysApplication.getOutTime();

            // The preferences are read on every pass so a login or logout made on another screen
            // is picked up.
            mySharedPreferences = getActivity().getSharedPreferences("user",
                    Context.MODE_PRIVATE);
            id = mySharedPreferences.getString("userid", null);
            msg = mySharedPreferences.getString("Msg", null);
            authtoken = mySharedPreferences.getString("authtoken", null);
            isRegist = mySharedPreferences.getString("Type", null);
            CustomDialogView customDialogView = new CustomDialogView();
            // Both dialogs are rebuilt on each online pass; init shows dialog and the checknew
            // click shows dialog_update.
            dialog = customDialogView.createLoadingDialog(getActivity());
            dialog_update = customDialogView.createLoadingDialog(getActivity());
            // Logged-out branch: every entry point is bound to onClick, where the id checks send
            // account features to SMSLogin. The counts read 0, and the version check runs silently
            // because UPDATE_FLAG is still false.
            if (id == null) {
                name.setText("登录｜注册");

                userIcon.setImageDrawable(getResources().getDrawable(R.drawable.user_unlogin));
                LinearLayout checknew = (LinearLayout) view
                        .findViewById(R.id.checknew);
                LinearLayout feedback = (LinearLayout) view
                        .findViewById(R.id.feedback);
                LinearLayout aboutus = (LinearLayout) view
                        .findViewById(R.id.aboutus);
                LinearLayout qanda = (LinearLayout) view.findViewById(R.id.qanda);
                LinearLayout lovell = (LinearLayout) view.findViewById(R.id.lovell);
                LinearLayout disll = (LinearLayout) view.findViewById(R.id.disll);

                payll = (LinearLayout) view.findViewById(R.id.payll);
                getll = (LinearLayout) view.findViewById(R.id.getll);
                sayll = (LinearLayout) view.findViewById(R.id.sayll);
                waitgetll = (LinearLayout) view.findViewById(R.id.getgoodll);

                RelativeLayout allorders = (RelativeLayout) view.findViewById(R.id.rlay1);

                TextView lovenumtv = (TextView) view.findViewById(R.id.lovenumtv);
                TextView dcnumtv = (TextView) view.findViewById(R.id.dcnumtv);

                userIcon.setOnClickListener(this);
                name.setOnClickListener(this);
                lovenumtv.setText("0");
                dcnumtv.setText("0");

                qanda.setOnClickListener(this);
                aboutus.setOnClickListener(this);
                checknew.setOnClickListener(this);
                lovell.setOnClickListener(this);
                disll.setOnClickListener(this);

                payll.setOnClickListener(this);
                getll.setOnClickListener(this);
                sayll.setOnClickListener(this);
                waitgetll.setOnClickListener(this);

                feedback.setOnClickListener(this);

                allorders.setOnClickListener(this);
                checkedNewVersion();
            } else if (id != null) {
                setInfo();
            }
        } else {
            // A height of 0 together with INVISIBLE removes the info area from the layout while
            // the placeholder is shown.
            msgView.getLayoutParams().height = 0;
            msgView.setVisibility(View.INVISIBLE);
            noInternet = inflater.inflate(R.layout.nointernet, null);
            noInternet.setVisibility(View.VISIBLE);
            // Integer division happens before the multiply: a 1920-pixel screen gives 1920 / 3 * 2
            // = 1280, and 1000 gives 333 * 2 = 666.
            noInternetContainer.addView(noInternet, width, height / 3 * 2);
            // The lookup goes through the fragment root, which finds the button inside the
            // placeholder because the placeholder was added to the tree on the line above.
            Button button = (Button) view.findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noInternet.setVisibility(View.INVISIBLE);
                    noInternetContainer.removeView(noInternet);
                    msgView.setVisibility(View.VISIBLE);
                    // The retry repeats the whole connectivity check, so the placeholder is added
                    // again if the device is still offline.
                    setView(inflater, container);
                }
            });
        }
    }

    /**
     * Refreshes the page for a stored user; setView, onResume and the post-login handler call it.
     * It starts the version check and the profile request (through init), binds the remaining
     * rows, and then fires three count requests. Their callbacks may arrive in any order, because
     * each one writes only its own views.
     */
    public void setInfo() {
        if (id == null) {//未登录，或离线时未读取用户
            return;
        }
        checkedNewVersion();
        init(view);
        LinearLayout checknew = (LinearLayout) view
                .findViewById(R.id.checknew);
        LinearLayout feedback = (LinearLayout) view
                .findViewById(R.id.feedback);
        LinearLayout aboutus = (LinearLayout) view
                .findViewById(R.id.aboutus);
        LinearLayout qanda = (LinearLayout) view.findViewById(R.id.qanda);
        LinearLayout lovell = (LinearLayout) view.findViewById(R.id.lovell);
        LinearLayout disll = (LinearLayout) view.findViewById(R.id.disll);

        qanda.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        checknew.setOnClickListener(this);
        feedback.setOnClickListener(this);
        lovell.setOnClickListener(this);
        disll.setOnClickListener(this);
        getDCnum();
        getLovenum();
        GetOrderNum();
    }

    /**
     * Shows the loading dialog, binds the order area and POSTs GetUserInfo with authtoken and
     * userid in the query string. On success the name shows OperatorName, or LoginName when
     * OperatorName is empty. The avatar loads through BitmapUtils with a placeholder image and a
     * failure image, and the regist row is shown only when the stored Type is "1".
     */
    public void init(View view) {
        if (dialog != null) {
            dialog.show();
        }
        userIcon.setOnClickListener(this);
        RelativeLayout allorders = (RelativeLayout) view
                .findViewById(R.id.rlay1);
        LinearLayout payll = (LinearLayout) view.findViewById(R.id.payll);
        LinearLayout getll = (LinearLayout) view.findViewById(R.id.getll);
        LinearLayout sayll = (LinearLayout) view.findViewById(R.id.sayll);
        LinearLayout waitgetll = (LinearLayout) view.findViewById(R.id.getgoodll);

        name.setOnClickListener(this);

        allorders.setOnClickListener(this);
        payll.setOnClickListener(this);
        getll.setOnClickListener(this);
        sayll.setOnClickListener(this);
        waitgetll.setOnClickListener(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("mcode", "LogIn");
        String url = httpHead + "/InterFace/Members.aspx?authtoken="
                + authtoken + "&userid=" + id + "&mcode=GetUserInfo";
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
        // The callback runs after the request finishes; init returns at once, so the dialog stays
        // up until onSuccess or onFailure dismisses it.
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean
                    isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.e("", "==userinfo==" + stringResponseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(
                            stringResponseInfo.result);
                    // getString throws JSONException when a key is missing, which skips the rest
                    // of the try block but not the dismiss below it.
                    String namestr = jsonObject.getString("OperatorName");
                    String loginName = jsonObject.getString("LoginName");
                    String icon = jsonObject.getString("Icon");
                    // For example {"OperatorName":"","LoginName":"u1",...} shows "u1", and
                    // {"OperatorName":"Ann",...} shows "Ann".
                    if (namestr.length() == 0) {
                        name.setText(loginName);
                    } else
                        name.setText(namestr);
                    BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
                    bitmapUtils.configDefaultLoadingImage(R.drawable.user_unlogin);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_user);
                    bitmapUtils.display(userIcon, icon);

                    // A null Type and any value other than "1" both keep the regist row hidden.
                    if (isRegist != null) {
                        if (isRegist.equals("1")) {
                            isRegistLL.setVisibility(View.VISIBLE);
                        } else {
                            isRegistLL.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        isRegistLL.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Placed outside the try so a malformed body still clears the loading dialog.
                dialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request only clears the dialog; name and avatar keep whatever they
                // showed before.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Dispatches on the clicked view id. Account features check id, and when it is null they start
     * SMSLogin with request code 99 so that onActivityResult rereads the preferences. The order
     * rows open AllOrders with a "flag" extra.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With a stored id, tapping the name does nothing.
            case R.id.name:
                if (id == null) {
                    intent = new Intent();
                    intent.setClass(getActivity(), SMSLogin.class);
                    startActivityForResult(intent, 99);
                }
                break;
            case R.id.lovell:
                if (id != null) {
                    intent = new Intent();
                    intent.setClass(getActivity(), Collection.class);
                    startActivityForResult(intent, 99);
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), SMSLogin.class);
                    startActivityForResult(intent, 99);
                }

                break;
            case R.id.payll:
                if (id != null) {
                    intent = new Intent();
                    intent.setClass(getActivity(), AllOrders.class);
                    // flag 0 here; getll passes 1, getgoodll 3 and sayll 4, while rlay1 and
                    // allorders pass no flag.
                    intent.putExtra("flag", 0);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), SMSLogin.class);
                    startActivityForResult(intent, 99);
                }

                break;
            // A logged-in tap opens Setting with request code 999, whose result onActivityResult
            // handles separately from the login code 99.
            case R.id.userIcon:
                if (id == null) {
                    intent = new Intent();
                    intent.setClass(getActivity(), SMSLogin.class);
                    startActivityForResult(intent, 99);
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), Setting.class);
                    startActivityForResult(intent, 999);
                }
                break;
            case R.id.disll:
                if (id != null) {
                    intent = new Intent();
                    intent.setClass(getActivity(), DiscountCoupon.class);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), SMSLogin.class);
                    startActivityForResult(intent, 99);
                }
                break;
            case R.id.rlay1:
                if (id != null) {
                    intent = new Intent();
                    intent.setClass(getActivity(), AllOrders.class);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), SMSLogin.class);
                    startActivityForResult(intent, 99);
                }
                break;
            case R.id.allorders:
                if (id != null) {
                    intent = new Intent();
                    intent.setClass(getActivity(), AllOrders.class);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), SMSLogin.class);
                    startActivityForResult(intent, 99);
                }

                break;
            case R.id.getll:
                if (id != null) {
                    intent = new Intent();
                    intent.setClass(getActivity(), AllOrders.class);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), SMSLogin.class);
                    startActivityForResult(intent, 99);
                }
                break;
            case R.id.getgoodll:
                if (id != null) {
                    intent = new Intent();
                    intent.setClass(getActivity(), AllOrders.class);
                    intent.putExtra("flag", 3);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), SMSLogin.class);
                    startActivityForResult(intent, 99);
                }
                break;
            case R.id.sayll:
                if (id != null) {
                    intent = new Intent();
                    intent.setClass(getActivity(), AllOrders.class);
                    intent.putExtra("flag", 4);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), SMSLogin.class);
                    startActivityForResult(intent, 99);
                }
                break;
            // Help, feedback and about screens open whether or not a user is stored.
            case R.id.qanda:
                intent = new Intent();
                intent.setClass(getActivity(), QuestionAndAnswer.class);
                startActivity(intent);
                break;
            case R.id.feedback:
                intent = new Intent();
                intent.setClass(getActivity(), FeedBack.class);
                startActivity(intent);
                break;
            // Shows the progress dialog and sets UPDATE_FLAG so that the result of
            // checkedNewVersion is shown to the user. A device that is not on wifi first asks for
            // confirmation, and its cancel button closes both dialogs without running the check.
            case R.id.checknew:
                dialog_update.show();
                UPDATE_FLAG = true;
                boolean ISWIFI = isWifi(getActivity());
                if (ISWIFI) {
                    checkedNewVersion();
                } else {
                    //对话框
                    iswifi_alert = new AlertDialog.Builder(
                            getActivity()).setMessage("确定要在非wifi网络下更新吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    checkedNewVersion();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialog_update.dismiss();
                                    iswifi_alert.dismiss();
                                }
                            }).show();

                }
                break;
            case R.id.aboutus:
                intent = new Intent();
                intent.setClass(getActivity(), AboutUS.class);
                startActivity(intent);
                break;
            // Passes the current authtoken and id to SMSRegist and uses request code 99, so the
            // page rereads the preferences when it returns.
            case R.id.isregist:
                intent = new Intent();
                intent.putExtra("authtoken",authtoken);
                intent.putExtra("id",id);
                intent.setClass(getActivity(), SMSRegist.class);
                startActivityForResult(intent, 99);
                break;
        }
    }

    /**
     * Request code 99 (login or register) reloads the saved user and schedules setInfo through
     * mRunnable. Request code 999 (Setting) reloads the user and resets the page to the logged-out
     * look when no id remains.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 99:
                mySharedPreferences = getActivity().getSharedPreferences(
                        "user", Context.MODE_PRIVATE);
                // The else branch puts the page into the logged-out state: badges hidden, login
                // prompt, default avatar, regist row hidden.
                if (mySharedPreferences != null) {
                    id = mySharedPreferences.getString("userid", null);
                    msg = mySharedPreferences.getString("Msg", null);
                    authtoken = mySharedPreferences.getString("authtoken",
                            null);
                    isRegist = mySharedPreferences.getString("Type", null);
                    // The thread waits about a second and then posts to handler, so setInfo runs
                    // on the handler's thread, where the views may be changed.
                    new Thread(mRunnable).start();
                } else {
                    pay_BV.setVisibility(View.INVISIBLE);
                    send_BV.setVisibility(View.INVISIBLE);
                    say_BV.setVisibility(View.INVISIBLE);
                    get_BV.setVisibility(View.INVISIBLE);
                    name.setText("登录｜注册");
                    isRegistLL.setVisibility(View.INVISIBLE);
                    isRegist=null;
                    userIcon.setImageDrawable(getResources().getDrawable(R.drawable.user_unlogin));
                }
                break;
            // When data is present, userid, Msg and authtoken are reread (Type is not), all rows
            // are rebound and the counts reset to 0. This branch starts no request itself; the
            // zeroed counts come back only when setInfo runs again, as onResume does.
            case 999:
                if (data != null) {
                    mySharedPreferences = getActivity().getSharedPreferences(
                            "user", Context.MODE_PRIVATE);
                    id = mySharedPreferences.getString("userid", null);
                    msg = mySharedPreferences.getString("Msg", null);
                    authtoken = mySharedPreferences.getString("authtoken",
                            null);
                    LinearLayout checknew = (LinearLayout) view
                            .findViewById(R.id.checknew);
                    LinearLayout aboutus = (LinearLayout) view
                            .findViewById(R.id.aboutus);
                    LinearLayout qanda = (LinearLayout) view
                            .findViewById(R.id.qanda);
                    LinearLayout lovell = (LinearLayout) view
                            .findViewById(R.id.lovell);
                    LinearLayout disll = (LinearLayout) view
                            .findViewById(R.id.disll);

                    LinearLayout payll = (LinearLayout) view
                            .findViewById(R.id.payll);
                    LinearLayout getll = (LinearLayout) view
                            .findViewById(R.id.getll);
                    LinearLayout sayll = (LinearLayout) view
                            .findViewById(R.id.sayll);
                    LinearLayout waitgetll = (LinearLayout) view
                            .findViewById(R.id.getgoodll);


                    RelativeLayout allorders = (RelativeLayout) view
                            .findViewById(R.id.rlay1);
                    TextView lovenumtv = (TextView) view
                            .findViewById(R.id.lovenumtv);
                    TextView dcnumtv = (TextView) view.findViewById(R.id.dcnumtv);

                    userIcon.setOnClickListener(this);
                    lovenumtv.setText("0");
                    dcnumtv.setText("0");
                    name.setOnClickListener(this);

                    qanda.setOnClickListener(this);
                    aboutus.setOnClickListener(this);
                    checknew.setOnClickListener(this);
                    lovell.setOnClickListener(this);
                    disll.setOnClickListener(this);

                    payll.setOnClickListener(this);
                    getll.setOnClickListener(this);
                    sayll.setOnClickListener(this);
                    waitgetll.setOnClickListener(this);

                    allorders.setOnClickListener(this);
                    // Setting left no user behind, so the page is reset to the logged-out state.
                    if (id == null) {
                        pay_BV.setVisibility(View.INVISIBLE);
                        send_BV.setVisibility(View.INVISIBLE);
                        say_BV.setVisibility(View.INVISIBLE);
                        get_BV.setVisibility(View.INVISIBLE);
                        name.setText("登录｜注册");
                        isRegistLL.setVisibility(View.INVISIBLE);
                        isRegist=null;
                        userIcon.setImageDrawable(getResources().getDrawable(R.drawable.user_unlogin));
                    }
                } else {
                    mySharedPreferences = getActivity().getSharedPreferences(
                            "user", Context.MODE_PRIVATE);
                    id = mySharedPreferences.getString("userid", null);
                    if (id == null) {
                        pay_BV.setVisibility(View.INVISIBLE);
                        send_BV.setVisibility(View.INVISIBLE);
                        get_BV.setVisibility(View.INVISIBLE);
                        say_BV.setVisibility(View.INVISIBLE);
                        name.setText("登录｜注册");
                        isRegistLL.setVisibility(View.INVISIBLE);
                        isRegist=null;
                        userIcon.setImageDrawable(getResources().getDrawable(R.drawable.user_unlogin));
                    }
                }
                break;

        }
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates the fragment.
     * Any message it receives, whatever its content, triggers setInfo.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("", "hanler");
            setInfo();
        }
    };


    /**
     * Sleeps 1000 ms on its own thread and then sends an empty message to handler. If the thread
     * is interrupted, no message is sent and the page is not refreshed.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
                handler.sendMessage(handler.obtainMessage());

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * True only from a checknew tap until the next result of checkedNewVersion; checks started by
     * setView and setInfo see false and only update the version label.
     */
    boolean UPDATE_FLAG = false;
    /**
     * POSTs GetNewLatestVer to the shop_server string resource with the installed versionName. The
     * response must hold a "versions" object and a "NewVersion" object with IsUpGrade, Versions
     * and News. A newer, non-"null" version fills the label; a manual check also opens
     * HasNewVersion or shows an already-latest dialog.
     */
    public void checkedNewVersion() {
        RequestParams params = new RequestParams();
        String url = getString(R.string.shop_server) + "/InterFace/BaseInfo.aspx?mcode=GetNewLatestVer&type=1&version="
                + versionName;
        Log.e("TAG", url);
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean
                            isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        // Dismissed first, so the progress dialog closes however the body parses.
                        dialog_update.dismiss();
                        try {
                            JSONObject object = new JSONObject(stringResponseInfo.result);
                            // The result is thrown away; this call only requires "versions" to
                            // exist, and its absence sends control to the catch block.
                            object.getJSONObject("versions");
                            JSONObject NewVersion = object.getJSONObject("NewVersion");
                            boolean IsUpGrade;
                            // Only the exact string "1" counts as true; the flag goes to
                            // HasNewVersion as "IsUpGrade".
                            if (NewVersion.getString("IsUpGrade").equals("1")) {
                                IsUpGrade = true;
                            } else {
                                IsUpGrade = false;
                            }
                            String latestVer = NewVersion.getString("Versions");
                            Log.e("latestVer", latestVer.isEmpty() + "");
                            String news = NewVersion.getString("News");
                            String path = null;

                            // The text "null" is treated as no version, so for installed 1.2 and a
                            // response with "1.3" the label shows the new version and Path is
                            // read, while "1.2" or "null" leave the label alone.
                            if (!latestVer.equals(versionName) && !latestVer.equals("null")) {
                                TextView version = (TextView) view.findViewById(R.id.version);
                                version.setText("新版本：" + latestVer);
                                path = NewVersion.getString("Path");
                            }
                            if (UPDATE_FLAG) {
                                UPDATE_FLAG = false;
                                // Equal versions give the already-latest dialog; a different
                                // version that is not "null" opens HasNewVersion; "null" also
                                // gives the already-latest dialog.
                                if (latestVer.equals(versionName)) {
                                    check_NewVersion = new AlertDialog.Builder(
                                            getActivity()).setMessage("当前版本已是最新版本！")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    check_NewVersion.dismiss();
                                                }
                                            }).show();
                                } else if (!latestVer.equals("null")) {
                                    Intent intent = new Intent();
                                    // An empty News string is replaced by a stock release note
                                    // before it is handed to HasNewVersion.
                                    if (news.length()==0) {
                                        intent.putExtra("news","修复了一些小问题，这个版本更加流畅，更加稳定！");
                                    }else
                                    intent.putExtra("news", news);
                                    intent.putExtra("IsUpGrade", IsUpGrade);
                                    intent.putExtra("versionname", latestVer);
                                    // path is set only when the label branch above ran, which this
                                    // branch also requires, so the extra is present here whenever
                                    // the server sent it.
                                    if (path != null)
                                        intent.putExtra("Path", path);
                                    intent.setClass(getActivity(), HasNewVersion.class);
                                    startActivity(intent);
                                } else {
                                    check_NewVersion = new AlertDialog.Builder(
                                            getActivity()).setMessage("当前版本已是最新版本！")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    check_NewVersion.dismiss();
                                                }
                                            }).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (UPDATE_FLAG) {
                                UPDATE_FLAG = false;
                                check_NewVersion = new AlertDialog.Builder(
                                        getActivity()).setMessage("当前版本已是最新版本！")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                check_NewVersion.dismiss();
                                            }
                                        }).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Clears the flag and shows the failure toast, which appears for silent
                        // checks as well as manual ones.
                        dialog_update.dismiss();
                        UPDATE_FLAG = false;
                        Toast.makeText(getActivity(), "联网获取版本失败！",
                                Toast.LENGTH_SHORT).show();
                    }

                });
    }

    /**
     * The coupon count is the length of the JSON array that GetMyCoupons returns, so three
     * elements show "3". authtoken and userid go in both the form body and the query string.
     */
    public void getDCnum() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("mcode", "GetMyCoupons");
        params.addBodyParameter("userid", id);
        String url = httpHead + "/InterFace/Members.aspx?authtoken="
                + authtoken + "&mcode=GetMyCoupons" + "&userid=" + id;
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean
                    isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                try {
                    // A body that is not a JSON array throws here, and the count text keeps its
                    // previous value.
                    JSONArray array = new JSONArray(stringResponseInfo.result);
                    dcnum = array.length();
                    TextView discnum = (TextView) view
                            .findViewById(R.id.dcnumtv);
                    discnum.setText("" + dcnum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (id != null) {
                }
            }
        });
    }

    // 我的收藏数
    public void getLovenum() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("userid", id);
        String url = httpHead + "/InterFace/MyGuanZhu.aspx?authtoken="
                + authtoken + "&mcode=GetGuanZhuInfo" + "&userid="
                + id + "&status=1";
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean
                    isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                try {
                    JSONArray array = new JSONArray(stringResponseInfo.result);
                    lovenum = array.length();

                    love.setText("" + lovenum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (id != null) {
                }
            }
        });
    }

    // 订单数量
    public void GetOrderNum() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("userid", id);
        String url = httpHead + "/InterFace/Order.aspx?"
                + "authtoken=" + authtoken + "&userid=" + id + "&mcode=GetOrderNum";
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean
                    isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.e("", "==orderNum==" + stringResponseInfo.result);
                try {
                    JSONObject object = new JSONObject(stringResponseInfo.result);
                    // getInt throws if any of the four keys is missing, in which case no badge is
                    // changed.
                    int payNum = object.getInt("PayNum");
                    int sendNum = object.getInt("SendNum");
                    int receiveNum = object.getInt("ReceiveNum");
                    int commentNum = object.getInt("CommentNum");

                    pay_BV.setVisibility(View.VISIBLE);
                    send_BV.setVisibility(View.VISIBLE);
                    get_BV.setVisibility(View.VISIBLE);
                    say_BV.setVisibility(View.VISIBLE);

                    // For example PayNum 2 attaches pay_BV to pay_img with the text "2", while
                    // PayNum 0 only hides it.
                    if (payNum == 0) {
                        pay_BV.setVisibility(View.INVISIBLE);
                    } else {
                        ImageView pay_img = (ImageView) view
                                .findViewById(R.id.pay_img);
                        pay_BV.setTargetView(pay_img);
                        pay_BV.setBadgeMargin(0, 0, 25, 0);
                        pay_BV.setTextSize(7);
                        pay_BV.setText(payNum + "");
                    }

                    if (sendNum == 0) {
                        send_BV.setVisibility(View.INVISIBLE);
                    } else {
                        ImageView send_img = (ImageView) view
                                .findViewById(R.id.send_img);
                        send_BV.setTargetView(send_img);
                        send_BV.setBadgeMargin(0, 0, 25, 0);
                        send_BV.setTextSize(7);
                        send_BV.setText(sendNum + "");
                    }

                    if (commentNum == 0) {
                        say_BV.setVisibility(View.INVISIBLE);
                    } else {
                        say_BV.setVisibility(View.INVISIBLE);
                        ImageView say_img = (ImageView) view
                                .findViewById(R.id.say_img);
                        say_BV.setTargetView(say_img);
                        say_BV.setBadgeMargin(0, 2, 25, 0);
                        say_BV.setTextSize(7);
                        say_BV.setText(commentNum + "");
                    }
                    if (receiveNum == 0) {
                        get_BV.setVisibility(View.INVISIBLE);
                    } else {
                        ImageView get_img = (ImageView) view
                                .findViewById(R.id.get_img);
                        get_BV.setTargetView(get_img);
                        get_BV.setBadgeMargin(0, 0, 25, 0);
                        get_BV.setTextSize(7);
                        get_BV.setText(receiveNum + "");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (id != null) {
                }
            }
        });
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public String getVersion() {
        // Returns versionName from the package info of the running app, or null if the package
        // lookup throws. It is called in onCreateView, where getActivity is available.
        String version = null;
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * True only when there is an active network of type TYPE_WIFI; with no active network it
     * returns false, so the checknew click asks for confirmation.
     */
    private static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Frees the native memory of bm, if one is held, before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (bm != null) {
            bm.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (bm != null) {
            bm.recycle();
        }
        // Asks the VM for a collection after the bitmap has been released; the runtime may ignore
        // the request.
        System.gc();
        super.onDestroyView();
    }

    /**
     * Refreshes the profile and counts each time the fragment comes to the front; setInfo returns
     * at once when no user is stored.
     */
    @Override
    public void onResume() {
        setInfo();
        super.onResume();
    }

    /**
     * Sends the file at photo_path to actionUrl as a hand-written multipart/form-data POST with
     * the boundary "*****": an opening boundary line, a part header naming field "img" and
     * filename newName, a blank line, the raw bytes, then the closing boundary. The response is
     * logged, and any exception is logged and swallowed. This is blocking network I/O, so it has
     * to run off the main thread, as getUpFileUrl arranges.
     */
    private void uploadFile() {
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        try {
            URL url = new URL(actionUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);

            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"img\";filename=\""
                    + newName + "\"" + end);

            // The blank line ends the part headers; the file bytes start right after it.
            ds.writeBytes(end);

            FileInputStream fStream = new FileInputStream(photo_path);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            // Copies the file in 1024-byte chunks; read returns -1 at end of file, and only the
            // first length bytes of each chunk are written.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            // "--*****--" followed by CRLF marks the end of the multipart body.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

            fStream.close();
            ds.flush();

            // Reading the response blocks until the server answers. Each byte becomes one char, so
            // only single-byte text is logged as sent.
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            Log.e("TAG", "upload success-" + b.toString().trim());
            ds.close();
        } catch (Exception e) {
            Log.e("TAG", "upload fail-" + e);
        }
    }

    /**
     * Asks the server for an upload address through getOperatorImgUrl. When "error" is 0 it stores
     * "Address" in actionUrl and then starts a thread that sets photo_path and calls uploadFile,
     * so both fields are set before the upload reads them. A nonzero error or a bad body starts no
     * upload.
     */
    public void getUpFileUrl(final File img) {
        RequestParams params = new RequestParams();
        String url = httpHead + "/InterFace/Members.aspx?authtoken="
                + authtoken + "&userid=" + id
                + "&mcode=getOperatorImgUrl";
        HttpUtils http = new HttpUtils();
        http.configTimeout(outTime);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean
                    isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.e("", "==result url==" + stringResponseInfo.result);
                try {
                    JSONObject object = new JSONObject(stringResponseInfo.result);
                    int error = object.getInt("error");
                    if (error == 0) {
                        actionUrl = object.getString("Address");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                photo_path = img.getPath();
                                uploadFile();
                            }
                        }).start();
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }


    /**
     * Shows an alert titled "Message" with the given text and one button, which only closes it.
     */
    private void showDialog(String mess) {
        new AlertDialog.Builder(getActivity()).setTitle("Message")
                .setMessage(mess)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

}
