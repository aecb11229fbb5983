/*
 * Sends each device command as an HTTP GET through one shared OkHttp client and turns the reply
 * into a DeviceResponse subtype. action first creates an instance of the callback's classz. It
 * then either blocks on the calling thread and returns the filled object, or queues the call and
 * reports through onSuccess and onFailure from OkHttp's callback thread. Every request is rebuilt
 * against the device IP that DrHelper reports at that moment.
 */
package com.dc.lib.dr.res.devices.hisilicon.device;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dc.lib.dr.res.devices.hisilicon.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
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

/**
 * DVR设备HTTP引擎
 *
 */
public class DeviceHttpEngine {

    private static final String TAG = "DeviceHttpEngine";

    private static final int CONNECT_TIMEOUT_SECONDS = 10;

    private static final int WRITE_TIMEOUT_SECONDS = 60;

    private static final int READ_TIMEOUT_SECONDS = 60;

    /**
     * Static, so all calls share one connection pool and dispatcher. Connect waits up to 10
     * seconds; reads and writes wait up to 60.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Forces Connection: close on every request, so each command opens a fresh
                    // connection instead of reusing a pooled one.
                    Request request = chain
                            .request()
                            .newBuilder()
                            .header("Connection", "close")
                            .build();
                    return chain.proceed(request);
                }
            })
            .build();

    private Call enqueueCall(String request, Callback callback) {
        Call call = buildCall(request);
        call.enqueue(callback);
        return call;
    }

    private Call buildCall(String request) {
        String deviceIp = DrHelper.get().deviceIP();
        final String url = "http://" + deviceIp + "/"+ request;
        Request httpRequest = new Request.Builder().url(url).build();
        return client.newCall(httpRequest);
    }

    private Response executeCall(String request) throws IOException {
        Call call = buildCall(request);
        return call.execute();
    }

    private DeviceHttpEngine() {
    }

    private static DeviceHttpEngine instance = null;

    /**
     * Synchronized lazy creation, so concurrent first calls still get one engine.
     */
    public synchronized static DeviceHttpEngine getInstance() {
        if (instance == null) {
            instance = new DeviceHttpEngine();
        }
        return instance;
    }

    /**
     * 执行命令
     *
     * @param request 请求内容
     * @param callback 回调接口
     * @return 响应结果
     */
    public <T extends DeviceResponse> T action(@NonNull String request, @NonNull final ApiCallback<T> callback) {
        T response;
        try {
            // If classz is null or has no accessible no-argument constructor, newInstance fails
            // and a plain DeviceResponse is used. A caller assigning the result to a subtype can
            // then get a ClassCastException.
            response = callback.classz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            response = (T) new DeviceResponse();
        }

        // Sync mode runs on the caller's thread and never invokes the callback methods. The caller
        // reads status from the returned object.
        if (callback.sync) {
            try {
                final Response r = executeCall(request);
                if (r.isSuccessful()) {
                    ResponseBody body = r.body();
                    if (body == null) {
                        response.status = -1;
                    } else {
                        String result = body.string();
                        Log.d(TAG, result);
                        // A missing or empty body becomes status -1. A non-2xx reply or any
                        // exception, including a timeout, becomes TIMA_ERROR_NETWORK.
                        if (TextUtils.isEmpty(result)) {
                            response.status = -1;
                        } else {
                            response.parse(result);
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
            // In async mode the returned object is never parsed. It only carries the Call, which a
            // caller can cancel, while results come through the callback.
            response.call = enqueueCall(request, new Callback() {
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
                                String resp = body.string();
                                Log.d(TAG, resp);
                                if (TextUtils.isEmpty(resp)) {
                                    callback.onFailure(-1, "Empty Resonse!");
                                } else {

                                    T deviceResponse;
                                    try {
                                        // A fresh instance per reply, separate from the one
                                        // returned to the caller.
                                        deviceResponse = callback.classz.newInstance();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        deviceResponse = (T) new DeviceResponse();
                                    }

                                    if (TextUtils.isEmpty(resp)) {
                                        deviceResponse.status = -1;
                                    } else {
                                        deviceResponse.parse(resp);
                                    }

                                    // isOK decides between onSuccess and onFailure. A failure here
                                    // passes the parsed status with a null message.
                                    if (deviceResponse.isOK()) {
                                        callback.onSuccess(deviceResponse);
                                    } else {
                                        callback.onFailure(deviceResponse.status, null);
                                    }
                                }
                            }
                        } else {
                            // The HTTP code is passed as the message text, for example "404", with
                            // TIMA_ERROR_NETWORK as status.
                            callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, String.valueOf(response.code()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, e.getMessage());
                    }
                }
            });
        }

        return response;
    }

    /**
     * Wraps the command through DeviceRequest.get before sending; every DeviceApi method enters
     * here.
     */
    public <T extends DeviceResponse> T actionX(String cmd, ApiCallback<T> deviceCallback) {
        String request = DeviceRequest.get(cmd);
        return action(request, deviceCallback);
    }
}
