/*
 * Copies the request's non-null values into a map of macros, each under its own macro name. The
 * slot value is also put under a second macro.
 */
package com.xyz.newad.hudong.util;

import java.util.Map;

/**
 * The request's own macro values: the event fields (left null by AdRequester), the ad type, the
 * extra parameter and the slot, which fills both __SPACEID__ and __ADPOSITIONID__.
 */
public final class AdRequestParams {
    private final String[] values;
    /**
     * The order matches the constructor's parameters, so values[i] fills MACROS[i].
     */
    private static final String[] MACROS = {"__SESSIONID__", "__EVENTID__", "__EVENTCODE__", "__EVENTTIME__",
            "__ERRINFO__", "__ADXID__", "__ADTYPE__", "__RESERVETIME__", "__EXTRA__", "__SPACEID__"};

    public AdRequestParams(String sessionId, String eventId, String eventCode, String eventTime, String errInfo,
                           String adxId, String adType, String reserveTime, String extra, String slotId) {
        values = new String[]{sessionId, eventId, eventCode, eventTime, errInfo, adxId, adType, reserveTime, extra, slotId};
    }

    public void putInto(Map<String, String> into) {
        for (int i = 0; i < MACROS.length; i++) {
            // Null values are skipped, so a macro already in the map keeps its earlier value.
            if (values[i] != null) {
                into.put(MACROS[i], values[i]);
            }
        }
        // Index 9 holds slotId.
        if (values[9] != null) {
            into.put("__ADPOSITIONID__", values[9]);
        }
    }
}
