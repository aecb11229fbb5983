/*
 * Reply whose count stays 0 unless the server sends a number.
 */
package com.dc.heijian.m.main.app.main.api.response;

/**
 * 车载设备是否存在异常 响应数据
 */
public class IsDeviceExceptionResponse extends Response {
    public int count;
}
