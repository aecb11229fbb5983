/*
 * Posts JSON bodies through one static OkHttpClient and hands the answer to an OkCallback. The
 * callback receives the context before the call is queued, and enqueue returns at once, so doPost
 * never blocks the caller.
 */
package com.dc.heijian.m.main.lib.common.utils.okhttp;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Shared HTTP client for plain JSON calls. The callback gets the answer on the main thread.
 */
public class OkHttp {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * A single client shared by every call, so all requests share its connection pool and the
     * 15-second connect and read limits.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Posts the JSON text to url; headers may be null.
     */
    public static void doPost(Context context, String url, String json, Map<String, String> headers, OkCallback callback) {
        // The body is sent as the given text with the UTF-8 JSON media type; the URL and JSON must
        // both be non-null.
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // addHeader appends rather than replaces, so a name already present is sent twice.
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // Set before enqueue so the context is already in place when the answer arrives on another
        // thread.
        callback.setContext(context);
        client.newCall(builder.build()).enqueue(callback);
    }
}
