/*
 * Used by AppRegister and WXPayEntryActivity, which pass APP_ID to WXAPIFactory and registerApp.
 */
package com.qualelor.yrksmall.WeChatPay;

/**
 * 向微信提交的信息
 */
public class Constants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     *  API密钥
     */
    public static final String API_KEY = "YOUR_WECHAT_API_KEY";

    /**
     * 商户号
     */
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";

}
