/* Stand-in for the WeChat SDK (an outside service, not served by any registry; it never pays): base of
 * the requests the app sends. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
