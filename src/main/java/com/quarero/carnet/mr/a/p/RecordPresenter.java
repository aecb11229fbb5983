/*
 * doStart builds the native link with the cached screen size, and doStop tears down capture,
 * consent and link in that order. Native callbacks arrive off the main thread: onRecvCmd parses
 * the text and posts handleCmd to the main looper, so the projection, encoder and overlay fields
 * are changed on the main thread. A separate encode thread drains the codec until the volatile
 * encoding flag drops. stopScreen is the one teardown shared by the disconnect, cancel,
 * screen-end, overlay-tap, system-stop and doStop paths. It reports whether a session was running,
 * which the callers use so the view hears onMrStop only once.
 */
package com.quarero.carnet.mr.a.p;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quarero.carnet.mr.a.b.ActionBean;
import com.quarero.carnet.mr.a.m.CacheModel;
import com.quarero.carnet.mr.a.v.IRecordView;
import com.quarero.carnet.mr.wam.WamJni;

import java.nio.ByteBuffer;

/**
 * Mirrors the phone screen to a head unit through the native "wam" service. Commands from the
 * service are ActionBean texts ("action:CODE;key:value;..."):
 * C_WIFI_ACTION_* and ALL_WIFI_* come in, S_WIFI_STATE_* answers go out. The screen-capture
 * consent is the authorisation step: it is asked for on AUTH_BEGIN and its result is reported
 * with onMrAuthResult. SCREEN_BEGIN starts the H.264 encoder over the captured screen and sends
 * its output as data; SCREEN_END stops it. All view calls run on the main thread.
 */
public class RecordPresenter implements IRecordPresenter, WamJni.WamListener {
    private static final String TAG = "RecordPresenter";
    /**
     * The request code MainHelper forwards to doActivityResult.
     */
    public static final int REQUEST_RECORD_PERMISSION = 0x1ff;
    /**
     * Mirror type handed to the native side; any type but 2 runs the data threads.
     */
    private static final int MR_TYPE = 1;

    private final IRecordView view;
    /**
     * Bound to the main looper, so posted commands and the projection callback run on the thread
     * where the view and WindowManager calls are made.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Null before doStart and after doStop; sendState and drain check it, so commands and frames
     * are dropped instead of failing once the link is gone.
     */
    private WamJni wam;

    /**
     * Set only by a granted consent in doActivityResult and cleared by releaseProjection;
     * startScreen refuses to run without it. SCREEN_END stops only the encoder, so a later
     * SCREEN_BEGIN can reuse the same consent.
     */
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaCodec encoder;
    /**
     * Written on the main thread and read by the encode thread's loop, hence volatile; once it is
     * false the loop ends within one dequeue timeout.
     */
    private volatile boolean encoding;
    /**
     * Encoder size, taken from CacheModel in doStart and replaced by ALL_WIFI_STATE_PARAMS; a
     * session already running keeps the size it started with.
     */
    private int width;
    private int height;
    /**
     * The overlay added in showTopView. It is null when not shown, including when the overlay
     * permission was missing or addView failed.
     */
    private View topView;

    public RecordPresenter(IRecordView view) {
        this.view = view;
    }

    /**
     * Creates and starts the native service. Throws when its library is missing; the caller
     * reports that.
     */
    @Override
    public void doStart() {
        Activity context = view.getContext();
        CacheModel model = CacheModel.getInstance(context);
        width = model.mLocalWidth;
        height = model.mLocalHeight;
        // The listener is this presenter, so onRecvCmd and onRecvData may start arriving once
        // start has run.
        WamJni jni = new WamJni(context.getApplicationContext(), MR_TYPE, this);
        jni.setCachePath(model.getCachePath());
        jni.create();
        jni.start();
        // Assigned only after create and start return, so a throw leaves the field null and doStop
        // and sendState skip the half-built object.
        wam = jni;
    }

    @Override
    public void doStop() {
        // The screen session ends first, dropping the encoding flag and freeing the codec before
        // the projection and then the link are released.
        stopScreen();
        releaseProjection();
        if (wam != null) {
            wam.stop();
            wam.destroy();
            wam = null;
        }
    }

