/*
 * Runs a phone-number sign-up screen: the user asks for an SMS verification code, then submits the
 * number, the code and a password typed twice, and the screen closes once the server accepts the
 * account. All work happens in listeners wired up in onCreate, and they share state through
 * fields: the code-request callback stores the server's code in code, and the register listener
 * later compares the typed code with it. Registration is a chain of nested xUtils POST calls. A
 * CheckTel request must first report the number as free; only then do the local code and password
 * checks run and the RegTel or ThirdFinshReg request go out. A successful reply saves the returned
 * userid and authtoken to SharedPreferences and finishes the activity; when the launching intent
 * carried an "id" extra, the third-party endpoint is used instead of the plain one.
 */
package com.qualelor.yrksmall.SMSInterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qualelor.yrksmall.InterfaceCategory;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.MyCountTimer;
import com.qualelor.yrksmall.Tools.SplitString;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面，能获取验证码，注册成功后关闭
 */
public class SMSRegist extends ActionBarActivity {
    /**
     * Phone number read from mphoneNum when either button is tapped; the code-request, CheckTel
     * and registration URLs all append it as the Tel query parameter.
     */
    String mPhoneNumberStr;
    /**
     * Verification code typed by the user, captured on the register tap. It must equal code
     * exactly under String.equals before the final request is sent, and it is also forwarded in
     * the URL as VeryCode.
     */
    String mEnterCodeStr;
    /**
     * First password entry; its length must lie in 8..16, and it travels in the request body as
     * PassWord rather than in the URL.
     */
    String mPassword1Str;
    /**
     * Second password entry, compared with mPassword1Str by equals; only an exact match lets the
     * final request go out.
     */
    String mPassword2Str;
    InterfaceCategory mInterfaceCategory;
    EditText mphoneNum;
    EditText menterCode;
    EditText mpassword1;
    EditText mpassword2;
    /**
     * Button that requests the SMS code (view id getNum); it is also handed to MyCountTimer, which
     * is started on each tap that passes the length check.
     */
    Button mEnterCode;
    Button mRegist;
    SplitString mSplitString;
    /**
     * Last verification code the server returned in the VeryCode field. It stays null until a
     * GetVeryCode reply parses, and the register path stops while it is null. A later reply
     * overwrites it, so only the newest code matches locally.
     */
    String code = null;
    /**
     * Toggle state for the mpassword1 eye button: while true, the next tap switches the field to
     * visible text and sets this to false; the tap after that masks the field again and restores
     * true.
     */
    Boolean FLAG_CHECKED_A = true;
    /**
     * Same toggle state as FLAG_CHECKED_A, kept separately for mpassword2 and imagebtn2 so each
     * field can be shown or hidden on its own.
     */
    Boolean FLAG_CHECKED_B = true;
    /**
     * Mirror of the agreement checkbox. The register listener reads this flag rather than the
     * CheckBox, so the checkbox listener updates both together.
     */
    boolean AGREENREGIST = false;
    List<NameValuePair> params;
    /**
     * Server base URL read from SysApplication in onCreate; every request address is this prefix
     * plus an /InterFace/... path and query string.
     */
    String httpHead;
    /**
     * Device id from TelephonyManager, sent as the imei query parameter on both registration
     * endpoints.
     */
    String imei;
    /**
     * Timeout from SysApplication, applied with configTimeout to every HttpUtils instance this
     * screen creates.
     */
    int outTime;
    /**
     * Value of the "result" key from the CheckTel reply: "true" means the number is already
     * registered, and "false" lets registration go on.
     */
    String result;

