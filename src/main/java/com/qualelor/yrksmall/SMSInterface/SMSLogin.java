/*
 * Signs a user in with a phone number and password, or through QQ, WeChat or Sina authorization
 * via the Umeng API, by posting to the server whose base URL comes from SysApplication. On
 * success, each path stores the returned userid, authtoken and Msg in the "user" preferences and
 * the remembered after_login_flag in its own preferences. It then finishes with result 99 and an
 * Intent carrying the same values. The third-party path runs onClick, then
 * UMShareAPI.doOauthVerify, then umAuthListener.onComplete, then UmengLogin. The registration path
 * starts a screen for request 34 and, in onActivityResult, finishes the same way if a userid is
 * already stored. onActivityResult forwards every result to UMShareAPI so the Umeng SDK receives
 * results from the authorization screens it opened.
 */
package com.qualelor.yrksmall.SMSInterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.qualelor.yrksmall.Activity.ChangePassword;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.SplitString;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSLogin extends ActionBarActivity implements View.OnClickListener{

    private static String TAG = "SMSLOGINATG";//sign for the LogCat

    EditText mPhone;//input the userphone number
    EditText mPassword;//input the password
    Button mLogin;//the button for the login controlled

    /**
     * May be null when the launching Intent has no extra. After any successful login it is written
     * back into the "after_login_flag" preferences, and a null put there removes the key instead
     * of storing a value.
     */
    String after_login_flag;//用于保存登陆之后需要进入的界面的标志

    /**
     * Set in initUmengLogin and used only by the three authorization cases in onClick; it must be
     * non-null before any of those buttons is tapped.
     */
    private UMShareAPI umAPI;

    ImageButton mSecret;
    /**
     * True while the password is shown as plain text. Only the mSecret click handler flips it, and
     * it starts false to match the masked input.
     */
    Boolean FLAG_CHECKED = false;

    /**
     * Overwritten on each login button click with the current field text, so a retry always sends
     * what is on screen now.
     */
    String phoneNum;//the temp of the phonenumber
    String password;//the temp of the password


    /**
     * Prefix for every request URL built here. outTime is applied only in Login through
     * configTimeout.
     */
    String httpHead;
    int outTime;

    SplitString mSplitString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smslogin);

        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close image returns code 1112 with no data. This is distinct from 99, which
                // the success paths and the home item return.
                setResult(1112);
                finish();
            }
        });
        // The action bar is hidden, so the close image above is the screen's own way back.
        getSupportActionBar().hide();
        SysApplication.getInstance().addActivity(this);

        SysApplication mApplication = SysApplication.getInstance();
        httpHead = mApplication.getHttpHead();
        // Both values are read once here. Changes made in SysApplication afterwards do not reach
        // this screen until it is recreated.
        outTime = mApplication.getOutTime();

        mPhone = (EditText) findViewById(R.id.phonenum);//get the phonenumber
        mPassword = (EditText) findViewById(R.id.password);//get the password
        mSecret = (ImageButton) findViewById(R.id.secret);//the button to see the password
        mLogin = (Button) findViewById(R.id.login);//get the login button
        mSplitString = new SplitString();

        after_login_flag = getIntent().getStringExtra("after_login_flag");

        // The three branches write identically, so only "0", "1" and "3" are stored. Any other
        // value, or a null extra, leaves the previously stored flag untouched. clear() removes
        // every key in this preference file before the put.
        SharedPreferences mySharedPreferences= getSharedPreferences("after_login_flag",Activity.MODE_PRIVATE);
        if (mySharedPreferences!=null){
            SharedPreferences.Editor editor = mySharedPreferences.edit();//get the edit
            if (editor != null) {
                if (after_login_flag != null){
                    if (after_login_flag.equals("1")){
                        editor.clear();//clear all the old data
                        editor.putString("after_login_flag",after_login_flag);
                        editor.commit();
                    }else if(after_login_flag.equals("0")){
                        editor.clear();//clear all the old data
                        editor.putString("after_login_flag",after_login_flag);
                        editor.commit();
                    }else if(after_login_flag.equals("3")){
                        editor.clear();//clear all the old data
                        editor.putString("after_login_flag",after_login_flag);
                        editor.commit();
                    }
                }
            }
        }

        // Must run after setContentView, because it looks up the QQ, WeChat and Sina images in the
        // inflated layout.
        initUmengLogin();

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at click time and passed straight to Login. There is no
                // empty-field check, so blank input still triggers a request.
                phoneNum = mPhone.getText().toString();//get the phonenumber of the user
                password = mPassword.getText().toString();//get the password of the user
                Login(phoneNum, password);
            }
        });

        TextView registId = (TextView) findViewById(R.id.registid);
        registId.setOnClickListener(this);
        TextView forgetNum = (TextView) findViewById(R.id.forgetmima);
        forgetNum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        forgetNum.setOnClickListener(this);

        // Each field has its own clear button. It is visible and enabled only while that field has
        // focus, so at most one clear button shows at a time.
        final ImageButton deleteedittext = (ImageButton) findViewById(R.id.deleteedittext);//清除输入密码
        final ImageButton deleteedittext_tel = (ImageButton) findViewById(R.id.deleteedittext_tel);//清除输入的手机号码

        deleteedittext.setEnabled(false);//一开始按钮是不出现的
        deleteedittext.setVisibility(View.INVISIBLE);
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    deleteedittext.setEnabled(true);//按钮启动
                    deleteedittext.setVisibility(View.VISIBLE);
                }
                else
                {
                    deleteedittext.setEnabled(false);//按钮禁用
                    deleteedittext.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The password clear button goes through the shared onClick switch, while the phone clear
        // button below uses its own listener. Both just empty their field.
        deleteedittext.setOnClickListener(this);
        deleteedittext_tel.setEnabled(false);//一开始按钮是不出现的
        deleteedittext_tel.setVisibility(View.INVISIBLE);
        mPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    deleteedittext_tel.setEnabled(true);//按钮启动
                    deleteedittext_tel.setVisibility(View.VISIBLE);
                }
                else
                {
                    deleteedittext_tel.setEnabled(false);//按钮禁用
                    deleteedittext_tel.setVisibility(View.INVISIBLE);
                }
            }
        });
        deleteedittext_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhone.setText("");
            }
        });

        mSecret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching the input type between VARIATION_PASSWORD and
                // VARIATION_VISIBLE_PASSWORD masks or reveals the text without changing it. The
                // icon and flag are updated together so the next tap reverses the state.
                if (FLAG_CHECKED) {

                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mSecret.setImageResource(R.drawable.unpassword_cansee);
                    FLAG_CHECKED = false;
                } else {

                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mSecret.setImageResource(R.drawable.password_cansee);
                    FLAG_CHECKED = true;
                }
            }
        });
    }

    /**
     * for the UMeng LogIn inteface, to connect the qq, wechat and sina user account
     */
    private void initUmengLogin(){
        // Obtained once here and reused for every authorization request from this screen.
        umAPI = UMShareAPI.get(this);
        ImageView qqLogin= (ImageView) findViewById(R.id.qq);
        ImageView wechatLogin= (ImageView) findViewById(R.id.wechat);
        ImageView sinaLogin= (ImageView) findViewById(R.id.sina);
        qqLogin.setOnClickListener(this);
        wechatLogin.setOnClickListener(this);
        sinaLogin.setOnClickListener(this);
    }

    /**
     * onComplete picks the identifier key by platform: "uid" for QQ and Sina, "unionid" for
     * WeChat. It pairs the key with type code 5, 6 or 8 respectively. The success toast shows
     * before that check, so a missing key still shows it, followed by UmengLogin's failure toast.
     * Any other platform shows only the toast.
     */
    private UMAuthListener umAuthListener=new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(getApplicationContext(), "授权成功！", Toast.LENGTH_SHORT).show();
            switch (platform){
                case QQ:
                    UmengLogin(5,data.get("uid")); //qq
                    break;
                case WEIXIN:
                    UmengLogin(6,data.get("unionid"));//微信
                    break;
                case SINA:
                    UmengLogin(8,data.get("uid")); //新浪
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(),"授权失败！",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(),"取消授权！",Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * 第三方登陆的接口
     * @param type 表判断是qq，微信，或者新浪哪一个登陆方式
     * @param sign 第三方登陆的唯一标识
     */
    private void UmengLogin(final int type, final String sign){
        // A null identifier means the platform returned no usable key. Nothing is sent, and the
        // user sees the failure toast.
        if (sign == null) {//授权没有返回标识
            Toast.makeText(getApplicationContext(),"授权失败！",Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();//get the parameter
        // Every value travels in the query string, URL-encoded, while params stays empty. For
        // WeChat the URL ends with "&type=6&types=1&sign=" followed by the encoded unionid. The
        // phone model and OS release are appended so the server receives device details.
        String url = httpHead+"/InterFace/BaseInfo.aspx?Mcode=ThirdLogIn&phonemodel="+Uri.encode(Build.MODEL)+"&systems="+
                Uri.encode(Build.VERSION.RELEASE)+"&type="+ type+"&types=1&sign="+Uri.encode(sign);
        HttpUtils http = new HttpUtils();//访问网络的框架
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                //the data is not sync yet
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                //updating the data
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                String result = stringResponseInfo.result;//get the return string
                try {
                    JSONObject object = new JSONObject(result);
                    // Result is read but not compared. Like the four reads after it, getString
                    // throws JSONException if the key is absent, and that sends the response to
                    // the failure dialog below.
                    object.getString("Result");
                    String userid = object.getString("userid");
                    String authtoken = object.getString("authtoken");
                    String msg = object.getString("Msg");
                    String type = object.getString("Type");
                    // clear() drops every earlier value, including any tel saved by a phone login.
                    // Type here comes from the server, whereas Login stores the fixed string "0".
                    SharedPreferences mySharedPreferences= getSharedPreferences("user",Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.clear();//clear all the old data
                    editor.putString("userid", userid);//input the new data
                    editor.putString("authtoken", authtoken);
                    editor.putString("Msg", msg);
                    editor.putString("Type", type);
                    editor.commit();

                    // The flag is rewritten on each success, so a value stored by onCreate is
                    // replaced by the field's current value. That field may be null.
                    SharedPreferences login= getSharedPreferences("after_login_flag",Activity.MODE_PRIVATE);
                    SharedPreferences.Editor logineditor = login.edit();//get the edit
                    logineditor.clear();//clear all the old data
                    logineditor.putString("after_login_flag", after_login_flag);//input the new data
                    logineditor.commit();

                    // The Intent names Index but is only handed back through setResult. The
                    // activity that started this screen receives it with code 99 and the extras
                    // id, authtoken, Msg, loginSuccess and fragCode "0".
                    Intent intent = new Intent();
                    intent.setClass(SMSLogin.this, Index.class);
                    intent.putExtra("id", userid);
                    intent.putExtra("authtoken", authtoken);
                    intent.putExtra("Msg", msg);
                    intent.putExtra("loginSuccess", true);
                    intent.putExtra("fragCode", "0");
                    setResult(99, intent);
                    finish();
                }catch (JSONException e) {
                    e.printStackTrace();
                    // Shown for any malformed or incomplete response. Its only button just closes
                    // the dialog, and the screen stays open for another try.
                    new AlertDialog.Builder(SMSLogin.this)
                            .setMessage("登录失败！请稍后再试")
                            .setNegativeButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int i) {

                                        }
                                    }).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Called for transport failures such as no connection or a timeout, not for
                // server-side rejections, which arrive in onSuccess.
                Toast.makeText(SMSLogin.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        });
    }




    /**
     * the function for the login to the server
     * @param mTel the phone number of the user
     * @param mpassword the password of the user
     */
    public void Login(final String mTel, final String mpassword) {

        // Credentials go in the POST body. Tel is also repeated in the URL query exactly as typed.
        RequestParams params = new RequestParams();//get the parameter
        params.addBodyParameter("mcode", "LogIn");//the MCODE for the item
        params.addBodyParameter("Tel",mTel);//get the user telephone number
        params.addBodyParameter("PassWord", mpassword);//the user password
        String url = httpHead+"/InterFace/BaseInfo.aspx?mcode=LogIn&Tel="+mTel;

        HttpUtils http = new HttpUtils();//访问网络的框架
        // The same timeout from SysApplication covers this request; UmengLogin does not call
        // configTimeout.
        http.configTimeout(outTime);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                //the data is not sync yet
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                //updating the data
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                String result = stringResponseInfo.result;//get the return string
                try {
                    // Result "0" shows the wrong-credentials toast and "1" completes the login.
                    // Any other code matches neither branch, so nothing is shown and the screen
                    // stays open.
                    JSONObject object = new JSONObject(result);
                    String resultCode = object.getString("Result");
                    if (resultCode.equals("0")) {
                        if (resultCode.equals("0")) {//登陆失败
                            Toast.makeText(SMSLogin.this, "帐号或密码错误，请重新登录！", Toast.LENGTH_LONG).show();
                        }
                    } else if (resultCode.equals("1")) {//登陆成功
                        // Any missing key throws JSONException, caught below. The exception is
                        // only printed, so the user sees no message and is not logged in.
                        String userid = object.getString("userid");
                        String authtoken = object.getString("authtoken");
                        String msg = object.getString("Msg");
                        SharedPreferences mySharedPreferences= getSharedPreferences("user",Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();//get the edit
                        // clear() removes the previous session, including a third-party Type. The
                        // phone number and the fixed Type "0" then mark this as a password login.
                        editor.clear();//clear all the old data
                        editor.putString("userid", userid);//input the new data
                        editor.putString("authtoken", authtoken);
                        editor.putString("Msg", msg);
                        editor.putString("tel", mTel);
                        editor.putString("Type", "0");
                        editor.commit();

                        // Same flag persistence as the third-party path. Each success path ends
                        // with the flag file holding only after_login_flag.
                        SharedPreferences login= getSharedPreferences("after_login_flag",Activity.MODE_PRIVATE);
                        SharedPreferences.Editor logineditor = login.edit();//get the edit
                        logineditor.clear();//clear all the old data
                        logineditor.putString("after_login_flag", after_login_flag);//input the new data
                        logineditor.commit();

                        Intent intent = new Intent();
                        intent.setClass(SMSLogin.this, Index.class);
                        intent.putExtra("id", userid);
                        intent.putExtra("authtoken", authtoken);
                        intent.putExtra("Msg", msg);
                        intent.putExtra("loginSuccess", true);
                        intent.putExtra("fragCode", "0");
                        // Identical result payload to UmengLogin, so the caller cannot tell the
                        // two login methods apart from the result Intent.
                        setResult(99, intent);
                        finish();
                        // finish() only schedules the close, so this toast still runs after it.
                        Toast.makeText(SMSLogin.this, "登录成功！", Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    // Parse errors here are only logged. Unlike UmengLogin, no dialog tells the
                    // user the login failed.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Covers transport errors only; a wrong password arrives as Result "0" in
                // onSuccess.
                Toast.makeText(SMSLogin.this, "网络错误，请检查网络连接！", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returns 99 with an empty Intent, so a caller checking only the code must look for
            // the loginSuccess extra to tell this from a real login.
            setResult(99, new Intent());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {
        // Shared handler for register, forgot password, password clear and the three authorization
        // images. Any other view id falls through every case and does nothing.
        switch (v.getId()){
            case R.id.registid://注册按钮的响应
                Intent intent = new Intent();
                intent.setClass(this, SMSRegist.class);
                // Request code 34 is the one onActivityResult checks to decide whether
                // registration left a signed-in user.
                startActivityForResult(intent, 34);//进行注册
                break;

            case R.id.forgetmima://找回密码界面
                // A loading dialog stays up for 1000 ms before ChangePassword opens and the dialog
                // is dismissed. ChangePassword is started normally, not for a result, so this
                // screen stays underneath.
                final CustomDialogView customDialogView = new CustomDialogView();
                final Dialog dialog =  customDialogView.createLoadingDialog(SMSLogin.this);
                dialog.show();
                Handler handler = new Handler();//延迟
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent2 = new Intent();
                        intent2.setClass(SMSLogin.this,ChangePassword.class);
                        dialog.dismiss();
                        startActivity(intent2);
                    }
                }, 1000);
                break;

            // Clears only the password. The phone clear button is handled by its own listener.
            case R.id.deleteedittext:
                mPassword.setText("");
                break;
            case R.id.qq://调用QQ授权
                // Each platform call reports back to the same umAuthListener, which maps the
                // platform to its server type code.
                umAPI.doOauthVerify(this, SHARE_MEDIA.QQ,umAuthListener);
                break;
            case R.id.wechat://调用微信授权
                umAPI.doOauthVerify(this,SHARE_MEDIA.WEIXIN,umAuthListener);
                break;
            case R.id.sina://调用新浪授权
                umAPI.doOauthVerify(this,SHARE_MEDIA.SINA,umAuthListener);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for request 34 whatever resultCode the registration screen returned. If a userid
        // exists in "user" preferences, it rebuilds the same success Intent from the stored values
        // and finishes. Otherwise the login screen stays open.
        if (requestCode==34){
            SharedPreferences mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
            if (mySharedPreferences != null) {
                String userid = mySharedPreferences.getString("userid",null);
                if (userid!=null){
                    String authtoken = mySharedPreferences.getString("authtoken",null);
                    String msg = mySharedPreferences.getString("Msg",null);
                    Intent intent = new Intent();
                    intent.setClass(this, Index.class);
                    intent.putExtra("id", userid);
                    intent.putExtra("authtoken", authtoken);
                    intent.putExtra("Msg",msg);
                    intent.putExtra("loginSuccess", true);
                    intent.putExtra("fragCode", "0");
                    setResult(99, intent);
                    finish();
                }

            }
        }
        // Runs for every request code, including 34 after finish() has been scheduled.
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding every result lets the Umeng SDK complete authorizations started by
        // doOauthVerify, which then invoke umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
