package com.dc.lib.apkupgrade.utils;

/**
 * The upgrade screens' toasts: the app's shared ToastUtil, whose one toast each new text replaces.
 */
public class ToastUtil extends com.dc.app.main.sns.utils.ToastUtil {
}
