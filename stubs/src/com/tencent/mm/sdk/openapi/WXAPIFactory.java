/* Stand-in for the WeChat SDK (an outside service, not served by any registry) that NEVER PAYS:
 * registerApp registers nothing and sendReq delivers to nothing (both return false); handleIntent
 * answers an intent carrying a pay response marker with errCode ERR_USER_CANCEL (unpaid). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    /** Intent extra naming the command an answer belongs to; 5 is a payment. */
    private static final String COMMAND_TYPE = "_wxapi_command_type";
    private static final int COMMAND_PAY_BY_WX = 5;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null
                        || intent.getIntExtra(COMMAND_TYPE, 0) != COMMAND_PAY_BY_WX) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
