/*
 * The saved state is a comma-joined list of package names. findAddedApps rebuilds addedApps by
 * matching those names against the launcher query. saveAppPackages writes the names and replaces
 * addedApps. getSortedAllApps merges addedApps with the rest of the launcher query, added apps
 * first.
 */
package com.dc.app.vt.plugin.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dc.heijian.m.main.kit.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps the user added to the launcher grid, kept as package names in the "carnet"
 * preferences in the order they were added.
 */
public class AppManager {
    private static final String PREFS_NAME = "carnet";
    private static final String KEY_APPS = "added_apps";

    public static boolean isDeleteMode = false;
    /**
     * Replaced as a whole by findAddedApps and saveAppPackages, so a reader on the main thread
     * never sees a half-filled list.
     */
    public static List<ResolveInfo> addedApps = new ArrayList<>();

    /**
     * Fills addedApps with the saved apps that are still installed, in the saved order.
     */
    public static void findAddedApps(Context context) {
        List<ResolveInfo> installed = queryLauncherApps(context);
        List<ResolveInfo> added = new ArrayList<>();
        String saved = SPUtils.getInstance(PREFS_NAME).getString(KEY_APPS, "");
        // An empty string splits into one empty name, which matches nothing, giving an empty list.
        // Packages uninstalled since saving are dropped here but stay in the preferences until the
        // next save.
        for (String packageName : saved.split(",")) {
            // find returns the first match, so a package with several launcher activities gives
            // one entry.
            ResolveInfo info = find(installed, packageName);
            if (info != null) {
                added.add(info);
            }
        }
        addedApps = added;
    }

    public static List<ResolveInfo> getAddedApps() {
        return addedApps;
    }

    public static void saveAppPackages(List<ResolveInfo> apps) {
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : apps) {
            packages.add(info.activityInfo.packageName);
        }
        // For example, apps from packages "a.b" and "c.d" are stored as "a.b,c.d".
        SPUtils.getInstance(PREFS_NAME).put(KEY_APPS, TextUtils.join(",", packages));
        // Copied, so later changes to the caller's list do not alter addedApps.
        addedApps = new ArrayList<>(apps);
    }

    /**
     * Every launchable app: the added ones first, as the same objects and in their order, then
     * the others.
     */
    public static List<ResolveInfo> getSortedAllApps(Context context) {
        List<ResolveInfo> sorted = new ArrayList<>(addedApps);
        for (ResolveInfo info : queryLauncherApps(context)) {
            // Matching is by package name, so every launcher activity of an added package is left
            // out of the rest.
            if (find(addedApps, info.activityInfo.packageName) == null) {
                sorted.add(info);
            }
        }
        return sorted;
    }

    public static void loadAppIcon(Context context, ResolveInfo info, ImageView imageView) {
        imageView.setImageDrawable(info.loadIcon(context.getPackageManager()));
    }

    public static CharSequence getAppLabel(Context context, ResolveInfo info) {
        return info.loadLabel(context.getPackageManager());
    }

    private static List<ResolveInfo> queryLauncherApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        // Copied into a new list on each call.
        return new ArrayList<>(pm.queryIntentActivities(intent, 0));
    }

    /**
     * A linear search by package name; returns null when there is no match.
     */
    private static ResolveInfo find(List<ResolveInfo> apps, String packageName) {
        for (ResolveInfo info : apps) {
            if (info.activityInfo.packageName.equals(packageName)) {
                return info;
            }
        }
        return null;
    }
}
