/*
 * Counts each slot's shows per local day and caps them. loadShowCount reads the stored "day:count"
 * for a slot into memory, which is what marks the slot as initialized. countShow raises the count
 * in memory and in the preferences. check compares that count with a cap and, when the cap is
 * reached, tells the slot's registered listeners "freq_capped". All state is static and shared
 * across threads.
 */
package com.xyz.newad.hudong.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Frequency capping: counts each slot's shows of the day (kept in SharedPreferences
 * "ad_frequency" as "day:count") and tells whether a cap still lets the slot show. A slot is
 * initialised once its stored count is loaded (loadShowCount). The slot's listeners hear
 * "freq_capped" when a cap stops a show.
 */
public final class AdFrequencyChecker {
    /**
     * Per slot, a pair {day number, shows on that day}; the presence of a key is what
     * isInitialized tests.
     */
    private static final Map<String, long[]> shows = new ConcurrentHashMap<>();
    private static final Map<String, List<AdListener>> listeners = new ConcurrentHashMap<>();
    /**
     * Set by the first loadShowCount that has a context; before that, countShow keeps counts in
     * memory only.
     */
    private static volatile SharedPreferences prefs;

    private AdFrequencyChecker() {
    }

    private static long today() {
        long now = System.currentTimeMillis();
        // The zone offset is added before dividing by the 86400000 ms of a day, so the day number
        // changes at local midnight rather than UTC midnight.
        return (now + TimeZone.getDefault().getOffset(now)) / 86400000L;
    }

    public static boolean isInitialized(String slotId) {
        return shows.containsKey(slotId);
    }

    /** Loads the slot's stored count of today's shows. */
    public static void loadShowCount(Context context, String slotId) {
        long[] dayCount = {today(), 0};
        if (context != null) {
            prefs = context.getSharedPreferences("ad_frequency", Context.MODE_PRIVATE);
            // A slot never stored reads "0:0", whose day never matches today, so it starts from 0.
            // Example: "19800:3" loaded on day 19800 gives 3; on day 19801 it gives 0.
            String[] stored = prefs.getString(slotId, "0:0").split(":");
            if (Long.parseLong(stored[0]) == dayCount[0]) {
                dayCount[1] = Long.parseLong(stored[1]);
            }
        }
        // Stored even when the context is null, so the slot counts as initialized with zero shows.
        shows.put(slotId, dayCount);
    }

    private static long showsToday(String slotId) {
        long[] dayCount = shows.get(slotId);
        // An entry from an earlier day counts as 0, so the daily reset needs no timer.
        return dayCount == null || dayCount[0] != today() ? 0 : dayCount[1];
    }

    /** Counts a show of the slot. */
    public static synchronized void countShow(String slotId) {
        // The method is synchronized, so two shows counted at once cannot both read the same count
        // and store only one increment.
        long count = showsToday(slotId) + 1;
        shows.put(slotId, new long[]{today(), count});
        if (prefs != null) {
            // The count is persisted with today's day number, in the same "day:count" form that
            // loadShowCount parses.
            prefs.edit().putString(slotId, today() + ":" + count).apply();
        }
    }

    /** True when the slot has shown fewer than frequency times today; a frequency of 0 or less is no cap. */
    public static boolean check(int frequency, String slotId) {
        // Example: a frequency of 3 with 2 shows today passes; with 3 shows it fails, and the
        // slot's listeners hear "freq_capped" before false is returned.
        if (frequency <= 0 || showsToday(slotId) < frequency) {
            return true;
        }
        List<AdListener> list = listeners.get(slotId);
        if (list != null) {
            for (AdListener l : list) {
                l.onEvent(slotId, "freq_capped");
            }
        }
        return false;
    }

    public static void addListener(String slotId, AdListener listener) {
        List<AdListener> list = listeners.get(slotId);
        if (list == null) {
            // A copy-on-write list lets check iterate over the listeners while others are being
            // added.
            list = new CopyOnWriteArrayList<>();
            listeners.put(slotId, list);
        }
        list.add(listener);
    }

    public static void log(String msg) {
        Log.d("AdSdk", msg);
    }
}