    /**
     * Builds the whole screen in one pass: it reads shared settings, binds views and installs
     * every listener. Nothing is sent to the server until a button is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsregist);
        // The close icon ends the activity directly, the same way the toolbar home item does in
        // onOptionsItemSelected.
        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With the action bar hidden, the close icon is the on-screen way out of this screen.
        getSupportActionBar().hide();
        // 去掉注册声明文字
        LinearLayout registLayout = (LinearLayout) findViewById(R.id.registtextll);
        // INVISIBLE rather than GONE keeps the hidden statement's space in the layout, so the rest
        // of the form does not shift.
        registLayout.setVisibility(View.INVISIBLE);

        // 判断第三方登陆后是否注册的标志
        thirdLoginIntent = getIntent().hasExtra("id") ? getIntent() : null;

        // 获取imei号
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission. The value is read once here and
        // reused for every registration attempt on this screen.
        imei = tm.getDeviceId();

        // 获取http请求前缀的值
        SysApplication sysApplication = SysApplication.getInstance();
        // Both values come from the application-wide singleton and are read once, so every request
        // built later on this screen uses the values present at creation.
        httpHead = sysApplication.getHttpHead();
        outTime = sysApplication.getOutTime();

        SysApplication.getInstance().addActivity(this);

        // xutils请求参数
        params = new ArrayList<NameValuePair>();
        mInterfaceCategory = new InterfaceCategory();

        // 控件绑定
        mphoneNum = (EditText) findViewById(R.id.phoneNum);
        menterCode = (EditText) findViewById(R.id.enterCode);
        mpassword1 = (EditText) findViewById(R.id.password1);
        mpassword2 = (EditText) findViewById(R.id.password2);
        mEnterCode = (Button) findViewById(R.id.getNum);
        mRegist = (Button) findViewById(R.id.regist);

        mSplitString = new SplitString();

        // 勾选按钮
        final CheckBox checkBox = (CheckBox) findViewById(R.id.cb);
        // The box is forced to checked, so the branch below takes its first arm on creation:
        // AGREENREGIST becomes true and the register button gets the green background.
        checkBox.setChecked(true);
        boolean ischecked = checkBox.isChecked();
        if (ischecked) {
            AGREENREGIST = true;
            mRegist.setBackground(getResources().getDrawable(
                    R.drawable.circlebutton_green));
        } else {
            AGREENREGIST = false;
            mRegist.setBackground(getResources().getDrawable(
                    R.drawable.circlelayout_bg));
        }
        // A click toggles from AGREENREGIST rather than from the box's own state, then sets the
        // box explicitly, so flag, tick and background move together. If the flag is true, the box
        // is unchecked, the background turns to circlelayout_bg and the flag becomes false; if it
        // is false, the reverse happens.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AGREENREGIST) {
                    checkBox.setChecked(false);
                    AGREENREGIST = false;
                    mRegist.setBackground(getResources().getDrawable(
                            R.drawable.circlelayout_bg));
                } else {
                    checkBox.setChecked(true);
                    AGREENREGIST = true;
                    mRegist.setBackground(getResources().getDrawable(
                            R.drawable.circlebutton_green));
                }
            }
        });

        /***** ImageButton控件绑定，实现edittext输入效果 ****/
        final ImageButton deleteedittext1 = (ImageButton) findViewById(R.id.deleteedittext1);
        final ImageButton deleteedittext2 = (ImageButton) findViewById(R.id.deleteedittext2);
        final ImageButton deleteedittext_tel = (ImageButton) findViewById(R.id.deleteedittext_tel);

