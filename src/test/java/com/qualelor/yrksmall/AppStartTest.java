/*
 * Drives the app from its launcher intent through the splash screens to Index with Robolectric,
 * against a shop server started through TestApp. Each test launches an activity, takes the Intent
 * it went on to start with TestApp.next, and launches that in turn, so the chain of screens is
 * checked one hop at a time. The "firstinstance" shared preferences choose between the guide and
 * the ad, and ShopState edits the server's data before a launch. Native graphics and a fixed 360dp
 * by 720dp screen let screenshot draw the real view tree into a PNG.
 */
package com.qualelor.yrksmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.qualelor.yrksmall.Activity.Index;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import yrks.server.ShopServer;
import yrks.server.ShopState;

/**
 * The app's start, from the launcher the manifest declares, against the shop server's replacement on the
 * address the app's setting names. It prints the screens reached and the texts shown; the first run also
 * saves a screenshot of the home tab as target/home.png (README: "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStartTest {
    /**
     * Set only by startServer. Tests that never call it leave it null, which is why tearDown
     * checks before stopping.
     */
    private ShopServer server;
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private void startServer() throws Exception {
        server = TestApp.startServer();
        SysApplication.getInstance().setHttpHead(null); // Splash gets it from the server
    }

    @Test
    public void firstRunGoesThroughTheGuideToTheHomeTab() throws Exception {
        startServer();
        // The hops are the launcher activity, then the Intent it starts, then that activity. With
        // no "firstinstance" preferences written, this counts as a first run, so the second
        // activity is the guide.
        Activity guide = TestApp.launch(TestApp.next(TestApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))));
        assertEquals("VPSplashActivity", guide.getClass().getSimpleName());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Moves to the last page, index getCount() - 1, before clicking start, as a user who paged
        // through the guide would.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        guide.findViewById(R.id.start).performClick();
        Activity index = TestApp.launch(TestApp.next(guide));
        assertEquals("Index", index.getClass().getSimpleName());

        // the home tab: the server's farmers, goods and activities
        String shown = TestApp.waitForText(index, "红富士苹果");
        // waitForText returns the screen's text only once the apple's name appears, so these
        // checks run on a home tab that has loaded the server's data.
        assertTrue(shown, shown.contains("王大叔"));
        assertTrue(shown, shown.contains("春季鲜果抢购"));
        screenshot(index, new File("target/home.png"));
    }

    @Test
    public void laterRunSkipsTheGuideAndShowsTheAd() throws Exception {
        // flag false with version "1.0" marks the app as already started at this version, which
        // steers the launcher to the ad instead of the guide.
        app.getSharedPreferences("firstinstance", Context.MODE_PRIVATE).edit()
                .putBoolean("flag", false).putString("version", "1.0").commit();
        startServer();
        Activity ad = TestApp.launch(TestApp.next(TestApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))));
        assertEquals("ADSplash", ad.getClass().getSimpleName());
        // Left alone, the ad goes on to Index by itself.
        assertEquals("Index", TestApp.launch(TestApp.next(ad)).getClass().getSimpleName());

        // A second ADSplash from the same intent, so the skip button is tried on a fresh instance.
        Activity skipped = TestApp.launch(new Intent(ad.getIntent())); // the same ad, skipped
        skipped.findViewById(R.id.skip).performClick();
        assertEquals(Index.class.getName(), TestApp.next(skipped).getComponent().getClassName());
        // Skip has already started Index. After the countdown's 3000 ms no second start follows,
        // so skipping also keeps the countdown from opening Index again.
        TestApp.settle(3000); // the countdown ends
        assertNull(shadowOf(skipped).getNextStartedActivity());
    }

    @Test
    public void withTheServerDownSplashStillGoesOnToIndex() throws Exception {
        // A server is started and stopped at once, so the splash finds nothing answering. The
        // server field stays null, so tearDown has nothing to stop here.
        TestApp.startServer().stop();
        app.getSharedPreferences("firstinstance", Context.MODE_PRIVATE).edit()
                .putBoolean("flag", false).putString("version", "1.0").commit();
        // Here a single hop from the launcher reaches Index, with no ad screen between.
        Activity splash = TestApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity index = TestApp.launch(TestApp.next(splash));
        assertEquals("Index", index.getClass().getSimpleName());
        screenshot(splash, new File("target/splash.png")); // the splash still shows while Index opens
    }

    @Test
    public void anAdWithoutAPictureGoesOnToIndex() throws Exception {
        app.getSharedPreferences("firstinstance", Context.MODE_PRIVATE).edit()
                .putBoolean("flag", false).putString("version", "1.0").commit();
        startServer();
        // Replaces the ads with a single one whose MainPic is empty. This runs after startServer
        // so the edit lands on the running server's data.
        ShopState.data(server).put("ads", new JSONArray().put(new JSONObject().put("MainPic", "")));
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception on any thread during the launch is recorded here instead of ending the
        // run, so a crash off the main thread still fails the assertNull below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // These are the same hops as in the ad test, but with an empty picture the second
            // activity is Index, so the ad screen is left out.
            Activity index = TestApp.launch(TestApp.next(TestApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))));
            assertEquals("Index", index.getClass().getSimpleName());
            assertNull(crash[0]);
        } finally {
            // Restores the earlier handler so later tests do not run with this capture.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Renders the activity's decor view off screen. It measures and lays out the tree at the
     * display's pixel size with EXACTLY specs, draws it onto an ARGB_8888 bitmap, and writes that
     * as PNG, where the quality 100 has no effect because PNG is lossless. For w360dp-h720dp at
     * mdpi density the picture is 360 by 720 pixels.
     */
    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // the screen's own size, which the app's code sizes its cards by
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out by hand first gives every view its bounds at this size. Drawing
        // without it would use whatever bounds the last layout pass left.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
