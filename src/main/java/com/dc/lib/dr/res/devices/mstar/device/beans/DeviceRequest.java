/*
 * Builds the relative query strings sent to the device's Config.cgi endpoint. Every helper ends in
 * the five-argument build, which starts from "cgi-bin/Config.cgi?action=<action>" and appends each
 * non-null argument as a property= or value= pair in a fixed order. The result holds no scheme or
 * host. Arguments are appended as given, without URL encoding.
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

import java.text.SimpleDateFormat;

public class DeviceRequest {

    public static final String CGI_URL = "cgi-bin/Config.cgi?";

    public static final String ACTION_DIR       = "dir";
    public static final String ACTION_DEL       = "del";
    public static final String ACTION_GET       = "get";
    public static final String ACTION_SET       = "set";

    public static final String MODE_PHOTO       = "0";//拍照
    public static final String MODE_MOVIE       = "1";//视频
    public static final String MODE_PLAYBACK    = "2";//回放

    public static final int CAMERA_TYPE_FRONT   = 0;
    public static final int CAMERA_TYPE_REAR    = 1;

    public static final String ACTION_TRD_DIR   = "trddir";
    public static final String ACTION_REAR_DIR  = "reardir";

    public static final int FILE_TYPE_ALL       = -1;
    public static final int FILE_TYPE_GENERAL   = 0;
    public static final int FILE_TYPE_EVENT     = 1;
    public static final int FILE_TYPE_PARK      = 2;
    public static final int FILE_TYPE_PICTURE   = 3;


    public static final String ACTION  = "action=";
    public static final String PROPERTY = "property=";
    public static final String VALUE = "value=";
    public static final String STORAGE  = "storage=";

    /**
     * The path goes in as the property and no value is added; e.g. buildDel("/SD/a.MOV") gives
     * cgi-bin/Config.cgi?action=del&property=/SD/a.MOV.
     */
    public static String buildDel(String dstPathFile){
        return build(ACTION_DEL, dstPathFile, null, null, null);
    }

    public static String buildGet(String property){
        return build(ACTION_GET, property, null);
    }

    public static String buildSet(String property, String value){
        return build(ACTION_SET, property, value);
    }

    public static String buildGet(String property, String value){
        return build(ACTION_GET, property, value);
    }

    /**
     * Produces two pairs; e.g. buildSet("A","1","B","2") gives
     * cgi-bin/Config.cgi?action=set&property=A&value=1&property=B&value=2.
     */
    public static String buildSet(String property, String value, String property2, String value2){
        return build(ACTION_SET, property, value, property2, value2);
    }

    public static String buildGet(String property, String value, String property2, String value2){
        return build(ACTION_GET, property, value, property2, value2);
    }



    public static String build(String action, String property, String value){
        return build(action, property, value, null, null);
    }

    /**
     * key and storage reuse the property= and value= prefixes, so a second pair repeats those
     * parameter names. The order is always action, property, value, key, storage, and each null is
     * skipped; e.g. build("get","X",null,null,"2") gives
     * cgi-bin/Config.cgi?action=get&property=X&value=2.
     */
    public static String build(String action, String property, String value, String key, String storage){
        StringBuilder sb = new StringBuilder(CGI_URL);

        sb.append(ACTION).append(action);

        if (property != null) {
            sb.append('&').append(PROPERTY).append(property);
        }


        if (value != null) {
            sb.append('&').append(VALUE).append(value);
        }

        if (key != null) {
            sb.append('&').append(PROPERTY).append(key);
        }

        if (storage != null) {
            sb.append('&').append(VALUE).append(storage);
        }



        return sb.toString();
    }
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");


}
