/*
 * Foreground service that records a track: it asks the AMap client for a fix every second and
 * marks each fix valid when it is accurate enough and far enough from the previous fix. It sends
 * every fix as a local broadcast with that flag. It also answers status ping broadcasts with a
 * pong carrying running=true, and sends running=false when it stops. Tracking starts in onCreate
 * and stops in onDestroy, and the thresholds are read from SharedPreferences once per start.
 */
package com.dc.heijian.m.main.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dc.heijian.m.main.LaunchActivity;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.ForegroundServiceHelper;

public class TraceService extends Service implements AMapLocationListener {
    private static final String TAG = "TraceService";

    private AMapLocationClient locationClient;
    private Notification notification;

    /**
     * Local-broadcast actions: fixes go out on TRACE_LOCATION_ACTION, and any PING is answered on
     * PONG with a boolean "running" extra.
     */
    public static final String TRACE_LOCATION_ACTION = "com.dc.heijian.m.main.util.TraceService.TRACE_LOCATION_ACTION";
    public static final String TRACE_STATUS_PING_ACTION = "com.dc.heijian.m.main.util.TraceService.STATUS_PING";
    public static final String TRACE_STATUS_PONG_ACTION = "com.dc.heijian.m.main.util.TraceService.STATUS_PONG";

    /**
     * Preference file holding the optional float keys MIN_DISTANCE and MAX_ACCURACY; missing keys
     * fall back to the defaults below.
     */
    public static final String TRACE_SP = "TRACE_SP";

    /**
     * Both thresholds are in meters, the unit of the AMap accuracy and distance values they are
     * compared with.
     */
    private float minDistance;
    private float maxAccuracy;

    private static final float DEFAULT_MIN_DISTANCE = 2.0f;
    private static final float DEFAULT_MAX_ACCURACY = 200.0f;

    /**
     * The previous successful fix, replaced by every fix that passes the error check, valid or
     * not.
     */
    private LatLng lastLocation;
    private AMapLocation location;

    private void loadPreferences() {
        SharedPreferences preferences = getSharedPreferences(TRACE_SP, MODE_PRIVATE);

        minDistance = preferences.getFloat("MIN_DISTANCE", DEFAULT_MIN_DISTANCE);
        maxAccuracy = preferences.getFloat("MAX_ACCURACY", DEFAULT_MAX_ACCURACY);
    }

    /**
     * Every ping gets running=true, because the receiver is only registered while tracking is
     * active.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            replyStatus(true);
        }
    };

    private void sendStatusPong(boolean isActive) {
        Intent intent = new Intent(TRACE_STATUS_PONG_ACTION);
        intent.putExtra("running", isActive);

        LocalBroadcastManager.getInstance(TraceService.this).sendBroadcast(intent);
    }

    private void stopForegroundNotification() {
        stopForeground(true);
    }

    private void startForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.dc.heijian.m.main");
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 200 keeps this pending intent apart from KeepRunningService's, which uses
        // 100.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 200, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle("黑剑");
        builder.setContentText("正在记录足迹");
        builder.setSubText("点击查看详情");
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.keep_running_icon);

        notification = builder.build();

        startForeground(1, notification);

        ForegroundServiceHelper.checkStopService(this);
    }

    private void startTrace2() {
        Log.d(TAG, "startTrace()");

        startForegroundNotification();

        loadPreferences();

        // If creating or starting the client throws, the error is only printed, and the status
        // receiver is not registered.
        try {
            locationClient = new AMapLocationClient(TraceService.this);
            locationClient.setLocationListener(this);

            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Asks for a fix every 1000 ms, with no address lookup and with sensors on.
            option.setInterval(1000);
            option.setNeedAddress(false);
            option.setSensorEnable(true);
            // With the cache off, the client does not hand back cached locations as new fixes.
            option.setLocationCacheEnable(false);

            locationClient.setLocationOption(option);

            locationClient.startLocation();

            registerStatusReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopTrace2() {
        Log.d(TAG, "stopTrace()");

        // The client may be null if construction failed in startTrace2.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stopLocation();
            locationClient.onDestroy();
        }

        stopForegroundNotification();

        unregisterStatusReceiver();

        // Tells listeners tracking has ended; this is the only place running=false is sent.
        sendStatusPong(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate()");

        startTrace2();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        super.onDestroy();
        stopTrace2();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A missing or failed fix is logged and dropped without changing lastLocation and without
        // sending a broadcast.
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            Log.d(TAG, "onLocationChanged error:" + (aMapLocation == null ? null : aMapLocation.getErrorInfo()));

            return;
        }

        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

        boolean valid = true;

        float accuracy = aMapLocation.getAccuracy();

        Log.d(TAG, "accuracy:" + accuracy + "/" + maxAccuracy);

        // Accuracy must be strictly below the limit: with the default 200, a fix reporting 250 m,
        // or exactly 200 m, is invalid.
        valid = valid && accuracy < maxAccuracy;
        // The first fix has no previous point, so only accuracy decides it. After that, a fix 1.5
        // m from the previous one fails the default 2.0 m minimum.
        if (valid && lastLocation != null) {
            float distance = AMapUtils.calculateLineDistance(latLng, lastLocation);

            Log.d(TAG, "Distance:" + distance + "/" + minDistance);

            valid = valid && distance >= minDistance;
        }

        // Updated even for invalid fixes, so each fix is measured against the one just before it.
        // With the default 2 m limit, steady movement of 1 m per second yields only invalid fixes.
        lastLocation = latLng;

        Intent intent = new Intent(TRACE_LOCATION_ACTION);

        aMapLocation.setLatitude(aMapLocation.getLatitude());
        aMapLocation.setLongitude(aMapLocation.getLongitude());
        intent.putExtra("aMapLocation", aMapLocation);

        intent.putExtra("valid", valid);
        // Synchronous delivery runs every registered receiver before this returns.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }

    private void unregisterStatusReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
    }

    private void registerStatusReceiver() {
        // Unregistering first keeps repeated starts from registering the receiver twice.
        unregisterStatusReceiver();

        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter(TRACE_STATUS_PING_ACTION));
    }

    public void replyStatus(boolean isActive) {
        sendStatusPong(isActive);
    }
}
