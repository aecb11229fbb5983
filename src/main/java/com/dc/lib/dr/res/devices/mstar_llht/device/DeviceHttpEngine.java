/*
 * Sends commands to the device over HTTP with OkHttp and turns the text reply into a
 * DeviceResponse of the callback's class. action builds the URL from the device IP that DrHelper
 * reports. It then either blocks and returns the parsed object, or queues the call and reports
 * through onSuccess/onFailure on OkHttp's callback thread. Failures on the blocking path become
 * status codes on the returned object and are also added to ErrorStrings. The queued path reports
 * failures only through the callback. One lazily created instance shares a single default client.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dc.lib.dr.res.devices.mstar_llht.device.beans.DeviceResponse;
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
	private static final int CONNECT_TIMEOUT = 10;
	private static final int WRITE_TIMEOUT = 60;
	private static final int READ_TIMEOUT = 60;
	/**
	 * The default client connects within 10 seconds and allows 60 seconds for each write and read.
	 */
	private static final OkHttpClient DEFAULT_CLIENT = createClient(CONNECT_TIMEOUT,WRITE_TIMEOUT,READ_TIMEOUT);
	private static DeviceHttpEngine instance = null;

	private DeviceHttpEngine() {
	}

	private Call enqueue(final String urlRequest, int timeout, final Callback deviceCallback) {
		final Call call = buildCall(urlRequest, timeout);
		call.enqueue(deviceCallback);
		return call;
	}

	private Call buildCall(String urlRequest, int timeout) {
		// The IP is read on every call, so a changed device address applies from the next request.
		final String urlPath = "http://" + DrHelper.get().deviceIP() + "/" + urlRequest;
		final Request request = new Request.Builder().url(urlPath).build();
		// A positive timeout builds a fresh client for this one call, with that value for connect,
		// write and read alike. Zero or a negative value uses DEFAULT_CLIENT.
		if(timeout>0){
			OkHttpClient tmp = createClient(timeout, timeout, timeout);
			return tmp.newCall(request);
		}
		return DEFAULT_CLIENT.newCall(request);
	}

	private static OkHttpClient createClient(int connectTo,int writeTo,int readTo) {
		return new OkHttpClient.Builder().
				connectTimeout(connectTo, TimeUnit.SECONDS).
				writeTimeout(writeTo, TimeUnit.SECONDS).
				readTimeout(readTo, TimeUnit.SECONDS).
				addInterceptor(new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						// Every request asks the device to close the connection after replying
						// instead of keeping it alive for reuse.
						request = request.newBuilder().header("Connection", "close").build();
						return chain.proceed(request);
					}
				}).build();
	}

	private Response executeSync(final String deviceRequest,int timeout) throws IOException {
		return buildCall(deviceRequest,timeout).execute();
	}

	/**
	 * synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized DeviceHttpEngine getInstance() {
		if (instance == null) {
			instance = new DeviceHttpEngine();
		}

		return instance;
	}

	public <T extends DeviceResponse> T action(@NonNull final String deviceRequest, @NonNull final ApiCallback<T> deviceCallback) {
		return action(deviceRequest, 0, deviceCallback);
	}

	public <T extends DeviceResponse> T action(@NonNull final String deviceRequest, int timeout, @NonNull final ApiCallback<T> callback) {
		T response = null;
		try {
			// This needs a public no-argument constructor. If classz is null or creation fails, a
			// plain DeviceResponse is used instead.
			response = callback.classz.newInstance();
		} catch (Exception e) {
			response = (T) new DeviceResponse();
		}
		
		if (callback.sync) {
			try {
				Log.d(TAG, "syncAction:" + deviceRequest);
				ErrorStrings.add("syncAction:" + deviceRequest);
				final Response resp = executeSync(deviceRequest, timeout);
				if (resp.isSuccessful()) {
					final ResponseBody responseBody = resp.body();
					if (responseBody == null) {
						ErrorStrings.add("syncAction, body is null");
						Log.d(TAG, "syncAction, body is null");
						response.status = -1;
					} else {
						final String strBody = responseBody.string();
						Log.d(TAG, strBody);
						// Status codes on the blocking path: -1 for a missing or empty body, and
						// TIMA_ERROR_NETWORK for a non-2xx reply or most exceptions.
						if (TextUtils.isEmpty(strBody)) {
							ErrorStrings.add("response is empty");
							response.status = -1;
						} else {
							response.parse(strBody);
						}
					}
				} else {
					ErrorStrings.add("response.isSuccessful() false");
					ErrorStrings.add(resp.toString());
					ErrorStrings.add("Code" + String.valueOf(resp.code()));
					Log.d(TAG, "syncAction>>response.isSuccessful() false, TIMA_ERROR_NETWORK");
					response.status = DeviceResponse.TIMA_ERROR_NETWORK;
				}
			} catch (Exception e) {
				e.printStackTrace();
				String error = e.getMessage();
				ErrorStrings.add("syncAction>>onFailure:" + error);
				Log.d(TAG, "syncAction>>onFailure:" + error);
				// An exception whose message begins "unexpected end of stream" gets status -5, so
				// callers can tell it apart from other network failures.
				if(!TextUtils.isEmpty(error) && error.startsWith("unexpected end of stream")){
					response.status = -5;
				}else{
					response.status = DeviceResponse.TIMA_ERROR_NETWORK;
				}
			}
		} else {
			Log.d(TAG, "asyncAction:" + deviceRequest);
			// Here the returned object is never filled in. Its only content is this Call, which
			// the caller can cancel.
			response.call = enqueue(deviceRequest, timeout, new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.d(TAG, "asyncAction>>onFailure:" + e.getMessage());
					callback.onFailure(DeviceResponse.TIMA_ERROR_NETWORK, e.getMessage());
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						if (response.isSuccessful()) {
							final ResponseBody responseBody = response.body();
							if (responseBody == null) {
								Log.d(TAG, "asyncAction, body is null");
								callback.onFailure(-1, "Empty Response Body");
							} else {
								final String strBody = responseBody.string();
								Log.d(TAG, strBody);
								if (TextUtils.isEmpty(strBody)) {
									callback.onFailure(-1, "Empty Resonse!");
								} else {
									// A new instance is needed because the outer response variable
									// is hidden by the OkHttp Response parameter of the same name.
									T parsed = null;
									try {
										parsed = (T) callback.classz.newInstance();
									} catch (Exception e) {
										e.printStackTrace();
										parsed = (T) new DeviceResponse();
									}
									if(TextUtils.isEmpty(strBody)){
										parsed.status = -1;
									}else{
										parsed.parse(strBody);
									}

									// isOK decides between the two callbacks. A failure passes
									// parsed.status with a null message.
									if (parsed.isOK()) {
										callback.onSuccess(parsed);
									} else {
										callback.onFailure(parsed.status, null);
									}
								}
							}
						} else {
							Log.d(TAG, "asyncAction>>response.isSuccessful() false, TIMA_ERROR_NETWORK");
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
}
