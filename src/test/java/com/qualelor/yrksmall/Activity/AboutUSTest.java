/*
 * Starts the about screen through Robolectric and checks its action-bar title and that a known
 * phrase appears in its text.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUSTest {

    @Test
    public void showsTheStaticAboutPage() {
        AboutUS about = Robolectric.buildActivity(AboutUS.class).setup().get();

        assertEquals("关于我们", about.getSupportActionBar().getTitle());
        String shown = TestApp.shown(about);
        assertTrue(shown, shown.contains("追溯产地"));
    }
}
