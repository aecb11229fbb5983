/*
 * Fixed SMS code type strings, one each for register or login, phone binding, password reset and
 * account logoff.
 */
package com.dc.app.main.login.common;

public class CodeType {
    public static String LOGIN = "SMS_CODE_TYPE_REGISTER_OR_LOGIN";//登入类型
    public static String BIND = "SMS_CODE_TYPE_BIND_MOBILE";//绑定类型
    public static String PASSWORD = "SMS_CODE_TYPE_RESET_PASSWORD";//重置密码类型
    public static String LOGOFF = "SMS_CODE_TYPE_LOGOFF";//注销账号类型
}
