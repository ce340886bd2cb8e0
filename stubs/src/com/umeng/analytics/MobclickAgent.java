/* Stand-in for Umeng analytics MobclickAgent (an outside service, not served by any registry), written
 * from the app's calls: every method does nothing; nothing is recorded or sent. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
