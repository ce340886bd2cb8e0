/*
 * Logs in, then starts the logistics screen with an order ID in its "orderID" extra. It checks
 * that the screen loads the server's Logistics page for that order into its web view, and that the
 * page served at that address names the order and its shipping state.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yrks.server.ServerCalls;

/** Logistics: nothing starts the screen, so it is started with the extra it reads. */
@RunWith(RobolectricTestRunner.class)
public class ExpressMailDetailsTest extends TestApp {

    @Before
    public void setUp() throws Exception {
        TestApp.logIn();
    }

    @Test
    public void theOrdersLogisticsPageIsShown() throws Exception {
        ExpressMailDetails mail = TestApp.launch(ExpressMailDetails.class, new Intent().putExtra("orderID", "201603030001"));
        WebView web = (WebView) mail.findViewById(R.id.web);
        // The URL is set asynchronously, so the test polls until the shadow web view records a
        // load before reading it.
        TestApp.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/Logistics.htm?orderid=201603030001", url);
        String page = ServerCalls.post(server, "/Logistics.htm?orderid=201603030001", "");
        assertTrue(page, page.contains("订单号：201603030001") && page.contains("物流状态：已发货")
                && page.contains("山东省济南市历下区泉城路1号"));
    }
}
