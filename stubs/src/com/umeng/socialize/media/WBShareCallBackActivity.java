/* Stand-in for Umeng share's Weibo callback Activity (an outside service, not served by any registry):
 * there is no Weibo answer to handle, so it closes at once. */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
