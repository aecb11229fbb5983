/*
 * Slot n is stored as two string keys, "name" + n and "number" + n. saveCallSetNumber writes both,
 * and getCallSet reads them back, treating the slot as empty unless both are non-empty.
 * getAllCallSet reads slots 1 to SLOT_COUNT in turn.
 */
package com.dc.app.vt.phone.manager;

import android.text.TextUtils;

import com.dc.app.vt.phone.bean.CallSetInfo;
import com.dc.heijian.m.main.kit.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the speed-dial slots, numbered from 1, in the "call_set" preferences.
 */
public class CallSetManager {
    /**
     * The home page shows four quick-dial slots, and the call set list shows the same four.
     */
    public static final int SLOT_COUNT = 4;
    private static final String PREFS_NAME = "call_set";

    /**
     * A null or empty name or number clears the slot.
     */
    public static void saveCallSetNumber(int order, String name, String number) {
        SPUtils sp = SPUtils.getInstance(PREFS_NAME);
        // order is not range-checked: slot 5 can be saved, but getAllCallSet never reads it.
        sp.put("name" + order, name == null ? "" : name);
        sp.put("number" + order, number == null ? "" : number);
    }

    public static CallSetInfo getCallSet(int order) {
        SPUtils sp = SPUtils.getInstance(PREFS_NAME);
        CallSetInfo info = new CallSetInfo();
        String name = sp.getString("name" + order, "");
        String number = sp.getString("number" + order, "");
        // For example, name "Tom" with an empty number gives isEmpty true, and personName and
        // number stay null.
        info.isEmpty = TextUtils.isEmpty(name) || TextUtils.isEmpty(number);
        if (!info.isEmpty) {
            info.personName = name;
            info.number = number;
        }
        return info;
    }

    /**
     * A new list on each call, slot 1 first.
     */
    public static List<CallSetInfo> getAllCallSet() {
        List<CallSetInfo> list = new ArrayList<>();
        for (int order = 1; order <= SLOT_COUNT; order++) {
            list.add(getCallSet(order));
        }
        return list;
    }
}
