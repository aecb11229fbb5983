/*
 * WeChat Pay order query reply; returnSuccess reports whether the call worked, while succeed
 * reports whether the queried order itself was paid.
 */
package com.dc.heijian.m.main.app.main.api.response;

/**
 * 微信 查询订单接口响应参数实体
 */

public class WeiXinOrderQueryResponse extends Response {
    public WeiXinOrderQueryDto data;

    /**
     * True only when data exists and tradeState is exactly SUCCESS; the literal comes first, so a
     * null tradeState yields false without throwing. For example NOTPAY, or success in lower case,
     * returns false, and returnSuccess is ignored entirely.
     */
    public boolean succeed() {
        return data != null && "SUCCESS".equals(data.tradeState);
    }

    @Override
    public String toString() {
        return "WeiXinOrderQueryResponse{" +
                "data=" + data +
                ", returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }

    /**
     * cashFee and totalFee are ints, so one yuan arrives as 100, and timeEnd stays a raw string.
     */
    public static class WeiXinOrderQueryDto {
        // 银行类型，采用字符串类型的银行标识
        public String bankType;
        // 现金支付金额 单位为分
        public int cashFee;
        // 是否关注公众账号
        public String isSubscribe;
        // 用户标识(微信公众号里的唯一标识)
        public String openId;
        // 商户订单号
        public String outTradeNo;
        // 支付完成时间 格式为yyyyMMddHHmmss
        public String timeEnd;
        // 订单总金额 单位为分
        public int totalFee;
        // 交易状态 SUCCESS—支付成功REFUND—转入退款NOTPAY—未支付CLOSED—已关闭REVOKED—已撤销(刷卡支付)USERPAYING--用户支付中PAYERROR--支付失败(其他原因，如银行返回失败)
        public String tradeState;
        // 交易状态描述
        public String tradeStateDesc;
        // 交易类型 JSAPI扫码
        public String tradeType;
        // 微信支付订单号
        public String transactionId;

        /**
         * Prints every field, so the openId and transaction id appear in any log of this object.
         */
        @Override
        public String toString() {
            return "WeiXinOrderQueryDto{" +
                    "bankType='" + bankType + '\'' +
                    ", cashFee=" + cashFee +
                    ", isSubscribe='" + isSubscribe + '\'' +
                    ", openId='" + openId + '\'' +
                    ", outTradeNo='" + outTradeNo + '\'' +
                    ", timeEnd='" + timeEnd + '\'' +
                    ", totalFee=" + totalFee +
                    ", tradeState='" + tradeState + '\'' +
                    ", tradeStateDesc='" + tradeStateDesc + '\'' +
                    ", tradeType='" + tradeType + '\'' +
                    ", transactionId='" + transactionId + '\'' +
                    '}';
        }
    }
}
