/*
 * Starts the all-comments screen as the product page does, with a product id and no server
 * address. It checks the title and that the failed request shows the retry view with no comment
 * rows. The no-comment label stays hidden because the request fails rather than returning an empty
 * list.
 */
package com.qualelor.yrksmall.Activity.Comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreCommentsTest {

    @Test
    public void showsTitleThenRetryWithoutServer() throws Exception {
        // GoodsDetails starts it with the product's id as proID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreComments.class)
                .putExtra("proID", "1");
        MoreComments screen = Robolectric.buildActivity(MoreComments.class, intent).setup().get();
        assertEquals("全部评价", screen.getSupportActionBar().getTitle());

        // No server address is set, so the request fails: retry view, no rows, no "暂无评价".
        TestApp.until(() -> screen.findViewById(R.id.button) != null);
        // The loading dialog must be closed once the request has failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.pjcontainer)).getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.nocomment).getVisibility());
    }
}
