/*
 * Sends request paths over HTTP to the camera at DrHelper's current device IP and turns the reply
 * body into the DeviceResponse subtype chosen by the callback. action takes one of two paths
 * depending on callback.sync. The sync path runs a blocking execute and returns the parsed result
 * directly. The async path enqueues the request with OkHttp, sends the outcome to onSuccess or
 * onFailure on an OkHttp worker thread, and hands the caller an empty response that carries the
 * Call. One OkHttpClient serves every request, and the sync path also records a trace in
 * ErrorStrings.
 */
package com.dc.lib.dr.res.devices.mstar.device;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.ErrorStrings;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DeviceHttpEngine {

    private static final String TAG = "DeviceHttpEngine";

    // connect timeout
    private static final int CONNECT_TIMEOUT_SECONDS = 10;
    // io timeout
    private static final int WRITE_TIMEOUT_SECONDS = 60;
    private static final int READ_TIMEOUT_SECONDS = 60;

    /**
     * Shared by every request; the interceptor adds Connection: close to each one, asking the
     * server to drop the socket after the response instead of keeping it alive for reuse.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(
                    chain -> chain.proceed(chain.request().newBuilder().header("Connection", "close").build())
            )
            .build();

    private static DeviceHttpEngine instance = null;

    private DeviceHttpEngine() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls still share a single
     * instance.
     */
    public static synchronized DeviceHttpEngine getInstance() {
        if (instance == null) {
            instance = new DeviceHttpEngine();
        }

        return instance;
    }

    public <T extends DeviceResponse> T action(@NonNull String deviceRequest, @NonNull final ApiCallback<T> callback) {
        // Created before either branch so the sync path can fill it and the async path can attach
        // the Call; a null classz or a failing no-argument constructor falls back to a base
        // DeviceResponse.
        T response = null;
        try {
            Class<T> aClass = callback.classz;
            response = aClass.newInstance();
        } catch (Exception e) {
            response = (T) new DeviceResponse();
        }

        // This branch blocks the calling thread for up to the 10 s connect timeout plus the 60 s
        // read timeout, so on Android it has to run off the main thread.
        if (callback.sync) {
            try {
                Log.d(TAG, "syncAction:" + deviceRequest);
                ErrorStrings.add("syncAction:"+deviceRequest);
                final Response res = executeCall(deviceRequest);
                if (res.isSuccessful()) {
                    ResponseBody body = res.body();
                    if (body != null) {
                        String string = body.string();
                        Log.d(TAG, string);
                        // Resulting statuses: -1 for an empty or missing body, TIMA_ERROR_NETWORK
                        // for non-2xx replies and other exceptions, and -5 for a truncated stream;
                        // otherwise parse decides the fields.
                        if (TextUtils.isEmpty(string)) {
                            ErrorStrings.add("response is empty");
                            response.status = -1;
                        } else {
                            response.parse(string);
                        }
                    } else {
                        ErrorStrings.add("syncAction, body is null");
                        Log.d(TAG, "syncAction, body is null");
                        response.status = -1;
                    }
                } else {
                    ErrorStrings.add("response.isSuccessful() false");
                    ErrorStrings.add(res.toString());
                    ErrorStrings.add("Code" + res.code());
                    Log.d(TAG, "syncAction>>response.isSuccessful() false, TIMA_ERROR_NETWORK");
                    response.status = DeviceResponse.TIMA_ERROR_NETWORK;
                }
            } catch (Exception e) {
                e.printStackTrace();
                String msg = e.getMessage();
                ErrorStrings.add("syncAction>>onFailure:" + msg);
                Log.d(TAG, "syncAction>>onFailure:" + msg);
                // OkHttp reports a connection closed before a full reply as unexpected end of
                // stream, and that case gets its own status -5, separate from the general network
                // error.
                if (!TextUtils.isEmpty(msg)
                        && msg.startsWith("unexpected end of stream")) {
                    response.status = -5;
                } else {
                    response.status = DeviceResponse.TIMA_ERROR_NETWORK;
                }
            }
        } else {
            Log.d(TAG, "asyncAction:" + deviceRequest);
            // The Call is stored on the returned placeholder, which is otherwise left unparsed;
            // the caller can use the Call to cancel the request.
            response.call = enqueueCall(deviceRequest, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "asyncAction>>onFailure:" + e.getMessage());
                    callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                String string = body.string();
                                Log.d(TAG, "asyncAction, body is : " + string);
                                if (!TextUtils.isEmpty(string)) {
                                    // A fresh instance is built here because the outer response
                                    // has already been returned to the caller.
                                    T response1 = null;
                                    try {
                                        Class<T> clazz = callback.classz;
                                        response1 = clazz.newInstance();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        response1 = (T) new DeviceResponse();
                                    }
                                    if (TextUtils.isEmpty(string)) {
                                        response1.status = -1;
                                    } else {
                                        response1.parse(string);
                                    }
                                    // isOK chooses the callback; a non-OK parse reports its own
                                    // status with a null message.
                                    if (response1.isOK()) {
                                        callback.onSuccess(response1);
                                    } else {
                                        callback.onFailure(response1.status, null);
                                    }
                                } else {
                                    callback.onFailure(-1, "Empty Resonse!");
                                }
                            } else {
                                Log.d(TAG, "asyncAction, body is null");
                                callback.onFailure(-1, "Empty Response Body");
                            }

                        } else {
                            Log.d(TAG, "asyncAction>>response.isSuccessful() false, TIMA_ERROR_NETWORK");
                            // Non-2xx replies pass the HTTP code as the message text, for example
                            // "404".
                            callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, String.valueOf(response.code()));
                        }
                    } catch (Exception e) {
                        // Catches IOExceptions from reading the body and also exceptions thrown by
                        // onSuccess itself; both are reported as a network failure.
                        e.printStackTrace();
                        callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, e.getMessage());
                    }
                }
            });

        }

        return response;
    }

    private Call enqueueCall(String request, Callback callback) {
        Call call = buildCall(request);
        call.enqueue(callback);
        return call;
    }

    private Response executeCall(String request) throws IOException {
        Call call = buildCall(request);
        return call.execute();
    }

    private Call buildCall(String request) {
        String url = "http://" + DrHelper.get().deviceIP() + "/" + request;
        Request rq = new Request.Builder().url(url).build();
        return client.newCall(rq);
    }

}
