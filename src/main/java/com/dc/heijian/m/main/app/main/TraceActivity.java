/*
 * Shows the trace being recorded on a map and turns recording on and off. clickTrace starts or
 * stops a line through TraceKit and the trace service. While the activity is resumed, two local
 * broadcast receivers feed it: location intents go through onNewLocation to the polyline and
 * marker, and trace-summary intents go through updateTraceInfo to the info panel. onResume redraws
 * the stored online points before subscribing, and onPause unsubscribes. When no trace is running,
 * a single AMap fix places the marker. The polyline, the marker, their option objects and
 * autoFollow are shared across these paths.
 */
package com.dc.heijian.m.main.app.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.utils.AMapGestureAdapter;
import com.dc.heijian.m.main.app.main.utils.KeepAlive;
import com.dc.heijian.m.main.app.main.utils.RenameTraceDialog;
import com.dc.heijian.m.main.kit.ForegroundServiceHelper;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.dc.lib.litepermissions.LitePermissions;
import com.dc.trace.TraceKit;
import com.dc.trace.core.Trace;
import com.dc.trace.core.TraceDBKit;
import com.dc.trace.core.TraceLoc;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Implements AMapLocationListener only for the one-shot client built in startInitialLocation.
 * Points recorded during a trace arrive by broadcast instead.
 */
public class TraceActivity extends BaseActivity implements AMapLocationListener {

    private static final String logTag = "TraceActivity";

    private MapView mapView;
    private AMap aMap;
    private ImageButton traceSwitchButton;
    private ImageButton mapInfoButton;
    private View infoPanel;

    private TextView distanceText, durationText, speedText, speedNowText, startAddressText, startTimeText;

    /**
     * markerOptions is created once in updateMarker and reused; each update rewrites its position
     * and rotation and pushes it to the marker.
     */
    private Marker marker;
    private MarkerOptions markerOptions;

    /**
     * polylineOptions holds every point drawn so far, and each new point resends the whole object
     * to the polyline. clearPolyline sets it to null so the next point begins a fresh line.
     */
    private Polyline polyline;
    private PolylineOptions polylineOptions;

    private AMapLocationClient locationClient;

    private BroadcastReceiver watchLocationReceiver;
    private BroadcastReceiver traceReceiver;

    /**
     * While true, each valid location recenters the camera. A scroll gesture clears it; starting a
     * trace or resetting the camera sets it again.
     */
    private boolean autoFollow = true;

    /**
     * needCheckBattery defaults to true. The reject counter grows by one per refusal and is
     * cleared when the user allows the exemption.
     */
    private static final String prefKeyNeedCheckBattery = "needCheckBattery";
    private static final String prefKeyCheckBatteryRejectCount = "checkBatteryRejectCount";

    private KeepAlive keepAlive;

    private static final int requestCodeLocation = 200;
    /**
     * Passed to LitePermissions when background location is requested on Android 10 and later.
     */
    private static final int requestCodeBackgroundLocation= 201;

    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * The button icon shows the action a tap will take, not the current state: map_info_on while
     * the panel is hidden, map_info_off while it is shown.
     */
    public void clickInfos(View view) {

        if (infoPanel.getVisibility() == View.VISIBLE) {
            infoPanel.setVisibility(View.INVISIBLE);

            mapInfoButton.setImageResource(R.drawable.map_info_on);

        } else {
            infoPanel.setVisibility(View.VISIBLE);

            mapInfoButton.setImageResource(R.drawable.map_info_off);

        }

    }

    /**
     * Centres on the marker when one exists. Without a marker only zoom, tilt and bearing are
     * reset and the map stays where it is.
     */
    public void clickMapReset(View view) {
        LatLng location = null;
        if (marker != null && marker.getPosition() != null) {
            location = marker.getPosition();
        }

        resetMapCamera(location);
    }

