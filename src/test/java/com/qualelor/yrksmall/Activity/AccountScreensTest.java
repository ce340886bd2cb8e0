/*
 * Robolectric tests of the account screens reached from the Mine tab and from Setting, run against
 * the test server held by TestApp. The helpers open a screen the way a user tap does (a row of
 * Mine, or a row of Setting's list) and drive ChangePassword through its code request and its
 * form. Several inputs contain & and #, and the assertions check that these reach the server or
 * the next screen unchanged. The last test covers the refusals for an unregistered phone, a wrong
 * code, empty feedback fields and a nickname that is too short.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yrks.server.ServerCalls.json;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import yrks.server.ShopState;

/** The account screens of 我的 and Setting, and the checks they make. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends TestApp {

    /** The screen a row of Mine opens. */
    private static <T extends Activity> T fromMine(Activity index, int row) throws Exception {
        // The caller's type parameter decides the cast of the launched screen, so it must match
        // the activity this row starts.
        index.findViewById(row).performClick();
        return TestApp.launch(TestApp.next(index));
    }

    /** The screen a row of Setting (opened from the avatar of a logged-in Mine) opens. */
    private static <T extends Activity> T fromSetting(int row) throws Exception {
        TestApp.logIn();
        // The name shown on Mine is given so the helper works on the logged-in state, whose avatar
        // opens Setting rather than the login.
        Setting setting = fromMine(openMine("演示用户"), R.id.userIcon);
        ListView list = (ListView) setting.findViewById(R.id.settinglist);
        // getView with a null convertView builds the row view for that position; in these tests
        // position 0 leads to ChangeName and 1 to ChangeMSG.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return TestApp.launch(shadowOf(setting).getNextStartedActivity());
    }

    /** Types the phone and fetches a code on ChangePassword; returns the code the screen got. */
    private static String code(ChangePassword change, String tel) throws Exception {
        ((EditText) change.findViewById(R.id.tel)).setText(tel);
        change.findViewById(R.id.getcode).performClick();
        // Reads the screen's private verycode field by reflection, so renaming that field breaks
        // every test that uses this helper.
        Field code = ChangePassword.class.getDeclaredField("verycode");
        code.setAccessible(true);
        // The field is filled only after the server answers the code request, so the test waits
        // until it is non-null.
        until(() -> code.get(change) != null);
        return (String) code.get(change);
    }

    private static void newPassword(ChangePassword change, String code, String password) {
        ((EditText) change.findViewById(R.id.code)).setText(code);
        ((EditText) change.findViewById(R.id.newpass1)).setText(password);
        ((EditText) change.findViewById(R.id.newpass2)).setText(password);
        // Both new-password fields get the same value, so only the code check can make the submit
        // fail.
        change.findViewById(R.id.changepassword).performClick();
    }

    @Test
    public void aForgottenPasswordIsResetBySms() throws Exception {
        Activity login = fromMine(openMine("登录｜注册"), R.id.userIcon);
        login.findViewById(R.id.forgetmima).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // SMSLogin waits 1 s
        ChangePassword change = TestApp.launch(TestApp.next(login));
        // Tapping both visibility toggles should switch both fields to visible-password text,
        // which the loop below checks.
        change.findViewById(R.id.password_vis1).performClick();
        change.findViewById(R.id.password_vis2).performClick();
        for (int field : new int[]{R.id.newpass1, R.id.newpass2}) { // shown as text
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                    ((EditText) change.findViewById(field)).getInputType());
        }
        newPassword(change, code(change, TestApp.TEL), "new&pass#88");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The success dialog must be confirmed before the toast appears and the screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("账户" + TestApp.TEL + "修改密码成功");
        assertTrue(change.isFinishing());
        assertEquals("1", json(server, "/InterFace/BaseInfo.aspx?mcode=LogIn&Tel=" + TestApp.TEL, "PassWord=new%26pass%2388").getString("Result"));
    }

    @Test
    public void settingLogsOutAndMineShowsLoggedOut() throws Exception {
        TestApp.logIn();
        Activity index = openMine("演示用户");
        index.findViewById(R.id.userIcon).performClick();
        Intent toSetting = TestApp.next(index);
        Setting setting = TestApp.launch(toSetting);
        setting.findViewById(R.id.logout).performClick();
        assertTrue(setting.isFinishing());
        // Robolectric does not deliver activity results by itself, so Setting's result is passed
        // back to Mine by hand.
        shadowOf(index).receiveResult(toSetting, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        shows(index, "登录｜注册");
    }

    @Test
    public void aNewNicknameIsShownOnMine() throws Exception {
        ChangeName name = fromSetting(0);
        ((EditText) name.findViewById(R.id.edittext)).setText("果&蔬#之家");
        name.findViewById(R.id.submit).performClick();
        until(name::isFinishing);
        openMine("果&蔬#之家");
    }

    @Test
    public void personalDataShowsTheChosenSex() throws Exception {
        ChangeMSG data = fromSetting(1);
        data.findViewById(R.id.sex_ll).performClick();
        // Picks the second entry of the sex dialog, which the screen then shows as its text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", ((TextView) data.findViewById(R.id.name_text)).getText().toString());
    }

    @Test
    public void messagesOpenTheirDetail() throws Exception {
        TestApp.logIn();
        UserMessage messages = TestApp.launch(UserMessage.class, new Intent());
        shows(messages, "春季鲜果抢购开始啦");
        messages.findViewById(R.id.msg_type2).performClick();
        MsgDetail detail = TestApp.launch(TestApp.next(messages));
        shows(detail, "红富士苹果、蜜橘、章丘大葱限时特价。");
    }

    @Test
    public void feedbackIsSent() throws Exception {
        FeedBack feedBack = fromMine(openMine("登录｜注册"), R.id.feedback);
        ((EditText) feedBack.findViewById(R.id.edittext)).setText("希望多上 一些\n有机&蔬菜#");
        ((EditText) feedBack.findViewById(R.id.edit_user)).setText("13900000001");
        feedBack.findViewById(R.id.submit).performClick();
        toast("提交成功！");
        assertTrue(feedBack.isFinishing());
        // The stored text has lost the space and the newline of the input, keeps & and #, and is
        // followed by the contact suffix.
        assertEquals("希望多上一些有机&蔬菜#.用户联系方式：13900000001",
                ShopState.data(server).getJSONArray("feedbacks").getString(0));
    }

    @Test
    public void faqShowsTheServersPage() throws Exception {
        QuestionAndAnswer faq = fromMine(openMine("登录｜注册"), R.id.qanda);
        WebView page = (WebView) faq.findViewById(R.id.webview);
        // The FAQ page is loaded as data into the WebView, so the test checks the last data passed
        // to loadDataWithBaseURL.
        until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("怎样下单"));
    }

    @Test
    public void aboutUsIsShown() throws Exception {
        shows(fromMine(openMine("登录｜注册"), R.id.aboutus), "追溯产地");
    }

    @Test
    public void wrongOrMissingInputIsRefused() throws Exception {
        ChangePassword change = TestApp.launch(ChangePassword.class, new Intent());
        ((EditText) change.findViewById(R.id.tel)).setText("13900000005");
        // The unregistered number gets a toast and no code.
        change.findViewById(R.id.getcode).performClick();
        toast("该手机号未注册");
        // A code fetched for the registered number, prefixed with an extra character, is sent as
        // the wrong one.
        newPassword(change, "x" + code(change, TestApp.TEL), "newpass88");
        toast("验证码输入错误");
        assertFalse(change.isFinishing());

        FeedBack feedBack = TestApp.launch(FeedBack.class, new Intent());
        // An empty form is refused first for the missing text; with text but no contact it is
        // refused for the contact.
        feedBack.findViewById(R.id.submit).performClick();
        toast("请留下您的意见或者建议哦～");
        ((EditText) feedBack.findViewById(R.id.edittext)).setText("好");
        feedBack.findViewById(R.id.submit).performClick();
        toast("请留下你的联系方式哦～");

        TestApp.logIn();
        ChangeName name = TestApp.launch(ChangeName.class, new Intent());
        ((EditText) name.findViewById(R.id.edittext)).setText("abc");
        name.findViewById(R.id.submit).performClick();
        toast("请保持输入文字4-12个字符内！");
        assertFalse(name.isFinishing() || feedBack.isFinishing());
    }
}
