/* Stand-in for the LinkAccount one-click sign-in SDK (not served): the result of a pre-login or token request. */
package cc.lkme.linkaccount.callback;

public class TokenResult {
    private final String mobile;
    private final String gwAuth;
    private final String accessToken;

    public TokenResult(String mobile, String gwAuth, String accessToken) {
        this.mobile = mobile;
        this.gwAuth = gwAuth;
        this.accessToken = accessToken;
    }

    public String getMobile() {
        return mobile;
    }

    public String getGwAuth() {
        return gwAuth;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
