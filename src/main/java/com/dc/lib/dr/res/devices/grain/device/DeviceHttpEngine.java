/*
 * Sends each command as an HTTP GET to the device address from DrHelper and turns the JSON reply
 * into a DeviceResponse or a subclass with Gson. One shared OkHttpClient and Gson serve all
 * requests. action checks callback.sync to choose its mode: run blocking and return the parsed
 * object, or enqueue the call and report through onSuccess or onFailure. A reply counts as success
 * only if it is HTTP 2xx, has a non-empty body and its status is 0.
 */
package com.dc.lib.dr.res.devices.grain.device;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dc.lib.dr.res.devices.grain.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.grain.device.beans.DeviceResponse;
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
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("all")
public class DeviceHttpEngine {
    private static final String TAG = "DeviceHttpEngine";
    private static final int CONNECT_TIMEOUT_SECONDS = 10;
    private static final int WRITE_TIMEOUT_SECONDS = 60;
    private static final int READ_TIMEOUT_SECONDS = 60;
    private static final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                // Every request gets "Connection: close", so the device closes the connection
                // after each reply instead of keeping it open for reuse.
                @Override
                public Response intercept(Chain chain) throws IOException {
                    //添加公共消息头
                    return chain.proceed(chain.request().newBuilder().header("Connection", "close").build());
                }
            })
            .build();
    private static final Gson gson = new GsonBuilder().create();

    public static Gson getGson() {
        return gson;
    }

    private DeviceHttpEngine() {

    }

    private Call enqueueRequest(String path, Callback callback) {
        Call call = buildCall(path);
        call.enqueue(callback);
        return call;
    }

    private Call buildCall(String path) {
        // The path is the query from DeviceRequest, so the URL ends in "/?cmd=..."; the device IP
        // is read fresh for every call.
        path = "http://" + DrHelper.get().deviceIP() + "/" + path;
        // 构造请求
        Request request = new Request.Builder().url(path).build();
        return client.newCall(request);
    }

    private Response executeRequest(String path) throws IOException {
        Call call = buildCall(path);
        return call.execute();
    }


    private static DeviceHttpEngine instance;

    /**
     * The engine keeps no per-instance state, so the lazily created single instance only gives
     * callers one shared access point.
     */
    public static synchronized DeviceHttpEngine getInstance() {
        if (instance == null) {
            instance = new DeviceHttpEngine();
        }
        return instance;
    }

    public <T extends DeviceResponse> T action(int actionCmd, ApiCallback<T> deviceCallback) {
        return action(DeviceRequest.get(actionCmd), deviceCallback);
    }

    /**
     * do request with callback syn or not，weather callback.sync = true or not
     */
    public <T extends DeviceResponse> T action(@NonNull String path, @NonNull final ApiCallback<T> callback) {

        // A result object is created before the request, so the async path has something to return
        // and the sync path has something to hold an error status. It is created from classz when
        // possible, otherwise as a plain DeviceResponse. newInstance needs a public no-argument
        // constructor.
        T result = null;
        if (callback.classz != null) {
            try {
                result = callback.classz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }
        if (result == null) result = (T) new DeviceResponse();

        // The synchronous branch blocks the calling thread for up to the 10 s connect and 60 s
        // read/write timeouts and never calls onSuccess or onFailure.
        if (callback.sync) {

            try {
                Response response = executeRequest(path);
                // A non-2xx HTTP reply is reported as TIMA_ERROR_NETWORK (-1000), the same as a
                // thrown IOException.
                if (response.isSuccessful()) {
                    final ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        result.status = DeviceResponse.TIMA_ERROR_UNKNOWN;
                    } else {

                        String json = responseBody.string();
                        Log.d(TAG, json);

                        if (TextUtils.isEmpty(json)) {
                            result.status = DeviceResponse.TIMA_ERROR_UNKNOWN;
                        } else {
                            // Parsing replaces the pre-created result, so status and every other
                            // field come from the device JSON; a device status other than 0 is
                            // returned as-is, not turned into an error here.
                            if (callback.classz == null) {
                                result = (T) getGson().fromJson(json, DeviceResponse.class);
                            } else {
                                result = getGson().fromJson(json, callback.classz);
                            }

                        }
                    }
                } else {
                    result.status = DeviceResponse.TIMA_ERROR_NETWORK;

                }

            } catch (Exception e) {
                e.printStackTrace();
                result.status = DeviceResponse.TIMA_ERROR_NETWORK;

            }
        } else {
            // The async branch returns the pre-created object right away with only call set. The
            // callbacks run on an OkHttp worker thread, not the thread that called action.
            result.call = enqueueRequest(path, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {


                    try {

                        // Error codes passed to onFailure: HTTP failure or an exception gives
                        // -1000; an empty body or a null parse gives -256; otherwise the device's
                        // own non-zero status is passed through.
                        if (response.isSuccessful()) {
                            final ResponseBody responseBody = response.body();
                            if (responseBody == null) {
                                callback.onFailure(DeviceResponse.TIMA_ERROR_UNKNOWN, "Empty Response Body");
                            } else {
                                String json = responseBody.string();
                                Log.d(TAG, json);
                                if (TextUtils.isEmpty(json)) {
                                    callback.onFailure(DeviceResponse.TIMA_ERROR_UNKNOWN, "Empty Resonse!");
                                } else {
                                    T result = null;
                                    if (callback.classz == null) {
                                        result = (T) DeviceHttpEngine.getGson().fromJson(json, DeviceResponse.class);
                                    } else {
                                        result = getGson().fromJson(json, callback.classz);
                                    }


                                    if (result == null) {
                                        callback.onFailure(DeviceResponse.TIMA_ERROR_UNKNOWN, "Unknown error!");
                                    } else if (result.isOK()) {
                                        callback.onSuccess(result);
                                    } else {
                                        callback.onFailure(result.status, "Unknown error(" + result.status + ")!");
                                    }
                                }
                            }

                        } else {
                            // The HTTP status code, such as "404", becomes the failure message.
                            callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, String.valueOf(response.code()));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, e.getMessage());
                    }
                }
            });
        }
        return result;
    }
}
