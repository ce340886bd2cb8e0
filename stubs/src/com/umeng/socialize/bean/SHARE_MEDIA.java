/* Stand-in for Umeng share's SHARE_MEDIA (an outside service, not served by any registry): the platforms
 * the app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
