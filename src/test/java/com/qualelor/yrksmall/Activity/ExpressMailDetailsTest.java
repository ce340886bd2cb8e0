package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.qualelor.yrksmall.Fragment.MineFragTest;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

import yrks.server.ShopServer;

/** E7 logistics: nothing starts the screen, so it is started with the extra it reads. */
@RunWith(RobolectricTestRunner.class)
public class ExpressMailDetailsTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theOrdersLogisticsPageIsShown() throws Exception {
        ExpressMailDetails mail = TestApp.launch(ExpressMailDetails.class, new Intent().putExtra("orderID", "201603030001"));
        WebView web = (WebView) mail.findViewById(R.id.web);
        MineFragTest.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/Logistics.htm?orderid=201603030001", url);
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("订单号：201603030001") && page.contains("物流状态：已发货")
                && page.contains("山东省济南市历下区泉城路1号"));
    }
}
