/*
 * Holds the local plugin list with its version string, both null until set.
 */
package com.dc.heijian.m.main.app.main.api.request;

import java.util.List;

public class PluginListRequest {
    /**
     * 本地硬件组件列表的版本号
     * 时间格式:yyyy-MM-dd HH:mm:ss
     */
    public String reversion;

    /**
     * 本地硬件组件信息列表(不需要填deviceInfo)
     */
    public List<PluginInfo> list;
}
