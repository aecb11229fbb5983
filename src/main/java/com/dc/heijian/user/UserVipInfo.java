/*
 * A Gson data holder for the membership. UserManage saves it as JSON and judges it only by endTime
 * against the clock, never by level; the toString methods print both fields.
 */
package com.dc.heijian.user;

/**
 * "userVipInfo" of the login and VIP-info replies. vipInfo is null for a user who never had a
 * membership.
 */
public class UserVipInfo {
    public VipInfo vipInfo;

    /**
     * endTime is the end of the membership in ms since the epoch.
     */
    public static class VipInfo {
        public int  level;
        public long endTime;

        @Override
        public String toString() {
            return "VipInfo{" +
                    "level=" + level +
                    ", endTime=" + endTime +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "UserVipInfo{" +
                "vipInfo=" + vipInfo +
                '}';
    }
}
