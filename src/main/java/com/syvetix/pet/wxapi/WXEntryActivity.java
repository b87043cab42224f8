/*
 * Receives WeChat login callbacks; all handling is inherited unchanged from its base activity.
 */
package com.syvetix.pet.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
