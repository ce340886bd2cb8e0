/*
 * Reports whether an active network is connected, using the system connectivity service; a missing
 * service or no active network both count as not connected.
 */
package com.qualelor.yrksmall.Tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network connection is up.
 */
public class CheckNetState {

    private final Context context;

    public CheckNetState(Context context) {
        this.context = context;
    }

    public boolean isNetOk() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
