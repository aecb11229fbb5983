/*
 * Keeps one recording trace as static state and builds it up from local location broadcasts. init
 * must run first, since the broadcasts and address lookups take their context from it. startLine
 * gets a new id from TraceDBKit and makes that trace current. watchLocation registers a receiver
 * that stores each valid fix as a TraceLoc, updates the trace's start time, duration, distance and
 * average speed, and announces the trace on TRACE_UPDATE_ACTION. stopLine closes the trace in
 * TraceDBKit and clears the current trace along with its first and last fixes.
 */
package com.dc.trace;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dc.location.TimaMapKit;
import com.dc.trace.core.Trace;
import com.dc.trace.core.TraceDBKit;
import com.dc.trace.core.TraceLoc;

import java.io.File;
import java.util.List;

public class TraceKit {

    public static final float SCALE_16 = 16;
    public static final float SCALE_15 = 15;
    public static final float SCALE_14 = 14;
    public static final float SCALE_12 = 12;


    /**
     * Action the watchLocation receiver listens on; an intent counts only if it carries an
     * AMapLocation under "aMapLocation" and a true "valid" boolean extra.
     */
    public static final String TRACE_LOCATION_ACTION = "com.dc.heijian.m.main.util.TraceService.TRACE_LOCATION_ACTION";

    public static final String TRACE_UPDATE_ACTION = "com.dc.heijian.m.main.util.TraceService.TRACE_UPDATE_ACTION";
    private static final String TAG = "TraceKit";
    /**
     * Set by init; watchLocation, address requests and update broadcasts all take their context
     * from here, so init has to run before them.
     */
    private static Context appContext;

    /**
     * The trace being recorded; null means nothing is recording, which is what online() reports.
     * Only startLine sets it and only stopLine clears it.
     */
    private static Trace currentTrace;
    private static BroadcastReceiver locationReceiver;


    /**
     * First valid fix of the current trace; duration is measured from its time, and stopLine
     * resets it so the next trace takes its own first fix.
     */
    private static AMapLocation startLocation;

    public static Trace getTrace() {
        return currentTrace;
    }


    public static AMapLocation getStartLocation() {
        return startLocation;
    }

    public static AMapLocation setStartLocation(AMapLocation location) {
        startLocation = location;
        return startLocation;
    }

    public static void requestStartAddress(AMapLocation startLocation) {
        requestAddress(startLocation);
    }

    /**
     * Previous valid fix; each new fix adds its straight-line distance from this one to the
     * trace's distance.
     */
    private static AMapLocation lastLocation;


    public static AMapLocation getLastLocation() {
        return lastLocation;
    }

    public static AMapLocation setLastLocation(AMapLocation location) {
        lastLocation = location;
        return lastLocation;
    }

    public static void notifyTraceUpdate() {
        sendUpdateBroadcast();
    }

    /**
     * Returns null, not an empty list, when no trace is recording.
     */
    public static List<TraceLoc> getOnlineLocs() {
        if (online()) {
            return TraceDBKit.listLoc(currentTrace.id);
        }
        return null;
    }

    /**
     * Asks TimaMapKit for the address of a fix and, when it arrives, stores it as the current
     * trace's start address in memory and through TraceDBKit, then broadcasts the update. The
     * callback checks online() again because the trace may have stopped before the answer came
     * back.
     */
    private static void requestAddress(AMapLocation needRequestAddressLocation) {
        TimaMapKit.getInstance(appContext).getRegeoAddress(needRequestAddressLocation.getLatitude(),
                needRequestAddressLocation.getLongitude(), new TimaMapKit.RegeocodeListener() {
                    @Override
                    public void onRegeoCodeGet(String address) {
                        if (online()) {
                            getTrace().sAddress = address;
                            TraceDBKit.updateTraceAddress(getTrace().id, address, null);
                            TraceKit.notifyTraceUpdate();
                        }
                    }
                });
    }

