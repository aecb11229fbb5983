/*
 * Uploads a screen profile, received as a JSON message, to a server endpoint after adding this
 * phone's model and Android version. Two entries in the "carnet" preferences track state. The
 * success entry holds the last profile uploaded, so an unchanged profile is not sent again. The
 * waiting entry holds a profile whose upload failed, for uploadProfile(Context) to retry. A
 * response replaces the success entry and empties the waiting entry; a failure writes the waiting
 * entry.
 */
package com.dc.heijian.m.main.app.main.screenprofile;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.kit.SPUtils;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.lib.common.utils.okhttp.OkCallback;
import com.dc.heijian.m.main.lib.common.utils.okhttp.OkHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传屏幕配置信息
 */

public class ScreenProfileUtil {

    private static String TAG = "ScreenProfileUtil";

    private static final String SP_NAME = "carnet";

    private static final String USB_PROFILE_WAITING_KEY = "usb_profile_waiting";
    private static final String USB_PROFILE_UP_SUCCESS_KEY = "usb_profile_up_success";

    /**
     * Path appended to HOST_DOMAIN_MG to form the upload URL.
     */
    private static final String cmd = "/tcn-mg/m/telematics/mg/forScreenCollect";

    public static void handleProfileFormVt(Context context, String message) {
        Log.d(TAG, "handleProfileFormVt response: " + message);

        ScreenProfileInfo profileInfo = ScreenProfileInfo.fromJson(message);
        // fromJson returns null for an empty or null message, so nothing is uploaded in that case.
        if (profileInfo == null) {
            Log.d(TAG, "handleProfileFormVt profileInfo is null");
            return;
        }

        // The phone fields are set before the comparison. A change of phone model or Android
        // release therefore counts as a new profile and is uploaded again.
        profileInfo.setMModel(Build.MODEL);
        profileInfo.setMSysVersion(Build.VERSION.RELEASE);

        String uploadJson = SPUtils.getInstance(SP_NAME).getString(USB_PROFILE_UP_SUCCESS_KEY);
        // Uploads when nothing has been uploaded before, or when the profile differs from the last
        // one uploaded.
        if (TextUtils.isEmpty(uploadJson)) {
            uploadProfile(context, profileInfo);
        } else if (!profileInfo.equals(ScreenProfileInfo.fromJson(uploadJson))) {
            uploadProfile(context, profileInfo);
        }
    }

    /**
     * Retries the profile left in the waiting entry by a failed upload. An empty entry, as written
     * after a response, means nothing is pending.
     */
    public static void uploadProfile(Context context) {
        String spString = SPUtils.getInstance(SP_NAME).getString(USB_PROFILE_WAITING_KEY);
        Log.d(TAG, "uploadProfile spString: " + spString);
        if (!TextUtils.isEmpty(spString)) {
            ScreenProfileInfo info = ScreenProfileInfo.fromJson(spString);
            uploadProfile(context, info);
        }
    }

    private static void uploadProfile(Context context, final ScreenProfileInfo profileInfo) {
        if (profileInfo == null) return;
        // The server expects its own key names, which differ from the Gson field names. This body
        // is used only for the request, and toJson is used for local storage.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("v_icChip", profileInfo.getIcChip());
            jsonBody.put("v_solutionProvider", profileInfo.getSolutionProvider());
            jsonBody.put("v_maufacturer", profileInfo.getManufacture());
            jsonBody.put("v_systemVersion", profileInfo.getVtSystemInfo());
            jsonBody.put("v_appVersion", profileInfo.getVtAppVersion());
            jsonBody.put("v_onlinkMode", profileInfo.getLinkMode());
            jsonBody.put("m_brandModel", profileInfo.getMModel());
            jsonBody.put("m_systemVersion", profileInfo.getMSysVersion());
            jsonBody.put("result", profileInfo.getResult());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = TimaConfig.hosts().HOST_DOMAIN_MG + cmd;

        Log.d(TAG, "uploadProfile url: " + url + " json: " + jsonBody.toString());

        OkHttp.doPost(context, url, jsonBody.toString(), null, new OkCallback() {
            @Override
            public void onFailure(String errCode, String errMsg) {
                Log.e(TAG, "uploadProfile onFailure state:" + errCode + " msg:" + errMsg);
                // Only one profile waits at a time, so a later failure overwrites an earlier
                // waiting profile.
                SPUtils.getInstance(SP_NAME).put(USB_PROFILE_WAITING_KEY, profileInfo.toJson());
            }

            @Override
            public void onResponse(String json) {
                Log.d(TAG, "uploadProfile onResponse response:" + json);
                // Any response, whatever its body, makes this profile the baseline for the next
                // comparison in handleProfileFormVt and clears the pending retry.
                SPUtils.getInstance(SP_NAME).put(USB_PROFILE_UP_SUCCESS_KEY, profileInfo.toJson());
                SPUtils.getInstance(SP_NAME).put(USB_PROFILE_WAITING_KEY, "");
            }
        });
    }
}
