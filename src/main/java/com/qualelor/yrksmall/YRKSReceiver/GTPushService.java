/*
 * A service whose only work is starting the push SDK's PushManager when it is created; the other
 * callbacks just log and defer to Service. onBind returns null, so clients can start this service
 * but cannot bind to it.
 */
package com.qualelor.yrksmall.YRKSReceiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.igexin.sdk.PushManager;

public class GTPushService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        Log.e("TAG", "service onBind!");
        return null;
    }

    @Override
    public void onCreate() {

        Log.e("TAG", "service onCreate!");
        // Passing the application context lets the SDK keep a context that outlives this service.
        PushManager.getInstance().initialize(this.getApplicationContext());
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        Log.e("TAG", "service onUnbind!");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {

        Log.e("TAG", "service destroy!");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.e("TAG", "service start!");
        super.onStart(intent, startId);
    }
}
