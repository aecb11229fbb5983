/* Stand-in for the LinkAccount one-click sign-in SDK (not served). Type 0 is pre-login, type 1 the login token. */
package cc.lkme.linkaccount.callback;

public interface TokenResultListener {
    void onSuccess(int type, TokenResult result, String originResult);

    void onFailed(int type, String message);
}
