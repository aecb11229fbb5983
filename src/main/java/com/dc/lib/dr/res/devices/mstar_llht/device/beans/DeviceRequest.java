/*
 * Builds relative request strings for the device's Config.cgi endpoint. Every helper funnels into
 * the five-argument build. That method starts from CGI_URL and appends action= followed by
 * optional property= and value= pairs in a fixed order. The mode, file type, camera type and
 * directory action constants are shared values for callers.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

import java.text.SimpleDateFormat;

public class DeviceRequest {

    public static final String MODE_PHOTO = "0";
    public static final String MODE_MOVIE = "1";
    public static final String MODE_PLAYBACK = "2";

    public static final int FILE_TYPE_ALL = -1;
    public static final int FILE_TYPE_GENERAL = 0;
    public static final int FILE_TYPE_EVENT = 1;
    public static final int FILE_TYPE_PARK = 2;
    public static final int FILE_TYPE_PICTURE = 3;

    public static final int CAMERA_TYPE_FRONT = 0;
    public static final int CAMERA_TYPE_REAR = 1;
    public static final String CGI_URL = "cgi-bin/Config.cgi?";
    public static final String ACTION = "action=";
    public static final String ACTION_GET = "get";
    public static final String ACTION_SET = "set";
    public static final String ACTION_DEL = "del";
    public static final String PROPERTY = "property=";
    public static final String STORAGE = "storage=";
    public static final String VALUE = "value=";

    public static final String ACTION_DIR = "dir";
    public static final String ACTION_REAR_DIR = "reardir";
    public static final String ACTION_TRD_DIR = "trddir";

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    // 万能的
    public static String build(String action, String property, String value, String property2, String value2) {
        // Each non-null argument adds one '&'-joined pair, in the order property, value,
        // property2, value2, and null arguments are dropped. Example: build("set", "A", "1", null,
        // null) gives "cgi-bin/Config.cgi?action=set&property=A&value=1". Arguments are appended
        // as given, with no URL encoding.
        StringBuilder sb = new StringBuilder(CGI_URL);
        sb.append(ACTION).append(action);
        if (property != null) {
            sb.append('&').append(PROPERTY).append(property);
        }
        if (value != null) {
            sb.append('&').append(VALUE).append(value);
        }
        if (property2 != null) {
            sb.append('&').append(PROPERTY).append(property2);
        }
        if (value2 != null) {
            sb.append('&').append(VALUE).append(value2);
        }
        return sb.toString();
    }

    public static String build(String action, String property, String value) {
        return build(action, property, value, null, null);
    }

    public static String buildGet(String property) {
        return build(ACTION_GET, property, null);
    }

    public static String buildSet(String property, String value) {
        return build(ACTION_SET, property, value);
    }

    /**
     * Gives the same shape as a single-property get, but with action=del, so only action and
     * property are sent.
     */
    public static String buildDel(String property) {
        return build(ACTION_DEL, property, null, null, null);
    }

    /**
     * The storage argument is sent under value=, not storage=. For example, buildGet("A", "B")
     * yields "cgi-bin/Config.cgi?action=get&property=A&value=B".
     */
    public static String buildGet(String property, String storage) {
        return build(ACTION_GET, property, storage);
    }

    public static String buildSet(String property1, String value1, String property2, String value2) {
        return build(ACTION_SET, property1, value1, property2, value2);
    }

    public static String buildGet(String property, String value, String property2, String value2) {
        return build(ACTION_GET, property, value, property2, value2);
    }
}
