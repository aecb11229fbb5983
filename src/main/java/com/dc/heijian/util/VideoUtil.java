/*
 * Finds video durations in milliseconds and sets up hardware decoding for playback.
 * getVideoDuration probes with FFprobe on a new thread. getVideoDurationSync does the same on the
 * caller's thread. Both convert the probe's seconds value through infoToDuration, where -1 means
 * failure. getVideoDurationOld instead runs an ffmpeg "-i" command and reads the "Duration:" line
 * from its progress output. setupMediaCodec applies a hardware-decoding IjkVideoView config only
 * when shouldUsingMediaCodec accepts the path.
 */
package com.dc.heijian.util;

import android.text.TextUtils;
import android.util.Log;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.dc.lib.ffmpeg.ExecuteBinaryResponseHandler;
import com.dc.lib.ffmpeg.FFMpegKit;
import com.dc.lib.ijkplayer.CustomConfig;
import com.dc.lib.ijkplayer.IjkVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoUtil {
    private static final String TAG = "VideoUtil";

    /**
     * Forces mpegts input for names ending ".ts" in any case, so "clip.TS" gives [-f, mpegts, -i,
     * clip.TS]. filePath must be non-null.
     */
    private static String[] credateDurationCommand(String filePath) {
        List<String> commands = new ArrayList<>();
        if (filePath.toLowerCase().endsWith(".ts")) {
            commands.add("-f");
            commands.add("mpegts");
        }
        commands.add("-i");
        commands.add(filePath);
        String[] cmds = new String[commands.size()];
        commands.toArray(cmds);
        Log.d(TAG, "CMD:" + Arrays.toString(cmds));
        return cmds;
    }

    public interface DurationListener {
        void onSucceed(long durationMS);

        void onFailed();
    }

    /**
     * Each call starts its own thread, and the listener runs on that worker thread, not the main
     * thread, so UI work inside it must be posted. listener must be non-null.
     */
    public static void getVideoDuration(final String filePath, final DurationListener listener) {
        new Thread() {
            @Override
            public void run() {
                MediaInformation info = FFprobe.getMediaInformation(filePath);
                long dur = infoToDuration(info);
                // -1 is the only failure value, so a 0 ms duration still counts as success.
                if (dur == -1) {
                    listener.onFailed();
                } else {
                    listener.onSucceed(dur);
                }
            }
        }.start();
    }

    public static void getVideoDurationOld(String filePath, final DurationListener listener) {
        String[] cmds = credateDurationCommand(filePath);

        FFMpegKit.execute(cmds, new ExecuteBinaryResponseHandler() {
            // Starts at -1 so onFinish reports failure when no Duration line was parsed; each
            // later Duration line overwrites the value.
            public long duration = -1;

            @Override
            public void onFailure(String s) {
                Log.d(TAG, "ffmpeg onFailure!");
            }

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "ffmpeg onSuccess!");
            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart CMD:" + Arrays.toString(cmds));
            }

            @Override
            public void onProgress(String message) {
                Log.d(TAG, "ffmpeg onProgress:" + message);
                if (!TextUtils.isEmpty(message) && message.contains("Duration:")) {
                    try {
                        // Trace: "Duration: 00:08:37.50, start: 0.0" keeps "Duration:
                        // 00:08:37.50", then "00:08:37.50", then h=0, m=8, s=37.50, so 0 + 480000
                        // + 37500 = 517500 ms. A line that fails to parse is logged and the
                        // previous value kept.
                        message = message.split(",")[0];
                        message = message.split(": ")[1].trim();
                        String[] ss = message.split(":");
                        duration = Integer.parseInt(ss[0]) * 3600 * 1000 + Integer.parseInt(ss[1]) * 60 * 1000 + (long) (Float.parseFloat(ss[2]) * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish CMD:" + Arrays.toString(cmds));
                // Once the command finishes, the listener gets whatever the last parsed Duration
                // line set, or onFailed if none was parsed.
                if (duration == -1) {
                    listener.onFailed();
                } else {
                    listener.onSucceed(duration);
                }
            }
        });
    }

    /**
     * Blocks the calling thread for the whole probe and returns -1 on failure.
     */
    public static long getVideoDurationSync(final String filePath) {
        return infoToDuration(FFprobe.getMediaInformation(filePath));
    }

    private static long infoToDuration(MediaInformation info) {
        long dur = -1;
        if (info != null) {
            try {
                String durationStr = info.getDuration(); //注意Duration 单位是s , 如 517.566667
                // Milliseconds are truncated, so "12.5" gives 12500. A null info, or a null or
                // non-numeric string, leaves -1; the parse exception is caught here.
                dur = (long) (Float.parseFloat(durationStr) * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dur;
    }

    /**
     * True only when the config was applied; false leaves the view's current config untouched, for
     * example for http URLs or missing files.
     */
    public static boolean setupMediaCodec(IjkVideoView ijkVideoView, String videoPath) {
        if (ijkVideoView != null && videoPath != null) {
            if (shouldUsingMediaCodec(videoPath)) {
                // hardware decoding config for local .mp4/.ts files
                CustomConfig customConfig = CustomConfig.defaultCommonConfig();
                customConfig.setUsingMediaCodec(true);
                customConfig.setUsingMediaCodecAutoRotate(false);
                customConfig.setMediaCodecHandleResolutionChange(false);
                // Options start from defaultCommonConfig and are changed by name with string
                // values. Removing a key drops that default, here ffmpeg's network options, which
                // a local file does not use.
                customConfig.player().put("mediacodec-all-videos", "1");
                customConfig.player().put("mediacodec-hevc", "1");
                customConfig.player().put("start-on-prepared", "1");
                customConfig.player().put("max-fps", "30");
                customConfig.codec().put("skip_frame", "5");
                customConfig.codec().remove("skip_loop_filter");
                customConfig.format().remove("http-detect-range-support");
                customConfig.format().remove("reconnect_streamed");
                customConfig.format().remove("reconnect_delay_max");
                customConfig.format().remove("icy");
                ijkVideoView.setCustomConfig(customConfig);
                return true;
            }
        }
        return false;
    }

    public static boolean shouldUsingMediaCodec(String videoPath) {
        try {
            // The "http" prefix check is case-sensitive and also matches "https". The extension
            // test uses the lowercased path, so an existing "/sdcard/A.MP4" qualifies. Exceptions
            // from the file check return false.
            if (videoPath != null && !videoPath.startsWith("http") && new File(videoPath).exists()) {
                videoPath = videoPath.toLowerCase();
                if (videoPath.endsWith(".mp4") || videoPath.endsWith(".ts")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
