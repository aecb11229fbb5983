/*
 * Starts an installed app at the exact activity named in a ResolveInfo.
 */
package com.dc.app.vt.plugin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class PackageUtils {

    /**
     * Starts the app's launcher activity in its own task.
     */
    public static void launchApp(Context context, ResolveInfo info) {
        // The explicit class name picks that one activity. The new-task flag lets a non-Activity
        // context start it and keeps the app out of the caller's task.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
