/*
 * Callback that UpgradePresenter fires when the user picks quit in a forced dialog.
 */
package com.dc.lib.apkupgrade;

/**
 * 这个接口用来监听App端用户交互，通知应用关闭，退出
 */

public interface UpgradeListener {

    void onAppExit();

}
