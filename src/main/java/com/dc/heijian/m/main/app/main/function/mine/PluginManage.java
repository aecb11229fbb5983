/*
 * Keeps the phone's active plugin codes as one comma-joined string in private preferences, most
 * recent last, and syncs them with the server. activePluginByCode and getActiveCodes read and
 * write that string and are synchronized on the class. has4gAbility checks the active codes
 * against DEVICE_4G. getAndSyncPluginByServer reads each code's recorder Wi-Fi from the "dr_wifi"
 * preferences and sends the list with the stored list version. On success it activates the
 * returned codes, rewrites their Wi-Fi, stores the new version and sets isSyncPluginSucc.
 */
package com.dc.heijian.m.main.app.main.function.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.app.main.api.ApiCallback;
import com.dc.heijian.m.main.app.main.api.ApiManager;
import com.dc.heijian.m.main.app.main.api.request.PluginInfo;
import com.dc.heijian.m.main.app.main.api.request.PluginListRequest;
import com.dc.heijian.m.main.app.main.api.response.GetPluginListResponse;
import com.dc.heijian.m.main.app.main.api.response.Response;
import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.user.UserManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The device plugins of this phone: which codes were activated (most recent last), their saved
 * recorder Wi-Fi ("dr_wifi", written by DrHelper.saveDVRWifiInfo) and the sync of both with the
 * user's list on the server.
 */
public class PluginManage {
    private static final String TAG = "PluginManage";
    private static final String SP = "sp_plugin_manage";
    private static final String KEY_ACTIVE = "active_codes";
    private static final String KEY_REVERSION = "reversion";

    /**
     * The recorder plugins by code, with the variant's 4G switch. Code "2000" is the head-unit
     * launcher, which is no recorder.
     */
    public static final Map<String, Boolean> DEVICE_4G = new LinkedHashMap<>();

    static {
        DEVICE_4G.put("hisilicon", com.dc.app.dr.hisilicon.BuildConfig.ENABLE_4G);
        DEVICE_4G.put("novatek_bszy_dcdz", com.dc.app.dr.novatek_bszy_dcdz.BuildConfig.ENABLE_4G);
        DEVICE_4G.put("1305", com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.BuildConfig.ENABLE_4G);
        DEVICE_4G.put("1205", com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.BuildConfig.ENABLE_4G);
        DEVICE_4G.put("4104", com.dc.app.dr.qz_xxxx_dcdz.BuildConfig.ENABLE_4G);
    }

    /**
     * True after the last sync succeeded; network observers retry while it is false.
     */
    public static boolean isSyncPluginSucc;

    private static SharedPreferences sp(Context context) {
        // Going through the application context gives every caller the same preferences file,
        // whatever context it passes.
        return context.getApplicationContext().getSharedPreferences(SP, Context.MODE_PRIVATE);
    }

    /**
     * Marks the plugin active and the most recent one.
     */
    public static synchronized void activePluginByCode(Context context, String code) {
        // Null or empty codes are ignored, so no blank entry enters the joined string.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        List<String> codes = getActiveCodes(context);
        // Removing first keeps each code once and moves a repeat to the end; e.g.
        // ["hisilicon","1305"] activating "hisilicon" becomes ["1305","hisilicon"].
        codes.remove(code);
        codes.add(code);
        // apply writes to disk later but updates the in-memory preferences at once, so a following
        // getActiveCodes sees the change.
        sp(context).edit().putString(KEY_ACTIVE, TextUtils.join(",", codes)).apply();
    }

    /**
     * Active plugin codes, oldest first.
     */
    public static synchronized List<String> getActiveCodes(Context context) {
        String saved = sp(context).getString(KEY_ACTIVE, "");
        List<String> codes = new ArrayList<>();
        // A missing or empty value yields an empty list; splitting "" would give one empty element
        // instead.
        if (!TextUtils.isEmpty(saved)) {
            // Copied into an ArrayList because Arrays.asList is fixed-size, and activePluginByCode
            // removes and adds elements.
            codes.addAll(Arrays.asList(saved.split(",")));
        }
        return codes;
    }