    /**
     * Acts as a toggle on TraceKit.online(). The stop path reads the line id and start time before
     * calling stopLine, then uses them to name or delete that line.
     */
    public void clickTrace(View view) {
        if (TraceKit.online()) {

            long lineId = TraceKit.line();
            long startTime = TraceKit.startTime();
            TraceKit.unWatchLocation();
            TraceKit.stopLine(); // 停止上线
            stopTraceService2();

            // A line id of -1 means no line was open, so there is nothing to name or delete.
            if (lineId != -1) {
                // A positive start time is taken to mean the line recorded data. Such a line is
                // offered for naming, with its readable start time as the default name.
                if (startTime > 0) {
                    showRenameDialog(lineId, TimaUtil.toReadableTime(startTime));

                } else {
                    // 无数据的直接删除
                    TraceDBKit.delTrace(lineId);

                    Toast.makeText(this, "足迹无效（无数据）", Toast.LENGTH_SHORT).show();

                }
            }

        } else {
            // The old polyline is cleared so the new trace does not extend the previous session's
            // line. Follow mode is switched back on so the camera tracks the new points.
            autoFollow = true;
            clearPolyline();

            TraceKit.startLine(); // 打开上线
            TraceKit.watchLocation();
            startTraceService2();
        }

        // Both branches refresh the button and panel. updateInfoPanel also resets every text to
        // its placeholder until the next trace broadcast arrives.
        updateTraceButton();
        updateInfoPanel();

    }

    public void clickTraceList(View view) {
        startActivity(new Intent(this, TraceListActivity.class));
    }

