/*
 * Tests rating a product of a finished order with a photo, the user being logged in by setUp. The
 * test writes a camera-sized PNG, opens the comment screen from the order's rate button and picks
 * the photo through the multi-image selector. It checks that the photo's thumbnail is scaled down.
 * After submit it checks the new comment in the server state, its uploaded picture path and the
 * order line's commented flag.
 */
package com.qualelor.yrksmall.Activity.Comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.qualelor.yrksmall.Activity.Order.AllOrders;
import com.qualelor.yrksmall.Activity.Order.AllOrdersTest;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import yrks.server.ShopState;

/** Rating the products of a finished order, with a photo picked through the image selector. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends TestApp {

    @Before
    public void setUp() throws Exception {
        TestApp.logIn();
    }

    @Test
    public void aFinishedOrdersProductIsRatedWithAPhoto() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/millet.png");
        photo.getParentFile().mkdirs();
        // A 3000 by 2000 image is large enough that the screen must sample it down for the
        // thumbnail asserted below.
        ImageIO.write(new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "png", photo);  // a camera's size
        // Opens the orders list on tab 4; the order used here is on that tab.
        AllOrders orders = AllOrdersTest.open(4);
        AllOrdersTest.button(AllOrdersTest.card(orders, "201603040001"), 1).performClick();   // 评价
        Comment comment = TestApp.launch(TestApp.next(orders));
        TestApp.shows(comment, "栖霞小米");
        ViewGroup row = (ViewGroup) ((ViewGroup) comment.findViewById(R.id.container)).getChildAt(0);
        GridView grid = (GridView) row.findViewById(R.id.uppiccontainer);
        // Position 0 of an empty grid is the add cell, which starts the image selector.
        grid.performItemClick(null, 0, 0);

        Intent pick = TestApp.next(comment);
        MultiImageSelectorActivity selector = TestApp.launch(pick);
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        // The selector's file list is the second child of its root layout; its items are the image
        // paths.
        ListView files = (ListView) root.getChildAt(1);
        TestApp.until(() -> files.getAdapter().getCount() > 0);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (files.getAdapter().getItem(i).equals(photo.getAbsolutePath())) {
                files.performItemClick(null, i, i);
            }
        }
        // The third child of the root is the done button, which sets the selected paths as the
        // selector's result.
        root.getChildAt(2).performClick();                                                    // 完成
        // Robolectric does not deliver the result, so it is passed to the comment screen by hand.
        shadowOf(comment).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals(2, grid.getAdapter().getCount());                                         // the photo, then 添加
        Bitmap thumbnail = (Bitmap) ((Map<?, ?>) grid.getAdapter().getItem(0)).get("ItemImage");
        // An eighth of the source height, 2000 / 8 = 250, is the bound: a thumbnail below it shows
        // the bitmap was sampled down, not decoded at full size.
        assertTrue(thumbnail.getWidth() + "x" + thumbnail.getHeight(), thumbnail.getHeight() < 2000 / 8);   // sampled down

        ((EditText) row.findViewById(R.id.comment)).setText("小米很香 & 好熬粥#");
        comment.findViewById(R.id.submit).performClick();
        TestApp.until(comment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JSONArray comments = ShopState.data(server).getJSONArray("comments");
        JSONObject added = comments.getJSONObject(comments.length() - 1);
        assertEquals(9, added.getInt("ProductID"));
        assertEquals("小米很香 & 好熬粥#", added.getString("Contents"));
        // The rating was never touched, so the stored Description is "5".
        assertEquals("5", added.getString("Description"));
        // The uploaded photo is stored under a server path, not under the phone's file path.
        assertEquals("/upload/comment1001_1.png", added.getString("Img"));
        assertEquals("演示用户", added.getString("OperatorName"));
        // The rated line of the order at index 3 is marked as commented so it can't be rated
        // again.
        assertEquals(1, ShopState.user(server, TestApp.USERID).getJSONArray("orders").getJSONObject(3)
                .getJSONArray("lines").getJSONObject(0).getInt("commented"));
    }
}
