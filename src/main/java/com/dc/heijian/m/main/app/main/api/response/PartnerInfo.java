/*
 * Describes one partner (solution company, VG chip maker or IC chip vendor) with its matching
 * code; equals compares code, deviceType and partnerType.
 */
package com.dc.heijian.m.main.app.main.api.response;

/**
 * 获取合作商接口 响应参数
 */

public class PartnerInfo {
    public static final String TYPE_SOLUTION = "SOLUTION_COMPANY";
    public static final String TYPE_VG_MANUFACTURER = "VG_MANUFACTURER";
    public static final String TYPE_ICCHIP = "ICCHIP";

    // 接口提供方：SOLUTION_COMPANY (方案商) VG_MANUFACTURER (VG设备芯片) ICCHIP
    public String partnerType;
    // 接口类型 设备类型对应缩写(如：车载音响，对应VG)；提供方的code
    public String deviceType;
    // 提供方名称
    public String simpleName;
    // 提供方的code，用于匹配对应设备
    public String code;
    // 图标保存地址
    public String iconQiNiuUrl;

    @Override
    public boolean equals(Object obj){
        if (obj instanceof PartnerInfo) {
            PartnerInfo pi = (PartnerInfo) obj;
            // Returns false whenever any of this object's three fields is null, even against
            // itself; nulls in the other object simply fail the equals checks.
            if (code != null && deviceType != null && partnerType != null) {
                return (code.equals(pi.code) && deviceType.equals(pi.deviceType) && partnerType.equals(pi.partnerType));
            }
        }
        return false;
    }
}
