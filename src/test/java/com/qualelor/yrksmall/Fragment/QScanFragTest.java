/*
 * Tests the scan tab of Index with the shop server inherited from TestApp. openScanTab taps the
 * tab and returns the intent Index starts, which is either the capture screen or the log-in
 * screen. QrScan.scan then hands a scanned text back to index. The trace shows up both as screen
 * text and as pages loaded into a WebView, which page reads.
 */
package com.qualelor.yrksmall.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.QScan.QrScan;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SMSInterface.SMSLogin;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import yrks.server.CatalogueOpsTest;

/** The scan tab of Index (R.id.farm). */
@RunWith(RobolectricTestRunner.class)
public class QScanFragTest extends TestApp {
    private Index index;

    private Intent openScanTab() throws Exception {
        index = TestApp.launch(Index.class, new Intent());
        index.findViewById(R.id.button2).performClick(); // the click layer over the scan tab R.id.farm
        return TestApp.next(index);
    }

    private String page() {
        // The HTML last passed to loadDataWithBaseURL, which is how each step tab fills the web
        // view.
        return shadowOf((WebView) index.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void scanShowsTheTraceAndEachTabItsStep() throws Exception {
        TestApp.logIn();
        Intent capture = openScanTab();
        // Delivers the result for the capture intent, as if the camera had read this trace
        // address.
        QrScan.scan(index, capture, server.baseUrl() + "/trace?productcode=YRK2016001");

        String shown = TestApp.waitForText(index, "溯源完成");
        assertTrue(shown, shown.contains("品名：红富士苹果 | 批次：B2016001 | 等级：一级"));
        // There are five step slots: three named, and two shown as --.
        assertTrue(shown, shown.contains("种植 | 施肥 | 采摘 | -- | --"));
        assertTrue(shown, shown.contains("有机 | 绿色"));
        TestApp.settle(500);
        assertTrue(page().contains("烟台果园种植管理"));

        ((RadioGroup) index.findViewById(R.id.radio_group)).getChildAt(2).performClick();
        // Child 2, the third step tab clicked above, loads its own page in place of the first.
        TestApp.settle(500);
        assertTrue(page(), page().contains("人工采摘"));

        server.stop(); // a step that fails to load closes its spinner
        ((RadioGroup) index.findViewById(R.id.radio_group)).getChildAt(1).performClick();
        TestApp.settle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server = TestApp.startServer();
    }

    @Test
    public void aReplyAfterLeavingTheTabIsDropped() throws Exception {
        TestApp.logIn();
        Intent capture = openScanTab();
        // Slows the trace reply so the switch to the home tab happens first. The test asserts
        // nothing and passes if the late reply throws nothing.
        CatalogueOpsTest.slowReply(server, "batchinfo/getrichscan13");
        QrScan.scan(index, capture, server.baseUrl() + "/trace?productcode=YRK2016001");
        index.findViewById(R.id.index).performClick();
        TestApp.settle(2500); // the late reply draws nothing
    }

    @Test
    public void foreignOrUnknownCodesOfferARescanAndAnEmptyTabLoadsNothing() throws Exception {
        TestApp.logIn();
        Intent capture = openScanTab();
        // An address not on the shop server is refused with an offer to scan again.
        QrScan.scan(index, capture, "http://example.com/item/1");
        assertTrue(TestApp.waitForText(index, "抱歉，暂不支持外部产品二维码扫描。").contains("重新扫描"));

        // Again starts a new capture, whose intent TestApp.next returns for the next scan.
        index.findViewById(R.id.again).performClick();
        QrScan.scan(index, TestApp.next(index), server.baseUrl() + "/trace?productcode=NOPE");
        TestApp.waitForText(index, "抱歉，暂无此产品溯源信息。");
        // An unknown product code shows its message and keeps the content area invisible.
        assertEquals(View.INVISIBLE, index.findViewById(R.id.content).getVisibility());

        index.findViewById(R.id.again).performClick();
        QrScan.scan(index, TestApp.next(index), server.baseUrl() + "/trace?productcode=YRK2016002");
        TestApp.waitForText(index, "溯源完成");
        ((RadioGroup) index.findViewById(R.id.radio_group)).getChildAt(3).performClick();
        // Child 3, the fourth step tab clicked above, loads this product's own page.
        TestApp.settle(500);
        assertTrue(page(), page().contains("2014年秋季育苗"));
    }

    @Test
    public void aLoggedOutUserIsSentToLogInFirst() throws Exception {
        // Without logIn, the tab starts SMSLogin instead of the capture screen, passing
        // after_login_flag "1".
        Intent login = openScanTab();
        assertEquals(SMSLogin.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("after_login_flag"));
    }
}