    /**
     * Forgets the server list version, so the next sync sends the whole local list as new.
     */
    public static void clearPluginVersion() {
        sp(ContextForever.get()).edit().remove(KEY_REVERSION).apply();
    }

    /**
     * True when an active plugin is a recorder variant built with 4G.
     */
    public static boolean has4gAbility() {
        for (String code : getActiveCodes(ContextForever.get())) {
            Boolean g4 = DEVICE_4G.get(code);
            // Codes absent from DEVICE_4G give null, so the null check guards the unboxing.
            if (g4 != null && g4) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a logged-in user: sends the local plugins with their Wi-Fi to the server and takes back
     * the merged list, which activates its codes and saves their Wi-Fi. Without a login nothing is
     * sent and isSyncPluginSucc stays as it was.
     */
    public static void getAndSyncPluginByServer(Context context) {
        if (!UserManage.getInstance().isLogin()) {
            return;
        }
        final Context app = context.getApplicationContext();
        SharedPreferences wifi = app.getSharedPreferences("dr_wifi", Context.MODE_PRIVATE);
        PluginListRequest request = new PluginListRequest();
        // Null when the list was never synced or after clearPluginVersion.
        request.reversion = sp(app).getString(KEY_REVERSION, null);
        request.list = new ArrayList<>();
        for (String code : getActiveCodes(app)) {
            PluginInfo info = new PluginInfo();
            info.pluginCode = code;
            // Saved as "name:password:millis".
            String[] saved = wifi.getString(code, "").split(":");
            // Any count other than three leaves the Wi-Fi fields unset. An unsaved code splits to
            // [""], one part, and a password containing ':' gives more than three parts; either
            // way the code is still sent.
            if (saved.length == 3) {
                info.wifiSsid = saved[0];
                info.wifiPassword = saved[1];
                try {
                    // The millis become a local "yyyy-MM-dd HH:mm:ss" string; a non-numeric third
                    // part leaves reversionTime unset, while the name and password are still sent.
                    info.reversionTime = format(Long.parseLong(saved[2]));
                } catch (NumberFormatException ignored) {
                }
            }
            request.list.add(info);
        }
        ApiManager.getInstance().syncPluginList(UserManage.getInstance().getUserToken(), request,
                new ApiCallback<GetPluginListResponse>() {
                    @Override
                    public void onSuccess(GetPluginListResponse rs, boolean fromCache) {
                        // Server Wi-Fi entries are stored in the same name:password:millis form
                        // the request reads, stamped with the phone's current time.
                        SharedPreferences.Editor editor = app.getSharedPreferences("dr_wifi", Context.MODE_PRIVATE).edit();
                        if (rs.list != null) {
                            for (PluginInfo info : rs.list) {
                                if (TextUtils.isEmpty(info.pluginCode)) {
                                    continue;
                                }
                                // Each returned code is moved to the end in reply order, so the
                                // last code in the reply becomes the most recent.
                                activePluginByCode(app, info.pluginCode);
                                if (info.wifiSsid != null) {
                                    // A null password is stored as empty, giving "name::millis",
                                    // which still splits into three parts on the next sync.
                                    editor.putString(info.pluginCode, info.wifiSsid + ":"
                                            + (info.wifiPassword == null ? "" : info.wifiPassword)
                                            + ":" + System.currentTimeMillis());
                                }
                            }
                        }
                        editor.apply();
                        // A null reversion removes the key, which has the same effect as
                        // clearPluginVersion.
                        sp(app).edit().putString(KEY_REVERSION, rs.reversion).apply();
                        isSyncPluginSucc = true;
                        Log.d(TAG, "plugin sync ok: " + rs);
                    }

                    @Override
                    public void onFailed(Response response) {
                        super.onFailed(response);
                        isSyncPluginSucc = false;
                        Log.d(TAG, "plugin sync failed: " + response.returnErrMsg);
                    }
                });
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
