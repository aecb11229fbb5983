/*
 * Reply for the traffic violation SMS service listing all vehicles; each Serializable Vehicle
 * pairs identification fields with violation totals.
 */
package com.dc.heijian.m.main.app.main.api.response;

import java.io.Serializable;
import java.util.List;

/**
 * 违章短信查询服务查询所有车辆
 *
 */

public class GetVehicleListResponse extends Response {
    public List<Vehicle> vehicleList;

    /**
     * isNotify is a String, not a boolean, and point, money and penaltyCount are ints that read 0
     * when never set.
     */
    public static class Vehicle implements Serializable {
        /**
         * 车牌号
         */
        public String carNo;
        /**
         * 车辆类型
         */
        public String carType;
        /**
         * 车系列号
         */
        public String classno;
        /**
         * 发动机号
         */
        public String engineno;
        /**
         * 城市
         */
        public String city;
        /**
         * 是否接收通知
         */
        public String isNotify;
        /**
         * 扣分数
         */
        public int point;
        /**
         * 罚款金额
         */
        public int money;
        /**
         * 违章条数
         */
        public int penaltyCount;
        /**
         * API接口密钥
         */
        public String apiKey;
    }
}
