/*
 * Keeps a context from initKit and writes the latest location and user identity into the
 * statistics preference file through StatisticsSPUtils. The notify methods use the context they
 * are given, not the stored one, so they work without initKit.
 */
package com.dc.lib.statistics.kit;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dc.lib.statistics.ActionEvent;
import com.dc.lib.statistics.StatisticsSPUtils;

public class DrActionKit {
    private static Context context;

    public static void initKit(Context appContext) {
        context = appContext;
    }


    public static void record(ActionEvent actionEvent) {
    }

    public static void recordActionMonitorVt(ActionEvent actionEvent) {
    }

    public static void recordActionMonitorMain(ActionEvent actionEvent) {

    }

    public static void recordPage(ActionEvent pageName, boolean isStart) {

    }

    public static void recordPageEnter(ActionEvent pageName) {
    }

    public static void recordPageExit(ActionEvent pageName) {
    }


    @SuppressLint("ApplySharedPref")
    public static void notifyLocation(Context context, double lng, double lat, String province, String city) {

        // Coordinates are narrowed to float before being turned into strings, so a latitude of
        // 31.2304167 is stored as roughly 31.230417, because float keeps about seven significant
        // digits.
        float fLat = (float) lat;
        float fLng = (float) lng;

        // Each value is a separate write; an exception from one write skips the later ones and is
        // only printed.
        try {
            StatisticsSPUtils.putValue(context, "lat", String.valueOf(fLat));
            StatisticsSPUtils.putValue(context, "lon", String.valueOf(fLng));
            StatisticsSPUtils.putValue(context, "province", province);
            StatisticsSPUtils.putValue(context, "city", city);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("ApplySharedPref")
    public static void notifyUser(Context context, String deviceId, String ext) {
        try {
            // The device id is stored under the key userName, so readers must look it up by that
            // key.
            StatisticsSPUtils.putValue(context, "userName", deviceId);
            StatisticsSPUtils.putValue(context, "userExt", ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
