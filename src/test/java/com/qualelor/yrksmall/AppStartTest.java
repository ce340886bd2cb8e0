package com.qualelor.yrksmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import yrks.server.ShopServer;

/**
 * The app's start, from the launcher the manifest declares, against the shop server's replacement on the
 * address the app's setting names. It prints the screens reached and the texts shown; the first run also
 * saves a screenshot of the home tab as target/home.png (README: "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private ShopServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // targetSdk 22: the manifest's permissions are granted at install time
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the device's storage, which the app names as /sdcard
        new File("/sdcard").mkdirs();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private void startServer() throws Exception {
        String setting = app.getString(R.string.shop_server);
        server = ShopServer.start(Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1)));
    }

    @Test
    public void firstRunGoesThroughTheGuideToTheHomeTab() throws Exception {
        startServer();
        Activity guide = launch(next(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))));
        assertEquals("VPSplashActivity", guide.getClass().getSimpleName());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        guide.findViewById(R.id.start).performClick();
        Activity index = launch(next(guide));
        assertEquals("Index", index.getClass().getSimpleName());

        // the home tab: the server's farmers, goods and activities
        String shown = waitForText(index, "红富士苹果");
        assertTrue(shown, shown.contains("王大叔"));
        assertTrue(shown, shown.contains("春季鲜果抢购"));
        screenshot(index, new File("target/home.png"));
    }

    @Test
    public void laterRunSkipsTheGuideAndShowsTheAd() throws Exception {
        app.getSharedPreferences("firstinstance", Context.MODE_PRIVATE).edit()
                .putBoolean("flag", false).putString("version", "1.0").commit();
        startServer();
        Activity ad = launch(next(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))));
        assertEquals("ADSplash", ad.getClass().getSimpleName());
        assertEquals("Index", launch(next(ad)).getClass().getSimpleName());
    }

    @Test
    public void withTheServerDownSplashStillGoesOnToIndex() throws Exception {
        app.getSharedPreferences("firstinstance", Context.MODE_PRIVATE).edit()
                .putBoolean("flag", false).putString("version", "1.0").commit();
        Activity index = launch(next(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))));
        assertEquals("Index", index.getClass().getSimpleName());
    }

    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== screen: " + type.getSimpleName());
        return activity;
    }

    /** Runs the main looper until the activity starts another one (its own threads and the server's replies). */
    private Intent next(Activity from) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
    }

    private String waitForText(Activity activity, String wanted) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        String shown = "";
        while (System.currentTimeMillis() < end && !shown.contains(wanted)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            StringBuilder out = new StringBuilder();
            texts(activity.getWindow().getDecorView(), out);
            shown = out.toString();
        }
        System.out.println(shown);
        return shown;
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
