/*
 * Sends command requests to the device over HTTP with one shared OkHttp client and turns the
 * replies into DeviceResponse beans. action builds the URL from the device IP held by DrHelper. It
 * either blocks and returns a parsed bean, or enqueues the call and reports through the
 * ApiCallback. httpAction always enqueues and only reports success or failure. Both create the
 * bean from the callback's response class and fall back to a plain DeviceResponse when that fails.
 */
package com.dc.lib.dr.res.devices.novatek.device;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dc.lib.dr.res.devices.novatek.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.dc.lib.dr.res.utils.DrHelper;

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

    private static final int CONNECT_TIMEOUT_SEC = 10;
    private static final int WRITE_TIMEOUT_SEC = 60;
    private static final int READ_TIMEOUT_SEC = 60;

    /**
     * Shared by all requests. Connecting fails after 10 s, and a read or write fails after 60 s.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SEC, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Connection: close tells the device to drop the connection after each reply,
                    // so no keep-alive connection is reused between commands.
                    Request request = chain
                            .request()
                            .newBuilder()
                            .header("Connection", "close")
                            .build();
                    return chain.proceed(request);
                }
            })
            .build();

    private static DeviceHttpEngine instance = null;

    private Call enqueueRequest(String urlParam, Callback callback) {
        Call call = buildCall(urlParam);
        call.enqueue(callback);
        return call;
    }

    private Call buildCall(String urlParam) {
        String deviceIp = DrHelper.get().deviceIP();
        String url = "http://" + deviceIp + "/" + urlParam;
        Request request = new Request.Builder()
                .url(url)
                .build();
        return client.newCall(request);
    }

    private Response executeRequest(String urlParam) throws IOException {
        return buildCall(urlParam).execute();
    }

    private DeviceHttpEngine() {

    }

    /**
     * Lazily created and synchronized, so concurrent first calls share one instance.
     */
    public static synchronized DeviceHttpEngine getInstance() {
        if (instance == null) {
            instance = new DeviceHttpEngine();
        }
        return instance;
    }

    /**
     * Enqueued whatever callback.sync says. The returned bean only carries the call. onSuccess
     * receives a new bean with no body parsed whenever the status is 2xx.
     */
    public <T extends DeviceResponse> T httpAction(@NonNull String httpUrl, @NonNull ApiCallback<T> callback) {
        T bean = null;
        try {
            // Fails when classz is null or has no accessible no-argument constructor. The fallback
            // is then a base DeviceResponse, even when T names a subclass.
            bean = callback.classz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            bean = (T) new DeviceResponse();
        }
        bean.call = enqueueRequest(httpUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls these from its own worker thread, not the caller's, so callbacks
                // must hand off any UI work.
                callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        T resp = null;
                        try {
                            resp = callback.classz.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                            resp = (T) new DeviceResponse();
                        }
                        callback.onSuccess(resp);
                    } else {
                        callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, String.valueOf(response.code()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, e.getMessage());
                } finally {
                    // Closing here releases the connection even though the body is never read.
                    response.close();
                }
            }
        });
        return bean;
    }

    public <T extends DeviceResponse> T action(int cmd, ApiCallback<T> callback) {
        // DeviceRequest.get turns the command number into the query string used by the String
        // overload.
        return action(DeviceRequest.get(cmd), callback);
    }

    public <T extends DeviceResponse> T action(@NonNull String urlParam, @NonNull ApiCallback<T> callback) {
        T bean = null;
        try {
            bean = callback.classz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            bean = (T) new DeviceResponse();
        }
        // The synchronous path blocks the calling thread for up to the timeouts above, and Android
        // forbids network calls on the main thread.
        if (callback.sync) {
            try {
                Response response = executeRequest(urlParam);
                if (response.isSuccessful()) {
                    String respStr = null;
                    ResponseBody body = response.body();
                    if (body == null) {
                        // A missing or empty body sets status -1, while a non-2xx reply or an
                        // exception sets TIMA_ERROR_NETWORK. Callers tell these cases apart only
                        // by status.
                        bean.status = -1;
                    } else {
                        respStr = body.string();
                        Log.d(TAG, respStr);
                        if (TextUtils.isEmpty(respStr)) {
                            bean.status = -1;
                        } else {
                            // The bean is returned whether or not isOK holds afterwards, unlike
                            // the async path, which checks isOK.
                            bean.parse(respStr);
                        }
                    }
                    return bean;
                } else {
                    bean.status = DeviceResponse.TIMA_ERROR_NETWORK;
                    return bean;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.status = DeviceResponse.TIMA_ERROR_NETWORK;
                return bean;
            }
        } else {
            // The returned bean is unparsed, and the result reaches the caller only through the
            // callback.
            bean.call = enqueueRequest(urlParam, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body == null) {
                                callback.onFailure(-1, "Empty Response Body");
                            } else {
                                // string() reads the whole body and closes it, which also releases
                                // the connection.
                                String respStr = body.string();
                                Log.d(TAG, respStr);
                                if (TextUtils.isEmpty(respStr)) {
                                    callback.onFailure(-1, "Empty Resonse!");
                                } else {
                                    T resp = null;
                                    try {
                                        resp = callback.classz.newInstance();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        resp = (T) new DeviceResponse();
                                    }
                                    if (TextUtils.isEmpty(respStr)) {
                                        resp.status = -1;
                                    } else {
                                        resp.parse(respStr);
                                    }
                                    // A parsed reply counts as success only if isOK holds.
                                    // Otherwise its status becomes the failure code, e.g. status
                                    // -5 gives onFailure(-5, "Error:-5").
                                    if (resp.isOK()) {
                                        callback.onSuccess(resp);
                                    } else {
                                        callback.onFailure(resp.status, "Error:" + resp.status);
                                    }
                                }
                            }
                        } else {
                            // For a non-2xx reply, the HTTP status code, e.g. "404", becomes the
                            // message.
                            callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, String.valueOf(response.code()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, e.getMessage());
                    }
                }
            });
        }
        return bean;
    }
}
