/*
 * Runs the first-install guide pages with the extras the splash screen passes, and checks that the
 * start button is hidden on the first page and shown on the last, and that pressing it records the
 * install, starts Index with the login data and closes the guide.
 */
package com.qualelor.yrksmall.Activity.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VPSplashActivityTest {

    @Test
    public void firstInstallLastPageButtonSavesPrefsAndStartsIndex() {
        // the extras SplashActivity.HasSharedPrefrence puts
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VPSplashActivity.class);
        intent.putExtra("IsUpGrade", false);
        intent.putExtra("news", "");
        intent.putExtra("version", "1.0");
        intent.putExtra("id", "7");
        intent.putExtra("authtoken", "tok");
        intent.putExtra("needupdate", false);
        intent.putExtra("versionname", "null");
        intent.putExtra("path", "");
        VPSplashActivity activity = Robolectric.buildActivity(VPSplashActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        Button start = (Button) activity.findViewById(R.id.start);
        // The pager opens on its first page, where the start button is GONE.
        assertEquals(View.GONE, start.getVisibility());
        // Jumping straight to the last page index, count minus one, is enough to reveal the
        // button.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();

        SharedPreferences prefs = activity.getSharedPreferences("firstinstance", Context.MODE_PRIVATE);
        // The flag is read with default true, so false here proves the guide wrote it.
        assertFalse(prefs.getBoolean("flag", true));
        assertEquals("1.0", prefs.getString("version", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Index.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("install", false));
        // id and authtoken are copied from the incoming extras, and versionname passes the literal
        // string "null" through unchanged.
        assertEquals("7", next.getStringExtra("id"));
        assertEquals("tok", next.getStringExtra("authtoken"));
        assertEquals("null", next.getStringExtra("versionname"));
        assertTrue(activity.isFinishing());
    }
}
