/*
 * Stand-in for ijkplayer (not served; a native video renderer). There are no native libraries to
 * load or profile, and it draws nothing. It runs a source through the player's states, so the code
 * that drives it can run: prepareAsync checks that the source can be had (a local file exists, an
 * http(s) host answers; rtsp/rtmp/udp are live streams and always start) and reads a recorded
 * source's length with the ffprobe program (FFprobe's stand-in), then reports prepared, or an
 * error; start reports rendering start. A recorded source's position runs with the clock while it
 * plays, pause holds it, seekTo moves it, and it completes when the position reaches the end (at
 * once when its length can't be read); a live one plays until it is stopped. In place of the
 * renderer's surface, getCurrentFrame hands over the picture at the position, decoded by the ffmpeg
 * program. Events arrive on the main looper.
 */
package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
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
    private long startedAt, position, duration;
    private final Runnable completion = () -> {
        stop();
        if (onCompletion != null) onCompletion.onCompletion(this);
    };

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
            MediaInformation info = ok && !live ? FFprobe.getMediaInformation(path()) : null;
            long length = info == null ? 0 : Math.round(Double.parseDouble(info.getDuration()) * 1000);
            events.post(() -> {
                if (released) return;
                if (!ok) {
                    if (onError != null) onError.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    return;
                }
                duration = length;
                prepared = true;
                if (onPrepared != null) onPrepared.onPrepared(this);
                if (!"0".equals(options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"))) start();
            });
        }, "ijk-standin-prepare").start();
    }

    private String path() {
        return source.replaceFirst("^file://", "");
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

    /** As ijkplayer does, a start at the end (after completion) plays again from the beginning. */
    public void start() {
        if (!prepared || playing || released) return;
        if (!live && position >= duration) position = 0;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        events.post(() -> {
            if (playing && onInfo != null) onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        });
        if (!live) events.postDelayed(completion, duration - position);
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        events.removeCallbacks(completion);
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
        if (playing && !live) {
            events.removeCallbacks(completion);
            events.postDelayed(completion, duration - position);
        }
    }

    public void setSpeed(float speed) {
    }

    /** The stand-in plays no sound. */
    public void setVolume(float leftVolume, float rightVolume) {
    }

    /**
     * The picture on screen at the position: the last frame that starts by then (ffmpeg cuts from
     * at most a second before it); null for a live source or when it can't be decoded.
     */
    public Bitmap getCurrentFrame() {
        if (!prepared || live) return null;
        long at = getCurrentPosition(), from = Math.max(0, at - 1000);
        File png = null;
        try {
            png = File.createTempFile("ijk-frame", ".png");
            Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error",
                    "-ss", seconds(from), "-i", path(), "-t", seconds(at - from + 1), "-update", "1", png.getPath())
                    .redirectErrorStream(true).start();
            try (InputStream out = process.getInputStream()) {
                while (out.read(new byte[4096]) != -1) {
                    // drain the rest so the process can exit
                }
            }
            return process.waitFor() == 0 ? BitmapFactory.decodeFile(png.getPath()) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (png != null) png.delete();
        }
    }

    private static String seconds(long ms) {
        return String.format(Locale.ENGLISH, "%.3f", ms / 1000.0);
    }

    @Override
    public long getDuration() {
        return duration;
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
