package com.dc.lib.apkupgrade.utils.okhttp;

/**
 * The upgrade check's callback: the app's OkCallback, answering on the main thread with the body
 * text, or with code "1000" when the request fails.
 */
public abstract class OkCallback extends com.dc.heijian.m.main.lib.common.utils.okhttp.OkCallback {
}
