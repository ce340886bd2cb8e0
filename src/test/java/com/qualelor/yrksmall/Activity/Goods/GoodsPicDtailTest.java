/*
 * Opens GoodsPicDtail with type 7 for product 1, the extras the details screen puts. It checks
 * that the page is titled as traceability information and loads HTML naming the product's batch
 * and picking method into its web view.
 */
package com.qualelor.yrksmall.Activity.Goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** A product's traceability page, with the extras GoodsDetails' 可追溯 row puts (that row is kept
 *  collapsed by GoodsDetails, so the page is started directly). */
@RunWith(RobolectricTestRunner.class)
public class GoodsPicDtailTest extends TestApp {

    @Test
    public void showsTheTraceOfTheProductsBatches() throws Exception {
        GoodsPicDtail page = TestApp.launch(GoodsPicDtail.class,
                new Intent().putExtra("productID", "1").putExtra("type", "7"));
        assertEquals("可追溯信息", page.getSupportActionBar().getTitle());
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        // The HTML arrives asynchronously, so the test polls for a loadDataWithBaseURL call first.
        TestApp.until(() -> web.getLastLoadDataWithBaseURL() != null);
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("2016年第一批红富士（批次B2016001，一级）"));
        assertTrue(html, html.contains("人工采摘"));
    }
}
