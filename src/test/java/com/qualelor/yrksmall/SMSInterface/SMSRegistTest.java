/*
 * Tests SMSRegist's checks and both ways it is reached: from SMSLogin's register link and from
 * Mine's banner for a third-party account. fill() types the phone, taps get-code and waits until
 * the reply sets the activity's code field. It then types that code or a chosen wrong one. Results
 * are handed back by hand, and the server is queried directly with json() to confirm the stored
 * password.
 */
package com.qualelor.yrksmall.SMSInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static yrks.server.ServerCalls.json;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Registering by phone, SMS code and password; binding a phone to a third-party account; the checks on the way. */
@RunWith(RobolectricTestRunner.class)
public class SMSRegistTest extends TestApp {

    /** Types the phone, fetches the code, types the code given and the password twice and taps 注册. */
    private static void fill(SMSRegist regist, String tel, String typedCode) throws Exception {
        ((EditText) regist.findViewById(R.id.phoneNum)).setText(tel);
        // Asks the stub server for a code; until waits up to 15 s for the reply to set
        // regist.code.
        regist.findViewById(R.id.getNum).performClick();
        until(() -> regist.code != null);
        ((EditText) regist.findViewById(R.id.enterCode)).setText(typedCode == null ? regist.code : typedCode);
        ((EditText) regist.findViewById(R.id.password1)).setText("abc&def#gh");
        ((EditText) regist.findViewById(R.id.password2)).setText("abc&def#gh");
        // The passwords contain & and #, which the log-in check at the end sends URL-encoded as
        // %26 and %23.
        regist.findViewById(R.id.regist).performClick();
    }

    @Test
    public void aNewUserRegistersFromLogInAndMineShowsTheAccount() throws Exception {
        Activity index = openMine("登录｜注册");
        index.findViewById(R.id.userIcon).performClick();
        Intent toLogin = TestApp.next(index);
        SMSLogin login = TestApp.launch(toLogin);
        login.findViewById(R.id.registid).performClick();
        // Registration is started for a result with request code 34, and SMSLogin stays open
        // beneath it.
        ShadowActivity.IntentForResult toRegist = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(34, toRegist.requestCode);
        assertFalse(login.isFinishing());

        SMSRegist regist = TestApp.launch(toRegist.intent);
        fill(regist, "13900000009", null);
        until(regist::isFinishing);
        // SMSLogin is handed RESULT_CANCELED yet finishes with 99, the same code as a log-in, so
        // Index can show the new account.
        shadowOf(login).receiveResult(toRegist.intent, Activity.RESULT_CANCELED, null);
        assertEquals(99, shadowOf(login).getResultCode());
        shadowOf(index).receiveResult(toLogin, 99, shadowOf(login).getResultIntent());
        shows(index, "13900000009");
        // Logging in with the new phone and the encoded password must answer Result "1".
        assertEquals("1", json(server, "/InterFace/BaseInfo.aspx?mcode=LogIn&Tel=13900000009", "PassWord=abc%26def%23gh").getString("Result"));
    }

    @Test
    public void aThirdPartyUserBindsAPhoneFromTheBannerOfMine() throws Exception {
        // Creates a third-party account on the server and writes its prefs the way a log-in would,
        // but without a tel.
        JSONObject third = json(server, "/InterFace/BaseInfo.aspx?Mcode=ThirdLogIn&type=5&types=1&sign=qq7", "");
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("userid", third.getString("userid")).putString("authtoken", third.getString("authtoken"))
                .putString("Msg", "").putString("Type", third.getString("Type")).commit();
        // With no tel stored, Mine shows 用户 plus the userid, together with the isregist banner.
        Activity index = openMine("用户" + third.getString("userid"));
        View banner = index.findViewById(R.id.isregist);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent toRegist = TestApp.next(index);

        SMSRegist regist = TestApp.launch(toRegist);
        fill(regist, "13900000008", null);
        until(regist::isFinishing);
        // After the canceled result Index shows the bound phone and hides the banner, while the
        // stored userid stays the third-party one.
        shadowOf(index).receiveResult(toRegist, Activity.RESULT_CANCELED, null);
        shows(index, "13900000008");
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(third.getString("userid"), regist.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", null));
    }

    @Test
    public void registrationChecksThePhoneAndTheCode() throws Exception {
        SMSRegist regist = TestApp.launch(SMSRegist.class, new Intent());
        regist.findViewById(R.id.imagebtn1).performClick();
        regist.findViewById(R.id.imagebtn2).performClick();
        // The two image buttons tapped above switch both password fields to visible text.
        for (int field : new int[]{R.id.password1, R.id.password2}) { // shown as text
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                    ((EditText) regist.findViewById(field)).getInputType());
        }
        ((EditText) regist.findViewById(R.id.phoneNum)).setText("1390000");
        regist.findViewById(R.id.regist).performClick();
        toast("请输入11位手机号");
        ((EditText) regist.findViewById(R.id.phoneNum)).setText(TestApp.TEL);
        regist.findViewById(R.id.regist).performClick();
        toast("手机号已被注册");
        ((EditText) regist.findViewById(R.id.phoneNum)).setText("13900000007");
        regist.findViewById(R.id.regist).performClick();
        toast("请先获取验证码");
        fill(regist, "13900000007", "000000x");
        toast("验证码输入错误");
        assertFalse(regist.isFinishing());
    }
}
