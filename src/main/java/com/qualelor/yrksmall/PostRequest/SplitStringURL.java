package com.qualelor.yrksmall.PostRequest;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Joins request parameters into a URL query string.
 */
public class SplitStringURL {
    /**
     * Joins each pair's toString() with "&" and adds none after the last. A null or empty list
     * gives "". No URL encoding is done here.
     */
    public String Split(List<NameValuePair> params) {
        StringBuffer urlSplit = new StringBuffer();
        if (params != null) {
            int msize = params.size();
            for (int i = 0; i < msize; i++) {
                String msplitString = params.get(i).toString();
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
