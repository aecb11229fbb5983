/*
 * Maps route strings to activity class names in a static table and turns a route into an Intent.
 * getIntentOfUri splits off the query, looks up and loads the class, copies the query parameters
 * into extras and adds the per-route defaults. openUri starts that intent. getCode and getOnlyInit
 * read back the extras that a started plugin screen received. Lookup matches the route text
 * exactly, so a difference in case or a trailing slash misses.
 */
package com.dc.heijian.m.main.fake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dc.heijian.m.main.kit.TimaConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Router that joins the app's parts, in place of the plug-in framework the code was written for.
 * A route is "bundle/path" or "device.&lt;code&gt;", optionally followed by "?key=value&amp;...".
 * Each query parameter becomes a String extra of the intent. A "device.&lt;code&gt;" route also
 * carries its code as the "code" extra unless the query gives one.
 * <p>
 * Classes are resolved by name, so a route whose screen is not in the build answers like an
 * unknown route: getIntentOfUri returns null and openUri returns false.
 */
public class Small {

    private static final String TAG = "Small";

    /**
     * Extra holding a device plugin's code. It is filled from the route when the query has none.
     */
    public static final String KEY_CODE = "code";
    /**
     * Extra read by getOnlyInit. Sent as a query parameter, it arrives as the String "true" or
     * "false".
     */
    public static final String KEY_ONLY_INIT = "onlyInit";

    /**
     * Maps the route text before any '?' to a fully qualified class name. Several routes may share
     * one class, as device.1305 and device.1205 do.
     */
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        ROUTES.put("h5/main", "com.dc.heijian.m.main.app.main.H5Activity");
        // the customer-service page of TimaConfig's HOST_SERVICE, shown by the web screen
        ROUTES.put("main/customer_center", "com.dc.heijian.m.main.app.main.H5Activity");
        ROUTES.put("login/main", "com.dc.app.main.login.OneClickLoginActivity");
        ROUTES.put("main/main", "com.dc.heijian.m.main.app.main.MainActivity");
        ROUTES.put("main/vip", "com.dc.heijian.m.main.app.main.VIPIntroActivity");
        // No customer-center screen is in the tree.
        ROUTES.put("main/qqmusic", "com.dc.app.vt.qqmusic.QQMusicMainActivity");
        ROUTES.put("plugin.common.dr/play", "com.dc.app.common.dr.play.PlayActivity");
        ROUTES.put("plugin.common.dr/media", "com.dc.app.common.dr.medialist.MediaListActivity");
        ROUTES.put("plugin.common.dr/photo", "com.dc.app.common.dr.medialist.PlayPhotoActivity");
        ROUTES.put("plugin.common.dr/video_map", "com.dc.app.common.dr.medialist.PlayVideoWithMapActivity");
        ROUTES.put("plugin.common.dr/connect_log", "com.dc.app.common.dr.connect.ConnectionLogActivity");
        // Device plugins by code: the head-unit launcher and one DRActivity per recorder variant.
        ROUTES.put("device.2000", "com.dc.app.vt.plugin.MainVTActivity");
        ROUTES.put("device.4104", "com.dc.app.dr.qz_xxxx_dcdz.DRActivity");
        ROUTES.put("device.1305", "com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.DRActivity");
        ROUTES.put("device.1205", "com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.DRActivity");
        ROUTES.put("device.hisilicon", "com.dc.app.dr.hisilicon.DRActivity");
        ROUTES.put("device.novatek_bszy_dcdz", "com.dc.app.dr.novatek_bszy_dcdz.DRActivity");
    }

    /**
     * Starts the route's screen. A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK.
     * Returns false when the route is unknown, its class is not in the build, or the start fails.
     */
    public static boolean openUri(String uri, Context context) {
        Intent intent = getIntentOfUri(uri, context);
        if (intent == null) {
            return false;
        }
        // A start from a context that is not an Activity needs NEW_TASK. From an Activity, the
        // screen joins that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "openUri " + uri + " failed: " + e);
            return false;
        }
    }

    /**
     * The intent for a route, with its query parameters as String extras; null when the route is
     * unknown or its class is not in the build.
     */
    public static Intent getIntentOfUri(String uri, Context context) {
        // A null uri or context gives null without logging.
        if (uri == null || context == null) {
            return null;
        }
        int q = uri.indexOf('?');
        // For example, "device.4104?onlyInit=true" gives the route "device.4104".
        String route = q < 0 ? uri : uri.substring(0, q);
        String className = ROUTES.get(route);
        if (className == null) {
            Log.e(TAG, "No route for " + uri);
            return null;
        }
        Class<?> cls;
        try {
            // Loading by name keeps this class free of compile-time references to the routed
            // screens.
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Route " + route + " is not in this build: " + className);
            return null;
        }
        Intent intent = new Intent(context, cls);
        if (q >= 0) {
            // "http://x" as "url=http%3A%2F%2Fx" comes back decoded as the extra "url".
            Uri parsed = Uri.parse("small://route" + uri.substring(q));
            for (String key : parsed.getQueryParameterNames()) {
                intent.putExtra(key, parsed.getQueryParameter(key));
            }
        }
        // The customer-service page gets a default url built from TimaConfig's HOST_SERVICE, but a
        // url given in the query wins.
        if ("main/customer_center".equals(route) && !intent.hasExtra("url")) {
            intent.putExtra("url", TimaConfig.hosts().HOST_SERVICE + "/pages/customer_center.html");
        }
        // For example, "device.hisilicon" gives the code "hisilicon", while "device.4104?code=x"
        // keeps "x".
        if (route.startsWith("device.") && !intent.hasExtra(KEY_CODE)) {
            intent.putExtra(KEY_CODE, route.substring("device.".length()));
        }
        return intent;
    }

    /**
     * The device code a plugin was opened with, or null.
     */
    public static String getCode(Intent intent) {
        // getStringExtra gives null when the extra is missing or was stored as another type.
        return intent == null ? null : intent.getStringExtra(KEY_CODE);
    }

    /**
     * True when the plugin is asked only to initialise, given as the query "onlyInit=true" or a
     * boolean extra.
     */
    public static boolean getOnlyInit(Intent intent) {
        if (intent == null) {
            return false;
        }
        // getExtras is null when the intent carries no extras at all.
        Object value = intent.getExtras() == null ? null : intent.getExtras().get(KEY_ONLY_INIT);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Routes deliver the value as a String. The comparison is case-sensitive, so "TRUE", any
        // other value or a missing extra gives false.
        return "true".equals(value);
    }
}
