/*
 * Runs the product trace screen end to end: a logged-in user scans a product code and switches
 * step tabs, a logged-out user is sent to log in first, and a reply arriving after the screen
 * closed must be ignored. The first intent the screen starts is the scanner when logged in and the
 * login screen when not, which is why each test reads TestApp.next before acting.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.qualelor.yrksmall.QScan.QrScan;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SMSInterface.SMSLogin;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yrks.server.CatalogueOpsTest;

/** The scan flow as a screen of its own (nothing starts it: started directly). */
@RunWith(RobolectricTestRunner.class)
public class QScanResultTest extends TestApp {

    @Test
    public void scansAndShowsTheStepOfTheTappedTab() throws Exception {
        TestApp.logIn();
        QScanResult result = TestApp.launch(QScanResult.class, new Intent());
        // QrScan.scan answers the scanner intent with a URL carrying the product code, as a real
        // scan would.
        QrScan.scan(result, TestApp.next(result), server.baseUrl() + "/trace?productcode=YRK2016002");

        String shown = TestApp.waitForText(result, "溯源完成");
        assertTrue(shown, shown.contains("品名：章丘大葱 | 批次：B2016002 | 等级：特级 | 育苗 | 定植 | 收获 | --"));
        ((RadioGroup) result.findViewById(R.id.radio_group)).getChildAt(1).performClick();
        TestApp.settle(500);
        String page = shadowOf((WebView) result.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("培土五次"));
        ((RadioGroup) result.findViewById(R.id.radio_group)).getChildAt(4).performClick(); // "--": no step
        TestApp.settle(500);
        // Tab 4 has no step, so the web view still holds the page loaded for tab 1.
        assertTrue(shadowOf((WebView) result.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("培土五次"));
    }

    @Test
    public void aUserWhoLogsInFirstIsAskedToScan() throws Exception {
        QScanResult result = TestApp.launch(QScanResult.class, new Intent());
        Intent opened = TestApp.next(result);
        SMSLogin login = TestApp.launch(opened);
        ((EditText) login.findViewById(R.id.phonenum)).setText(TestApp.TEL);
        ((EditText) login.findViewById(R.id.password)).setText("12345678");
        login.findViewById(R.id.login).performClick();
        TestApp.until(login::isFinishing);
        // The login result is fed back by hand to the request that opened it, since Robolectric
        // does not route results between activities.
        shadowOf(result).receiveResult(opened, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        String shown = TestApp.shown(result);
        assertTrue(shown, shown.contains("产品溯源信息点点按钮扫一扫就能看到啦～ | 去扫扫"));
    }

    @Test
    public void aReplyAfterTheScreenClosedIsDropped() throws Exception {
        TestApp.logIn();
        QScanResult result = TestApp.launch(QScanResult.class, new Intent());
        // The held reply is set up after launch, so only the scan request is delayed.
        CatalogueOpsTest.slowReply(server, "batchinfo/getrichscan13");
        QrScan.scan(result, TestApp.next(result), server.baseUrl() + "/trace?productcode=YRK2016002");
        result.finish();
        TestApp.settle(2500); // the late reply draws nothing
    }
}
