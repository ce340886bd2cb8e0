/*
 * Feeds CaptureActivity one built camera frame holding a QR code. It checks that the activity
 * finishes with result code 100 and the scanned text under the "result" extra. QrScan.nv21 draws
 * the frame at the camera's own preview size, so the frame matches the size the preview reports.
 */
package com.qualelor.yrksmall.QScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void returnsTheScannedTextWithResultCode100() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent()).setup().get();
        Camera camera = capture.camera;
        // The frame must match this size, since nv21 fills width*height luma bytes plus half as
        // many chroma bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = "http://127.0.0.1/trace?productcode=YRK2016001";

        shadowOf(camera).invokePreviewCallback(QrScan.nv21(text, size.width, size.height));
        // until() runs the main looper for up to 15 s, waiting for the finish that the decoded
        // frame leads to.
        TestApp.until(capture::isFinishing);

        assertTrue(capture.isFinishing());
        assertEquals(100, shadowOf(capture).getResultCode());
        assertEquals(text, shadowOf(capture).getResultIntent().getExtras().getString("result"));
    }
}
