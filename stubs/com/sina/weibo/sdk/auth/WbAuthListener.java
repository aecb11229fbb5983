/* Stand-in for the Weibo SDK (not served; sign-in/share service): the outcome of an authorization. */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
