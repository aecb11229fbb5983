/*
 * Reply listing vehicle device exception records, each with an int id, device type,
 * minute-precision date string and description.
 */
package com.dc.heijian.m.main.app.main.api.response;

import java.util.List;

/**
 * 获取车载设备异常记录 响应数据
 */
public class GetDeviceExceptionResponse extends Response {
    public List<DeviceExceptionRecordDto> list;

    public static class DeviceExceptionRecordDto {
        public int id;
        public String deviceType;
        // 时间，格式： yyyy-MM-dd HH:mm
        public String date;
        public String depict;
    }
}
