package com.qualelor.yrksmall.Fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.qualelor.yrksmall.Tools.ImageDecodeUtils;

import java.lang.ref.WeakReference;

/**
 * Downloads a picture (params[0] = URL, params[1] = zoom as text), scales it, caches it as
 * /sdcard/yrksCache/yrksCache<name>_cropped.jpg (name = last URL segment up to its first dot)
 * and shows it on the weakly held view.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;

    public BitmapWorkerTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String url = params[0];
        ImageDecodeUtils idu = new ImageDecodeUtils();
        Bitmap bitmap = idu.comp(idu.returnBitmap(url), Integer.parseInt(params[1]));
        String[] segments = url.split("/");
        idu.saveBitmap(bitmap, "/sdcard/yrksCache", segments[segments.length - 1].split("\\.")[0]);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
