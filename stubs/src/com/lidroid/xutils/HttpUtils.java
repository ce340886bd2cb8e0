/* Stand-in for xUtils 2 HttpUtils (com.lidroid.xutils, not served by any registry), written from the
 * app's calls: send(...) and download(...) over HttpURLConnection on worker threads; the callback
 * methods run on the main thread. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    /** xUtils caches GET answers here. The app sends only POST, which xUtils never caches, so it stays
     *  empty; callers only clear it. */
    public static final Map<String, String> sHttpCache = new ConcurrentHashMap<String, String>();

    /** Characters that may stand in a URL as written ('%' only as the start of a "%XX" escape). */
    private static final String LEGAL = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
            + "-._~!$&'()*+,;=:@/?";
    private static final String HEX = "0123456789ABCDEF";

    private static final ExecutorService EXECUTOR = newPool("xutils-http");

    private int timeout = 15000;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** The URL is sent as the caller wrote it, with illegal characters percent-encoded (UTF-8).
     *  POST sends params as a UTF-8 form. The result is the body read as UTF-8. */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     RequestCallBack<String> callBack) {
        int timeout = this.timeout;
        run(callBack, () -> {
            HttpURLConnection conn = open(url, timeout);
            try {
                conn.setRequestMethod(method.name());
                if (method == HttpRequest.HttpMethod.POST) {
                    byte[] form = (params == null ? "" : params.toFormBody()).getBytes(StandardCharsets.UTF_8);
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(form.length);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form);
                    out.close();
                }
                checkStatus(conn);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(conn, body, 0, callBack);
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                conn.disconnect();
            }
        });
    }

    /** GETs url into target. autoResume continues a partial file with a Range request; autoRename gives
     *  the file the name from the answer's Content-Disposition, if any. The result is the written file. */
    public void download(String url, String target, boolean autoResume, boolean autoRename,
                         RequestCallBack<File> callBack) {
        int timeout = this.timeout;
        run(callBack, () -> {
            File file = new File(target);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long have = autoResume && file.isFile() ? file.length() : 0;
            HttpURLConnection conn = open(url, timeout);
            try {
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                if (have > 0 && conn.getResponseCode() == 416) {
                    return file; // nothing left to fetch: the file is already whole
                }
                checkStatus(conn);
                boolean append = conn.getResponseCode() == 206;
                OutputStream out = new FileOutputStream(file, append);
                try {
                    copy(conn, out, append ? have : 0, callBack);
                } finally {
                    out.close();
                }
                String name = autoRename ? fileName(conn.getHeaderField("Content-Disposition")) : null;
                if (name != null) {
                    File renamed = new File(file.getParentFile(), name);
                    if (file.renameTo(renamed)) {
                        file = renamed;
                    }
                }
                return file;
            } finally {
                conn.disconnect();
            }
        });
    }

    /** Runs task on a worker thread: onStart, then onSuccess with its result or onFailure, all posted to the main thread. */
    private static <T> void run(RequestCallBack<T> callBack, Callable<T> task) {
        EXECUTOR.execute(() -> {
            post(callBack::onStart);
            try {
                ResponseInfo<T> info = new ResponseInfo<T>(task.call());
                post(() -> callBack.onSuccess(info));
            } catch (Exception e) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                post(() -> callBack.onFailure(error, error.getMessage()));
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static ExecutorService newPool(String name) {
        return Executors.newFixedThreadPool(3, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    static HttpURLConnection open(String url, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;
    }

    /** Percent-encodes (as UTF-8) every character that may not stand in a URL: non-ASCII, space, '|', '"',
     *  '#', a '%' that starts no "%XX", ...; legal characters and "%XX" escapes stay as written. */
    static String encodeUrl(String url) {
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            boolean escape = b == '%' && i + 2 < bytes.length
                    && isHex(bytes[i + 1]) && isHex(bytes[i + 2]);
            if (escape || (b < 0x80 && LEGAL.indexOf(b) >= 0)) {
                sb.append((char) b);
            } else {
                sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xf));
            }
        }
        return sb.toString();
    }

    private static boolean isHex(byte b) {
        return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code < 200 || code > 299) {
            throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
        }
    }

    /** Copies the answer body into out, reporting progress to callBack (if any) at most once a second and at the end. */
    static void copy(HttpURLConnection conn, OutputStream out, long done, RequestCallBack<?> callBack)
            throws IOException {
        int length = conn.getContentLength();
        long total = length < 0 ? -1 : done + length;
        InputStream in = conn.getInputStream();
        try {
            byte[] buf = new byte[8192];
            long last = System.nanoTime();
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (System.nanoTime() - last >= 1000000000L) {
                    last = System.nanoTime();
                    loading(callBack, total, done);
                }
            }
            loading(callBack, total, done);
        } finally {
            in.close();
        }
    }

    private static void loading(RequestCallBack<?> callBack, long total, long current) {
        if (callBack != null) {
            post(() -> callBack.onLoading(total, current, false));
        }
    }

    /** The file name from a Content-Disposition header ("attachment; filename=\"a.apk\""), without any path. */
    private static String fileName(String disposition) {
        int i = disposition == null ? -1 : disposition.indexOf("filename=");
        if (i < 0) {
            return null;
        }
        String name = new File(disposition.substring(i + 9).split(";")[0].replace("\"", "").trim()).getName();
        return name.isEmpty() ? null : name;
    }
}
