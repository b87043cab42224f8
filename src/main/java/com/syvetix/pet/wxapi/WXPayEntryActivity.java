/*
 * Receives WeChat Pay result callbacks; all handling is inherited unchanged from its base
 * activity.
 */
package com.syvetix.pet.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
