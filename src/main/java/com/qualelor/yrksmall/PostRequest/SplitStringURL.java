package com.qualelor.yrksmall.PostRequest;

import android.net.Uri;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Joins request parameters into a URL query string.
 */
public class SplitStringURL {
    /**
     * Joins each pair's toString(), its value URL-encoded as UTF-8 first, with "&" and adds none
     * after the last. A null or empty list gives "".
     */
    public String Split(List<NameValuePair> params) {
        StringBuffer urlSplit = new StringBuffer();
        if (params != null) {
            int msize = params.size();
            for (int i = 0; i < msize; i++) {
                String msplitString = new BasicNameValuePair(params.get(i).getName(),
                        Uri.encode(params.get(i).getValue())).toString();
                if (i == msize - 1) {
                    urlSplit.append(msplitString);
                } else {
                    urlSplit.append(msplitString + "&");
                }
            }
        }
        return urlSplit.toString();
    }
}
