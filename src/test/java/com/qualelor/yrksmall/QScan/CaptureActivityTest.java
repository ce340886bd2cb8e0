package com.qualelor.yrksmall.QScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = "http://127.0.0.1/trace?productcode=YRK2016001";

        shadowOf(camera).invokePreviewCallback(nv21(text, size.width, size.height));
        for (int i = 0; i < 250 && !capture.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(capture.isFinishing());
        assertEquals(100, shadowOf(capture).getResultCode());
        assertEquals(text, shadowOf(capture).getResultIntent().getExtras().getString("result"));
    }

    // QR code drawn as an NV21 frame: Y 0 for black modules, 255 for white; UV plane 128.
    private static byte[] nv21(String text, int width, int height) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        int left = (width - m.getWidth()) / 2, top = (height - m.getHeight()) / 2;
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int mx = x - left, my = y - top;
                boolean black = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                frame[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        for (int i = width * height; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        return frame;
    }
}
