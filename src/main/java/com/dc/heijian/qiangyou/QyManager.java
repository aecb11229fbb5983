/*
 * Counts live in SharedPreferences under keys built from the event id and today's local date. A
 * new day therefore starts at zero with no reset, and earlier days' keys are left behind. addTimes
 * bumps today's count, setTimesToOver marks today as over once the server says so, and setMaxTimes
 * stores a daily limit that has no date. isTimesOver combines all three.
 */
package com.dc.heijian.qiangyou;

import android.content.Context;
import android.content.SharedPreferences;

import com.dc.heijian.util.TimaUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Local record of the score events the partner rewards: event "1" (a recorder connection, here
 * "record") and event "3" (a finished mirroring, "mirror"). Counts and the server's times-over
 * answer are kept per day; the daily maximum comes from the event rules (QyApiManager).
 */
public class QyManager {
    static final String PREFS = "qy_manager";
    static final String EVENT_RECORD = "1";
    static final String EVENT_MIRROR = "3";

    /**
     * Cleared when the mirror plugin opens.
     */
    public static boolean isQyClose;

    public static String getIMEI(Context context) {
        return TimaUtils.getTimaIMEI(context);
    }

    public static boolean isRecordTimesOver(Context context) {
        return isTimesOver(context, EVENT_RECORD);
    }

    public static boolean isMirrorTimesOver(Context context) {
        return isTimesOver(context, EVENT_MIRROR);
    }

    public static void addRecordTimes(Context context) {
        addTimes(context, EVENT_RECORD);
    }

    public static void addMirrorTimes(Context context) {
        addTimes(context, EVENT_MIRROR);
    }

    public static void setRecordTimesToOver(Context context) {
        setTimesToOver(context, EVENT_RECORD);
    }

    public static void setMirrorTimesToOver(Context context) {
        setTimesToOver(context, EVENT_MIRROR);
    }

    /**
     * Over once the server said so today, or once today's count reaches a positive maximum.
     */
    static boolean isTimesOver(Context context, String event) {
        SharedPreferences sp = prefs(context);
        String day = today();
        // A server-side over flag ends the day even when no local limit is known.
        if (sp.getBoolean("over_" + event + "_" + day, false)) {
            return true;
        }
        int max = sp.getInt("max_" + event, 0);
        // With no rules loaded, max is 0 and only the server flag can end the day. With a max of
        // 3, the limit is reached after the third addTimes of the day.
        return max > 0 && sp.getInt("times_" + event + "_" + day, 0) >= max;
    }

    static void addTimes(Context context, String event) {
        SharedPreferences sp = prefs(context);
        String key = "times_" + event + "_" + today();
        // apply changes the in-memory preferences at once and saves in the background, so an
        // isTimesOver right afterwards already sees the new count.
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    static void setTimesToOver(Context context, String event) {
        prefs(context).edit().putBoolean("over_" + event + "_" + today(), true).apply();
    }

    static void setMaxTimes(Context context, String event, int max) {
        prefs(context).edit().putInt("max_" + event, max).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String today() {
        // Uses the default time zone, so the day rolls over at local midnight. A new
        // SimpleDateFormat on each call avoids sharing one formatter, which is not thread-safe.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
