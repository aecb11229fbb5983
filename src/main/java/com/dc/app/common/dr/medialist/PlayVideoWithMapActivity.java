/*
 * Plays a recorded video next to a map of its GPS track and moves a car marker along the track in
 * step with playback. onCreate takes the media item and track points from HotStatus, draws the
 * route with event and start/stop markers, then loads the video; it leaves early, or hands off to
 * the plain player, when data is missing. While resumed, a Handler ticks every 500 ms to refresh
 * the seek bar, time label, car marker and dashboards, and hides the controls after a timeout. A
 * more-menu offers file actions such as save, share and delete, several of which first remux the
 * video with FFmpeg.
 */
package com.dc.app.common.dr.medialist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.dc.app.common.dr.R;
import com.dc.app.common.dr.medialist.module.ListPopupAdapter;
import com.dc.app.common.dr.medialist.module.ListPopupItem;
import com.dc.heijian.m.main.kit.SPUtils;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.util.SaveImageUtil;
import com.dc.heijian.util.VideoUtil;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.config.HotStatus;
import com.dc.lib.dr.res.medialist.dao.MediaDataAccess;
import com.dc.lib.dr.res.medialist.map.Poi;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.utils.PausedByHomeKit;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.dc.lib.ffmpeg.ExecuteBinaryResponseHandler;
import com.dc.lib.ffmpeg.FFMpegKit;
import com.dc.lib.ijkplayer.IjkVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayVideoWithMapActivity extends BaseActivity {

    private static final String TAG = "VideoMapActivity";
    /**
     * Ids of the more-menu entries; the item click handler in showMorePopup switches on the list
     * item id using these same values.
     */
    private static final int MENU_EDIT = 0;
    private static final int MENU_SAVE_PHONE = 1;
    private static final int MENU_FRAME_PLAY = 2;
    private static final int MENU_VIDEO_TO_GIF = 3;
    private static final int MENU_DELETE = 4;
    private static final int MENU_SHARE = 5;
    /**
     * What values the Handler built in onCreate handles: MSG_TICK runs the periodic playback and
     * map refresh, MSG_HIDE_CONTROLS hides the control bar.
     */
    private static final int MSG_TICK = 1;
    private static final int MSG_HIDE_CONTROLS = 2;
    /**
     * Tick period; updateCarMarker advances interpolation by half a segment per tick, so the
     * marker reaches the next point after two ticks, 1000 ms.
     */
    private static final int TICK_DELAY_MS = 500;
    private static final String SHARE_DIR = "share";
    /**
     * Indexed by speedIndex, so SPEED_LABELS must keep the same length and order; index 1 is
     * normal speed.
     */
    private static final float[] SPEEDS = {0.5f, 1, 1.25f, 1.5f, 2};
    private static final String[] SPEED_LABELS = {"0.5倍速", "1倍速", "1.25倍速", "1.5倍速", "2倍速"};
    /**
     * Built once in updateCarMarker and then only moved and rotated; carMarker is added on the
     * first update and updated from these options afterwards.
     */
    public MarkerOptions carMarkerOptions;
    public Marker carMarker;
    public MediaItem mediaItem;
    public PausedByHomeKit pausedByHome;
    private View controlView;
    private View controlBar;
    private IjkVideoView videoView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView speedView;
    private TextView titleView;
    private SeekBar videoSeekBar;
    private ImageButton playPauseButton;
    private MapView mapView;
    private AMap aMap;

    private SpeedDashboard speedDashboard;
    private CompressDashboard compressDashboard;
    private View dashboardIcon;
    private View timeView;
    private TextView mapTimeLabel;

    private View snapshotIcon;
    private View snapAnim;
    private View snapLayout;
    private ImageView snapImage;
    private Animation snapAnimation;
    /**
     * True from onPause to onResume; a tick handled in that window ends the loop instead of
     * rescheduling it.
     */
    private boolean isPaused = false;
    /**
     * True while the user drags the seek bar, so ticks stop moving the bar and car marker under
     * the finger.
     */
    private boolean isSeeking = false;
    /**
     * Decides whether share and frame play can use the file directly or must remux it with FFmpeg
     * first.
     */
    private boolean isMp4;
    /**
     * Starts at 1 so progress and seek arithmetic before onPrepared does not divide by zero;
     * onPrepared replaces it with the real duration, or -1 when the player reports 0.
     */
    private long durationMs = 1;
    /**
     * Bounds of every drawn track point, built in onCreate and reused by clickMapReset.
     */
    private LatLngBounds routeBounds;
    private int speedIndex = 1;
    private String videoUrl;
    private String videoName;
    /**
     * Base name of the video with an .mp4 extension, e.g. clip.mov gives clip.mp4; used as the
     * name of saved and shared copies.
     */
    private String exportFileName;
    private Activity hostActivity;
    private Handler handler;
    private TimaMsgDialog msgDialog;
    /**
     * Track points, spread over the video's length in updateCarMarker; onCreate never continues
     * with a null or empty list.
     */
    private List<Poi> pois;
    /**
     * From the trace_match_start preference; when opened from a trace it picks the start-aligned
     * or stop-aligned point list.
     */
    private boolean traceMatchStart = true;
    /**
     * From the fromTrace intent extra; when true, points are used without GPS conversion and the
     * point list depends on traceMatchStart.
     */
    private boolean fromTrace;
    /**
     * Reported to the caller by onBackPressed; set only by DeleteProgressListener on success.
     */
    private boolean deleteSucceeded;
    /**
     * Reset at the start of each delete and set by the dialog's cancel button, so the failure
     * toast can tell a cancel from an error.
     */
    private boolean deleteCancelled;
    private Dialog morePopupDialog;
    private ImageView traceMatchIcon;
    /**
     * Created in onCreate only once a non-empty track exists; toLatLng skips conversion while it
     * is null.
     */
    private CoordinateConverter converter;
    /**
     * Kept so showToast can cancel the previous toast before showing a new one.
     */
    private Toast currentToast;
    /**
     * Last tapped marker, so a tap on the empty map can close its info window.
     */
    private Marker selectedMarker;

    /**
     * Package-private so DeleteProgressListener and CancelDeleteClickListener can read and update
     * delete state and the host activity.
     */
    boolean isDeleteCancelled() {
        return deleteCancelled;
    }

    void setDeleteCancelled(boolean cancelled) {
        deleteCancelled = cancelled;
    }

    void setDeleteSucceeded(boolean succeeded) {
        deleteSucceeded = succeeded;
    }

    Activity getHostActivity() {
        return hostActivity;
    }

    /**
     * Closes any earlier message dialog first and keeps the new one in msgDialog, so onDestroy can
     * dismiss it.
     */
    private void showMessageDialog(String text) {
        dismissMsgDialog();
        msgDialog = new TimaMsgDialog.Builder(this)
                .setMsg(text)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * Posted 2 s after the snapshot flash ends to hide the thumbnail; onAnimationEnd removes any
     * pending copy first so repeated snapshots restart the delay.
     */
    private Runnable hideSnapRunnable = new Runnable() {
        @Override
        public void run() {
            snapLayout.setVisibility(View.GONE);
        }
    };

    /**
     * showControls removes a pending hide message, so each call restarts the 10 s countdown rather
     * than stacking hides.
     */
    private void showControlsWithTimeout() {
        showControls();
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 10000);
    }

    /**
     * Applies the speed at speedIndex and its label; used after the speed button and after
     * returning from fullscreen.
     */
    private void applySpeed() {
        if (videoView != null) {
            videoView.setSpeed(SPEEDS[speedIndex]);
            speedView.setText(SPEED_LABELS[speedIndex]);
        }
    }

    /**
     * The frame grab and the PNG write run on a worker thread; only the thumbnail update is posted
     * to the UI thread, and saveScreenshot reports through showToast, which posts itself.
     */
    private void takeScreenshot() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = videoView.getScreenshot();
                if (bmp != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            snapImage.setImageBitmap(bmp);
                        }
                    });
                }
                saveScreenshot(bmp);
            }
        }).start();
    }

    /**
     * Starts the GIF screen by class name, passing the original video URL.
     */
    private void openVideoToGif() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.dc.app.main.sns.activity.VideoToGIFActivity");
        intent.putExtra("VIDEO_URL", videoUrl);
        startActivity(intent);
    }

    /**
     * Adds centred, flat markers at the first and last track points; needs a non-empty list, which
     * onCreate ensures before calling it.
     */
    private void addStartStopMarkers() {
        MarkerOptions options = new MarkerOptions();
        Poi start = pois.get(0);
        options.position(toLatLng(start));
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start));
        options.anchor(0.5F, 0.5F);
        options.setFlat(true);
        aMap.addMarker(options);
        MarkerOptions options5 = new MarkerOptions();
        Poi stop = pois.get(pois.size() - 1);
        options5.position(toLatLng(stop));
        options5.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_stop));
        options5.anchor(0.5F, 0.5F);
        options5.setFlat(true);
        aMap.addMarker(options5);
    }

    /**
     * Frame viewing opens MP4 files directly; any other file is remuxed to the cache first and the
     * viewer gets that copy's path.
     */
    private void openFrameViewer() {
        if (!isMp4) {
            this.transcodeForShare(new ProcessCallback() {
                @Override
                public void onResult(boolean success, String result) {
                    if (success) {
                        openVideoPage(result, false);
                    } else {
                        showToast("处理视频异常");
                    }
                }
            });
        } else {
            openVideoPage(videoUrl, false);
        }
    }

    /**
     * Points from a trace are taken as already in map coordinates; other points are treated as raw
     * GPS and converted with the map SDK's CoordinateConverter.
     */
    private LatLng toLatLng(Poi stop) {
        LatLng latLng = new LatLng(stop.latitude, stop.longitude);
        if (!fromTrace && converter != null) {
            latLng = converter.from(CoordinateConverter.CoordType.GPS).coord(latLng).convert();
        }
        return latLng;
    }

    /**
     * Remuxes the video to share/temp_cache.mp4 under the cache directory, deleting the old copy
     * first, so each call overwrites the previous result. The loading dialog is shown on FFmpeg
     * start and hidden on finish; the callback gets the cache path on success and null on failure.
     */
    private void transcodeForShare(final ProcessCallback callback) {
        final String cachePath = getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR + "/temp_cache.mp4";
        FileUtils.deleteQuietly(FileUtils.getFile(cachePath));
        runFfmpeg(videoUrl, cachePath, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                Log.d(TAG, "SUCCESS with output : " + s);
                callback.onResult(false, null);
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish");
                hideLoadingDialog();
            }

            @Override
            public void onProgress(String message) {
                Log.d(TAG, "onProgress ffmpeg:" + message);
            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart");
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String message) {
                Log.d(TAG, "SUCCESS with output : " + message);
                callback.onResult(true, cachePath);
            }
        });
    }

    /**
     * Delete appears only when HotStatus.hasDelete() allows it; every other entry is always
     * present, in this order.
     */
    private List<ListPopupItem> buildMoreMenuItems() {
        List<ListPopupItem> items = new ArrayList<>();
        items.add(new ListPopupItem(MENU_EDIT, "编辑"));
        items.add(new ListPopupItem(MENU_SAVE_PHONE, "保存至手机"));
        items.add(new ListPopupItem(MENU_FRAME_PLAY, "逐帧播放"));
        items.add(new ListPopupItem(MENU_VIDEO_TO_GIF, "视频转GIF"));
        if (HotStatus.hasDelete()) {
            items.add(new ListPopupItem(MENU_DELETE, "删除"));
        }
        items.add(new ListPopupItem(MENU_SHARE, "分享"));
        return items;
    }

    /**
     * Copies the video stream as is; audio is re-encoded to AAC only when the activity's videoUrl
     * has a mov extension (case-insensitive), otherwise it is copied too. -y lets FFmpeg overwrite
     * an existing output.
     */
    private void runFfmpeg(String videoUrl, String cachePath, ExecuteBinaryResponseHandler responseHandler) {
        String suffix = FilenameUtils.getExtension(this.videoUrl);
        boolean audioEncoder = suffix.equalsIgnoreCase("mov");
        FFMpegKit.execute(new String[]{
                "-i", videoUrl,
                "-vcodec", "copy",
                "-acodec", audioEncoder ? "aac" : "copy",
                cachePath,
                "-y"
        }, responseHandler);
    }

    /**
     * Pauses playback and clears the cancel flag before starting, so a cancel from an earlier
     * delete cannot mark this one as cancelled. The activity's Handler goes to the listener's base
     * class.
     */
    private void deleteMediaFile() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        List<MediaItem> items = new ArrayList<MediaItem>();
        items.add(mediaItem);
        deleteCancelled = false;
        MediaDataAccess dao = MediaDataAccess.getInstance();
        dao.deleteFiles(0, true, items, new DeleteProgressListener(this, handler));
    }

    /**
     * Does nothing without a media item; the delete starts only from the confirm button.
     */
    private void confirmDelete() {
        if (mediaItem == null) {
            return;
        }
        new TimaMsgDialog.Builder(this)
                .setMsg("从手机删除视频")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMediaFile();
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Seek bar position as a percentage, e.g. 30 000 ms into a 120 000 ms video gives 25; the seek
     * handlers convert back with the same scale of 100.
     */
    private void updateProgress() {
        int progress = (int) (100.0F * videoView.getCurrentPosition() / durationMs);
        videoSeekBar.setProgress(progress);
    }

    /**
     * Maps playback time onto a track point index in proportion to the video length, then moves
     * and rotates the car marker and updates the speed, time and compass displays from that point.
     * While the index stays the same during playback, later ticks slide the marker toward the next
     * point instead. An inactive point, or an inactive next point while sliding, leaves the marker
     * where it was.
     */
    private void updateCarMarker() {
        int pos;
        if (pois != null) {
            if (carMarkerOptions == null) {
                carMarkerOptions = new MarkerOptions();
                BitmapDescriptor car = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car_pos);
                carMarkerOptions.icon(car);
                carMarkerOptions.anchor(0.5F, 0.5F);
                carMarkerOptions.setFlat(true);
            }
            // Points per second of video; with no known duration this stays 1, i.e. one point per
            // second.
            float scale = 1.0F;
            if (videoView.getDuration() > 0) {
                // E.g. 60 points over 60 000 ms gives 1.0, so 12 400 ms maps to index round(12.4)
                // = 12; 120 points over the same video gives 2.0 and index 25.
                scale = pois.size() * 1000.0F / videoView.getDuration();
            }
            int current = videoView.getCurrentPosition();
            // Within the first second (but not at 0) the marker is placed on point 1.
            if (current > 0 && current < 1000) {
                pos = 1;
            } else {
                pos = Math.round(current * scale / 1000.0F);
            }
            Log.d(TAG, "pos:" + pos + "  " + videoView.getDuration());
            // Indexes past either end of the list are ignored and the marker stays put.
            if (pos >= 0 && pos < pois.size()) {
                Poi thisPos = pois.get(pos);
                if (!thisPos.active) {
                    return;
                }
                LatLng latLng;
                float angle;
                float speed;
                // Still on the same point while playing: step towards the next point
                if (lastPosIndex == pos && pos + 1 < pois.size() && videoView.isPlaying()) {
                    interpolationStep++;
                    LatLng _this = toLatLng(thisPos);
                    Poi _nextPos = pois.get(pos + 1);
                    if (!_nextPos.active) {
                        return;
                    }
                    LatLng _nextPos2 = toLatLng(_nextPos);
                    double diffLat = _nextPos2.latitude - _this.latitude;
                    double diffLon = _nextPos2.longitude - _this.longitude;
                    // The first repeated tick gives d = 0.5, halfway to the next point, the second
                    // gives 1, on it; later ticks stay clamped at 1.
                    double d = interpolationStep * 0.5F;
                    if (d >= 1) {
                        d = 1;
                    } else if (d <= -1) {
                        d = -1;
                    }
                    latLng = new LatLng(_this.latitude + diffLat * d, _this.longitude + diffLon * d);
                    // Headings are averaged across the segment and mirrored as 360 minus the
                    // heading for the marker's rotateAngle.
                    angle = 360 - (thisPos.angle + _nextPos.angle) * 0.5F;
                    speed = (thisPos.speed + _nextPos.speed) * 0.5F;
                } else {
                    latLng = toLatLng(thisPos);
                    angle = 360 - thisPos.angle;
                    speed = thisPos.speed;
                    // A new index starts interpolation over, so the next tick on the same index
                    // gives step 1.
                    interpolationStep = 0;
                }
                // Remembered so the next tick can tell whether the index moved.
                lastPosIndex = pos;
                carMarkerOptions.position(latLng);
                carMarkerOptions.rotateAngle(angle);
                if (carMarker == null) {
                    carMarker = aMap.addMarker(carMarkerOptions);
                } else {
                    carMarker.setMarkerOptions(carMarkerOptions);
                }
                // The dashboards and time label use the point's own values, not the interpolated
                // ones.
                speedDashboard.setSpeed(speed);
                mapTimeLabel.setText(thisPos.date);
                compressDashboard.setAngle(thisPos.angle);
            }
        }
    }

    /**
     * -1 so the first update never counts as the same index and places the marker exactly on its
     * point.
     */
    private int lastPosIndex = -1;
    private int interpolationStep = 1;

    private void animateCarSegment() {
        int t = Math.round(videoView.getCurrentPosition() / 1000);
        List<LatLng> latLngs = new ArrayList<LatLng>();
        latLngs.add(toLatLng(pois.get(t)));
        latLngs.add(toLatLng(pois.get(t + 1)));
        SmoothMoveMarker smoothMoveMarker = new SmoothMoveMarker(aMap);
        smoothMoveMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car_pos));
        smoothMoveMarker.setPoints(latLngs);
        smoothMoveMarker.setTotalDuration(48);
        smoothMoveMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
            @Override
            public void move(double v) {
                Log.d(TAG, "esc distance2:" + v);
            }
        });
        smoothMoveMarker.startSmoothMove();
    }

    private void updateTimeLabel() {
        currentTimeView.setText(TimaUtil.longToVideoTime(videoView.getCurrentPosition()));
    }

    /**
     * Set only when onPause actually paused playing video, so onResume restarts only what was
     * playing.
     */
    private boolean wasPlayingBeforePause = false;

    /**
     * The URI comes from FileProvider with this authority string, and the chooser intent grants
     * read permission so the target app can open the file.
     */
    private void shareFile(File source) {
        Uri uri = FileProvider.getUriForFile(hostActivity, "com.dc.heijian.m.main", source);
        Intent share = ShareCompat.IntentBuilder.from(hostActivity)
                .setType("video/*")
                .setStream(uri)
                .createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(share);
    }

    /**
     * Converts dp to pixels, rounding half up, e.g. 10 dp at density 2.75 gives 28 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5F);
    }

    private void openVideoEditor() {
        openVideoPage(videoUrl, true);
    }

    /**
     * Reads an asset into a buffer sized by available(); on IOException it returns an empty array,
     * which applyMapStyle treats as no style.
     */
    private byte[] readAssetBytes(String path) {
        try {
            InputStream ims = getResources().getAssets().open(path);
            byte[] buffer = new byte[ims.available()];
            ims.read(buffer);
            ims.close();
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Cancels a pending auto-hide before hiding, so a later timeout cannot act on controls shown
     * again.
     */
    private void hideControls() {
        handler.removeMessages(MSG_HIDE_CONTROLS);
        controlBar.setVisibility(View.INVISIBLE);
        dashboardIcon.setVisibility(View.INVISIBLE);
        snapshotIcon.setVisibility(View.INVISIBLE);
    }

    private void hideDashboards() {
        speedDashboard.setVisibility(View.INVISIBLE);
        compressDashboard.setVisibility(View.INVISIBLE);
        timeView.setVisibility(View.INVISIBLE);
    }

    /**
     * The reference is cleared only when the dialog was showing and got dismissed.
     */
    private synchronized void dismissMorePopup() {
        if (morePopupDialog != null && morePopupDialog.isShowing()) {
            morePopupDialog.dismiss();
            morePopupDialog = null;
        }
    }

    private void dismissMsgDialog() {
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
            msgDialog = null;
        }
    }

    /**
     * The speed dashboard's visibility stands for all dashboards; it is what fullscreen receives
     * as the dash extra.
     */
    private boolean isDashboardVisible() {
        return speedDashboard.getVisibility() == View.VISIBLE;
    }

    public static float[] getSpeeds() {
        return SPEEDS;
    }

    private void animateCarRoute() {
        List<LatLng> latLngs = new ArrayList<>();
        Poi prev = null;
        for (Poi poi : pois) {
            if (!poi.same(prev)) {
                latLngs.add(toLatLng(poi));
                prev = poi;
            } else {
                Log.d(TAG, "Same!");
            }
        }
        SmoothMoveMarker smoothMoveMarker = new SmoothMoveMarker(aMap);
        smoothMoveMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_car_pos));
        smoothMoveMarker.setPoints(latLngs);
        smoothMoveMarker.setTotalDuration(5);
        smoothMoveMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
            @Override
            public void move(double v) {
                Log.d(TAG, "esc distance:" + v);
            }
        });
        smoothMoveMarker.startSmoothMove();
    }

    /**
     * Edit opens the editor with the path and a flag to show its share option; otherwise the frame
     * viewer gets the path. Both start in a new task.
     */
    private void openVideoPage(String result, boolean edit) {
        Intent intent = new Intent();
        if (edit) {
            intent.setClassName(PlayVideoWithMapActivity.this, "com.dc.app.main.sns.activity.VideoEditorActivity");
            intent.putExtra("DIRECT_SHARE_VIDEO", result);
            intent.putExtra("DISPLAY_TO_SHARE", true);
        } else {
            intent.setClassName(PlayVideoWithMapActivity.this, "com.dc.app.main.sns.activity.VideoFrameActivity");
            intent.putExtra("CHECK_FRAME_VIDEO", result);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds the more-menu as a Dialog in the top-right corner, replacing any one already open.
     */
    private void showMorePopup(View anchor) {
        dismissMorePopup();
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_view, null);
        ListView listView = contentView.findViewById(R.id.popup_list);
        listView.setAdapter(new ListPopupAdapter(buildMoreMenuItems()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissMorePopup();
                // Each item is chosen by its list item id, matched against the MENU_ constants.
                switch ((int) id) {
                    case MENU_EDIT:
                        openVideoEditor();
                        break;
                    case MENU_SAVE_PHONE:
                        saveVideoToAlbum();
                        break;
                    case MENU_FRAME_PLAY:
                        // Frame play and video-to-GIF run only when UserManage's VIP check for
                        // their feature key passes.
                        if (UserManage.getInstance().checkVIP(PlayVideoWithMapActivity.this, "frame_play")) {
                            openFrameViewer();
                        }
                        break;
                    case MENU_VIDEO_TO_GIF:
                        if (UserManage.getInstance().checkVIP(PlayVideoWithMapActivity.this, "video_to_gif")) {
                            openVideoToGif();
                        }
                        break;
                    case MENU_DELETE:
                        confirmDelete();
                        break;
                    case MENU_SHARE:
                        shareVideo();
                        break;
                }
            }
        });
        morePopupDialog = new Dialog(this);
        morePopupDialog.setContentView(contentView);
        Window window = morePopupDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window stays non-focusable while it is shown and takes the activity's system UI
        // flags, so showing it does not change the activity's fullscreen state; focus is given
        // back after show() so the list can be tapped.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        window.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.popup_background));
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // With TOP|RIGHT gravity the offsets count from the top-right corner: half the anchor
        // width plus 10 dp from the right, and the anchor height plus 10 dp from the top.
        layoutParams.x = anchor.getWidth() / 2 + dpToPx(10);
        layoutParams.y = anchor.getHeight() + dpToPx(10);
        layoutParams.width = dpToPx(146);
        morePopupDialog.show();
        morePopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Empties and recreates the cache share directory on each onCreate, so remuxed and shared
     * copies from earlier sessions do not pile up.
     */
    private void clearShareCache() {
        try {
            File shareDir = FileUtils.getFile(getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR);
            FileUtils.deleteDirectory(shareDir);
            FileUtils.forceMkdir(shareDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call from worker and FFmpeg callbacks because it posts to the UI thread; cancelling
     * the previous toast makes a new message replace an old one at once.
     */
    void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentToast != null) {
                    currentToast.cancel();
                    currentToast = null;
                }
                currentToast = Toast.makeText(PlayVideoWithMapActivity.this.hostActivity, msg, Toast.LENGTH_SHORT);
                currentToast.show();
            }
        });
    }

    /**
     * Always remuxes, even for MP4, then copies the result into DCIM under exportFileName,
     * overwriting a file with that name. The copy is announced to the media scanner and its path
     * is shown in a dialog; a remux failure or copy IOException gives the error toast.
     */
    private void saveVideoToAlbum() {
        transcodeForShare(new ProcessCallback() {
            @Override
            public void onResult(boolean success, String result) {
                if (success) {
                    try {
                        File srcFile = FileUtils.getFile(result);
                        File dstFile = FileUtils.getFile(
                                Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM).toString() + "/" + exportFileName);
                        FileUtils.copyFile(srcFile, dstFile);

                        SaveImageUtil.broadcastFileToDcim(mContext, dstFile.getAbsolutePath());
                        showMessageDialog("视频已保存到手机相册：\n" + dstFile.getAbsolutePath());

                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast("处理视频异常");
                    }
                } else {
                    showToast("处理视频异常");
                }
            }
        });
    }

    /**
     * Writes a full-quality PNG to DCIM named with a yyyyMMddHHmmss timestamp, so two shots in the
     * same second share a name. On success the file is registered with the media store; any
     * exception, or compress() returning false, gives the failure toast.
     */
    private void saveScreenshot(Bitmap btMap) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            String name = "Tima_" + df.format(new Date(System.currentTimeMillis())) + ".png";
            File pngFile = FileUtils.getFile(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM).toString() + "/" + name);
            FileUtils.forceMkdirParent(pngFile);
            FileOutputStream out = new FileOutputStream(pngFile);
            if (btMap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                MediaUtils.updateMediaStorage(this, pngFile);
                showToast("截图已保存至手机相册");
            } else {
                showToast("截图保存失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("截图保存失败");
        }
    }

    /**
     * A custom style is applied only when both style assets are non-empty; otherwise the default
     * map style stays.
     */
    private void applyMapStyle() {
        byte[] data = readAssetBytes("style.data");
        byte[] extra = readAssetBytes("style_extra.data");
        if (data.length != 0 && extra.length != 0) {
            CustomMapStyleOptions styleOptions = new CustomMapStyleOptions();
            styleOptions.setEnable(true);
            styleOptions.setStyleData(data);
            styleOptions.setStyleExtraData(extra);
            aMap.setCustomMapStyle(styleOptions);
        }
    }

    /**
     * MP4 files are shared directly. Other files are remuxed and copied into the share cache
     * directory as exportFileName so the shared file has the video's name; an IOException during
     * that copy is only logged.
     */
    private void shareVideo() {
        if (!isMp4) {
            this.transcodeForShare(new ProcessCallback() {
                @Override
                public void onResult(boolean success, String result) {
                    if (success) {
                        try {
                            File shareFile = FileUtils.getFile(
                                    getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR + File.separator + exportFileName);
                            FileUtils.copyFile(FileUtils.getFile(result), shareFile);
                            shareFile(shareFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast("处理视频异常");
                    }
                }
            });
        } else {
            shareFile(new File(videoUrl));
        }
    }

    /**
     * Removes a pending auto-hide, so controls shown this way stay until something hides them or
     * calls showControlsWithTimeout.
     */
    private void showControls() {
        handler.removeMessages(MSG_HIDE_CONTROLS);
        controlBar.setVisibility(View.VISIBLE);
        dashboardIcon.setVisibility(View.VISIBLE);
        snapshotIcon.setVisibility(View.VISIBLE);
    }

    private void showDashboards() {
        speedDashboard.setVisibility(View.VISIBLE);
        compressDashboard.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.INVISIBLE);
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Toggles the speed dashboard and compass together, using the speed dashboard's visibility as
     * the current state.
     */
    public void clickDashboard(View view) {
        if (isDashboardVisible()) {
            hideDashboards();
        } else {
            showDashboards();
        }
    }

    /**
     * Fullscreen gets the position, dashboard state and speed index as extras, and the track
     * through HotStatus.setPoisLand; request code 100 is matched in onActivityResult to take the
     * state back.
     */
    public void clickFullscreen(View view) {
        if (pausedByHome != null) {
            pausedByHome.setNextHomeEvent(false);
        }
        Intent intent = new Intent(this, PlayVideoLandActivity.class);
        intent.putExtra("url", videoUrl);
        intent.putExtra("pos", videoView.getCurrentPosition());
        intent.putExtra("dash", isDashboardVisible());
        intent.putExtra("speedIdx", speedIndex);
        HotStatus.setPoisLand(pois);
        startActivityForResult(intent, 100);
    }

    /**
     * Turns the map back to north and fits the whole route with 50 px padding.
     */
    public void clickMapReset(View view) {
        if (routeBounds != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(routeBounds, 50);
            aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
            aMap.moveCamera(update);
        }
    }

    /**
     * Exceptions while building the popup are only logged, so a failed menu does not crash the
     * screen.
     */
    public void clickMore(View v) {
        try {
            showMorePopup(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The button shows map_play_icon while paused and map_stop_icon while playing; either way the
     * controls stay for another 10 s.
     */
    public void clickPlayPause(View view) {
        ImageView pauseButton = (ImageView) view;
        if (videoView.isPlaying()) {
            pauseButton.setImageResource(R.drawable.map_play_icon);
            videoView.pause();
        } else {
            pauseButton.setImageResource(R.drawable.map_stop_icon);
            videoView.start();
        }
        showControlsWithTimeout();
    }

    /**
     * Confirming flips the saved trace_match_start preference and recreates the activity, so
     * onCreate picks the other point list and icon.
     */
    public void clickRematch(View view) {
        SPUtils cache = SPUtils.getInstance();
        final boolean matchStart = cache.getBoolean("trace_match_start", true);
        new TimaMsgDialog.Builder(this)
                .setMsg("如果您的轨迹与视频画面不匹配，请尝试点击校准按钮")
                .setPositiveButton("校准", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cache.put("trace_match_start", !matchStart);
                        showToast(!matchStart ? "足迹匹配视频 开始时间" : "足迹匹配视频 结束时间");
                        recreate();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The white flash fades out over 800 ms; its listener shows the thumbnail and hides it 2 s
     * after the flash ends.
     */
    public void clickSnapshot(View view) {
        takeScreenshot();
        snapAnim.setVisibility(View.VISIBLE);
        snapAnim.startAnimation(snapAnimation);
    }

    /**
     * Restores state from fullscreen: dashboards default to shown, a pos of -1 means no seek, and
     * a missing speed index falls back to 1, normal speed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null) {
            if (data.getBooleanExtra("dash", true)) {
                showDashboards();
            } else {
                hideDashboards();
            }
            int pos = data.getIntExtra("pos", -1);
            if (pos != -1) {
                videoView.seekTo(pos);
                showControlsWithTimeout();
            }
            speedIndex = data.getIntExtra("speedIdx", 1);
            applySpeed();
        }
    }

    /**
     * Always returns RESULT_OK with DELETED and NEED_REFRESH set from deleteSucceeded and the
     * item's name, then finishes.
     */
    @Override
    public void onBackPressed() {
        if (pausedByHome != null) {
            pausedByHome.setNextHomeEvent(false);
        }
        Intent intent = new Intent();
        intent.putExtra("DELETED", deleteSucceeded);
        intent.putExtra("NEED_REFRESH", deleteSucceeded);
        intent.putExtra("LAST_NAME", mediaItem.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Views are looked up and listeners set in order, but three exits come first or midway: no
     * media item, no point list, or an empty one (handed to PlayVideoActivity). Map drawing and
     * video loading happen only after all three pass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pausedByHome = PausedByHomeKit.create(this);
        setContentView(R.layout.activity_play_video_with_map, Color.BLACK);
        hostActivity = this;
        speedView = findViewById(R.id.video_speed);
        speedView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The speed button cycles forward only for VIP users, wrapping from the last speed
                // to the first, e.g. index 4 (2x) goes to 0 (0.5x).
                if (UserManage.getInstance().checkVIP(PlayVideoWithMapActivity.this, "multiple_playback") && videoView != null) {
                    speedIndex++;
                    if (speedIndex >= getSpeeds().length) {
                        speedIndex = 0;
                    }
                    applySpeed();
                }
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            fromTrace = intent.getBooleanExtra("fromTrace", false);
        }
        SPUtils cache = SPUtils.getInstance();
        traceMatchStart = cache.getBoolean("trace_match_start", true);
        mediaItem = HotStatus.getSwapItem();
        if (mediaItem == null) {
            Toast.makeText(this, "无视频信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Opened from a trace, the saved preference picks the start- or stop-aligned list and a
        // missing one leaves pois null; otherwise the start list is always used.
        List<Poi> pois0 = HotStatus.getPoisStart();
        List<Poi> pois1 = HotStatus.getPoisStop();
        if (fromTrace) {
            if (traceMatchStart) {
                if (pois0 != null) {
                    pois = pois0;
                }
            } else {
                if (pois1 != null) {
                    pois = pois1;
                }
            }
        } else {
            pois = pois0;
        }
        if (pois == null) {
            Toast.makeText(this, "无轨迹信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        clearShareCache();

        // The tick loop runs only while resumed: onResume sends the first MSG_TICK, each tick
        // reschedules itself after 500 ms, and onPause removes pending ticks.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TICK:
                        if (isPaused) {
                            break;
                        }
                        // During a drag, the seek listener owns the bar and the marker; only the
                        // time label keeps updating.
                        if (!isSeeking) {
                            updateProgress();
                            updateCarMarker();
                        }
                        updateTimeLabel();
                        handler.sendEmptyMessageDelayed(MSG_TICK, TICK_DELAY_MS);
                        break;
                    case MSG_HIDE_CONTROLS:
                        // Hides only when the bar is still visible, so a hide after a manual hide
                        // does nothing.
                        if (View.VISIBLE == controlBar.getVisibility()) {
                            hideControls();
                        }
                        break;
                }
                return false;
            }
        });
        timeView = findViewById(R.id.time_view);
        mapTimeLabel = findViewById(R.id.map_time_label);
        videoView = findViewById(R.id.video_view);
        videoView.enableTextureView();
        controlView = findViewById(R.id.ctl_view);
        controlBar = findViewById(R.id.control_bar);
        speedDashboard = findViewById(R.id.speed_dashboard);
        compressDashboard = findViewById(R.id.compress_dashboard);
        dashboardIcon = findViewById(R.id.dashboard_icon);
        traceMatchIcon = findViewById(R.id.trace_match_icon);
        // The icon shows which alignment is active and is visible only when both point lists exist
        // to switch between.
        traceMatchIcon.setImageResource(traceMatchStart ? R.drawable.map_trace_match_start : R.drawable.map_trace_match_stop);
        if (pois0 != null && pois1 != null) {
            traceMatchIcon.setVisibility(View.VISIBLE);
        } else {
            traceMatchIcon.setVisibility(View.INVISIBLE);
        }
        playPauseButton = findViewById(R.id.play_pause_button);
        titleView = findViewById(R.id.map_title_name);
        videoUrl = mediaItem.url;
        videoName = mediaItem.name;
        // Extension checks are case-insensitive, e.g. clip.MP4 counts as MP4.
        isMp4 = FilenameUtils.getExtension(videoUrl).equalsIgnoreCase("mp4");
        exportFileName = FilenameUtils.getBaseName(videoUrl) + ".mp4";
        titleView.setText(videoName);
        currentTimeView = findViewById(R.id.current_time);
        videoSeekBar = findViewById(R.id.map_video_seekbar);
        totalTimeView = findViewById(R.id.total_time);
        snapshotIcon = findViewById(R.id.snapshot_icon);
        snapAnim = findViewById(R.id.snap_anim);
        snapLayout = findViewById(R.id.snap_layout);
        snapImage = findViewById(R.id.snap_image);
        // Fades from 0.95 to fully transparent, keeping the end state until onAnimationEnd clears
        // it.
        snapAnimation = new AlphaAnimation(0.95F, 0);
        snapAnimation.setFillAfter(true);
        snapAnimation.setDuration(800);
        snapAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                snapAnim.setAnimation(null);
                snapAnim.setVisibility(View.GONE);
                handler.removeCallbacks(hideSnapRunnable);
                handler.postDelayed(hideSnapRunnable, 2000);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                snapLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Without track points fall back to the plain video player
        if (pois == null || pois.size() == 0) {
            Intent intent1 = new Intent(this, PlayVideoActivity.class);
            intent1.putExtra("url", videoUrl);
            intent1.putExtra("name", videoName);
            startActivity(intent1);
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        // Created only after the fallback check, so the plain-player path never builds it.
        converter = new CoordinateConverter(this);

        controlView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (View.INVISIBLE == controlBar.getVisibility()) {
                    showControlsWithTimeout();
                } else {
                    hideControls();
                }
            }
        });

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    Log.d(TAG, "OnPregress changed:" + progress + ", fromUser:" + fromUser);
                    // Seeks live while dragging, e.g. progress 25 on a 120 000 ms video seeks to
                    // 30 000 ms.
                    int current = (int) (seekBar.getProgress() / 100.0F * durationMs);
                    videoView.seekTo(current);
                    updateTimeLabel();
                }
            }

            // Remembers whether playback ran when the drag began, so onStopTrackingTouch resumes
            // only then.
            private boolean wasPlaying = false;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showControls();
                isSeeking = true;
                if (videoView.isPlaying()) {
                    wasPlaying = true;
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.map_play_icon);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showControlsWithTimeout();
                isSeeking = false;
                int current = (int) (seekBar.getProgress() / 100.0F * durationMs);
                videoView.seekTo(current);
                updateTimeLabel();
                if (wasPlaying) {
                    wasPlaying = false;
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.map_stop_icon);
                }
            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Takes the real duration for progress and seek math; 0 becomes -1 before the
                // total time is shown. Playback starts as soon as the video is prepared.
                durationMs = mp.getDuration();
                if (durationMs == 0) {
                    durationMs = -1;
                }
                String time = TimaUtil.longToVideoTime(durationMs);
                totalTimeView.setText(time);
                videoView.start();
                playPauseButton.setImageResource(R.drawable.map_stop_icon);
                showControlsWithTimeout();
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                playPauseButton.setImageResource(R.drawable.map_play_icon);
                showControls();
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Toast.makeText(PlayVideoWithMapActivity.this, "播放遇到错误！", Toast.LENGTH_SHORT).show();
                // Returns true to report the error as handled after showing the toast.
                return true;
            }
        });
        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        applyMapStyle();
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.parseColor("#FF9539"));
        polylineOptions.width(20);
        Poi lastActive = null;
        LatLngBounds.Builder builder = LatLngBounds.builder();
        BitmapDescriptor eventIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_event);

        // Inactive points are drawn at the last active point, without its event marker
        for (Poi poi : this.pois) {
            if (poi.active) {
                lastActive = poi;
            } else if (lastActive != null) {
                poi = lastActive;
                poi.event = false;
            }
            LatLng latLng = toLatLng(poi);
            // Every drawn point, including repeated last-active ones, widens the route bounds and
            // extends the polyline.
            builder.include(latLng);
            polylineOptions.add(latLng);

            if (poi.event) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(eventIcon);
                markerOptions.anchor(0.5F, 1F);
                markerOptions.position(latLng);
                markerOptions.setFlat(true);
                // The info window shows the point's longitude, latitude, heading, speed in km/h
                // and time, in Chinese labels.
                markerOptions.title("详细信息")
                        .snippet("经度：" + poi.longitude + "\n维度："
                                + poi.latitude + "\n角度："
                                + poi.angle
                                + "\n速度：" + poi.speed + "km/h\n时间："
                                + poi.date);
                aMap.addMarker(markerOptions);
            }

        }
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                selectedMarker = marker;
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                } else {
                    marker.showInfoWindow();
                }
                // Returning true keeps the map from its own marker click handling, so this toggle
                // of the info window is the only effect.
                return true;
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                    selectedMarker.hideInfoWindow();
                    selectedMarker = null;
                }
            }
        });
        aMap.addPolyline(polylineOptions);
        addStartStopMarkers();
        // Builds from at least one point, since onCreate has left already when the list is empty.
        routeBounds = builder.build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(routeBounds, 50);
        aMap.moveCamera(cameraUpdate);
        // The decoder setup for this URL runs before setVideoPath, so it applies to the video
        // about to be opened.
        VideoUtil.setupMediaCodec(videoView, videoUrl);
        videoView.setVideoPath(videoUrl);
        Log.d(TAG, "Playing URL:" + videoUrl);
    }

    @Override
    public void onDestroy() {
        // Null checks cover the early finish() exits in onCreate, which can leave the video and
        // map views unset.
        super.onDestroy();

        dismissMsgDialog();

        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPaused is set before pending ticks are removed, so a tick already being handled does
        // not reschedule itself.
        isPaused = true;
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            wasPlayingBeforePause = true;
        }
        if (mapView != null) {
            mapView.onPause();
        }
        handler.removeMessages(MSG_TICK);

        if (pausedByHome != null) {
            pausedByHome.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (wasPlayingBeforePause) {
            if (videoView != null) {
                videoView.start();
            }
            wasPlayingBeforePause = false;
        }
        if (mapView != null) {
            mapView.onResume();
        }
        // Restarts the tick loop at once, so progress and marker catch up straight after resuming.
        handler.sendEmptyMessage(MSG_TICK);

        if (pausedByHome != null) {
            pausedByHome.setNextHomeEvent(true);
        }
    }

    /**
     * Gets the output file path with success, or null when processing failed.
     */
    public interface ProcessCallback {
        void onResult(boolean success, String result);
    }
}
