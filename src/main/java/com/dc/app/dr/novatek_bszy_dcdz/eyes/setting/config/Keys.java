/*
 * Holds the string keys that name individual settings, grouped under video and record headings. As
 * compile-time constants they are copied into each class that reads them, so changing a value
 * needs those classes rebuilt.
 */
package com.dc.app.dr.novatek_bszy_dcdz.eyes.setting.config;

public class Keys {

    // video
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    public static final String KEY_LOOPING_VIDEO = "looping_video";
    public final static String KEY_VIDEO_ENCODE = "video_encode";
    public final static String KEY_WDR = "wdr";
    public final static String KEY_SOUND_INDICATOR = "sound_indicator";
    public final static String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_VOICE = "voice";
    public static final String KEY_MOVE_OBSERVE = "move_observe";


    // record
    public static final String KEY_AUTO_EVENT_VIDEO = "auto_event_video";
    public static final String KEY_CROSS_LINES = "cross_lines";
    public static final String KEY_PARKING_MODE = "parking_mode";
    public static final String KEY_RECORD_MODE = "record_mode";
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
    public static final String KEY_ADAS = "adas";
    public static final String KEY_GSENSOR = "gsensor";
    public static final String KEY_PARK_GSENSOR = "park_gsensor";
    public static final String KEY_DETECT_BATTERY = "detect_battery";
    /**
     * The value is spelled "switch_storeage", and lookups by this key match only that exact text.
     */
    public static final String KEY_SWITCH_STORAGE = "switch_storeage";

}