    /**
     * Only the screen-capture consent is handled; a refusal reports AUTH_FAIL.
     */
    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_RECORD_PERMISSION) {
            return;
        }
        boolean granted = false;
        // A cancelled consent dialog gives a result other than RESULT_OK or null data; granted
        // stays false and the head unit is told AUTH_FAIL.
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                MediaProjectionManager mpm = (MediaProjectionManager) view.getContext()
                        .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                projection = mpm.getMediaProjection(resultCode, data);
                granted = projection != null;
                if (granted) {
                    // Capture needs a registered callback (Android 14); the system ends capture
                    // through it.
                    projection.registerCallback(new MediaProjection.Callback() {
                        @Override
                        public void onStop() {
                            // Runs when the system ends capture; the view hears onMrStop only if a
                            // session was encoding at that moment.
                            if (stopScreen()) {
                                view.onMrStop();
                            }
                        }
                    }, uiHandler);
                }
            } catch (Exception e) {
                // An exception leaves granted false, so the failure is reported the same way as a
                // refusal.
                Log.e(TAG, "getMediaProjection failed: " + e.getMessage());
            }
        }
        // The head unit and the view both get the outcome, granted or not.
        sendState(granted ? ActionBean.S_WIFI_STATE_AUTH_SUCCESS : ActionBean.S_WIFI_STATE_AUTH_FAIL);
        view.onMrAuthResult(granted);
    }

    @Override
    public void onRecvData(int dataType, byte[] data, int dataSize) {
        // The phone is the sending side; data from the head unit is only counted in the log.
        Log.d(TAG, "recv data type " + dataType + ", " + dataSize + " bytes");
    }

    @Override
    public void onRecvCmd(int dataType, final String msg) {
        // Parsing happens on the native callback thread; only the action name and the raw text
        // cross to the main thread.
        final ActionBean bean = new ActionBean();
        bean.parseString(msg);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The raw text goes along because param reads the key:value entries from it
                // directly, not from the bean.
                handleCmd(bean.getName(), msg);
            }
        });
    }

    private void handleCmd(String action, String msg) {
        Log.d(TAG, "cmd " + action + ": " + msg);
        switch (action) {
            case ActionBean.C_WIFI_ACTION_CONNECT:
            case ActionBean.ALL_WIFI_STATE_CONNECTED:
                view.onMrConnected();
                break;
            case ActionBean.C_WIFI_ACTION_DISCONNECT:
            case ActionBean.ALL_WIFI_STATE_DISCONNECTED:
                // A running session is ended first, so onMrStop comes before onMrDisconnected; the
                // consent is kept.
                if (stopScreen()) {
                    view.onMrStop();
                }
                view.onMrDisconnected();
                break;
            case ActionBean.ALL_WIFI_STATE_IP_OK:
                view.onIpOk(param(msg, "ip"));
                break;
            case ActionBean.ALL_WIFI_STATE_IP_FAIL:
                view.onIpFail();
                break;
            case ActionBean.ALL_WIFI_STATE_PARAMS: {
                // A missing or non-numeric value keeps the current one; for example, a message
                // with width:1280 and no height gives 1280 by the old height.
                int w = parseInt(param(msg, "width"), width);
                int h = parseInt(param(msg, "height"), height);
                // The new size takes effect only at the next startScreen, which builds the encoder
                // from these fields.
                width = w;
                height = h;
                view.onMrParams(w, h);
                break;
            }
            case ActionBean.C_WIFI_ACTION_DEVICE_BT:
                view.onBT(param(msg, "name"), param(msg, "pin"));
                break;
            case ActionBean.C_WIFI_ACTION_AUTH_BEGIN:
                view.onMrAuthBegin();
                requestCapture();
                break;
            case ActionBean.C_WIFI_ACTION_AUTH_CANCEL:
                // Cancel also gives up the consent, so a later SCREEN_BEGIN answers SCREEN_FAIL
                // until AUTH_BEGIN has been done again.
                if (stopScreen()) {
                    view.onMrStop();
                }
                releaseProjection();
                view.onMrAuthResult(false);
                break;
            case ActionBean.C_WIFI_ACTION_SCREEN_BEGIN:
                // A repeated SCREEN_BEGIN while encoding gets true from startScreen and reports
                // success again without building a second encoder.
                if (startScreen()) {
                    sendState(ActionBean.S_WIFI_STATE_SCREEN_SUCCESS);
                    view.onMrStart();
                } else {
                    sendState(ActionBean.S_WIFI_STATE_SCREEN_FAIL);
                }
                break;
            case ActionBean.C_WIFI_ACTION_SCREEN_END:
                if (stopScreen()) {
                    view.onMrStop();
                }
                break;
            case ActionBean.C_WIFI_ACTION_M_SCREEN_ON:
                // Answered with the matching state and nothing else.
                sendState(ActionBean.S_WIFI_STATE_M_SCREEN_ON);
                break;
            default:
                break;
        }
    }

    private void requestCapture() {
        Activity activity = view.getContext();
        MediaProjectionManager mpm = (MediaProjectionManager) activity
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The system consent dialog; its result reaches the activity's onActivityResult, which
        // must forward it to doActivityResult with REQUEST_RECORD_PERMISSION.
        activity.startActivityForResult(mpm.createScreenCaptureIntent(), REQUEST_RECORD_PERMISSION);
    }

    /**
     * Needs the consent from doActivityResult. Returns false when there is none or the encoder
     * can't start.
     */
    private boolean startScreen() {
        // With no consent and no session it returns false; with a session running it returns true
        // without building another.
        if (projection == null || encoding) {
            return encoding;
        }
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Four bits per pixel each second; for example, 1280×720 gives 921,600 × 4 = 3,686,400
            // bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            // A key frame every second, so the receiving decoder gets a fresh starting point each
            // second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // With the surface color format the codec takes its frames from createInputSurface,
            // which must come after configure and before start, as done here.
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            int dpi = view.getContext().getResources().getDisplayMetrics().densityDpi;
            // AUTO_MIRROR with the encoder's surface makes the virtual display show the phone's
            // screen content at width×height and the device density.
            virtualDisplay = projection.createVirtualDisplay("mr", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, encoder.createInputSurface(), null, null);
            encoder.start();
        } catch (Exception e) {
            Log.e(TAG, "start screen failed: " + e.getMessage());
            // stopScreen frees whatever was created; encoding is still false here, so no view
            // callback follows.
            stopScreen();
            return false;
        }
        // Set only after start succeeded and before the thread runs, so drain's loop begins with
        // true.
        encoding = true;
        // The thread keeps its own reference because stopScreen nulls the field; a stopped or
        // released codec then throws IllegalStateException, which ends drain.
        final MediaCodec codec = encoder;
        new Thread("mr-encode") {
            @Override
            public void run() {
                drain(codec);
            }
        }.start();
        // The overlay comes after the encoder thread starts; without the permission the session
        // still runs and the view is only asked to request it.
        showTopView();
        return true;
    }

    /**
     * Sends every encoded buffer as one data packet with its time in nanoseconds and codec flags.
     * Ends when stopScreen, on the main thread, has stopped or released the codec.
     */
    private void drain(MediaCodec codec) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (encoding) {
            try {
                // A 10 ms timeout (10000 µs) lets the loop re-check encoding; negative results,
                // such as try-again or a format change, are skipped.
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index < 0) {
                    continue;
                }
                ByteBuffer buffer = codec.getOutputBuffer(index);
                // Read once: doStop on the main thread may clear it meanwhile.
                WamJni link = wam;
                if (buffer != null && info.size > 0 && link != null) {
                    // Each packet is copied out because the codec reuses the buffer once it has
                    // been released.
                    byte[] data = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(data, 0, info.size);
                    // Multiplying by 1000 turns microseconds into nanoseconds; for example, 33,333
                    // µs becomes 33,333,000 ns.
                    link.sendData(data, info.size, info.presentationTimeUs * 1000, info.flags);
                }
                // The buffer goes back even when nothing was sent; otherwise the codec runs out of
                // output buffers.
                codec.releaseOutputBuffer(index, false);
            } catch (IllegalStateException e) {
                // Thrown when stopScreen stopped or released the codec while this thread was
                // inside a call on it.
                break;
            }
        }
    }

    /**
     * Returns whether a screen session was running.
     */
    private boolean stopScreen() {
        boolean wasEncoding = encoding;
        // Cleared first so the encode thread stops looping before the codec is torn down.
        encoding = false;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (encoder != null) {
            try {
                // stop can throw for a codec that never started, as after a failed startScreen;
                // release still runs.
                encoder.stop();
            } catch (Exception ignored) {
            }
            encoder.release();
            encoder = null;
        }
        hideTopView();
        return wasEncoding;
    }

    private void releaseProjection() {
        if (projection != null) {
            // Stopping the projection makes the system call the registered onStop, which then
            // finds encoding false, so the view is not told twice.
            projection.stop();
            projection = null;
        }
    }

    /**
     * The top view floats over other apps while mirroring; a tap on its image ends the session.
     * Without the overlay permission the view asks for it instead.
     */
    private void showTopView() {
        Activity activity = view.getContext();
        // canDrawOverlays exists only from Android 6 (API 23), so the check is skipped below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            view.onRequestAlertPermission();
            return;
        }
        topView = view.inflateTopView();
        ImageView image = view.inflateImageView();
        if (image != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stopScreen()) {
                        // The tap sends the SCREEN_END command code rather than an S_WIFI_STATE
                        // answer, telling the head unit that the phone ended the session.
                        sendState(ActionBean.C_WIFI_ACTION_SCREEN_END);
                        view.onMrStop();
                    }
                }
            });
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        try {
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).addView(topView, lp);
        } catch (Exception e) {
            Log.e(TAG, "show top view failed: " + e.getMessage());
            // Clearing it keeps hideTopView from removing a view that was never added.
            topView = null;
        }
    }

    private void hideTopView() {
        if (topView != null) {
            try {
                ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(topView);
            } catch (Exception ignored) {
            }
            topView = null;
        }
    }

    private void sendState(String action) {
        if (wam != null) {
            // Answers carry only the action name; with no link they are dropped.
            wam.sendCmd(new ActionBean(action).toString());
        }
    }

    /**
     * The value of "key:value" among the ';'-separated entries, or null.
     */
    static String param(String msg, String key) {
        // For example, param("action:P;width:1280", "width") gives "1280". colon > 0 skips entries
        // that have no colon or start with one, and the value is everything after the first colon.
        for (String entry : msg.split(";")) {
            int colon = entry.indexOf(':');
            if (colon > 0 && entry.substring(0, colon).equals(key)) {
                return entry.substring(colon + 1);
            }
        }
        return null;
    }

    private static int parseInt(String s, int def) {
        try {
            // Integer.parseInt(null) throws NumberFormatException, so a missing key also yields
            // the default.
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }
}
