/*
 * Reports whether any runtime permission in a given set is still denied, checking each one against
 * the application context kept from construction.
 */
package com.dc.heijian.m.main.lib.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {
    /**
     * Holds the application context rather than the context passed in, so a checker kept in a
     * field does not keep an Activity alive.
     */
    private final Context appContext;

    public PermissionsChecker(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     *  权限判断
     */

    // 判断权限集合，true为需要动态申请权限
    public boolean lacksPermissions(String... permissions) {
        // Returns true at the first denied permission. An empty argument list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限，true为缺少权限
    private boolean lacksPermission(String permission) {

        boolean flag = ContextCompat.checkSelfPermission(appContext, permission) ==
                PackageManager.PERMISSION_DENIED;
        return flag;

    }

}
