package io.dcloud.feature.payment.weixin;

import android.app.Activity;

/**
 * Stand-in for the uni-app runtime's WeChat Pay callback base. The runtime is the host program
 * and is not rebuilt here: this is a plain Activity so that WXPayEntryActivity builds and starts.
 */
public abstract class AbsWXPayCallbackActivity extends Activity {
}