    public void clickTraceSettings(View view) {
        startActivity(new Intent(this, TraceSettingsActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        keepAlive.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trace, -1);

        traceSwitchButton = findViewById(R.id.trace_switch);
        mapInfoButton = findViewById(R.id.map_info_button);
        infoPanel = findViewById(R.id.trace_info_panel);
        distanceText = findViewById(R.id.trace_info_distance);
        durationText = findViewById(R.id.trace_info_duration);
        speedText = findViewById(R.id.trace_info_speed);
        speedNowText = findViewById(R.id.trace_info_speed_now);
        startAddressText = findViewById(R.id.trace_info_start);
        startTimeText = findViewById(R.id.trace_info_time_landscape);

        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState); // 此方法必须重写
        aMap = mapView.getMap();
        // If the map cannot be created, the activity finishes before keepAlive or any receiver is
        // set up. onDestroy checks keepAlive and locationClient for null for this case.
        if (aMap == null) {
            Toast.makeText(this, "初始化地图失败，请重启程序！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setMyLocationEnabled(false);

        UiSettings settings = aMap.getUiSettings();
        settings.setScaleControlsEnabled(true);
        settings.setZoomControlsEnabled(false);

        loadMapStyle();
        // Panning by hand turns off follow mode, so the next location does not pull the view back.
        // clickMapReset or a new trace turns it on again.
        aMap.setAMapGestureListener(new AMapGestureAdapter() {
            @Override
            public void onScroll(float distanceX, float distanceY) {
                autoFollow = false;
            }
        });

        updateTraceButton();

        // With stored online points, restoreOnlinePolyline in onResume places the camera and
        // marker. A one-shot fix is only needed when nothing has been recorded yet.
        if (TraceKit.online()) {

            List<TraceLoc> locList = TraceKit.getOnlineLocs();
            if (locList == null || locList.size() == 0) {
                startInitialLocation(); // 尝试获取初始位置

            }

        } else {
            startInitialLocation(); // 尝试获取初始位置

        }

        updateInfoPanel();

        // 电池优化检测
        keepAlive = new KeepAlive(this, new KeepAlive.KeepAliveListener() {
            @Override
            public void onAllowed() {
                Toast.makeText(TraceActivity.this, "已添加到电池优化白名单", Toast.LENGTH_SHORT).show();
                handleBatteryCheck(true);
            }

            @Override
            public void onRejected(String reason) {
                Toast.makeText(TraceActivity.this, "未添加到电池优化白名单", Toast.LENGTH_SHORT).show();
                handleBatteryCheck(false);
            }
        });
        // The checks below run only after the intro dialog is closed by either button, or at once
        // if the intro was turned off earlier.
        showIntroThen(new Runnable() {
            @Override
            public void run() {
                // 对应逻辑关系需要在介绍页后Check
                if (getPreferences(Context.MODE_PRIVATE).getBoolean(prefKeyNeedCheckBattery, true)) {
                    keepAlive.checkBatteryOptmize();
                }
                checkLocationSettings();
                // Android 10
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestBackgroundLocationPermission();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // locationClient is non-null only if startInitialLocation built it. The listener is
        // removed before the client is stopped and destroyed, so no late fix reaches this
        // activity.
        mapView.onDestroy();

        // 停止定位
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stopLocation();
            locationClient.onDestroy();
        }

        // 电池优化界面
        if (keepAlive != null) {
            keepAlive.hideCheckBatteryDialog();
        }
    }

    /**
     * Only answers the one-shot client. The fix is ignored while a trace is online, so it cannot
     * overwrite the marker placed from recorded points. An error code of 0 is AMap's success
     * value.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.d(logTag, "Init Location:" + aMapLocation);
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0 && !TraceKit.online()) {
                LatLng location = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                updateMarker(location, aMapLocation.getBearing(), aMapLocation.getSpeed());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both receivers are dropped while paused, so broadcasts in that time are missed. onResume
        // rebuilds the line from TraceKit's stored points to catch up.
        unWatchLocation();
        unregisterTraceReceiver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks only the background-location permission, whatever the request code, and only logs
        // the result.
        if (LitePermissions.hasPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION})) {
            Log.d(logTag, "Background Location ready!");
        } else {
            Log.d(logTag, "Background Location not allowed!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored line is rebuilt before the receivers are registered, so new points are
        // appended to the restored polylineOptions rather than to a stale one.
        restoreOnlinePolyline();
        watchLocation();
        registerTraceReceiver();

    }

    /**
     * Synchronized with watchLocation. Clearing the field makes repeated calls harmless.
     */
    public synchronized void unWatchLocation() {
        if (watchLocationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(watchLocationReceiver);
            watchLocationReceiver = null;
        }
    }

    public synchronized void watchLocation() {
        // Unregistering first ensures repeated onResume calls never leave two receivers delivering
        // the same location twice.
        unWatchLocation();
        // 注册receiver
        watchLocationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AMapLocation location = intent.getParcelableExtra("aMapLocation");
                if (location != null) {
                    // A missing "valid" extra counts as invalid, so such a location only updates
                    // the current-speed text.
                    boolean valid = intent.getBooleanExtra("valid", false);
                    onNewLocation(location, valid);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(watchLocationReceiver,
                new IntentFilter("com.dc.heijian.m.main.util.TraceService.TRACE_LOCATION_ACTION"));
    }

    private void registerTraceReceiver() {

        // Replaces any earlier receiver for the same reason as in watchLocation.
        unregisterTraceReceiver();

        traceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Trace trace = intent.getParcelableExtra("trace");
                if (trace != null) {
                    Log.d(logTag, "onReceiver trace:" + trace);
                    updateTraceInfo(trace);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.dc.heijian.m.main.util.TraceService.TRACE_UPDATE_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(traceReceiver, intentFilter);

        // Update UI
        updateTraceInfo(TraceKit.trace());
    }

    private void unregisterTraceReceiver() {
        if (traceReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(traceReceiver);
            traceReceiver = null;
        }
    }

    /**
     * Valid fixes extend the line, move the marker and, in follow mode, the camera. Invalid ones
     * only refresh the speed readout, so the line and marker never move to a rejected point.
     */
    private void onNewLocation(AMapLocation l, boolean valid) {
        Log.d(logTag, "onNewLocation valid:" + valid + ", location:" + l);
        LatLng location = new LatLng(l.getLatitude(), l.getLongitude());
        if (valid) {
            if (autoFollow) {
                aMap.moveCamera(CameraUpdateFactory.newLatLng(location));
            }
            addPolylinePoint(location);
            updateMarker(location, l.getBearing(), l.getSpeed());

        } else {
            speedNowText.setText(TimaUtil.toReadableSpeed(l.getSpeed()));
        }
    }

    private void updateTraceButton() {
        if (TraceKit.online()) {
            traceSwitchButton.setImageResource(R.drawable.trace_stop_btn);

        } else {
            traceSwitchButton.setImageResource(R.drawable.trace_start_btn);

        }
    }

    /**
     * Placeholders are written first in both cases. While online the panel opens with its toggle
     * icon set to "off"; offline both the panel and its button are hidden.
     */
    private void updateInfoPanel() {
        resetTraceInfo();

        if (TraceKit.online()) {
            mapInfoButton.setVisibility(View.VISIBLE);
            infoPanel.setVisibility(View.VISIBLE);
            mapInfoButton.setImageResource(R.drawable.map_info_off);
        } else {
            // Hide
            mapInfoButton.setVisibility(View.INVISIBLE);
            infoPanel.setVisibility(View.INVISIBLE);
            mapInfoButton.setImageResource(R.drawable.map_info_on);
        }

    }

    private void resetTraceInfo() {
        distanceText.setText("-Km");
        durationText.setText("-");
        speedText.setText("-Km/h");
        startAddressText.setText("-");
        startTimeText.setText("开始时间  -");
        speedNowText.setText("-Km/h");
    }

    private void updateTraceInfo(Trace trace) {
        if (trace != null) {

            distanceText.setText(TimaUtil.toReadableDiatance(trace.distance));
            // Clamps the duration so a negative value is shown as zero; for example, -5 becomes 0.
            long useTime = Math.max(trace.duration, 0);
            durationText.setText(TimaUtil.longToTraceTime(useTime));
            speedText.setText(TimaUtil.toReadableSpeed(trace.speed));
            startAddressText.setText(TextUtils.isEmpty(trace.sAddress) ? "-" : trace.sAddress);
            // A start time of 0 or less shows "-" instead of a formatted time.
            startTimeText.setText("开始时间  " + (trace.startTime > 0 ? TimaUtil.toReadableTime(trace.startTime) : "-"));

        } else {
            resetTraceInfo();

        }
    }

    private void startInitialLocation() {
        // 移动到北京
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.903188, 116.397814), 12f));

        try {

            // Requests a single high-accuracy fix with caching off, so a stale cached position is
            // not shown. If the client cannot be built, the exception is printed and the map stays
            // on the default view set above.
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationListener(this);

            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
            option.setOnceLocation(true); // 可选，设置是否单次定位。默认是false
            option.setLocationCacheEnable(false); //可选，设置是否使用缓存定位，默认为true
            locationClient.setLocationOption(option);

            locationClient.startLocation();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Whatever the outcome, the user is then asked about background running. Allowing resets the
     * reject counter and keeps prompting enabled; refusing adds to the counter, traced at the
     * check in onCreate.
     */
    private void handleBatteryCheck(boolean ok) {
        Toast.makeText(this, "请确保黑剑可以“后台运行”以提升足迹功能的稳定性", Toast.LENGTH_LONG).show();
        keepAlive.checkBackgroundRunning();
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if (ok) {
            pref.edit().putBoolean(prefKeyNeedCheckBattery, true)
                    .putInt(prefKeyCheckBatteryRejectCount, 0).apply();

        } else {
            int count = pref.getInt(prefKeyCheckBatteryRejectCount, 0);
            if (count >= 5) {
                pref.edit().putBoolean(prefKeyNeedCheckBattery, false).apply();

            } else {
                pref.edit().putInt(prefKeyCheckBatteryRejectCount, count + 1).apply();
            }
        }
    }

    /**
     * Three cases: with neither provider enabled the user is asked to turn location on; with only
     * the network provider enabled, GPS is suggested for accuracy; with GPS enabled nothing is
     * shown.
     */
    private void checkLocationSettings() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gpsEnabled && !networkEnabled) {
            // 没有开启任何定位方式
            new TimaMsgDialog.Builder(this).setMsg("位置开关")
                    .setSubMsg("请开启位置开关以使用足迹功能")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("取消", null).show();

        } else if (!gpsEnabled) {
            new TimaMsgDialog.Builder(this).setMsg("提示")
                    .setSubMsg("开启设备GPS开关以提升定位准确度")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("取消", null).show();
        }
    }

    /**
     * The request code given here is requestCodeBackgroundLocation. Only the already-granted case
     * is logged here; the result is logged in onRequestPermissionsResult.
     */
    private void requestBackgroundLocationPermission() {
        if (LitePermissions.hasPermissions(this, requestCodeBackgroundLocation,
                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION})) {
            Log.d(logTag, "Location Permission is ready!");
        }
    }

    private void showIntroThen(final Runnable action) {
        final SharedPreferences pref = getPreferences(MODE_PRIVATE);
        // The intro shows until the user picks "不再提示", which stores false. Both buttons run the
        // action, so the checks in onCreate follow either choice.
        if (pref.getBoolean("show_read_me", true)) {
            new TimaMsgDialog.Builder(this).setMsg("足迹介绍")
                    .setSubMsg(TraceKit.getIntroMsg()).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            action.run();
                        }
                    }).setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    pref.edit().putBoolean("show_read_me", false).apply();
                    action.run();
                }
            }).show();

        } else {
            action.run();
        }
    }

    /**
     * polylineOptions is set to null even when no polyline exists, so addPolylinePoint always
     * starts from a new option set after a clear.
     */
    private void clearPolyline() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        // 置空
        polylineOptions = null;
    }

    /**
     * Builds the options and adds the polyline on the first point. Later points resend the same
     * growing options object through setOptions.
     */
    private synchronized void addPolylinePoint(LatLng location) {
        if (polylineOptions == null) {
            polylineOptions = createPolylineOptions();

        }
        polylineOptions.add(location);
        if (polyline == null) {
            polyline = aMap.addPolyline(polylineOptions);
        } else {
            polyline.setOptions(polylineOptions);
        }

    }

    /**
     * All lines drawn here share this colour and a width of 16.
     */
    private synchronized PolylineOptions createPolylineOptions() {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.parseColor("#FF9539"));
        polylineOptions.width(16);
        return polylineOptions;
    }

    /**
     * The icon is anchored at its centre and drawn flat. Rotation is set to 360 minus the bearing:
     * a bearing of 90 gives 270, and a bearing of 0 gives 360, the same heading as 0.
     */
    private void updateMarker(LatLng location, float bearing, float speed) {
        if (markerOptions == null) {
            markerOptions = new MarkerOptions();
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_map_trace_pos);
            markerOptions.icon(bitmapDescriptor);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.setFlat(true);
        }
        markerOptions.position(location);
        markerOptions.rotateAngle(360 - bearing);

        if (marker == null) {
            marker = aMap.addMarker(markerOptions);

        } else {
            marker.setMarkerOptions(markerOptions);

        }

        // The current-speed text is updated here, so every marker move also refreshes the speed
        // readout.
        speedNowText.setText(TimaUtil.toReadableSpeed(speed));
    }

    private void resetMapCamera(LatLng position) {
        // Resetting the camera also turns follow mode back on, so later fixes recenter again.
        autoFollow = true;

        CameraUpdate update = position != null
                ? CameraUpdateFactory.newLatLngZoom(position, 15)
                : CameraUpdateFactory.zoomTo(15); // 先改变地图视图，再移动地图位置
        // Tilt and bearing are reset before the position change; the zoom of 15 matches the one
        // used by the one-shot fix.
        aMap.moveCamera(CameraUpdateFactory.changeTilt(0)); // 俯仰角,0 到 60（垂直与地图时为0）
        aMap.moveCamera(CameraUpdateFactory.changeBearing(0)); // 地图的旋转方向
        aMap.moveCamera(update);

    }

    // 加载上线足迹
    private synchronized void restoreOnlinePolyline() {

        // Does nothing when no trace is online. Otherwise the old polyline is removed and a new
        // one is drawn from every stored point in list order.
        if (!TraceKit.online()) {
            return;
        }

        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }

        List<TraceLoc> locList = TraceKit.getOnlineLocs(); // 获取
        TraceLoc last = null;
        int size = locList.size();
        if (size > 0) {

            polylineOptions = createPolylineOptions();
            for (TraceLoc loc : locList) {
                polylineOptions.add(new LatLng(loc.lat, loc.lng));
                last = loc;
            }

            polyline = aMap.addPolyline(polylineOptions);

            // The last stored point decides the camera and marker, including its stored angle and
            // speed.
            if (last != null) {
                LatLng location = new LatLng(last.lat, last.lng);
                resetMapCamera(location);

                updateMarker(location, last.angle, last.speed);

            }

        }

    }

    /**
     * Both style assets are required; if either one reads as empty, the map keeps its default
     * style.
     */
    private void loadMapStyle() {
        byte[] bytes = readAssetBytes("style.data");
        byte[] extra = readAssetBytes("style_extra.data");

        if (bytes.length == 0 || extra.length == 0) {
            return;
        }

        CustomMapStyleOptions mapStyleOptions = new CustomMapStyleOptions();
        mapStyleOptions.setEnable(true); // 开启
        mapStyleOptions.setStyleData(bytes);
        mapStyleOptions.setStyleExtraData(extra);
        aMap.setCustomMapStyle(mapStyleOptions);
    }

    /**
     * The buffer is sized from available() and filled in one read. An IOException is printed and
     * an empty array returned, which loadMapStyle treats as a missing style.
     */
    private byte[] readAssetBytes(String name) {
        try {

            InputStream inputStream = getResources().getAssets().open(name);
            int length = inputStream.available();
            byte[] bytes = new byte[length];
            inputStream.read(bytes);
            inputStream.close();
            return bytes;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return new byte[0];
    }

    /**
     * Either button names the line: cancel keeps the default title, and save uses the entered text
     * or falls back to the title when the text is empty.
     */
    private void showRenameDialog(final long lineId, final String title) {
        RenameTraceDialog renameDialog = new RenameTraceDialog(this, "足迹命名", title, title, null,
                "取消", new RenameTraceDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String text) {
                TraceKit.nameLine(lineId, title);
                dialog.dismiss();
            }
        }, "保存", new RenameTraceDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String text) {
                if (TextUtils.isEmpty(text)) {
                    text = title;
                }
                TraceKit.nameLine(lineId, text);
                dialog.dismiss();
            }
        });

        renameDialog.show();
    }

    /**
     * Starts the trace service by its explicit component through ForegroundServiceHelper;
     * clickTrace calls this after TraceKit.startLine and watchLocation.
     */
    private void startTraceService2() {
        Log.d(logTag, "startTraceService() Begin");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dc.heijian.m.main", "com.dc.heijian.m.main.util.TraceService"));
        ForegroundServiceHelper.startService(this, intent);
        Log.d(logTag, "startTraceService() End");
    }

    /**
     * Stops the same component. clickTrace calls this after stopLine, before the line is named or
     * deleted.
     */
    private void stopTraceService2() {
        Log.d(logTag, "stopTraceService() Begin");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dc.heijian.m.main", "com.dc.heijian.m.main.util.TraceService"));
        ForegroundServiceHelper.stopService(this, intent);
        Log.d(logTag, "stopTraceService() End");
    }
}
