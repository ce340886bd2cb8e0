package com.qualelor.yrksmall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.qualelor.yrksmall.YRKSReceiver.GTPushService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Application object: holds the server address (set by SplashActivity), the HTTP timeout and the
 * image compression factor, and keeps the open activities so exit() can finish them all.
 */
public class SysApplication extends Application {

    private static SysApplication instance;

    // Weak keys: a finished activity is not kept alive; a set, so repeated adds count once.
    private Set<Activity> activities;
    private String httpHead;
    private boolean INDEX_IS_ALIVE;

    public static SysApplication getInstance() {
        return instance;
    }

    /** Index.UI calls this again directly, so it keeps what is already set. */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (activities == null) {
            activities = Collections.synchronizedSet(
                    Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>()));
        }
        startService(new Intent(this, GTPushService.class));
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Finishes every registered activity (Index's double Back). */
    public void exit() {
        ArrayList<Activity> list;
        synchronized (activities) {
            list = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity activity : list) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public String getHttpHead() {
        return httpHead;
    }

    public void setHttpHead(String httpHead) {
        this.httpHead = httpHead;
    }

    /** HTTP timeout in ms. */
    public int getOutTime() {
        return 10000;
    }

    /** Pictures are scaled down by this factor before they are shown and cached. */
    public int getZoom() {
        return 2;
    }

    public void setINDEX_IS_ALIVE(boolean INDEX_IS_ALIVE) {
        this.INDEX_IS_ALIVE = INDEX_IS_ALIVE;
    }
}
