/*
 * Hosts SecFrag_Guangchang in a bare Activity with no shop server started. It checks the loading
 * dialog, the retry view that replaces the dialog when the request fails, and that clicking retry
 * starts loading again.
 */
package com.qualelor.yrksmall.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SecFrag_GuangchangTest {

    @Test
    public void showsLoadingThenRetryWithoutServer() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment at once, so its request and dialog are already under way
        // on the next line.
        host.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new SecFrag_Guangchang()).commitNow();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // No server address is set, so the request fails and the retry view replaces the dialog.
        TestApp.until(() -> host.findViewById(R.id.button) != null);
        View retry = host.findViewById(R.id.button);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ViewGroup) host.findViewById(R.id.container)).getChildCount());

        // The click shows the dialog again, for a new attempt.
        retry.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
