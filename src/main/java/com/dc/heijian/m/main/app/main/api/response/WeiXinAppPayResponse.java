/*
 * WeChat Pay in-app payment reply; data carries the parameters the app needs to start the payment,
 * such as appid, partner id, prepay id, nonce, timestamp, packageEx and sign.
 */
package com.dc.heijian.m.main.app.main.api.response;

/**
 * 微信APP支付接口 响应参数实体
 */

public class WeiXinAppPayResponse extends Response {
    public WeiXinAppPayDto data;

    @Override
    public String toString() {
        return "WeiXinAppPayResponse{" +
                "data=" + data +
                ", returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }

    /**
     * All fields are Strings kept exactly as received; nothing here checks or recomputes sign.
     */
    public static class WeiXinAppPayDto {
        // 微信商户号
        public String partnerid;
        // 签名
        public String sign;
        // 唯一对应订单号
        public String merchantTradeNo;
        // 时间戳 格式为yyyyMMddHHmmss
        public String timestamp;
        // app程序id
        public String appid;
        // 随机串
        public String noncestr;
        // 暂填写固定值Sign=WXPay
        public String packageEx;
        // 预支付ID(全局唯一)
        public String prepayid;

        /**
         * Prints every field, sign included, in alphabetical order of name rather than declaration
         * order.
         */
        @Override
        public String toString() {
            return "WeiXinAppPayDto{" +
                    "appid='" + appid + '\'' +
                    ", merchantTradeNo='" + merchantTradeNo + '\'' +
                    ", noncestr='" + noncestr + '\'' +
                    ", packageEx='" + packageEx + '\'' +
                    ", partnerid='" + partnerid + '\'' +
                    ", prepayid='" + prepayid + '\'' +
                    ", sign='" + sign + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    '}';
        }
    }

}
