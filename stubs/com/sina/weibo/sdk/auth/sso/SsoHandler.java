/*
 * Stand-in for the Weibo SDK (not served; sign-in/share service): the Weibo app is never present
 * here, so authorize reports onFailure saying so.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage(WbSdk.isInstalled()
                ? "The Weibo app is not installed" : "WbSdk is not installed"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // no authorization screen is ever started, so no result belongs to it
    }
}
