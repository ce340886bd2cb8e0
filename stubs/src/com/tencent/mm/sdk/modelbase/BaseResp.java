/* Stand-in for the WeChat SDK (an outside service, not served by any registry; it never pays): the
 * answer handed to IWXAPIEventHandler.onResp. */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
