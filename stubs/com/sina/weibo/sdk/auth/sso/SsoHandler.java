/*
 * Stand-in for the Weibo SDK (not served; sign-in/share service): the Weibo app is never present
 * here. Without a token source authorize reports onFailure saying so; with a source (set through
 * setTokenSource, as the Weibo app's answer) it keeps that token (AccessTokenKeeper) and reports
 * onSuccess.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private static Oauth2AccessToken tokenSource;

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public static void setTokenSource(Oauth2AccessToken token) {
        tokenSource = token;
    }

    /**
     * Reports at once, with no screen shown, whereas the Weibo SDK opens the Weibo app or a web
     * page and reports after the user answers.
     */
    public void authorize(WbAuthListener listener) {
        Oauth2AccessToken token = tokenSource;
        if (!WbSdk.isInstalled() || token == null) {
            listener.onFailure(new WbConnectErrorMessage(WbSdk.isInstalled()
                    ? "The Weibo app is not installed" : "WbSdk is not installed"));
            return;
        }
        AccessTokenKeeper.writeAccessToken(activity, token);
        listener.onSuccess(token);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // no authorization screen is ever started, so no result belongs to it
    }
}
