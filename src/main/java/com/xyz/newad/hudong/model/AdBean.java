/*
 * Models an ad as Gson reads it, together with the request helpers around it. fillUrlParams turns
 * a query template into request text by replacing each macro with a URL-encoded value. encrypt
 * Base64-encodes that text for post to send. decrypt and parse turn the reply back into a bean
 * that isValid can check. The onRequest methods only forward fixed event names through
 * ListenerRegistry; nothing here holds state beyond the shared Gson.
 */
package com.xyz.newad.hudong.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.xyz.newad.hudong.bean.AdCreative;
import com.xyz.newad.hudong.core.registry.ListenerRegistry;
import com.xyz.newad.hudong.util.AdRequestParams;
import com.xyz.newad.hudong.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ad as the ad server sends it ({title, icon, frequency, creatives}), with the protocol that
 * AdRequester runs: the request is the query template with its __MACRO__s filled, Base64-encoded
 * and POSTed; the answer's "data" is the ad's JSON, Base64-encoded (the cloud stand-in's ad part,
 * stubs/standin/cloud/Content.adRequest, speaks the same). Request events go to the listeners of
 * the slot (ListenerRegistry).
 */
public class AdBean {
    private static final Gson GSON = new Gson();
    /**
     * A macro is two underscores, one or more capital letters or hyphens, then two underscores:
     * "__OS__" and "__APP-ID__" match, but "__os__" and "__V2__" don't.
     */
    private static final Pattern MACRO = Pattern.compile("__[A-Z-]+__");

    private String title;
    private String icon;
    private int frequency;
    private List<AdCreative> creatives;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    /** The most times a day this ad's slot is shown; 0 for no cap. */
    public int getFrequency() {
        return frequency;
    }

    public List<AdCreative> getCreatives() {
        return creatives;
    }

    public void setCreatives(List<AdCreative> creatives) {
        this.creatives = creatives;
    }

    /**
     * True for null or ""; a string of spaces counts as non-empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A bean with at least one creative that has an image or a video. */
    public static boolean isValid(AdBean bean) {
        if (bean == null || bean.creatives == null) {
            return false;
        }
        // Null entries are skipped. For example, [null, {videoUrl:"v.mp4"}] is valid, while [] or
        // [{clickUrl:"c"}] is not.
        for (AdCreative c : bean.creatives) {
            if (c != null && (!isEmpty(c.getImageUrl()) || !isEmpty(c.getVideoUrl()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Base64-encodes the UTF-8 bytes with NO_WRAP, so the result has no line breaks; "ab" becomes
     * "YWI=", and null or "" gives "".
     */
    public static String encrypt(String s) {
        return isEmpty(s) ? "" : Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The decoded text, or "" when s is not Base64. */
    public static String decrypt(String s) {
        try {
            // Base64.decode throws IllegalArgumentException on bad characters or padding. That
            // maps to "", the same result as null or empty input, so callers can't tell these
            // cases apart.
            return isEmpty(s) ? "" : new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The bean of a JSON text, or null when it isn't one. */
    public static AdBean parse(String json) {
        try {
            // Gson throws a RuntimeException subclass on malformed JSON, which is caught below. A
            // null or empty json yields a null bean.
            AdBean bean = GSON.fromJson(json, AdBean.class);
            if (bean != null && bean.creatives != null) {
                // Each creative gets its list position, so the third gets index 2. Null slots keep
                // their place, so indices match positions, not a count of non-null entries.
                for (int i = 0; i < bean.creatives.size(); i++) {
                    if (bean.creatives.get(i) != null) {
                        bean.creatives.get(i).setIndex(i);
                    }
                }
            }
            return bean;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(AdBean bean) {
        return bean == null ? null : GSON.toJson(bean);
    }

    /**
     * Fills the query template's macros: the app, device and request values this library knows
     * (the device identifiers, location and network details it doesn't collect stay empty), the
     * params, then the extras. Values are URL-encoded.
     */
    public static String fillUrlParams(Context context, String query, Map<String, String> extras, AdRequestParams params) {
        if (isEmpty(query)) {
            return "";
        }
        // Later puts win: built-in values first, then whatever params.putInto adds, then extras.
        // An extras entry for "__OS__" therefore overrides "android".
        Map<String, String> values = new HashMap<>();
        long now = System.currentTimeMillis();
        values.put("__PACKAGENAME__", context.getPackageName());
        try {
            // If the package lookup fails, the four app macros stay unset and are filled as empty
            // strings.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            values.put("__INSTALLTIME__", String.valueOf(info.firstInstallTime));
            values.put("__UPDATETIME__", String.valueOf(info.lastUpdateTime));
            values.put("__APPVERSION__", info.versionName);
            values.put("__APPVERSIONCODE__", String.valueOf(info.versionCode));
        } catch (Exception e) {
            DebugLog.warn();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        values.put("__NOWTIME__", String.valueOf(now));
        values.put("__UPLOADTIME__", String.valueOf(now));
        values.put("__SDKVERSION__", "1");
        values.put("__OS__", "android");
        values.put("__PLATFORM__", String.valueOf(Build.VERSION.SDK_INT));
        values.put("__BRAND__", Build.BRAND);
        values.put("__MODEL__", Build.MODEL);
        // A 1080 by 2340 screen gives "1080x2340"; density is the scale factor, such as "2.75".
        values.put("__RESOLUTION__", dm.widthPixels + "x" + dm.heightPixels);
        values.put("__DENSITY__", String.valueOf(dm.density));
        values.put("__LANGUAGE__", Locale.getDefault().getLanguage());
        params.putInto(values);
        if (extras != null) {
            values.putAll(extras);
        }
        StringBuffer out = new StringBuffer();
        Matcher m = MACRO.matcher(query);
        // Each match is looked up by its full text, and unknown macros become "". For example,
        // "p=__PACKAGENAME__&x=__FOO__" becomes "p=<package>&x=". Uri.encode turns a model "AB 12"
        // into "AB%2012", and quoteReplacement stops a dollar sign or backslash being read as a
        // group reference.
        while (m.find()) {
            String v = values.get(m.group());
            m.appendReplacement(out, Matcher.quoteReplacement(v == null ? "" : Uri.encode(v)));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** POSTs the body; the answer's text, whatever its status, or null when the server can't be reached. */
    public static String post(String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 10 seconds. Either timeout ends in the
            // catch and returns null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body);
            }
            // A status of 400 or above reads the error stream instead, so an error body is
            // returned just like a success. getErrorStream is null when there is no body, which
            // gives "".
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            // The bytes are gathered first and decoded once, so a UTF-8 character split across two
            // 4096-byte reads isn't broken.
            return buf.toString("UTF-8");
        } catch (Exception e) {
            DebugLog.warn();
            return null;
        } finally {
            // Disconnecting in finally releases the connection on every path, including the early
            // "" return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Each of these three sends only its fixed event name (request_start, request_success or
     * request_failed) to slotId's listeners.
     */
    public static void onRequestStart(Context context, String adType, String slotId, boolean fallback) {
        ListenerRegistry.getInstance(context).dispatch(slotId, "request_start");
    }

    public static void onRequestSuccess(Context context, String adType, String slotId, boolean fallback) {
        ListenerRegistry.getInstance(context).dispatch(slotId, "request_success");
    }

    public static void onRequestFailed(Context context, String adType, String slotId, boolean fallback) {
        ListenerRegistry.getInstance(context).dispatch(slotId, "request_failed");
    }
}
