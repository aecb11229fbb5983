/*
 * Plugin list reply with its version string; toString prints each PluginInfo through its own
 * toString, which includes the WiFi password, alongside the base result fields.
 */
package com.dc.heijian.m.main.app.main.api.response;

import com.dc.heijian.m.main.app.main.api.request.PluginInfo;

import java.util.List;

public class GetPluginListResponse extends Response {
    public List<PluginInfo> list;
    public String reversion;

    @Override
    public String toString() {
        return "GetPluginListResponse{" +
                "list=" + list +
                ", reversion='" + reversion + '\'' +
                ", returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }
}
