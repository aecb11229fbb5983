/*
 * Registers once with the application and, each time an activity resumes, swaps its window
 * background for the skinned variant of the theme's windowBackground resource. appliedSkins
 * remembers which skin each activity last got, so a resume with the skin unchanged does nothing.
 * Its weak keys and the removal in onActivityDestroyed keep finished activities from being held.
 * init must run before the activities it should cover resume; later calls return the same
 * instance.
 */
package com.dc.heijian;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import java.util.Map;
import java.util.WeakHashMap;

import skin.support.utils.SkinPreference;

/**
 * Applies the current skin to every activity's window background when the activity comes to the
 * front, so a skin chosen in SkinActivity also reaches the screens behind it. A skin is a set of
 * built-in resources named after the theme's own: "blue_" + name for the prefix strategy (2),
 * name + "_blue" otherwise. With no such resource the theme's own background is used.
 */
public class SkinActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "SkinActivityLifecycle";

    /**
     * The value of the skin library's strategy setting that selects the prefix form. Every other
     * value gives the suffix form.
     */
    private static final int STRATEGY_PREFIX_BUILD_IN = 2;

    private static SkinActivityLifecycle instance;

    /**
     * The skin name last applied to each live activity.
     */
    private final Map<Activity, String> appliedSkins = new WeakHashMap<>();

    private SkinActivityLifecycle() {
    }

    public static synchronized SkinActivityLifecycle init(Application application) {
        if (instance == null) {
            instance = new SkinActivityLifecycle();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    private static String skinnedName(String name, String skinName, int strategy) {
        // Only the entry name changes. The resource type and package come from the original
        // resource in applySkin.
        return strategy == STRATEGY_PREFIX_BUILD_IN ? skinName + "_" + name : name + "_" + skinName;
    }

    /**
     * An activity that never had a skin is left alone while the default skin is on.
     */
    private void applySkin(Activity activity) {
        SkinPreference preference = SkinPreference.getInstance();
        String skinName = preference.getSkinName();
        String applied = appliedSkins.get(activity);
        // A missing map entry counts as the empty name. So with an empty skin name, an activity
        // that was never skinned is skipped, and one already showing the current skin is not
        // redone.
        if (TextUtils.equals(skinName, applied == null ? "" : applied)) {
            return;
        }

        TypedValue value = new TypedValue();
        // Only a theme background that is a resource can be swapped. A missing attribute, or a
        // plain color value (resourceId 0), leaves the window untouched.
        if (!activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true)
                || value.resourceId == 0) {
            return;
        }
        int resId = value.resourceId;
        try {
            // With an empty skin name, the theme's own resource is set again, which undoes a skin
            // applied earlier.
            if (!TextUtils.isEmpty(skinName)) {
                Resources res = activity.getResources();
                // Looks up the skinned name in the same type and in this app's package. For
                // example, drawable window_bg with skin blue and strategy 2 becomes drawable
                // blue_window_bg. A result of 0 means the skin has no such resource.
                int skinned = res.getIdentifier(
                        skinnedName(res.getResourceEntryName(resId), skinName, preference.getSkinStrategy()),
                        res.getResourceTypeName(resId), activity.getPackageName());
                if (skinned != 0) {
                    resId = skinned;
                }
            }
            activity.getWindow().setBackgroundDrawableResource(resId);
            // Recorded only after the background was set, so a failure is tried again on the next
            // resume.
            appliedSkins.put(activity, skinName);
        } catch (Resources.NotFoundException e) {
            // The original id may fail to resolve to a name or drawable. The skin is then not
            // recorded.
            Log.e(TAG, "applySkin: " + e.getMessage());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        applySkin(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the entry at once instead of waiting for the weak key to clear.
        appliedSkins.remove(activity);
    }
}
