package com.dc.app.dr.hisilicon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APP_ID = "com.dc.app.dr.hisilicon";
  public static final String LIBRARY_PACKAGE_NAME = "com.dc.app.dr.hisilicon";
  public static final String BUILD_TYPE = "release";
  public static final String DEVICE_IP = "192.168.0.1";
  public static final Boolean ENABLE_4G = false;
  public static final Boolean ENABLE_NET_BRIDGE = ENABLE_4G;
}
