package com.qualelor.yrksmall.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static yrks.server.ServerCalls.json;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** B6 the 我的 overview and B10 the avatar upload. */
@RunWith(RobolectricTestRunner.class)
public class MineFragTest extends TestApp {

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
        until(() -> json(server, info, "").getString("Icon").endsWith("/upload/avatar1001_1.png"));
    }
}
