/*
 * Tests following a farm from its page, opened with the same extras a farm card passes. farm()
 * launches the page and waits for the farm's name and for the follow state to load. A logged-in
 * user toggles the heart twice, and the test checks the toast and the follower count after each
 * tap. A logged-out tap is checked to open SMS login instead.
 */
package com.qualelor.yrksmall.Activity.Act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SMSInterface.SMSLogin;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import yrks.server.ShopState;

/** Following a farm from its page, opened as a farm card opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailsTest extends TestApp {

    private ActivityDetails farm() throws Exception {
        // baselandFlag true with corID 2 and corType 2 open the farm at index 1 of the server's
        // corps list.
        ActivityDetails page = TestApp.launch(ActivityDetails.class,
                new Intent().putExtra("baselandFlag", true).putExtra("corID", 2).putExtra("corType", 2));
        TestApp.waitForText(page, "沂蒙山生态基地");
        TestApp.settle(500); // IsGuanZhu wires the heart
        return page;
    }

    @Test
    public void followThenUnfollowAFarm() throws Exception {
        TestApp.logIn();
        // A picture path for this farm makes the page cache its picture under a name taken from
        // the path's file name.
        ShopState.data(server).getJSONArray("corps").getJSONObject(1).put("MainPic", "/pic/mengshan.jpg");  // 沂蒙山生态基地
        File cached = new File("/sdcard/yrksCache/yrksCachemengshan_cropped.jpg");              // the name looked up
        cached.delete();
        ActivityDetails page = farm();
        TestApp.until(cached::exists);
        TextView praise = (TextView) page.findViewById(R.id.praisenum);
        // The farm starts with one follower, so following gives 2 and unfollowing brings it back
        // to 1.
        assertEquals("1", praise.getText().toString());
        page.findViewById(R.id.loveimg).performClick();
        // Gives the follow request time to finish before the toast and the count are read.
        TestApp.settle(800);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", praise.getText().toString());
        page.findViewById(R.id.loveimg).performClick();
        TestApp.settle(800);
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertEquals("1", praise.getText().toString());
    }

    @Test
    public void aLoggedOutHeartTapOpensTheLogin() throws Exception {
        // Without logIn the user is logged out, so the heart starts the login screen.
        ActivityDetails page = farm();
        page.findViewById(R.id.loveimg).performClick();
        assertEquals(SMSLogin.class.getName(), TestApp.next(page).getComponent().getClassName());
    }
}
