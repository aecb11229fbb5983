/*
 * Password reset body: number, SMS code, new password and device token, without a userToken.
 */
package com.dc.app.main.login.net.request;

public class ReqResetPWD {
    public String   mobileNo;
    public String   verificationCode;   // 验证码
    public String   password;           // 密码
    public String   deviceToken;
}
