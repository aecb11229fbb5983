/*
 * Stand-in for ijkplayer (not served; a native video renderer). There are no native libraries to
 * load or profile, and it decodes and draws nothing. It only runs a source through the player's
 * states, so the code that drives it can run: prepareAsync checks that the source can be had (a
 * local file exists, an http(s) host answers; rtsp/rtmp/udp are live streams and always start),
 * then reports prepared, or an error; start reports rendering start; a recorded source, whose
 * length it cannot read, completes at once, while a live one plays until it is stopped. Events
 * arrive on the main looper.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler events = new Handler(Looper.getMainLooper());
    private final Map<String, String> options = new LinkedHashMap<>();
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private String source;
    private boolean live, prepared, playing, released;
    private long startedAt, position;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setDataSource(String path) {
        source = path;
        live = path.matches("(?i)(rtsp|rtmp|udp)://.*");
    }


    public void prepareAsync() {
        new Thread(() -> {
            boolean ok = live || reachable(source);
            events.post(() -> {
                if (released) return;
                if (!ok) {
                    if (onError != null) onError.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    return;
                }
                prepared = true;
                if (onPrepared != null) onPrepared.onPrepared(this);
                if (!"0".equals(options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"))) start();
            });
        }, "ijk-standin-prepare").start();
    }

    private static boolean reachable(String path) {
        if (path == null) return false;
        if (!path.matches("(?i)https?://.*")) return new File(path.replaceFirst("^file://", "")).isFile();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(path).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setRequestProperty("Range", "bytes=0-0");
            int code = c.getResponseCode();
            c.disconnect();
            return code < 400;
        } catch (Exception e) {
            return false;
        }
    }

    public void start() {
        if (!prepared || playing || released) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        events.post(() -> {
            if (!playing) return;
            if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            if (!live) {
                stop();
                if (onCompletion != null) onCompletion.onCompletion(this);
            }
        });
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public void stop() {
        pause();
    }

    public void release() {
        stop();
        released = true;
        events.removeCallbacksAndMessages(null);
    }

    public void seekTo(long msec) {
        position = live ? 0 : Math.max(0, Math.min(msec, getDuration()));
        startedAt = SystemClock.uptimeMillis();
    }

    public void setSpeed(float speed) {
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) return position;
        long at = position + SystemClock.uptimeMillis() - startedAt;
        return live ? at : Math.min(at, getDuration());
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setLooping(boolean looping) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }
}
