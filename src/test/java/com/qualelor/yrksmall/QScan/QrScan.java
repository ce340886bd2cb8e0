package com.qualelor.yrksmall.QScan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qualelor.yrksmall.TestApp;

import org.robolectric.Robolectric;

/** The scanner as a user meets it: the QR code of a text rendered into a camera frame of CaptureActivity,
 *  whose answer goes back to the screen that started it. */
public final class QrScan {
    private QrScan() {
    }

    /** Opens the CaptureActivity the host started, shows it the QR code of text and hands its result back. */
    public static void scan(Activity host, Intent capture, String text) throws Exception {
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        shadowOf(scanner.camera).invokePreviewCallback(nv21(text, size.width, size.height));
        TestApp.until(scanner::isFinishing);
        shadowOf(host).receiveResult(capture, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** A QR code drawn as an NV21 frame: Y 0 for black modules, 255 for white; UV plane 128. */
    static byte[] nv21(String text, int width, int height) throws Exception {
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
