/*
 * Tests the 我的 tab of Index on the shop server inherited from TestApp. It covers the user's name
 * and order badges, sending an avatar, the manual update check with its download, the offline
 * retry, and what a failed check leaves behind. Most tests log in through TestApp.logIn and open
 * the tab with openMine, which waits for a given text. The update tests drive the wifi prompt, the
 * HasNewVersion screen and the external storage state, then read toasts, logs and a private dialog
 * field to see the outcome.
 */
package com.qualelor.yrksmall.Fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yrks.server.ServerCalls.json;
import static yrks.server.ServerCalls.read;
import static yrks.server.ServerCalls.send;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualelor.yrksmall.Activity.HasNewVersion;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** The 我的 overview, the avatar upload and the manual update check and download. */
@RunWith(RobolectricTestRunner.class)
public class MineFragTest extends TestApp {

    @Test
    public void overviewShowsTheNameAndOrderBadges() throws Exception {
        TestApp.logIn();
        Activity index = openMine("演示用户");
        // The four order icons, whose badges must each read 1 for the logged-in user.
        int[] badged = {R.id.pay_img, R.id.send_img, R.id.get_img, R.id.say_img};
        for (int id : badged) {
            until(() -> index.findViewById(id).getParent() instanceof FrameLayout); // the badge wraps its target
            ViewGroup frame = (ViewGroup) index.findViewById(id).getParent();
            // The badge is the frame's second child, beside its icon.
            TextView badge = (TextView) frame.getChildAt(1);
            assertEquals("1", badge.getText().toString());
            assertTrue(badge.isShown());
            // not squeezed by its margin, so its count reads
            assertTrue(badge.getWidth() + " of " + badge.getMinWidth(), badge.getWidth() >= badge.getMinWidth());
        }
    }

    @Test
    public void anAvatarFileBecomesTheUsersIcon() throws Exception {
        TestApp.logIn();
        Activity index = openMine("演示用户");
        // A temporary file holding a few fixed bytes is handed straight to getUpFileUrl, the
        // upload step, without the picture picker.
        File picture = File.createTempFile("avatar", ".png");
        byte[] uploaded = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(uploaded);
        }
        MineFrag mine = (MineFrag) index.getFragmentManager().findFragmentById(R.id.fragment_container);
        mine.getUpFileUrl(picture);
        String info = "/InterFace/Members.aspx?authtoken=" + TestApp.AUTHTOKEN + "&userid=" + TestApp.USERID + "&mcode=GetUserInfo";
        // Polls the user's info until its Icon points at the stored file, then fetches that file
        // and expects the same bytes back.
        until(() -> json(server, info, "").getString("Icon").endsWith("/upload/avatar1001_1.png"));
        assertArrayEquals(uploaded, read(send(server, "/upload/avatar1001_1.png", "")));
    }

    @Test
    public void checkForUpdateDownloadsThePackageAndChecksIt() throws Exception {
        Activity index = openMine("新版本：1.1");
        index.findViewById(R.id.checknew).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // not on wifi
        // Confirming the prompt starts HasNewVersion, which is launched so its update button can
        // be reached.
        HasNewVersion update = TestApp.launch(TestApp.next(index));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // no SD card to download to
        update.findViewById(R.id.update).performClick();
        toast("SD卡不可用，下载失败!");
        // A fresh HasNewVersion from the same intent, so the second try does not reuse the screen
        // that failed.
        update = TestApp.launch(new Intent(update.getIntent())); // the same prompt, with the card back
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the download goes to its Download folder
        update.findViewById(R.id.update).performClick();
        toast("下载失败!"); // the package's signatures can't be read here, so the app's check refuses it
        // The last "downloading" log line reads size/size, where size is the length of the package
        // the server serves. So the whole file arrived before the check refused it, and no copy is
        // left in Download.
        List<ShadowLog.LogItem> loading = ShadowLog.getLogsForTag("downloading");
        int size = read(send(server, "/download/yrks.apk", "")).length;
        assertEquals(size + "/" + size, loading.get(loading.size() - 1).msg);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/yrks.apk").exists());

        // With the server gone, the version check itself fails. The private dialog_update field is
        // read by reflection to see that the failure also closed its spinner.
        server.stop();
        index.findViewById(R.id.checknew).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("联网获取版本失败！");
        Field spinner = MineFrag.class.getDeclaredField("dialog_update");
        spinner.setAccessible(true);
        MineFrag mine = (MineFrag) index.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertFalse(((Dialog) spinner.get(mine)).isShowing());
    }

    @Test
    public void offlineMineOffersTheRetryThatLoadsTheUser() throws Exception {
        TestApp.logIn();
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // Takes the network away before the tab opens so 我的 shows its offline retry. The earlier
        // info is kept so it can be restored.
        shadowOf(net).setActiveNetworkInfo(null);
        Activity index = TestApp.launch(Index.class, new Intent());
        index.findViewById(R.id.mine).performClick();
        settle(2000);
        shadowOf(net).setActiveNetworkInfo(online);
        // With the network back, the retry loads the user and the name appears.
        index.findViewById(R.id.button).performClick();
        shows(index, "演示用户");
    }

    @Test
    public void aFailedCheckForUpdateOpensNoUpdateOnTheNextVisit() throws Exception {
        TestApp.logIn();
        // Built through a controller so that the visit can be paused and resumed later.
        ActivityController<Index> visit = Robolectric.buildActivity(Index.class, new Intent()).setup();
        Activity index = visit.get();
        index.findViewById(R.id.mine).performClick();
        shows(index, "新版本：1.1");
        settle(1000);
        server.stop();
        index.findViewById(R.id.checknew).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // not on wifi
        toast("联网获取版本失败！");
        server = TestApp.startServer();
        // Clears earlier starts so only what the resume starts counts. Nothing starts within 2000
        // ms, so the failed check left no HasNewVersion to open.
        shadowOf(index).clearNextStartedActivities();
        visit.pause().resume();
        settle(2000);
        assertNull(shadowOf(index).getNextStartedActivity());
    }

}
