package com.qualelor.yrksmall.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import yrks.server.ShopServer;

/** B6 the 我的 overview and B10 the avatar upload; the helpers the account tests share. */
@RunWith(RobolectricTestRunner.class)
public class MineFragTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Index from the start, on its 我的 tab, once the tab shows the text. */
    public static Activity openMine(String shows) throws Exception {
        Activity index = TestApp.launch(Index.class, new Intent());
        index.findViewById(R.id.mine).performClick();
        shows(index, shows);
        return index;
    }

    public static void shows(Activity activity, String text) throws Exception {
        assertTrue(text, TestApp.waitForText(activity, text).contains(text));
    }

    /** Runs the main looper until the condition holds (or 15 s pass). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            TestApp.idle();
        }
        assertTrue(condition.call());
    }

    /** The server's answer to a request of the shop's API (a path under the server's base URL). */
    public static JSONObject ask(ShopServer server, String path) throws Exception {
        InputStream in = new URL(server.baseUrl() + path).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void overviewShowsTheNameAndOrderBadges() throws Exception {
        TestApp.logIn();
        Activity index = openMine("演示用户");
        int[] badged = {R.id.pay_img, R.id.send_img, R.id.get_img, R.id.say_img};
        for (int id : badged) {
            until(() -> index.findViewById(id).getParent() instanceof FrameLayout); // the badge wraps its target
            ViewGroup frame = (ViewGroup) index.findViewById(id).getParent();
            assertEquals("1", ((TextView) frame.getChildAt(1)).getText().toString());
            assertTrue(frame.getChildAt(1).isShown());
        }
    }

    @Test
    public void anAvatarFileBecomesTheUsersIcon() throws Exception {
        TestApp.logIn();
        Activity index = openMine("演示用户");
        File picture = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        MineFrag mine = (MineFrag) index.getFragmentManager().findFragmentById(R.id.fragment_container);
        mine.getUpFileUrl(picture);
        String info = "/InterFace/Members.aspx?authtoken=" + TestApp.AUTHTOKEN + "&userid=" + TestApp.USERID + "&mcode=GetUserInfo";
        until(() -> ask(server, info).getString("Icon").endsWith("/upload/avatar1001_1.png"));
    }
}