        // Each clear button starts hidden and disabled and is shown only while its EditText has
        // focus, so only the field being edited offers a clear button.
        deleteedittext1.setEnabled(false);
        deleteedittext1.setVisibility(View.INVISIBLE);
        mpassword1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    deleteedittext1.setEnabled(true);
                    deleteedittext1.setVisibility(View.VISIBLE);
                } else {
                    deleteedittext1.setEnabled(false);
                    deleteedittext1.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Clearing sets an empty string, so later getText().toString() calls still return a String
        // whose length is 0 and fail the length checks.
        deleteedittext1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpassword1.setText("");
            }
        });

        deleteedittext2.setEnabled(false);
        deleteedittext2.setVisibility(View.INVISIBLE);
        mpassword2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    deleteedittext2.setEnabled(true);
                    deleteedittext2.setVisibility(View.VISIBLE);
                } else {
                    deleteedittext2.setEnabled(false);
                    deleteedittext2.setVisibility(View.INVISIBLE);
                }
            }
        });
        deleteedittext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpassword2.setText("");
            }
        });

        deleteedittext_tel.setEnabled(false);
        deleteedittext_tel.setVisibility(View.INVISIBLE);
        mphoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    deleteedittext_tel.setEnabled(true);
                    deleteedittext_tel.setVisibility(View.VISIBLE);
                } else {
                    deleteedittext_tel.setEnabled(false);
                    deleteedittext_tel.setVisibility(View.INVISIBLE);
                }
            }
        });
        deleteedittext_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mphoneNum.setText("");
            }
        });

        /****** 获取验证码 ******/
        final MyCountTimer myCountTimer = new MyCountTimer(mEnterCode);
        // Request-code flow: the typed number must be exactly 11 characters. A 10- or 12-character
        // entry only shows a toast and sends nothing, while an 11-character entry starts the
        // countdown and sends GetVeryCode. Only the length is checked, so any 11 characters pass.
        mEnterCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneNumberStr = mphoneNum.getText().toString();
                if (mPhoneNumberStr.length() != 11) {
                    Toast.makeText(SMSRegist.this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
                } else if (mPhoneNumberStr.length() == 11) {
                    // The timer starts before the request is sent, so it runs even when the server
                    // later fails or throttles the number.
                    myCountTimer.start();
                    RequestParams phoneNumber = new RequestParams();
                    // mcode is sent twice, once in the POST body and once in the query string,
                    // while Tel goes only in the query string.
                    phoneNumber.addBodyParameter("mcode", "GetVeryCode");

                    String address = httpHead + "/InterFace/BaseInfo.aspx?mcode=GetVeryCode&Tel="
                            + mPhoneNumberStr;
                    // A fresh HttpUtils is built per tap, so the timeout is configured on it
                    // before each send.
                    HttpUtils http = new HttpUtils();
                    http.configTimeout(outTime);
                    http.send(HttpRequest.HttpMethod.POST,
                            address,
                            phoneNumber,
                            new RequestCallBack<String>() {

                                // onStart and onLoading only call through to the base class; no
                                // progress is shown for the code request.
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
                                    // The body is kept as raw text first so the throttle reply can
                                    // be checked before any JSON parsing.
                                    String result = stringResponseInfo.result;
                                    // The throttle reply is matched as the exact text {"error":2},
                                    // which triggers a toast saying the number has asked too many
                                    // times today. A body with other spacing or key order falls to
                                    // the JSON branch instead, where the missing VeryCode key
                                    // throws and is only logged.
                                    if (result.equals("{\"error\":2}")) {
                                        Toast.makeText(SMSRegist.this, "此号码当日获取次数过多",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        try {
                                            JSONObject startJson = new JSONObject(result);
                                            // The code is kept in memory only. If parsing fails,
                                            // code keeps whatever value it had before (null on a
                                            // first attempt), and the user sees no message.
                                            code = startJson.getString("VeryCode");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {

                                    // A network failure leaves code unchanged, and the countdown
                                    // started above keeps running.
                                    Toast.makeText(SMSRegist.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });

        /******** 注册事件 *********/
        mRegist.setOnClickListener(new View.OnClickListener() {
            // Registration flow: unless AGREENREGIST is true, only a toast appears. Otherwise a
            // loading dialog is shown first, and the branches below that end the attempt dismiss
            // it before showing their toast.
            @Override
            public void onClick(View v) {
                if (AGREENREGIST) {
                    CustomDialogView customDialogView = new CustomDialogView();
                    final Dialog dialog = customDialogView.createLoadingDialog(SMSRegist.this);
                    dialog.show();
                    // All four fields are read once at tap time. The nested callbacks use these
                    // snapshots, so edits made while requests are in flight do not affect this
                    // attempt.
                    mPhoneNumberStr = mphoneNum.getText().toString();
                    mEnterCodeStr = menterCode.getText().toString();
                    mPassword1Str = mpassword1.getText().toString();
                    mPassword2Str = mpassword2.getText().toString();
                    // Same 11-character rule as the code request; a failure here closes the dialog
                    // and sends nothing.
                    if (mPhoneNumberStr.length() != 11) {
                        dialog.dismiss();
                        Toast.makeText(SMSRegist.this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
                    } else if (mPhoneNumberStr.length() == 11) {
                        RequestParams phoneNumParams = new RequestParams();
                        phoneNumParams.addBodyParameter("mcode", "CheckTel");
                        // CheckTel asks the server about the number before any local code or
                        // password check runs, so a taken number is reported even when the code or
                        // the passwords are also wrong.
                        String addressPhone
                                = httpHead + "/InterFace/BaseInfo.aspx?mcode=CheckTel&Tel="
                                + mPhoneNumberStr;
                        HttpUtils http = new HttpUtils();
                        http.configTimeout(outTime);
                        http.send(HttpRequest.HttpMethod.POST,
                                addressPhone,
                                phoneNumParams,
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
                                        String phoneResult = stringResponseInfo.result;
                                        try {
                                            JSONObject startJson = new JSONObject(phoneResult);
                                            // The value is stored in the result field. A body that
                                            // is not JSON or lacks "result" jumps to the catch,
                                            // which dismisses the dialog and returns before result
                                            // is tested, so a value left from an earlier tap is
                                            // never used for this reply.
                                            result = startJson.getString("result");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            dialog.dismiss();
                                            Toast.makeText(SMSRegist.this, "注册失败", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // Plain string comparison: "true" shows the
                                        // already-registered toast, "false" continues to the local
                                        // checks.
                                        if (result.equals("true")) {
                                            dialog.dismiss();
                                            Toast.makeText(SMSRegist.this, "手机号已被注册", Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if (result.equals("false")) {
                                            // code is null until a GetVeryCode reply has been
                                            // parsed, so tapping register before requesting a code
                                            // stops here.
                                            if (code == null) {
                                                dialog.dismiss();
                                                Toast.makeText(SMSRegist.this, "请先获取验证码", Toast.LENGTH_SHORT).show();
                                            } else if (mEnterCodeStr != null) {
                                                // Typed and stored codes are compared without
                                                // trimming. For example, with a stored "4821",
                                                // typing "4821" passes, while " 4821" or "482" reach
                                                // the code-mismatch toast.
                                                if (mEnterCodeStr.equals(code)) {
                                                    // Length is counted in chars: "abcd1234" (8) and any
                                                    // 16-character password pass, while "abc1234" (7) or
                                                    // a 17-character entry get the 8-16 toast.
                                                    if (mPassword1Str.length() < 8 || mPassword1Str.length() > 16) {
                                                        dialog.dismiss();
                                                        Toast.makeText(SMSRegist.this, "请输入8-16位数密码", Toast
                                                                .LENGTH_SHORT)
                                                                .show();
                                                    } else {
                                                        if (mPassword2Str == null) {
                                                            dialog.dismiss();
                                                            Toast.makeText(SMSRegist.this, "请再次输入密码", Toast.LENGTH_SHORT)
                                                                    .show();
                                                        } else if (mPassword1Str.equals(mPassword2Str)) {
                                                            // 注册
                                                            RequestParams userParams = new RequestParams();
                                                            // The body carries mcode=RegTel and the password on
                                                            // both endpoints; the number, code and imei go in
                                                            // the URL.
                                                            userParams.addBodyParameter("mcode", "RegTel");
                                                            userParams.addBodyParameter("PassWord", mPassword1Str);

                                                            String address;
                                                            // 逻辑交换：第三方登陆后手机注册标志，非注册则走下面else
                                                            if (thirdLoginIntent != null) {
                                                                // Third-party path: the authtoken and id extras of
                                                                // the launching intent are sent as authtoken and
                                                                // userid to Members.aspx, with mcode=ThirdFinshReg
                                                                // plus Tel, VeryCode and imei.
                                                                String AuthToken = thirdLoginIntent.getStringExtra
                                                                        ("authtoken");
                                                                String userId = thirdLoginIntent.getStringExtra
                                                                        ("id");
                                                                address
                                                                        = httpHead + "/InterFace/Members.aspx?authtoken="
                                                                        + AuthToken
                                                                        + "&userid=" + userId
                                                                        + "&mcode=ThirdFinshReg&Tel="
                                                                        + mPhoneNumberStr
                                                                        + "&VeryCode=" + mEnterCodeStr
                                                                        + "&imei=" + imei;
                                                            } else {
                                                                // Plain path: BaseInfo.aspx with mcode=RegTel and
                                                                // the fixed values CorID=1 and qudao=1, followed by
                                                                // Tel, VeryCode and imei.
                                                                address
                                                                        = httpHead
                                                                        + "/InterFace/BaseInfo.aspx?mcode=RegTel&Tel="
                                                                        + mPhoneNumberStr + "&VeryCode="
                                                                        + mEnterCodeStr + "&CorID=1"
                                                                        + "&qudao=1&imei=" + imei;
                                                            }

                                                            // 用户注册请求
                                                            HttpUtils http = new HttpUtils();
                                                            http.configTimeout(outTime);
                                                            http.send(HttpRequest.HttpMethod.POST,
                                                                    address,
                                                                    userParams,
                                                                    new RequestCallBack<String>() {

                                                                        @Override
                                                                        public void onStart() {
                                                                            super.onStart();
                                                                        }

                                                                        @Override
                                                                        public void onLoading(long total, long
                                                                                current, boolean isUploading) {
                                                                            super.onLoading(total, current,
                                                                                    isUploading);
                                                                        }

                                                                        @Override
                                                                        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                                                                            // All four keys, Result, userid, authtoken and Msg,
                                                                            // are read before Result is tested. A reply lacking
                                                                            // any of them, even one whose Result is "5", ends in
                                                                            // the catch and shows the generic failure toast.
                                                                            try {
                                                                                JSONObject resultJson
                                                                                        = new JSONObject
                                                                                        (stringResponseInfo
                                                                                                .result);
                                                                                String Result
                                                                                        = resultJson
                                                                                        .getString("Result");
                                                                                String userid
                                                                                        = resultJson
                                                                                        .getString("userid");
                                                                                String authtoken
                                                                                        = resultJson
                                                                                        .getString(
                                                                                        "authtoken");
                                                                                String Msg
                                                                                        = resultJson
                                                                                        .getString("Msg");
                                                                                // Result "4" is success. IsGet is read before the
                                                                                // success toast, so if it is missing, the
                                                                                // JSONException skips the toast and the saved prefs,
                                                                                // and the user sees the failure message instead.
                                                                                if (Result
                                                                                        .equals("4")) {
                                                                                    int IsGet
                                                                                            = resultJson
                                                                                            .getInt("IsGet");
                                                                                    Toast.makeText
                                                                                            (SMSRegist
                                                                                                            .this,
                                                                                                    "注册成功，正在跳转",
                                                                                                    Toast
                                                                                                            .LENGTH_SHORT)
                                                                                            .show();
                                                                                    try {
                                                                                        // Pauses the calling thread for 2000 ms after the
                                                                                        // toast is queued and before the prefs are written
                                                                                        // and the activity closes.
                                                                                        Thread.sleep(2000);
                                                                                    } catch (InterruptedException
                                                                                            e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    SharedPreferences
                                                                                            mySharedPreferences
                                                                                            = getSharedPreferences
                                                                                            ("user", Activity.MODE_PRIVATE);
                                                                                    SharedPreferences.Editor
                                                                                            editor
                                                                                            = mySharedPreferences.edit();
                                                                                    // clear() empties the "user" file before the new
                                                                                    // values go in, so keys from an earlier login are
                                                                                    // dropped; commit() writes synchronously, so the
                                                                                    // values are stored before finish() runs.
                                                                                    editor.clear();
                                                                                    editor.putString(
                                                                                            "userid", userid);
                                                                                    editor.putString(
                                                                                            "authtoken",
                                                                                            authtoken);
                                                                                    editor.putString("Msg", Msg);
                                                                                    editor.commit();
                                                                                    SharedPreferences
                                                                                            sharedPreferences
                                                                                            = getSharedPreferences
                                                                                            ("after_login_flag", Activity
                                                                                                    .MODE_PRIVATE);
                                                                                    SharedPreferences.Editor
                                                                                            editors
                                                                                            = sharedPreferences
                                                                                            .edit();
                                                                                    // The after_login_flag file is likewise cleared and
                                                                                    // then holds only the string "4" under the key
                                                                                    // after_login_flag.
                                                                                    editors.clear();
                                                                                    editors.putString(
                                                                                            "after_login_flag", "4");
                                                                                    editors.commit();
                                                                                    // The dialog is dismissed only after both preference
                                                                                    // files are committed.
                                                                                    dialog
                                                                                            .dismiss();
                                                                                    // Every case of the switch calls finish(), so the
                                                                                    // screen closes whatever value IsGet holds.
                                                                                    switch (IsGet) {
                                                                                        case 1:
                                                                                            finish();
                                                                                            break;
                                                                                        case 2:
                                                                                            finish();
                                                                                            break;
                                                                                        case 3:
                                                                                            finish();
                                                                                            break;
                                                                                        default:
                                                                                            finish();
                                                                                            break;
                                                                                    }

                                                                                } else if (Result
                                                                                        .equals("5")) {
                                                                                    // Result "5": the dialog closes and the user is told
                                                                                    // the code is wrong and should be requested again.
                                                                                    // code is not reset, so the next tap compares
                                                                                    // against the same stored value until another
                                                                                    // GetVeryCode reply arrives.
                                                                                    dialog
                                                                                            .dismiss();
                                                                                    Toast.makeText(
                                                                                            SMSRegist.this,
                                                                                            "验证码错误，请重新获取",
                                                                                            Toast
                                                                                                    .LENGTH_SHORT)
                                                                                            .show();
                                                                                } else {
                                                                                    // Any other Result value ends with the generic
                                                                                    // failure toast, and nothing is saved.
                                                                                    dialog
                                                                                            .dismiss();
                                                                                    Toast.makeText(
                                                                                            SMSRegist.this,
                                                                                            "注册失败",
                                                                                            Toast
                                                                                                    .LENGTH_SHORT)
                                                                                            .show();
                                                                                }
                                                                            } catch (JSONException e) {
                                                                                e
                                                                                        .printStackTrace();
                                                                                dialog
                                                                                        .dismiss();
                                                                                Toast.makeText(
                                                                                        SMSRegist
                                                                                                .this,
                                                                                        "注册失败",
                                                                                        Toast
                                                                                                .LENGTH_SHORT)
                                                                                        .show();
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFailure(HttpException e,
                                                                                              String s) {
                                                                            // The final request did not reach the server: the
                                                                            // dialog closes, nothing is saved and the activity
                                                                            // stays open.
                                                                            dialog
                                                                                    .dismiss();
                                                                            Toast.makeText(SMSRegist.this,
                                                                                    "服务器未响应",
                                                                                    Toast.LENGTH_SHORT)
                                                                                    .show();
                                                                        }
                                                                    });
                                                        } else {
                                                            // The two entries differ, e.g. "abcd1234" and
                                                            // "abcd1235": the dialog closes and no registration
                                                            // request is sent.
                                                            dialog.dismiss();
                                                            Toast.makeText(SMSRegist.this, "两次密码输入不一致",
                                                                    Toast.LENGTH_SHORT).show();
                                                        }

                                                    }

                                                } else {
                                                    // The typed code does not equal the stored one, so
                                                    // the registration request is not sent.
                                                    dialog.dismiss();
                                                    Toast.makeText(SMSRegist.this, "验证码输入错误",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        // CheckTel itself got no answer, so none of the later
                                        // checks ran for this tap.
                                        dialog.dismiss();
                                        Toast.makeText(SMSRegist.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                } else {
                    // Agreement unchecked: no dialog was shown on this path, so there is nothing
                    // to dismiss.
                    Toast.makeText(SMSRegist.this, "请接受注册协议", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Eye buttons that switch their password field between masked and plain input types.
        final ImageButton imageButton1 = (ImageButton) findViewById(R.id.imagebtn1);
        final ImageButton imageButton2 = (ImageButton) findViewById(R.id.imagebtn2);

        imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FLAG_CHECKED_A) {
                    // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows the characters, and the icon
                    // swaps to password_cansee to match.
                    mpassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                            .TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imageButton1.setImageResource(R.drawable.password_cansee);
                    FLAG_CHECKED_A = false;
                } else {
                    // TYPE_TEXT_VARIATION_PASSWORD masks the text again, and the icon returns to
                    // unpassword_cansee.
                    mpassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imageButton1.setImageResource(R.drawable.unpassword_cansee);
                    FLAG_CHECKED_A = true;
                }
            }
        });

        // Same behaviour for the confirmation field, driven by FLAG_CHECKED_B and imagebtn2.
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FLAG_CHECKED_B) {
                    mpassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                            .TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imageButton2.setImageResource(R.drawable.password_cansee);
                    FLAG_CHECKED_B = false;
                } else {
                    mpassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imageButton2.setImageResource(R.drawable.unpassword_cansee);
                    FLAG_CHECKED_B = true;
                }
            }
        });

    }

    /**
     * toolbar点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the home item is handled here by finishing; any other item goes to the
        // superclass, and its answer is returned.
        boolean returnValue = true;
        int i = item.getItemId();
        if (i == android.R.id.home) {
            SMSRegist.this.finish();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Shows a message whose single 确定 (OK) button finishes the activity; closing the dialog any
     * other way leaves the screen open.
     */
    private void showDialog(String mess) {
        new AlertDialog.Builder(this).setMessage(mess)
                .setNegativeButton("确定", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    // 第三方登陆后跳入后的手机注册
    private Intent thirdLoginIntent;
}
