package com.qualelor.yrksmall.Tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture download, scaling and the local cache under /sdcard/yrksCache.
 */
public class ImageDecodeUtils {

    /** Downloads and decodes a picture; blocks, so call it off the main thread. Null on failure. */
    public Bitmap returnBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Scales both sides down by zoom (1 or less keeps the size). Null stays null. */
    public Bitmap comp(Bitmap bitmap, int zoom) {
        if (bitmap == null || zoom <= 1) {
            return bitmap;
        }
        int w = Math.max(1, bitmap.getWidth() / zoom);
        int h = Math.max(1, bitmap.getHeight() / zoom);
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** Saves as dir + "/yrksCache" + name + "_cropped.jpg", the name the screens look up. */
    public void saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, "yrksCache" + name + "_cropped.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
