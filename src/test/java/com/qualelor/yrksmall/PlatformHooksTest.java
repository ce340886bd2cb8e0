/*
 * Checks the components the system or outside apps start. Each test first looks the component up
 * through PackageManager and then runs it through its lifecycle in Robolectric. It then asserts
 * that the component finishes, toasts or receives as expected. Extending TestApp keeps the stub
 * server running around each test.
 */
package com.qualelor.yrksmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qualelor.yrksmall.Activity.AboutUS;
import com.qualelor.yrksmall.WeChatPay.AppRegister;
import com.qualelor.yrksmall.YRKSReceiver.GTPushService;
import com.qualelor.yrksmall.wxapi.WXEntryActivity;
import com.qualelor.yrksmall.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** H: the hooks the system or an outside app starts, as the manifest declares them (the outside services are
 *  plain stand-ins: they push, sign in, share, record and pay nothing). */
@RunWith(RobolectricTestRunner.class)
public class PlatformHooksTest extends TestApp {
    /**
     * Both fields are set up again for each test, since JUnit makes a new instance of the class
     * for every test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    @Test
    public void geTuiPushStartsInTheDeclaredService() throws Exception {
        // getServiceInfo throws NameNotFoundException for an undeclared component, so the lookup
        // itself checks the manifest entry.
        assertEquals(GTPushService.class.getName(),
                pm.getServiceInfo(new ComponentName(app, GTPushService.class), 0).name);
        // The app starts the push service itself at startup, so the intent is already queued when
        // the test body runs.
        Intent started = shadowOf(app).getNextStartedService(); // by the app as it starts
        assertEquals(GTPushService.class.getName(), started.getComponent().getClassName());
        // Runs create, one start command and destroy; the test passes as long as none of them
        // throws.
        Robolectric.buildService(GTPushService.class, started).create().startCommand(0, 1).destroy();
    }

    @Test
    public void weChatOpensItsExportedCallbackWhichCloses() throws Exception {
        assertTrue(pm.getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0).exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void anUnpaidWeChatPayAnswerClosesThePayPage() throws Exception {
        assertTrue(pm.getActivityInfo(new ComponentName(app, WXPayEntryActivity.class), 0).exported);
        // The command type goes in as an extra; with no payment behind it the page toasts 取消支付 and
        // finishes.
        Intent answer = new Intent(app, WXPayEntryActivity.class).putExtra("_wxapi_command_type", 5);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboShareCallbackCloses() throws Exception {
        // The result is unused: the call only checks that the activity is declared, throwing if it
        // is not.
        pm.getActivityInfo(new ComponentName(app, WBShareActivity.class), 0);
        assertTrue(Robolectric.buildActivity(WBShareActivity.class).setup().get().isFinishing());
    }

    @Test
    public void weChatsRefreshBroadcastReachesAppRegister() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // Manifest registration is checked first, then delivery: the broadcast is sent and the
        // looper idled so the receiver runs.
        assertEquals(AppRegister.class.getName(), pm.queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
        app.sendBroadcast(refresh);
        TestApp.idle();
        assertTrue(shadowOf(app).getReceiversForIntent(refresh).get(0) instanceof AppRegister);
    }

    @Test
    public void aScreensPageTrackingFollowsItsLifecycle() {
        // No assertions: the test passes if every lifecycle step, including a second pause after
        // resume, runs without throwing.
        Robolectric.buildActivity(AboutUS.class).setup().pause().resume().pause().stop().destroy();
    }
}
