/*
 * Starts the trace step screen directly with FlowID 101 and checks what it shows before any server
 * reply: the placeholder title and the web view that will hold the step page.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.qualelor.yrksmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QScanFootDetailsTest {

    @Test
    public void opensTheTraceStepPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QScanFootDetails.class);
        intent.putExtra("FlowID", "101");
        // setup() runs create, start and resume, so the layout is in place when the views are
        // read.
        QScanFootDetails detail = Robolectric.buildActivity(QScanFootDetails.class, intent).setup().get();

        // FlowName replaces this title once the server answers
        assertEquals("追溯详情", detail.getSupportActionBar().getTitle());
        assertTrue(detail.findViewById(R.id.webview) instanceof WebView);
    }
}
