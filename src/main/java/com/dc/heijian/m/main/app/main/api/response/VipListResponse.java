/*
 * VIP plan list reply; each VIPDto gives one plan's id, level, name, description, price and length
 * in days.
 */
package com.dc.heijian.m.main.app.main.api.response;

import java.util.List;

public class VipListResponse extends Response {

    public List<VIPDto> list;

    @Override
    public String toString() {
        return "VipListResponse{" +
                "list=" + list +
                ", returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }

    /**
     * price is a float, so values such as 9.9 are held only approximately.
     */
    public static class VIPDto {
        // id
        public long id;
        // 级別
        public int level;
        // 名字
        public String name;
        // 描述
        public String description;
        // 价格
        public float price;
        // 天数
        public int validDays;

        /**
         * Defaults to false and is left out of toString, unlike every other VIPDto field.
         */
        public boolean checked;

        @Override
        public String toString() {
            return "VIPDto{" +
                    "id=" + id +
                    ", level=" + level +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", price=" + price +
                    ", validDays=" + validDays +
                    '}';
        }
    }
}
