/*
 * Describes one local hardware plugin and its WiFi credentials; compareTo decides whether two
 * entries match on code, SSID and password.
 */
package com.dc.heijian.m.main.app.main.api.request;

public class PluginInfo implements java.lang.Comparable<PluginInfo> {
    /**
     * 设备代码
     */
    public String pluginCode;
    /**
     * 设备简介: 如：beacon0
     */
    public String deviceInfo;
    /**
     * WiFi名称
     */
    public String wifiSsid;
    /**
     * WiFi密码
     */
    public String wifiPassword;
    /**
     * 最后修改时间
     * 时间格式:yyyy-MM-dd HH:mm:ss
     */
    public String reversionTime;

    @Override
    public String toString() {
        return "PluginInfo{" +
                "pluginCode='" + pluginCode + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", wifiSsid='" + wifiSsid + '\'' +
                ", wifiPassword='" + wifiPassword + '\'' +
                ", reversionTime='" + reversionTime + '\'' +
                '}';
    }

    /**
     * 比较对象是否一致
     *
     * @return 0-相等
     */
    @Override
    public int compareTo(PluginInfo pi) {
        // Both pluginCode values must be non-null, or String.compareTo throws
        // NullPointerException; a nonzero result here is plain lexical order of the codes.
        int ret = this.pluginCode.compareTo(pi.pluginCode);
        // With equal codes, any null-aware SSID or password mismatch sets 1 whichever side
        // differs, and deviceInfo and reversionTime are ignored; for example codes a and a with
        // SSIDs x and y give 1, while both SSIDs null and equal passwords give 0.
        if (ret == 0) {
            if (this.wifiSsid != null && !this.wifiSsid.equals(pi.wifiSsid))
                ret = 1;
            if (this.wifiSsid == null && pi.wifiSsid != null)
                ret = 1;
            if (this.wifiPassword != null && !this.wifiPassword.equals(pi.wifiPassword))
                ret = 1;
            if (this.wifiPassword == null && pi.wifiPassword != null)
                ret = 1;
        }
        return ret;
    }
}
