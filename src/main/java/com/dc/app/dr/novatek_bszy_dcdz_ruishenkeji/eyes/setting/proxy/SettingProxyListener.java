/*
 * Callbacks that a screen implements around a device API call.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.proxy;

public interface SettingProxyListener {

    void preCallAPI();

    void afterCallAPI();

}
