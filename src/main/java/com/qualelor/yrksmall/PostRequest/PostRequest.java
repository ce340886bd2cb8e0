/*
 * Sends a blocking UTF-8 form POST and returns the reply body as a string. Post starts a worker
 * thread that does the request and stores the body in the shared result field. The calling thread
 * waits for that worker with join before it reads the field. Because the caller blocks for the
 * whole request, the call takes as long as the network round trip.
 */
package com.qualelor.yrksmall.PostRequest;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PostRequest {

    HttpResponse httpResponse = null;
    /**
     * Written by the worker thread and read by the caller after join, which makes the write
     * visible to the caller.
     */
    String result;

    /**
     * Sends the form as UTF-8 on a new thread, waits for that thread to end and returns the
     * reply's body, or null when the request failed or its status was not 200.
     */
    public String Post(final Context cxt, final List<NameValuePair> userparams, final String urlSplit,
                       final String postURL) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Parameters are sent twice: once in the query string built from urlSplit, and
                // once as the encoded form body.
                String url = postURL + "?" + urlSplit;
                HttpPost mhttppost = new HttpPost(url);
                try {
                    HttpEntity myEncodedFormEntity = new UrlEncodedFormEntity(
                            userparams, "UTF-8");
                    mhttppost.setEntity(myEncodedFormEntity);
                    DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
                    httpResponse = mDefaultHttpClient.execute(mhttppost);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        result = EntityUtils.toString(httpResponse.getEntity());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Cleared before the thread starts so a failed request can't return the previous call's
        // body.
        result = null;
        thread.start();
        // 等待请求线程返回结果
        try {
            // If this wait is interrupted, the method may return before the worker sets result,
            // and so return null.
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }
}
