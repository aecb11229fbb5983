package com.dc.heijian.m.main.upgrade.okhttp;

/**
 * The developer panel's requests: the upgrade library's OkHttp.
 */
public class OkHttp extends com.dc.lib.apkupgrade.utils.okhttp.OkHttp {
}
