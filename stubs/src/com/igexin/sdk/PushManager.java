/* Stand-in for the GeTui push SDK's PushManager (an outside service, not served by any registry),
 * written from the app's calls: initialize does nothing; no push connection is made. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
