/*
 * Subclasses Umeng's Weibo share callback activity unchanged, adding no code of its own.
 */
package com.qualelor.yrksmall;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
