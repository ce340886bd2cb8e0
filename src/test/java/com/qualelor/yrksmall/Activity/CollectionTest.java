/*
 * Tests the favourites screen, logged in by setUp. It first lists the favourite goods with their
 * prices and opens a product from a row. It then switches to the shops tab and opens a farm from a
 * row. A product picture path is set so the test can also check that the row's picture is cached.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import yrks.server.ShopState;

/** My favourites, goods and shops, opened as Mine's row opens it. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest extends TestApp {

    @Before
    public void setUp() throws Exception {
        TestApp.logIn();
    }

    @Test
    public void goodsThenShopsOpenTheirPages() throws Exception {
        ShopState.data(server).getJSONArray("products").getJSONObject(6).put("MainPic", "/pic/scallion.jpg");  // 章丘大葱
        File cached = new File("/sdcard/yrksCache/yrksCachescallion_cropped.jpg");              // the name looked up
        cached.delete();
        Collection collection = TestApp.launch(Collection.class, new Intent());
        String shown = TestApp.waitForText(collection, "红富士苹果");
        // Each goods row shows the name, the current price and the former price.
        assertTrue(shown, shown.contains("章丘大葱 | ¥6.00 | ¥8.00") && shown.contains("红富士苹果 | ¥9.90 | ¥12.00"));
        TestApp.settle(500); // the second request of onResume
        ViewGroup rows = (ViewGroup) collection.findViewById(R.id.container);
        // Two favourite goods give two rows in the shared container.
        assertEquals(2, rows.getChildCount());
        TestApp.until(cached::exists);
        rows.getChildAt(0).performClick();
        // The first row, the product at index 6 of the server list, opens with productID "7".
        assertEquals("7", TestApp.next(collection).getStringExtra("productID"));

        collection.findViewById(R.id.rb_shop).performClick();
        shown = TestApp.waitForText(collection, "泉城有机农场");
        // The same container now holds shop rows, and the goods rows are gone.
        assertTrue(shown, shown.contains("王大叔 | ") && !shown.contains("章丘大葱"));
        rows.getChildAt(1).performClick();
        Intent farm = TestApp.next(collection);
        // A shop row opens the farm page with its corID and baselandFlag true, as farm cards do.
        assertEquals(1, farm.getIntExtra("corID", -1));
        assertTrue(farm.getBooleanExtra("baselandFlag", false));
    }
}
