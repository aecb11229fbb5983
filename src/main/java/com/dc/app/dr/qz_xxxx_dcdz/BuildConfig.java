package com.dc.app.dr.qz_xxxx_dcdz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
@SuppressWarnings({"unused"})
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.dc.app.dr.qz_xxxx_dcdz";
  public static final String BUILD_TYPE = "release";
  public static final String APP_ID="com.dc.app.dr.qz_xxxxz_dcdz";
  public static final String DEVICE_IP="192.168.10.1";

  public static final Boolean ENABLE_4G = Boolean.parseBoolean("false");
  public static final Boolean ENABLE_NET_BRIDGE = Boolean.parseBoolean("true");
}
