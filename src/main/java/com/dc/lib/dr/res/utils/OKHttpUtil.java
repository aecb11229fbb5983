/*
 * Enqueues any request on one shared default OkHttp client and hands the result to the callback.
 */
package com.dc.lib.dr.res.utils;
public class OKHttpUtil {
    private static final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
    public static void enqueue(okhttp3.Request r, okhttp3.Callback c) { client.newCall(r).enqueue(c); }
}
