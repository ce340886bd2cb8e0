/*
 * Checks the settings screen: each of the three rows starts its profile screen, a cancelled name
 * change still leaves a result for the caller, and logout clears the stored login and finishes
 * with RESULT_OK.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.yrksmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void rowsOpenTheProfileScreensAndANameChangeIsReported() {
        Setting activity = Robolectric.buildActivity(Setting.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.settinglist);
        String[] rows = {"修改昵称", "个人资料", "修改密码"};
        Class<?>[] screens = {ChangeName.class, ChangeMSG.class, ChangePassword.class};

        for (int i = 0; i < rows.length; i++) {
            // Rows are built straight from the adapter, so their labels are checked without laying
            // out the list.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.desc)).getText().toString());
            list.performItemClick(row, i, i);
            // Each click starts one activity and getNextStartedActivity consumes it, so every loop
            // pass reads the intent its own row started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        // ChangeName finishes without a result; MineFrag must still get data to refresh
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(new Intent(activity, ChangeName.class), Activity.RESULT_CANCELED, null);
        assertNotNull(shadow.getResultIntent());
    }

    @Test
    public void logoutClearsTheLoginAndReturnsData() {
        Setting activity = Robolectric.buildActivity(Setting.class).setup().get();
        SharedPreferences user = activity.getSharedPreferences("user", Activity.MODE_PRIVATE);
        // The login is written synchronously with commit so the logout has stored values to
        // remove.
        user.edit().putString("userid", "1").putString("authtoken", "t").commit();

        activity.findViewById(R.id.logout).performClick();

        assertFalse(user.contains("userid"));
        // The caller gets RESULT_OK with an intent, the same result data path a name change uses.
        assertNotNull(shadowOf(activity).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
