/*
 * Sends GET requests asynchronously through one shared OkHttp client, adding optional parameters
 * to the URL's query. The response or failure goes to the given callback from OkHttp's dispatcher
 * thread.
 */
package com.dc.lib.apkupgrade.utils.okhttp;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * GET requests of the upgrade check and the developer panel; the callback hears the answer.
 */
public class OkHttp {
    /**
     * One client serves every call, so its connection pool is shared; connecting and reading each
     * give up after 15 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * GETs url with params (may be null) added as query parameters.
     */
    public static void get(Context context, String url, Map<String, String> params, Callback callback) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, so such a call fails
        // here, before any request is made. addQueryParameter encodes each key and value and keeps
        // any query the url already has.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(callback);
    }
}
