/*
 * Request body for one-click login, filled from the SDK's TokenResult when it is constructed.
 */
package com.dc.app.main.login.net.request;

import cc.lkme.linkaccount.callback.TokenResult;

import com.dc.heijian.m.main.lib.common.device.DevicetokenManage;

public class ReqOneClickLogin {
    public String authCode;         //运营商返回的授权码
    public String token;            //取号结果token
    public String channel;          //SP商编码,“0”为移动SP,“1”为电信SP,“2”为联通SP
    public String platform;         //平台ID,ios,android
    /**
     * phoneNum, city, province, latitude and longitude are not set by the constructor and stay
     * null unless the caller fills them in.
     */
    public String phoneNum;
    public String city;
    public String province;
    public String latitude;
    public String longitude;
    public String deviceToken;

    public ReqOneClickLogin(TokenResult result) {
        this.authCode = result.getGwAuth();
        this.token    = result.getAccessToken();
        // Operator codes map to channel numbers: CM gives "0", CU gives "2" and CT gives "1"; any
        // other code gives "-1".
        if (result.getOperatorType().equals("CM")) {
            this.channel = "0";
        } else if (result.getOperatorType().equals("CU")) {
            this.channel = "2";
        } else if (result.getOperatorType().equals("CT")) {
            this.channel = "1";
        } else {
            this.channel = "-1";
        }
        this.platform    = result.getPlatform();
        // The device token is read once here, so later changes to it are not picked up by this
        // object.
        this.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
    }
}
