/* Stand-in for the LinkAccount one-click sign-in SDK (not served): the result of a pre-login or token request. */
package cc.lkme.linkaccount.callback;

public class TokenResult {
    private final String mobile;
    private final String gwAuth;
    private final String accessToken;
    private final String operatorType;
    private final String platform;

    /** @param operatorType the carrier: "CM", "CU" or "CT" */
    public TokenResult(String mobile, String gwAuth, String accessToken, String operatorType, String platform) {
        this.mobile = mobile;
        this.gwAuth = gwAuth;
        this.accessToken = accessToken;
        this.operatorType = operatorType;
        this.platform = platform;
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

    public String getOperatorType() {
        return operatorType;
    }

    public String getPlatform() {
        return platform;
    }
}
