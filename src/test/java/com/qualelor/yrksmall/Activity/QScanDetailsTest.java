/*
 * Opens the trace of batch 1 from the shared test server, taps its second step and follows it to
 * the step detail screen; a second test closes the trace screen while its reply is held back.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yrks.server.CatalogueOpsTest;

/** A batch's trace (nothing starts it: started directly) and the detail of one of its steps. */
@RunWith(RobolectricTestRunner.class)
public class QScanDetailsTest extends TestApp {

    @Test
    public void aTappedStepOpensItsDetail() throws Exception {
        QScanDetails details = TestApp.launch(QScanDetails.class, new Intent().putExtra("BatchID", 1));
        // Waiting on one step's text ensures the server reply has been drawn before the tab labels
        // are checked.
        String shown = TestApp.waitForText(details, "果园土壤检测合格");
        assertTrue(shown, shown.contains("种植 | 施肥 | 采摘 | 种植管理"));

        ((ViewGroup) details.findViewById(R.id.itemcontainer)).getChildAt(1).performClick();
        assertTrue(TestApp.shown(details).contains("施用有机肥 | 评级： | 不用化肥"));
        details.findViewById(R.id.enter).performClick();
        Intent step = TestApp.next(details);
        assertEquals("102", step.getStringExtra("FlowID"));

        QScanFootDetails foot = TestApp.launch(step);
        // The title changes only when the detail reply arrives, so the test polls before asserting
        // it.
        TestApp.until(() -> "施用有机肥".equals(foot.getSupportActionBar().getTitle()));
        assertEquals("施用有机肥", foot.getSupportActionBar().getTitle());
        assertTrue(shadowOf((WebView) foot.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("腐熟农家肥"));
    }

    @Test
    public void aReplyAfterTheScreenClosedIsDropped() throws Exception {
        CatalogueOpsTest.slowReply(server, "batchinfo/richscandetail");
        QScanDetails details = TestApp.launch(QScanDetails.class, new Intent().putExtra("BatchID", 1));
        details.finish();
        TestApp.settle(2500); // the late reply draws nothing
    }
}
