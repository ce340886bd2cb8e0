/* Stand-in for the WeChat SDK (an outside service, not served by any registry; it never pays): the
 * payment request a pay screen fills in. Nothing reads it. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
}
