package com.qualelor.yrksmall.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qualelor.yrksmall.R;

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
        host.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new SecFrag_Guangchang()).commitNow();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // No server address is set, so the request fails and the retry view replaces the dialog.
        View retry = waitFor(host, R.id.button);
        assertNotNull(retry);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ViewGroup) host.findViewById(R.id.container)).getChildCount());

        retry.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static View waitFor(Activity activity, int id) throws InterruptedException {
        for (int i = 0; i < 500 && activity.findViewById(id) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.findViewById(id);
    }
}
