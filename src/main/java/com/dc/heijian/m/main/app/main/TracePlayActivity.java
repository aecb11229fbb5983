/*
 * Plays back recorded traces on a map. It loads a trace record and its location list from the
 * trace database, draws the points as a polyline with start and stop markers, then moves a
 * position marker through the points on a Handler timer. Intent extras give an array of trace ids
 * and a starting index, and the previous/next buttons move that index and reload. Playback state
 * is playRunnable (non-null while playing), playIndex and playInterval; startPlayback stops any
 * pending step first, so at most one step is ever queued. The seek bar mirrors playIndex and lets
 * the user jump, cameraFollow decides whether each shown point recenters the map, and the current
 * trace can be exported as GPX on a background thread.
 */
package com.dc.heijian.m.main.app.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.utils.AMapGestureAdapter;
import com.dc.heijian.m.main.app.main.utils.GPXCreater;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.dc.trace.TraceKit;
import com.dc.trace.core.Trace;
import com.dc.trace.core.TraceDBKit;
import com.dc.trace.core.TraceLoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 播放指定Trace
 */
public class TracePlayActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "TracePlayActivity";

    /**
     * Width given to PolylineOptions.width for the drawn trace.
     */
    private static final int TRACE_LINE_WIDTH = 16;
    /**
     * Step delay at 1x; updateSpeedRate divides it by speedRate with integer division, so 16x
     * gives 62 ms.
     */
    private static final long BASE_INTERVAL_MS = 1000;

    private MapView mapView;
    private AMap aMap;
    private TimaLoadingDialog loadingDialog;

    private Trace trace;
    private List<TraceLoc> locations;
    /**
     * Bounds of every point of the loaded trace, used by fitCameraToTrace; null until a trace with
     * points loads, and a failed later load leaves the previous bounds in place.
     */
    private LatLngBounds traceBounds;
    private Polyline tracePolyline;

    private MarkerOptions startMarkerOptions;
    private MarkerOptions stopMarkerOptions;
    private Marker startMarker;
    private Marker stopMarker;

    private TextView distanceText;
    private TextView durationText;
    private TextView avgSpeedText;
    private TextView currentSpeedText;
    private TextView timeText;
    private TextView dateText;
    private TextView startAddressText;
    private TextView stopAddressText;
    private TextView timeRangeText;
    private TextView speedRateText;

    private ImageButton playButton;
    private ImageButton infoButton;

    private SeekBar progressSeekBar;
    private MarkerOptions posMarkerOptions;
    private Marker posMarker;
    /**
     * Index of the next location to show; after each step it equals the number of points shown so
     * far, which is also the seek bar progress.
     */
    private int playIndex = 0;
    private Handler playHandler;
    /**
     * Playback multiplier that cycles 1, 2, 4, 8, 16; persisted in the activity preferences under
     * "speedRate".
     */
    private int speedRate = 1;
    private Runnable playRunnable;
    private long playInterval = BASE_INTERVAL_MS;

    private View infoPanel;

    /**
     * When true, showLocation moves the camera to each point; resetMapCamera sets it, while
     * fitCameraToTrace and any map scroll gesture clear it.
     */
    private boolean cameraFollow;

    /**
     * Position in traceIds of the trace on screen; the intent default of -1 means the extra was
     * missing.
     */
    private int locIndex;
    private long[] traceIds;

    private boolean isPlaying() {
        return playRunnable != null;
    }

    /**
     * Returns -1 when locIndex is outside the array, which loadTrace rejects as an invalid id.
     */
    private long currentTraceId() {
        if (locIndex < 0 || locIndex >= traceIds.length) {
            return -1;
        }

        return traceIds[locIndex];
    }

    /**
     * Steps back one trace; at index 0 it restores locIndex and returns -1, so a failed step
     * leaves the index unchanged (0 → -1 → back to 0).
     */
    private long previousTraceId() {
        locIndex--;
        if (locIndex < 0) {
            locIndex++;
            return -1;
        }
        return traceIds[locIndex];
    }

    /**
     * Mirror of previousTraceId: past the last id it undoes the increment and returns -1.
     */
    private long nextTraceId() {
        locIndex++;
        if (locIndex >= traceIds.length) {
            locIndex--;
            return -1;
        }
        return traceIds[locIndex];
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    /**
     * Doubles the rate and wraps after 16 (1→2→4→8→16→1). The rate is saved for the next launch,
     * and playback restarts with the new interval even if it was paused.
     */
    public void clickSwitchSpeed(View view) {
        speedRate *= 2;
        if (speedRate > 16) {
            speedRate = 1;
        }

        getPreferences(Context.MODE_PRIVATE)
                .edit()
                .putInt("speedRate", speedRate)
                .apply();

        updateSpeedRate();
        startPlayback();
    }

    public void clickInfos(View view) {
        // Toggles the statistics panel and swaps the button icon to match the new visibility.
        if (infoPanel.getVisibility() == View.VISIBLE) {
            infoPanel.setVisibility(View.INVISIBLE);
            infoButton.setImageResource(R.drawable.map_info_on);
        } else {
            infoPanel.setVisibility(View.VISIBLE);
            infoButton.setImageResource(R.drawable.map_info_off);
        }
    }

    public void clickMapReset(View view) {
        // Alternates the two views: while following, a tap fits the whole trace and ends
        // following; otherwise it recenters on the position marker and turns following on.
        if (cameraFollow) fitCameraToTrace();
        else resetMapCamera();
    }

    public void clickShare(View view) {
        if (trace != null) {
            shareTraceAsGpx(Arrays.asList(trace));
        } else {
            Toast.makeText(this, "足迹无效", Toast.LENGTH_SHORT).show();
        }
    }

    public void clickSwitchPlay(View view) {
        if (isPlaying()) stopPlayback();
        else startPlayback();
    }

    public void clickNext(View view) {
        // Playback is stopped before moving on, so when nextTraceId returns -1 only the toast
        // appears and the current trace stays loaded and paused.
        stopPlayback();

        long id = nextTraceId();
        if (id == -1) {
            Toast.makeText(this, "没有更多记录", Toast.LENGTH_SHORT).show();
        } else {
            loadTrace(id);
        }
    }

    public void clickPrevious(View view) {
        stopPlayback();

        long id = previousTraceId();
        if (id == -1) {
            Toast.makeText(this, "没有更多记录", Toast.LENGTH_SHORT).show();
        } else {
            loadTrace(id);
        }
    }

    /**
     * Writes the traces as GPX to a cache file named after the first trace and passes the file to
     * TraceKit.shareGPX when it is non-empty. The work runs on a plain thread, so the list must
     * hold at least one trace, and toasts and dialog calls are sent to the UI thread.
     */
    private void shareTraceAsGpx(final List<Trace> traces) {
        showLoading();

        new Thread() {
            @Override
            public void run() {
                try {
                    Trace trace = traces.get(0);
                    String fileName = GPXCreater.createTraceFileName(trace);
                    File tempFile = new File(getCacheDir(), fileName);
                    OutputStream outputStream = new FileOutputStream(tempFile);

                    GPXCreater.create(traces, outputStream, trace.name);

                    // The size check also reports a creator that wrote nothing without throwing.
                    if (tempFile.exists() && tempFile.length() > 0) {
                        TraceKit.shareGPX(TracePlayActivity.this, tempFile);
                    } else {
                        showToast("创建GPX文件失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    showToast("创建GPX文件失败：" + e.getMessage());
                }

                // Placed after the try/catch so the loading dialog is hidden on success and on
                // failure alike.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_play, -1);

        // Both extras are required. Without them the method returns without finishing, leaving the
        // views and handler unbound, which is why stopPlayback and onDestroy check for null.
        locIndex = getIntent().getIntExtra("idx", -1);
        traceIds = getIntent().getLongArrayExtra("traces");

        if (locIndex == -1 || traceIds == null) {
            Toast.makeText(this, "无效的轨迹记录", Toast.LENGTH_SHORT).show();
            return;
        }

        mapView = findViewById(R.id.map_view);
        // MapView needs its lifecycle onCreate before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        if (null == aMap) {
            Toast.makeText(this, "初始化地图失败，请重启程序！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Created on the main thread, so the playback steps posted to it run on the UI thread and
        // may touch views.
        playHandler = new Handler();

        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setMyLocationEnabled(false);

        UiSettings settings = aMap.getUiSettings();
        settings.setScaleControlsEnabled(true);
        settings.setZoomControlsEnabled(false);

        applyMapStyle();

        // A long press refits the whole trace. Any drag ends following, so the next playback step
        // does not pull the camera away from where the user panned.
        aMap.setAMapGestureListener(new AMapGestureAdapter() {
            @Override
            public void onLongPress(float x, float y) {
                fitCameraToTrace();
            }

            @Override
            public void onScroll(float distanceX, float distanceY) {
                cameraFollow = false;
            }
        });

        infoButton = findViewById(R.id.map_info_button);
        infoPanel = findViewById(R.id.trace_info_panel);
        playButton = findViewById(R.id.trace_switch);

        speedRateText = findViewById(R.id.speed_playback);
        // Restored before loadTrace so that the first automatic playback already uses the saved
        // interval.
        speedRate = getPreferences(Context.MODE_PRIVATE).getInt("speedRate", 1);
        updateSpeedRate();

        progressSeekBar = findViewById(R.id.trace_seekbar);
        progressSeekBar.setOnSeekBarChangeListener(this);
        // Max stays 0 until a trace loads and loadTrace sets it to the point count.
        progressSeekBar.setMax(0);

        distanceText = findViewById(R.id.trace_info_distance);
        durationText = findViewById(R.id.trace_info_duration);
        avgSpeedText = findViewById(R.id.trace_info_speed);
        currentSpeedText = findViewById(R.id.trace_info_speed_now);
        timeText = findViewById(R.id.trace_info_time);
        dateText = findViewById(R.id.trace_info_date);
        startAddressText = findViewById(R.id.trace_info_start);
        stopAddressText = findViewById(R.id.trace_info_stop);
        timeRangeText = findViewById(R.id.trace_info_time_landscape);

        // Loading the initial trace also starts playback.
        loadTrace(currentTraceId());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback stops when the activity pauses, and onResume does not restart it, so the user
        // must press play again.
        stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags move playIndex; the setProgress calls from playback arrive with fromUser
        // false. Progress can equal the point count because that is the max, so nothing is shown
        // then, and the next play step resets to the start.
        if (fromUser) {
            playIndex = progress;
            if (progress < locations.size()) {
                showLocation(this.locations.get(playIndex));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching the seek bar pauses playback, and releasing it does not resume.
        stopPlayback();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void loadTrace(long id) {
        // Resets playback to the first point and clears the old polyline before querying, so a
        // failed load leaves no route drawn and the info panel shows placeholders.
        stopPlayback();
        playIndex = 0;
        resetInfoPanel();

        if (tracePolyline != null) {
            tracePolyline.remove();
            tracePolyline = null;
        }

        Log.d(TAG, "load Trace:" + id);

        if (id == -1) {
            Toast.makeText(this, "错误的足迹信息", Toast.LENGTH_SHORT).show();
            return;
        }

        trace = TraceDBKit.selectTrace(id);
        locations = TraceDBKit.listLoc(id);

        if (trace == null || locations == null || locations.size() == 0) {
            Toast.makeText(this, "当前足迹无数据", Toast.LENGTH_SHORT).show();
            return;
        }

        updateTraceInfo();
        // The max equals the point count, so progress reaches it after the last point is shown.
        progressSeekBar.setMax(locations.size());

        PolylineOptions options = new PolylineOptions();
        options.color(Color.parseColor("#FF9539"));
        options.width(TRACE_LINE_WIDTH);

        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        BitmapDescriptorFactory.fromResource(R.drawable.icon_map_event);

        // Each point is added to both the bounds and the polyline, so the camera fit covers
        // exactly the drawn route.
        for (TraceLoc loc : locations) {
            LatLng pos = new LatLng(loc.lat, loc.lng);
            boundsBuilder.include(pos);

            options.add(pos);
        }

        tracePolyline = aMap.addPolyline(options);
        traceBounds = boundsBuilder.build();

        // Markers are placed and the camera fitted before playback starts from index 0.
        updateStartStopMarkers();
        fitCameraToTrace();
        startPlayback();
    }

    /**
     * The start marker needs one point and the stop marker two, so a single-point trace only
     * places the start marker.
     */
    private void updateStartStopMarkers() {
        if (locations == null) {
            return;
        }

        if (this.locations.size() > 0) {
            TraceLoc sLoc = this.locations.get(0);
            updateStartMarker(sLoc);
        }

        if (this.locations.size() > 1) {
            TraceLoc eLoc = this.locations.get(locations.size() - 1);
            updateStopMarker(eLoc);
        }
    }

    private void updateStartMarker(TraceLoc loc) {
        LatLng pos = new LatLng(loc.lat, loc.lng);
        Log.d(TAG, "updateStartMarker:" + pos);

        // The options object is built once and reused. Later calls only change its position and
        // re-apply it to the existing marker instead of adding another marker.
        if (startMarkerOptions == null) {
            startMarkerOptions = new MarkerOptions();
            BitmapDescriptor bmp = BitmapDescriptorFactory.fromResource(R.drawable.trace_start_icon);
            startMarkerOptions.icon(bmp);
            startMarkerOptions.anchor(0.5f, 0.5f);
            startMarkerOptions.setFlat(true);
        }
        startMarkerOptions.position(pos);

        if (this.startMarker == null) {
            this.startMarker = aMap.addMarker(startMarkerOptions);
        } else {
            this.startMarker.setMarkerOptions(startMarkerOptions);
        }
    }

    private void updateStopMarker(TraceLoc loc) {
        LatLng pos = new LatLng(loc.lat, loc.lng);
        Log.d(TAG, "updateStopMarker:" + pos);

        // Same reuse pattern as the start marker, with its own options and marker.
        if (stopMarkerOptions == null) {
            stopMarkerOptions = new MarkerOptions();
            BitmapDescriptor bmp = BitmapDescriptorFactory.fromResource(R.drawable.trace_stop_icon);
            stopMarkerOptions.icon(bmp);
            stopMarkerOptions.anchor(0.5f, 0.5f);
            stopMarkerOptions.setFlat(true);
        }
        stopMarkerOptions.position(pos);

        if (this.stopMarker == null) {
            this.stopMarker = aMap.addMarker(stopMarkerOptions);
        } else {
            this.stopMarker.setMarkerOptions(stopMarkerOptions);
        }
    }

    private void updateTraceInfo() {
        if (trace != null) {
            distanceText.setText(TimaUtil.toReadableDiatance(trace.distance));
            // Negative durations are shown as 0.
            durationText.setText(TimaUtil.longToTraceTime(trace.duration < 0 ? 0 : trace.duration));
            avgSpeedText.setText(TimaUtil.toReadableSpeed(trace.speed));
            startAddressText.setText(TextUtils.isEmpty(trace.sAddress) ? "-" : trace.sAddress);
            stopAddressText.setText(TextUtils.isEmpty(trace.eAddress) ? "-" : trace.eAddress);
            timeRangeText.setText("起止时间  " + TimaUtil.toReadableTime(trace.startTime) + " - " + TimaUtil.toReadableTime(trace.stopTime));
        } else {
            resetInfoPanel();
        }
    }

    private void updateSpeedRate() {
        speedRateText.setText(speedRate + "倍速");
        // Interval is 1000 / rate: 2x gives 500 ms, 4x 250, 8x 125, and 16x 62 after integer
        // division.
        playInterval = BASE_INTERVAL_MS / speedRate;
    }

    private void fitCameraToTrace() {
        cameraFollow = false;
        if (traceBounds != null) {
            // Fits the trace bounds with 200 px padding and resets the bearing to 0.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(traceBounds, 200);
            aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
            aMap.moveCamera(update);
        }
    }

    private void resetMapCamera() {
        // Tilt and bearing are reset. The map recenters only once the position marker exists, that
        // is, after at least one point has been shown.
        cameraFollow = true;

        LatLng latLng = null;
        if (posMarker != null && posMarker.getPosition() != null) {
            latLng = posMarker.getPosition();
        }

        aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
        aMap.moveCamera(CameraUpdateFactory.changeBearing(0));

        if (latLng != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLng(latLng);
            aMap.moveCamera(update);
        }
    }

    private void startPlayback() {
        stopPlayback();
        playRunnable = new Runnable() {
            @Override
            public void run() {
                playNextLocation();
            }
        };
        // The first point appears after one interval rather than at once; the button switches to
        // the pause icon.
        playHandler.postDelayed(playRunnable, playInterval);
        playButton.setImageResource(R.drawable.trace_pause_icon);
    }

    private void playNextLocation() {
        // Each tick shows playIndex, requeues the same runnable, then advances the index and the
        // seek bar. With 3 points the ticks show 0, 1, 2 with progress 1, 2, 3, and the fourth
        // tick resets to 0 and stops, so the next play starts from the beginning.
        if (playIndex < locations.size()) {
            TraceLoc loc = locations.get(playIndex);
            showLocation(loc);

            playHandler.postDelayed(playRunnable, playInterval);
            playIndex++;
            progressSeekBar.setProgress(playIndex);
        } else {
            playIndex = 0;
            stopPlayback();
        }
    }

    private void stopPlayback() {
        // Views and handler are not set up when onCreate returned early
        if (playHandler != null) {
            playHandler.removeCallbacks(playRunnable);
        }
        playRunnable = null;
        if (playButton != null) {
            playButton.setImageResource(R.drawable.trace_play_icon);
        }
    }

    private void showLocation(TraceLoc loc) {
        // Updates the live speed, time and date fields before moving the marker.
        currentSpeedText.setText(TimaUtil.toReadableSpeed(loc.speed));
        timeText.setText(TimaUtil.getTraceTime(loc.time));
        dateText.setText(TimaUtil.getTraeDate(loc.time));

        LatLng pos = new LatLng(loc.lat, loc.lng);
        Log.d(TAG, "onNewLocation:" + pos);

        if (posMarkerOptions == null) {
            posMarkerOptions = new MarkerOptions();
            BitmapDescriptor bmp = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_trace_pos);
            posMarkerOptions.icon(bmp);
            posMarkerOptions.anchor(0.5f, 0.5f);
            posMarkerOptions.setFlat(true);
        }
        posMarkerOptions.position(pos);
        // The marker rotation is 360 minus the recorded angle, so a recorded 90 becomes 270.
        posMarkerOptions.rotateAngle(360f - loc.angle);

        if (this.posMarker == null) {
            this.posMarker = aMap.addMarker(posMarkerOptions);
        } else {
            this.posMarker.setMarkerOptions(posMarkerOptions);
        }

        // Moves without animation, keeping up with the step interval at high rates.
        if (cameraFollow) {
            CameraUpdate update = CameraUpdateFactory.newLatLng(pos);
            aMap.moveCamera(update);
        }
    }

    private void resetInfoPanel() {
        // Placeholder texts, shown before a trace loads and whenever loading fails.
        distanceText.setText("-Km");
        durationText.setText("-");
        avgSpeedText.setText("-Km/h");
        startAddressText.setText("-");
        stopAddressText.setText("-");
        timeRangeText.setText("起止时间  -");
        currentSpeedText.setText("-Km/h");
        timeText.setText("-");
        dateText.setText("-");
    }

    private void showLoading() {
        // The dialog is created lazily and reused; it is skipped while the activity is finishing.
        if (isFinishing()) {
            return;
        }

        if (this.loadingDialog == null) {
            this.loadingDialog = new TimaLoadingDialog(this, null);
        }

        this.loadingDialog.show();
    }

    private void hideLoading() {
        // The isShowing check keeps a second hide call from dismissing a dialog that is not shown.
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void applyMapStyle() {
        byte[] style = readAssetBytes("style.data");
        byte[] styleExtra = readAssetBytes("style_extra.data");

        // The custom style is applied only when both assets read non-empty; an unreadable asset
        // yields an empty array, leaving the default map style.
        if (style.length != 0 && styleExtra.length != 0) {
            CustomMapStyleOptions options = new CustomMapStyleOptions();
            options.setEnable(true);
            options.setStyleData(style);
            options.setStyleExtraData(styleExtra);
            aMap.setCustomMapStyle(options);
        }
    }

    private void showToast(final String message) {
        // Lets the background export thread post toasts on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TracePlayActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sizes the buffer from available() and reads once. Any IOException is logged and turned into
     * an empty array, which applyMapStyle treats as absent.
     */
    private byte[] readAssetBytes(String file) {
        try {
            InputStream inputStream = getResources().getAssets().open(file);
            int bytesLen = inputStream.available();
            byte[] bytes = new byte[bytesLen];
            inputStream.read(bytes);
            inputStream.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new byte[0];
    }

}
