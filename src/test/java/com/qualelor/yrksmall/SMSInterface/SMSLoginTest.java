/*
 * Tests SMSLogin against the stub server. logIn() launches it, types phone and password and taps
 * login, and each test then runs the looper until a result or toast appears. A good log-in
 * finishes with code 99 and stores userid in the "user" prefs. That result is handed to Index by
 * hand so its Mine tab shows the user. The failing log-ins leave the screen open, and the declined
 * third-party log-in stores no userid.
 */
package com.qualelor.yrksmall.SMSInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in with phone and password, the third-party log-in, and a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class SMSLoginTest extends TestApp {

    /**
     * Returns right after the tap; callers wait for the server's reply with until() or toast().
     */
    private static SMSLogin logIn(String tel, String password) throws Exception {
        SMSLogin login = TestApp.launch(SMSLogin.class, new Intent());
        ((EditText) login.findViewById(R.id.phonenum)).setText(tel);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void theAvatarOfMineLogsInAndMineShowsTheUser() throws Exception {
        // openMine waits until the Mine tab shows the log-in prompt, which it does while no user
        // is stored.
        Activity index = openMine("登录｜注册");
        index.findViewById(R.id.userIcon).performClick();
        Intent opened = TestApp.next(index);
        assertEquals(SMSLogin.class.getName(), opened.getComponent().getClassName());

        SMSLogin login = logIn(TestApp.TEL, "12345678");
        until(login::isFinishing);
        assertEquals(99, shadowOf(login).getResultCode());
        assertEquals(TestApp.USERID, login.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", null));
        // The result goes back to Index with the intent it started, after which its Mine tab shows
        // the demo user's name.
        shadowOf(index).receiveResult(opened, 99, shadowOf(login).getResultIntent());
        shows(index, "演示用户");
    }

    @Test
    public void thirdPartyLogInThatNobodyGrantedStaysOnTheScreen() throws Exception {
        Activity index = openMine("登录｜注册");
        index.findViewById(R.id.userIcon).performClick();
        SMSLogin login = TestApp.launch(TestApp.next(index));
        // With nobody granting the WeChat log-in, the screen toasts 取消授权！ and writes nothing to
        // the prefs.
        login.findViewById(R.id.wechat).performClick();
        toast("取消授权！");
        assertFalse(login.isFinishing());
        assertFalse(login.getSharedPreferences("user", Context.MODE_PRIVATE).contains("userid"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        SMSLogin login = logIn(TestApp.TEL, "1234567x");
        toast("帐号或密码错误，请重新登录！");
        assertFalse(login.isFinishing());
        login.findViewById(R.id.secret).performClick(); // the password shown as text
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) login.findViewById(R.id.password)).getInputType());
    }
}
