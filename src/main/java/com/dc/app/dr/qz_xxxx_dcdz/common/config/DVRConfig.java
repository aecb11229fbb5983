/*
 * Fixed compile-time values for this device build: app id, manufacturer, solution, code and chip
 * strings, the device address, and two feature switches that are both off.
 */
package com.dc.app.dr.qz_xxxx_dcdz.common.config;

public class DVRConfig {

    public static final String APP_ID = "qz";

    public static final String MANUFACTURER = "M000";

    public static final String SOLUTION = "D071";

    public static final String CODE = "4104";

    public static final String IC_CHIP = "QZV5";

    public static final String DEVICE_IP = "192.168.10.1";

    public static final boolean ENABLE_4G = false;

    public static final boolean ENABLE_NET_BRIDGE = false;

}