    /**
     * Trace is Parcelable, so the whole current object travels as the extra, and
     * LocalBroadcastManager keeps the broadcast inside this app.
     */
    private static void sendUpdateBroadcast() {
        Intent intent = new Intent(TRACE_UPDATE_ACTION);
        intent.putExtra("trace", currentTrace);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    public static synchronized void init(Context context) {
        appContext = context;
        TraceDBKit.init(appContext);
    }

    public static synchronized boolean isCurrentLine(long trace_id) {
        if (currentTrace != null) {
            return currentTrace.id == trace_id;
        }
        return false;
    }

    public static synchronized long line() {
        if (currentTrace != null) {
            return currentTrace.id;
        }
        return -1;
    }

    public static void nameLine(long trace_id, String name) {
        TraceDBKit.nameTrace(trace_id, name);
    }

    public static synchronized boolean online() {
        return currentTrace != null;
    }

    /**
     * From Android N on, handing out a file URI to another app is rejected, so the file is shared
     * as a FileProvider content URI with a read grant; the authority must match a provider
     * declared for the app. Older versions use the plain file URI.
     */
    public static void shareGPX(Activity act, File gpxFile) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(act, "com.dc.heijian.m.main", gpxFile);
            share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(gpxFile);
        }
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);
        share_intent.setType("application/gpx+xml");
        act.startActivity(Intent.createChooser(share_intent,"分享足迹"));
    }

    /**
     * Stops any running trace first, so at most one trace is current. startTime is not set here;
     * the first valid fix in watchLocation fills it.
     */
    public static synchronized Trace startLine() {
        stopLine();
        currentTrace = new Trace();
        currentTrace.id = TraceDBKit.startTrace();
        Log.d(TAG, "startLine: " + currentTrace.id);
        return currentTrace;
    }

    public static synchronized long startTime() {
        if (currentTrace != null) {
            return currentTrace.startTime;
        }
        return -1;
    }

    /**
     * Does nothing when no trace is current; otherwise it closes the trace in TraceDBKit and drops
     * the in-memory trace with its first and last fix.
     */
    public static synchronized void stopLine() {
        Log.d(TAG, "stopLine: " + currentTrace);
        if (online()) {
            TraceDBKit.stopTrace(currentTrace.id);
            currentTrace = null;
            startLocation = null;
            lastLocation = null;
        }
    }


    public static synchronized Trace trace() {
        return currentTrace;
    }

    public static synchronized void unWatchLocation() {
        if (locationReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }
    }

    /**
     * Unregisters any earlier receiver first, so each location broadcast is counted once.
     */
    public static synchronized void watchLocation() {
        unWatchLocation();
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AMapLocation aMapLocation = intent.getParcelableExtra("aMapLocation");
                boolean valid = intent.getBooleanExtra("valid", false);
                // Drops fixes that are missing, marked invalid, or arrive while no trace is
                // recording.
                if (aMapLocation != null && valid && online()) {

                    TraceLoc loc = new TraceLoc();
                    loc.lat = aMapLocation.getLatitude();
                    loc.lng = aMapLocation.getLongitude();
                    loc.time = aMapLocation.getTime();
                    loc.speed = aMapLocation.getSpeed(); //单位 m/s
                    loc.accuracy = aMapLocation.getAccuracy();//单位 m
                    loc.angle = aMapLocation.getBearing();
                    TraceDBKit.addLoc(getTrace().id, loc);
                    Log.d(TAG, "onReceiver loc:" + loc);

                    // The first fix becomes the start: its time is the trace's start time and its
                    // address is requested. Each later fix sets duration to its time minus that
                    // start time, in milliseconds.
                    if (getStartLocation() == null) {
                        setStartLocation(aMapLocation);
                        getTrace().startTime = aMapLocation.getTime();
                        TraceKit.requestStartAddress(aMapLocation);
                    } else {
                        getTrace().duration = aMapLocation.getTime() - getStartLocation().getTime();
                    }
                    // Distance grows only from the second fix on, by the straight-line gap between
                    // consecutive fixes.
                    if (getLastLocation() != null) {
                        float d = AMapUtils.calculateLineDistance(new LatLng(getLastLocation().getLatitude(), getLastLocation().getLongitude()),
                                new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                        getTrace().distance += d;
                    }
                    setLastLocation(aMapLocation);
                    // Average speed is distance over duration in seconds; for example, 1200 after
                    // 60000 ms gives 1200 / 60 = 20 per second. The first fix leaves a new trace's
                    // duration at 0, so nothing is broadcast until a later fix with a later time
                    // arrives.
                    if (getTrace().duration > 0) {
                        getTrace().speed = getTrace().distance / (getTrace().duration / 1000f);
                        notifyTraceUpdate();
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(appContext).registerReceiver(locationReceiver,
                new IntentFilter(TRACE_LOCATION_ACTION));
    }

    public static String getIntroMsg() {
        String intro_msg = "欢迎使用【足迹】\n" +
                "此功能使用手机GPS设备采集位置信息并在手机上进行安全存储。足迹提供以下功能：\n" +
                " 1. 记录足迹\n" +
                " 2. 回放足迹\n" +
                " 3. 分享足迹\n" +
                " 4. 足迹记录的管理\n" +
                " 5. 足迹记录与记录仪视频自动匹配合成视频轨迹（VIP会员功能）\n\n" +
                "提示：\n" +
                " 1. 足迹功能需要开启手机的位置开关（GPS开关）\n" +
                " 2. 为了能完整记录您的足迹信息，请在设置里开启黑剑后台运行权限\n" +
                " 3. 长时间使用足迹功能会增加电池消耗\n" +
                " 4. 更换手机后，足迹记录不会同步更新到新手机上";
        return intro_msg;
    }

}
