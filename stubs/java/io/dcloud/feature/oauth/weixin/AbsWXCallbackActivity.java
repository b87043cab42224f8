package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

/**
 * Stand-in for the uni-app runtime's WeChat login callback base. The runtime is the host program
 * and is not rebuilt here: this is a plain Activity so that WXEntryActivity builds and starts.
 */
public abstract class AbsWXCallbackActivity extends Activity {
}
