/*
 * Reads which device plugins apply and their partner mapping, for building requests and tags.
 * Plugin codes come from PluginManage's active list or from the "dvr_connected" preference. Each
 * code's MappingInfo is parsed from JSON kept under that code in the "Tachograph" preferences
 * file. The result keeps the order and count of the codes.
 */
package com.dc.heijian.m.main.app.main.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dc.heijian.m.main.app.main.function.home.bean.MappingInfo;
import com.dc.heijian.m.main.app.main.function.mine.PluginManage;
import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.m.main.kit.SPUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Read side of the device plugins for requests and tags.
 */
public class PluginUtils {

    /**
     * The most recently activated plugin code, or "" when none was activated.
     */
    public static String getMainPluginCode() {
        List<String> codes = PluginManage.getActiveCodes(ContextForever.get());
        // The last element counts as the newest. For example, an active list [1205, 4104] gives
        // "4104", and an empty list gives "".
        return codes.isEmpty() ? "" : codes.get(codes.size() - 1);
    }

    /**
     * Partner identity of the active plugins (connectedOnly false) or of the connected recorder
     * only, from the per-code "Tachograph" records the recorder plugins read. A code without a
     * record gives an entry with null fields.
     */
    public static List<MappingInfo> getPlugin(boolean connectedOnly) {
        Context context = ContextForever.get();
        List<String> codes;
        if (connectedOnly) {
            codes = new ArrayList<>();
            String connected = SPUtils.getInstance().getString("dvr_connected");
            // A missing or empty preference leaves no codes, so the result is an empty list rather
            // than one blank entry.
            if (!TextUtils.isEmpty(connected)) {
                codes.add(connected);
            }
        } else {
            codes = PluginManage.getActiveCodes(context);
        }
        SharedPreferences sp = context.getSharedPreferences("Tachograph", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        List<MappingInfo> result = new ArrayList<>();
        for (String code : codes) {
            MappingInfo info = null;
            // A missing key reads as "" and is skipped like a blank value.
            String json = sp.getString(code, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    // Malformed JSON is swallowed and leaves info null.
                    info = gson.fromJson(json, MappingInfo.class);
                } catch (Exception ignored) {
                }
            }
            // Every code yields exactly one entry, in code order, even when its record is missing
            // or unreadable.
            result.add(info == null ? new MappingInfo() : info);
        }
        return result;
    }
}
