/*
 * Shared constants for the login module: intent extra keys, third-party login settings and the
 * verification countdown length.
 */
package com.dc.app.main.login.common;

public class Constant {
    public static final String REDIRECT_URL = "http://m.portal.example";
    public static final String SCOPE = "follow_app_official_microblog";
    public static final int WECHAT = 1;
    /**
     * 1000 * 60 = 60000 ms; VerificationActivity counts it down in one-second ticks.
     */
    public static long VERIFICATION_TIME = 1000 * 60;//验证码倒计时(单位ms)

    /* Extra */
    public static final String VERIFY_CODE = "verify_code";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String TYPE = "type";
    public static final String THIRD_APP_TYPE = "app_type";
    public static final String THIRD_APP_UID = "app_uid";
    public static String THIRD_LOGIN_WAY = "third_login_way";//第三方登录方式
    public static String THIRD_LOGIN_FIRST_CODE = "first_code";
    public static String NICK_NAME = "nick_name";
    public static String WEI_BO_APP_ID = "YOUR_WEIBO_APP_ID";
}
