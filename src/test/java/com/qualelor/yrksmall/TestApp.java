package com.qualelor.yrksmall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualelor.yrksmall.Activity.Index;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import yrks.server.ShopServer;
import yrks.server.ShopState;

/** What the tests share: the stub server on the address of the app's setting, and driving screens as the app
 *  opens them (the main looper runs while the app's threads and the server answer). A test class that extends it
 *  has the server started before each test and stopped after it. */
public abstract class TestApp {
    public static final String USERID = "1001";
    public static final String AUTHTOKEN = "tok1001";
    public static final String TEL = "13800000000";

    protected ShopServer server;

    @Before
    public void startStubServer() throws Exception {
        server = startServer();
    }

    @After
    public void stopStubServer() {
        server.stop();
    }

    /** The demo user's newest order in the server's state. */
    protected JSONObject lastOrder() throws Exception {
        return ShopState.lastOrder(server, USERID);
    }

    /** The device as the app expects it (targetSdk 22: permissions granted at install; /sdcard present), and the
     *  stub server started on the port of the setting shop_server (or of the property shop.port, for runs side by
     *  side; Splash still asks the setting's port). The base URL is set as Splash sets it. */
    public static ShopServer startServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        new File("/sdcard").mkdirs();
        String setting = app.getString(R.string.shop_server);
        int port = Integer.getInteger("shop.port", Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1)));
        ShopServer server = ShopServer.start(port);
        SysApplication.getInstance().setHttpHead(server.baseUrl());
        return server;
    }

    /** The prefs SMSLogin writes for the seeded demo user. */
    public static void logIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("userid", USERID).putString("authtoken", AUTHTOKEN).putString("Msg", "")
                .putString("tel", TEL).putString("Type", "0").commit();
    }

    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== screen: " + type.getSimpleName());
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        return launch(intent.setClass(RuntimeEnvironment.getApplication(), type));
    }

    /** Index from the start, on its 我的 tab, once the tab shows the text. */
    public static Activity openMine(String shows) throws Exception {
        Activity index = launch(Index.class, new Intent());
        index.findViewById(R.id.mine).performClick();
        shows(index, shows);
        return index;
    }

    /** Runs the main looper until the activity starts another screen. */
    public static Intent next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        if (!waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        return started[0];
    }

    /** Runs the main looper until the condition holds (or 15 s pass). */
    public static void until(Callable<Boolean> condition) throws Exception {
        waitFor(condition);
        assertTrue(condition.call());
    }

    /** Runs the main looper until the condition holds or 15 s pass; whether it held. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(50);
            idle();
        }
        return true;
    }

    /** Runs the main looper until the screen shows the text (or 15 s pass); returns the texts shown. */
    public static String waitForText(Activity activity, String wanted) throws Exception {
        waitFor(() -> shown(activity).contains(wanted));
        String shown = shown(activity);
        System.out.println(shown);
        return shown;
    }

    public static void shows(Activity activity, String text) throws Exception {
        assertTrue(text, waitForText(activity, text).contains(text));
    }

    public static void toast(String text) throws Exception {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper for a while (replies of requests whose screen shows nothing new). */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews of the screen, " | " between them. */
    public static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
