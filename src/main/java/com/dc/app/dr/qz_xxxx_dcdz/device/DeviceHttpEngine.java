/*
 * Lazily created singleton that sends each device request over one shared OkHttpClient to port
 * 8082 on the address from DrHelper, and turns the JSON reply into a DeviceResponse subtype with
 * Gson. Every request flows through the three-argument action, which picks the response class from
 * the callback. It then either blocks and returns the parsed object, or enqueues the call and
 * reports through the callback's hooks. buildCall, syncAction and asyncAction differ only in how
 * the same call is run.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceRequest;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceResponse;
import com.dc.lib.dr.res.utils.DrHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DeviceHttpEngine {

    private static final String TAG = "DeviceHttpEngine";

    private static final int READ_TIMEOUT = 60;
    private static final int WRITE_TIMEOUT = 60;
    private static final int CONNECT_TIMEOUT = 10;

    /**
     * Timeouts are in seconds: a dead device fails a connect after 10 s, while a slow read or
     * write may hold a sync caller for up to 60 s.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                // Sets Connection: close on every request, so the socket is not kept alive and
                // each call opens a new connection.
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Request newrequest = request
                            .newBuilder()
                            .header("Connection", "close")
                            .build();
                    return chain.proceed(newrequest);
                }
            })
            .build();

    private static final Gson GSON = new GsonBuilder().create();

    public static synchronized DeviceHttpEngine getInstance() {
        if (instance == null) {
            instance = new DeviceHttpEngine();
        }
        return instance;
    }

    private static DeviceHttpEngine instance = null;

    private DeviceHttpEngine() {

    }

    /**
     * Query shortcut: the key becomes a request string via DeviceRequest.get and is sent as GET.
     */
    public <T extends DeviceResponse> T action(int key, ApiCallback<T> deviceCallback) {
        return this.action(DeviceRequest.get(key), false, deviceCallback);
    }

    @SuppressLint("LongLogTag")
    public <T extends DeviceResponse> T action(@NonNull String req, @NonNull final ApiCallback<T> deviceCallback) {
        return this.action(req, false, deviceCallback);
    }

    @SuppressLint("LongLogTag")
    public <T extends DeviceResponse> T action(@NonNull String req, boolean post, @NonNull final ApiCallback<T> deviceCallback) {
        // Pre-creates the reply object from the callback's class, which needs an accessible
        // no-argument constructor. If that fails or the class is null, a plain DeviceResponse
        // takes its place, so the failure branches below have an object to set status on.
        DeviceResponse response = null;
        if (deviceCallback.classz != null) {
            try {
                response = deviceCallback.classz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (response == null) {
            response = new DeviceResponse();
        }

        // Sync mode never calls onSuccess or onFailure; the caller reads the returned object's
        // status, and the call blocks the current thread.
        if (deviceCallback.sync) {
            try {
                Response httpResp = syncAction(req, post);

                if (httpResp.isSuccessful()) {
                    ResponseBody body = httpResp.body();

                    if (body == null) {
                        response.status = -1;
                    } else {
                        String result = body.string();

                        Log.d(TAG, result);

                        if (TextUtils.isEmpty(result)) {
                            response.status = -1;
                        } else {
                            // On success the pre-created object is replaced by Gson's result; a
                            // JSON syntax error instead falls to the catch and is reported as a
                            // network error.
                            response = GSON.fromJson(result, deviceCallback.classz == null ? DeviceResponse.class : deviceCallback.classz);
                        }
                    }
                } else {
                    response.status = DeviceResponse.TIMA_ERROR_NETWORK;
                }
            } catch (Exception e) {
                e.printStackTrace();
                response.status = DeviceResponse.TIMA_ERROR_NETWORK;
            }
        } else {
            // OkHttp runs these hooks on its own worker thread, so callbacks that touch views must
            // switch threads themselves.
            response.call = asyncAction(req, post, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deviceCallback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response httpResp) throws IOException {
                    try {
                        if (httpResp.isSuccessful()) {
                            ResponseBody body = httpResp.body();

                            if (body == null) {
                                deviceCallback.onFailure(-1, "Empty Response Body");
                                return;
                            }

                            String result = body.string();
                            Log.d(TAG, result);

                            if (TextUtils.isEmpty(result)) {
                                deviceCallback.onFailure(-1, "Empty Resonse!");
                            } else {
                                DeviceResponse deviceResponse;

                                if (deviceCallback.classz == null) {
                                    deviceResponse = GSON.fromJson(result, DeviceResponse.class);
                                } else {
                                    deviceResponse = GSON.fromJson(result, deviceCallback.classz);
                                }

                                // A reply counts as success only when its isOK check passes;
                                // otherwise its own status is passed on, e.g. status 3 gives the
                                // message "Unknown error(3)!".
                                if (deviceResponse == null) {
                                    deviceCallback.onFailure(-1, "Unknown error!");
                                } else if (deviceResponse.isOK()) {
                                    deviceCallback.onSuccess((T) deviceResponse);
                                } else {
                                    deviceCallback.onFailure(deviceResponse.status, "Unknown error(" + deviceResponse.status + ")!");
                                }
                            }
                        } else {
                            // HTTP errors reuse the network error code, with the HTTP status as
                            // the message, e.g. "404".
                            deviceCallback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, String.valueOf(httpResp.code()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        deviceCallback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, e.getMessage());
                    }
                }
            });
        }

        // For async calls this is the placeholder object whose call field lets the caller cancel
        // the request.
        return (T) response;
    }

    private Call buildCall(String action, boolean post) {
        Request request;
        // The whole request is carried in the URL after the port, since the POST body built below
        // is empty.
        String url = "http://" + DrHelper.get().deviceIP() + ":8082/" + action;

        if (post) {
            // A zero-byte body with no media type, needed only because OkHttp requires a body for
            // POST.
            RequestBody body = RequestBody.create(null, new byte[0]);
            request = new Request.Builder().url(url).post(body).build();
        } else {
            request = new Request.Builder().url(url).build();
        }

        return mOkHttpClient.newCall(request);
    }

    private Response syncAction(String action, boolean post) throws IOException {
        return buildCall(action, post).execute();
    }

    private Call asyncAction(String action, boolean post, Callback callback) {
        Call call = buildCall(action, post);
        call.enqueue(callback);
        return call;
    }

}
