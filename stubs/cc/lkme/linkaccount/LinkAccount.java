/*
 * Stand-in for the LinkAccount one-click sign-in SDK (not served): a carrier sign-in service is not
 * rebuilt. Without a token source every request reports onFailed(type, "not available") on the main
 * thread; a source set through setTokenSource is reported as onSuccess instead.
 */
package cc.lkme.linkaccount;

import android.os.Handler;
import android.os.Looper;

import cc.lkme.linkaccount.callback.TokenResult;
import cc.lkme.linkaccount.callback.TokenResultListener;

public class LinkAccount {
    private static final int TYPE_PRE_LOGIN = 0;
    private static final int TYPE_LOGIN_TOKEN = 1;
    private static final LinkAccount INSTANCE = new LinkAccount();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;
    private TokenResult tokenSource;

    public static LinkAccount getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return "stand-in";
    }

    public void setTokenResultListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setTokenSource(TokenResult tokenSource) {
        this.tokenSource = tokenSource;
    }

    public void preLogin(int timeoutMs) {
        report(TYPE_PRE_LOGIN);
    }

    public void getLoginToken(int timeoutMs) {
        report(TYPE_LOGIN_TOKEN);
    }

    private void report(final int type) {
        final TokenResultListener target = listener;
        final TokenResult result = tokenSource;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    target.onFailed(type, "not available");
                } else {
                    target.onSuccess(type, result, "");
                }
            }
        });
    }
}
