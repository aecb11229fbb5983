package com.dc.heijian.m.main.app.main.api.request;

/**
 * 微信APP支付接口 请求参数实体
 */

public class WxAppPayVipRequest {
    /**
     * VIP种类编号
     */
    public long vipInfoId;
    /**
     * 终端APP类型
     */
    public String terminalType = "ANDROID";
    /**
     * 用户令牌
     */
    public String userToken;
    /**
     * 真实IP
     */
    public String realIP;
    /**
     * 展示网址，和微信支付商户号中授权域名一致
     */
    public String showUrl;
}
