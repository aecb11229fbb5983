/*
 * VIP info reply whose toString shows only userVipInfo and leaves out the inherited result fields.
 */
package com.dc.heijian.m.main.app.main.api.response;

import com.dc.heijian.user.UserVipInfo;

/**
 * 获取用户Vip信息 响应参数;获取用户当前Vip信息 响应参数
 */
public class GetUserVipInfoResponse extends Response {
    public UserVipInfo userVipInfo;

    @Override
    public String toString() {
        return "GetUserVipInfoResponse{" +
                "userVipInfo=" + userVipInfo +
                '}';
    }
}
