/* Stand-in for Umeng share's SnsPlatform (an outside service, not served by any registry): the share
 * board entry the app reads. */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

    public SHARE_MEDIA mPlatform;
}
