/*
 * Asks a server for upgrade information and turns the JSON reply into a CheckAppUpgrade that is
 * handed to a listener. checkUpgrade sends a GET request with the spec version and an apkStatus
 * flag. A transport failure reaches the listener with code "-1". A reply flagged unsuccessful
 * passes on the server's own code and message. A reply that cannot be parsed gives code "-2".
 */
package com.dc.lib.apkupgrade;

import android.content.Context;
import android.util.Log;

import com.dc.heijian.m.main.kit.SpecKit;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.lib.apkupgrade.bean.CheckAppUpgrade;
import com.dc.lib.apkupgrade.utils.okhttp.OkCallback;
import com.dc.lib.apkupgrade.utils.okhttp.OkHttp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查APP更新
 */

public class UpgradeCheck {

    private static final String TAG = "UpgradeCheck";


    public interface UpgradeCheckListener {
        void onFailure(String errCode, String errMsg);

        void onSuccess(CheckAppUpgrade checkAppUpgrade);
    }


    /**
     * Public entry point that only delegates to parseResponse, so a reply obtained by other means
     * is handled the same way as one from checkUpgrade.
     */
    public static void dispatchResponse(String response, UpgradeCheckListener listener) {
        parseResponse(response, listener);
    }

    private static void parseResponse(String response, UpgradeCheckListener listener) {
        try {
            Gson gson = new GsonBuilder().create();
            CheckAppUpgrade checkAppUpgrade = gson.fromJson(response, CheckAppUpgrade.class);
            // An empty or null body makes fromJson return null; the field access then throws, and
            // the catch reports it as "-2" instead of crashing.
            if (checkAppUpgrade.returnSuccess) {
                listener.onSuccess(checkAppUpgrade);
            } else {
                listener.onFailure(checkAppUpgrade.returnErrCode, checkAppUpgrade.returnErrMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailure("-2", "response parse JSONException.");
        }
    }

    /**
     * callback onFailure:code == "-1"
     *
     * @param context
     * @param url
     * @param listener
     */
    public static void checkUpgrade(Context context, String url, final UpgradeCheckListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("specVersion", SpecKit.getSpec());
        // apkStatus is "1" when TimaConfig.internal() is true and "2" otherwise.
        params.put("apkStatus", TimaConfig.internal() ? "1" : "2");

        Log.d(TAG, "url: " + url + " params: " + params.toString());
        OkHttp.get(context, url, params, new OkCallback() {
            @Override
            public void onFailure(String exception, String msg) {
                Log.d(TAG, "onFailure state:" + exception + " msg:" + msg);
                // The transport's exception text is only logged; the listener gets the fixed code
                // "-1" together with the message.
                listener.onFailure("-1", msg);
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse response: " + response);
                dispatchResponse(response, listener);
            }
        });
    }

}
