/*
 * Reports the device to two server endpoints once the network observer reports state 0 or 1. init
 * replaces any previous singleton and registers the new one with NetworkMgr. Each qualifying
 * update decrements retryCount and retries whichever sign-in has not finished. A sign-in counts as
 * finished on any HTTP response, or on a failure once retryCount is at or below zero. When both
 * are finished, lazyRelease unregisters the observer; unInit unregisters it too.
 */
package com.dc.lib.dr.res;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.m.main.kit.SPUtils;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.lib.common.network.NetworkMgr;
import com.dc.heijian.util.MobileInfoUtil;
import com.dc.heijian.util.TimaUtils;
import com.dc.lib.dr.res.utils.OKHttpUtil;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SignInManager implements NetworkMgr.INetworkObserver {

	private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
	/**
	 * Host prefixes are read once from TimaConfig when the class loads.
	 */
	private static final String URL_FOR_PLUGIN = TimaConfig.hosts().HOST_DOMAIN_MG2 + "/carNet/sc/mg/signIn4Plugin";
	private static final String URL_FOR_TACHOGRAPH = TimaConfig.hosts().HOST_DOMAIN_TG2 + "/carNet/sc/tg/signIn4Tachograph";

	private static SignInManager signInManager;

	public static class PluginList {
		public List<PluginInfo> plugDtoList;
	}

	public static class PluginInfo {
		public String pluginType;
		public String pluginVersion;
		public String deviceSeriesNo;
		public String icChip;
		public String solutionProvider;
		public String manufacturer;
	}

	public static class TachographInfo {
		public String dealer;
		public String deviceSeriesNo;
		public String firmwareModel;
		public String firmwareVersion;
		public String apkVersion;
		public String longitude;
		public String latitude;
		public String imsi;
		public String imei;
		public String icChip;
		public String solutionProvider;
		public String manufacturer;
		public String osType;
		public String tag;
	}

	public boolean ENABLE_4G;
	public String APP_ID;

	private Context mContext;
	private Gson mGson = new Gson();
	private boolean isSignIn4Plugin = false;
	private boolean isSignIn4Tachograph = false;

	/**
	 * Counts qualifying network updates, not failed requests. Updates one to four bring it to
	 * 4..1, so failures are retried on the next update. The fifth update brings it to 0, so
	 * failures from then on mark the sign-in finished.
	 */
	private int retryCount = 5;

	private void doSignIn4Plugin(PluginList plugin) {
		String json = mGson.toJson(plugin, PluginList.class);
		RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
		Request.Builder builder = new Request.Builder().url(URL_FOR_PLUGIN);
		Request request = builder.post(body).build();

		OKHttpUtil.enqueue(request, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				if (retryCount <= 0) {
					// Marking it finished after the retries run out lets lazyRelease detach the
					// observer even if the server was never reached.
					isSignIn4Plugin = true;
					lazyRelease();
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d("SignInManager", "doSignIn4Plugin:" + response);
				// Any response counts, whatever its HTTP status, so a server error is not retried.
				isSignIn4Plugin = true;
				lazyRelease();
			}
		});
	}

	private void doSignIn4Tachograph(TachographInfo tachographInfo) {
		String json = mGson.toJson(tachographInfo, TachographInfo.class);
		RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
		Request.Builder builder = new Request.Builder().url(URL_FOR_TACHOGRAPH);
		Request request = builder.post(body).build();

		OKHttpUtil.enqueue(request, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				if (retryCount <= 0) {
					isSignIn4Tachograph = true;
					lazyRelease();
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d("SignInManager", "doSignIn4Tachograph:" + response);
				isSignIn4Tachograph = true;
				lazyRelease();
			}
		});
	}

	public static synchronized void init(Context context, boolean is4GSignIn, String appId) {
		if (null != signInManager) {
			// The old instance is removed from NetworkMgr first, so only the newest instance
			// receives updates.
			NetworkMgr.getInstance().deleteObserver(signInManager);
			signInManager = null;
		}
		signInManager = new SignInManager(context, is4GSignIn, appId);
		NetworkMgr.getInstance().addObserver(signInManager);
	}

	private void lazyRelease() {
		// Both flags must be set; if the tachograph sign-in is always skipped, its flag stays
		// false and the observer stays registered until unInit or a new init.
		if (isSignIn4Plugin && isSignIn4Tachograph) {
			NetworkMgr.getInstance().deleteObserver(this);
		}
	}

	private SignInManager(Context context, boolean is4GSignIn, String appId) {
		mContext = context;
		ENABLE_4G = is4GSignIn;
		APP_ID = appId;
	}

	private void signIn4Plugin() {
		// The flag check stops a finished plugin sign-in from being sent again when later updates
		// retry the tachograph one.
		if (!isSignIn4Plugin) {
			PluginInfo plugin = new PluginInfo();
			plugin.deviceSeriesNo = MobileInfoUtil.getDeviceSeriesNo(mContext);
			plugin.pluginType = "TACHOGRAPH";
			plugin.pluginVersion = TimaUtil.getVersion(ContextForever.get());
			plugin.icChip = DRApplication.icChip();
			plugin.solutionProvider = DRApplication.solution();
			plugin.manufacturer = DRApplication.manufacturer();
			PluginList pluginList = new PluginList();
			pluginList.plugDtoList = new ArrayList<>();
			pluginList.plugDtoList.add(plugin);
			doSignIn4Plugin(pluginList);
		}
	}

	private void signIn4Tachograph() {
		if (isSignIn4Tachograph) return;
		// Skipped when init was called with the 4G flag set; the flag is left false in that case.
		if (ENABLE_4G) return;

		SPUtils sp = SPUtils.getInstance("SP_CONNECTED_DR");
		// Proceeds only when the SP_CONNECTED_DR preference stores true under APP_ID; otherwise
		// the attempt waits for a later network update.
		if (!sp.getBoolean(APP_ID, false)) return;

		TachographInfo tachographInfo = new TachographInfo();
		tachographInfo.apkVersion = TimaUtil.getVersion(ContextForever.get());
		tachographInfo.dealer = "";
		tachographInfo.deviceSeriesNo = TimaUtils.getDeviceSeriesNo(mContext);
		tachographInfo.firmwareModel = "";
		tachographInfo.firmwareVersion = "";
		tachographInfo.imei = "";
		tachographInfo.imsi = "";
		Location location = MobileInfoUtil.getLastKnownLocation(mContext, true);
		// With no last known location, latitude and longitude stay null in the request.
		if (null != location) {
			tachographInfo.latitude = String.valueOf(location.getLatitude());
			tachographInfo.longitude = String.valueOf(location.getLongitude());
		}
		tachographInfo.icChip = DRApplication.icChip();
		tachographInfo.solutionProvider = DRApplication.solution();
		tachographInfo.manufacturer = DRApplication.manufacturer();
		tachographInfo.osType = "LINUX";
		tachographInfo.tag = "";

		doSignIn4Tachograph(tachographInfo);
	}

	private void trySigin4All() {
		// The decrement happens before both attempts, so the failure callbacks of this round see
		// the new value.
		retryCount--;
		signIn4Plugin();
		signIn4Tachograph();
	}

	public static synchronized void unInit() {
		if (null != signInManager) {
			NetworkMgr.getInstance().deleteObserver(signInManager);
		}
		signInManager = null;
	}

	@Override
	public void update(int state) {
		// Other states are ignored, so no sign-in runs for them.
		if (state == 0 || state == 1) {
			trySigin4All();
		}
	}
}
