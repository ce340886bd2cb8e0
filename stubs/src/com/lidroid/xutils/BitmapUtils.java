/* Stand-in for xUtils 2 BitmapUtils (com.lidroid.xutils, not served by any registry), written from the
 * app's calls: display(ImageView, url) GETs the picture on a worker thread, decodes it with BitmapFactory
 * (scaled down to about the screen size) and sets it on the main thread. Memory cache only, no disk cache. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

public class BitmapUtils {

    /** Shared by all instances, as in xUtils; an eighth of the heap. */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String url, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
    private static final ExecutorService EXECUTOR = HttpUtils.newPool("xutils-bitmap");
    /** The URL each view was last asked to show (main thread only): a reused list row ignores older loads. */
    private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();

    private final Context context;
    private Drawable loadingImage;
    private Drawable loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public void configDefaultLoadingImage(Drawable drawable) {
        loadingImage = drawable;
    }

    public void configDefaultLoadingImage(int resId) {
        loadingImage = context.getResources().getDrawable(resId);
    }

    public void configDefaultLoadFailedImage(Drawable drawable) {
        loadFailedImage = drawable;
    }

    public void configDefaultLoadFailedImage(int resId) {
        loadFailedImage = context.getResources().getDrawable(resId);
    }

    public void display(ImageView view, String url) {
        WANTED.put(view, url);
        Bitmap cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (url == null) {
            view.setImageDrawable(loadFailedImage);
            return;
        }
        view.setImageDrawable(loadingImage);
        Drawable failed = loadFailedImage;
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        int maxWidth = Math.max(1, screen.widthPixels);
        int maxHeight = Math.max(1, screen.heightPixels);
        EXECUTOR.execute(() -> {
            Bitmap bitmap = load(url, maxWidth, maxHeight);
            if (bitmap != null) {
                CACHE.put(url, bitmap);
            }
            HttpUtils.post(() -> {
                if (!url.equals(WANTED.get(view))) {
                    return;
                }
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageDrawable(failed);
                }
            });
        });
    }

    /** xUtils also empties its disk cache here; this stand-in keeps none. */
    public void clearCache() {
        clearMemoryCache();
    }

    public void clearMemoryCache() {
        CACHE.evictAll();
    }

    /** Fetches and decodes url, halving the size while the picture stays at least maxWidth x maxHeight; null on any failure. */
    private static Bitmap load(String url, int maxWidth, int maxHeight) {
        try {
            HttpURLConnection conn = HttpUtils.open(url, 15000);
            try {
                if (conn.getResponseCode() / 100 != 2) {
                    return null;
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                HttpUtils.copy(conn, buf, 0, null);
                byte[] data = buf.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sample = 1;
                while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
