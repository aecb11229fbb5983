/*
 * Robolectric end-to-end tests that run the recorder plugin against a local recorder server, one
 * pass per variant index 0..3 where a test loops. Each test sets the phone's Wi-Fi through
 * DrKit.wifi(), starts the server for a variant, connects, and drives screens by clicks and
 * dialogs. The asserts check the server's own state: recording, files, settings, clock, SD format
 * and SSID. The finally blocks stop each server so the next variant's server starts on the same
 * host, and @After closes every screen still open.
 */
package com.dc.app.common.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.common.dr.connect.ConnectionLogActivity;
import com.dc.app.common.dr.connect.EventVideoDialog;
import com.dc.app.common.dr.play.PlayActivity;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity.SettingsActivity;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.WatchDog;
import com.dc.heijian.m.main.lib.common.config.Config;
import com.dc.lib.dr.res.SignInManager;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.DRApplication;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.ijkplayer.IjkVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.LongSupplier;

import standin.Servers;
import standin.dashcam.DashcamServer;
import standin.dashcam.Http;

@RunWith(RobolectricTestRunner.class)
public class DrJobsTest {

    @After
    public void leave() {
        DrKit.closeAll();
    }


    /** Live screen: preview stop and start, record toggle, photo, camera switch, cross-lines, albums, settings. */
    @Test
    public void liveViewControlsEachVariant() {
        // Sets the Wi-Fi state and drops any link left by an earlier test before the first variant
        // starts.
        DrKit.wifi();
        // Variant indexes match DrKit.DEVICES and DrKit.CODES.
        for (int v = 0; v < 4; v++) {
            DashcamServer dc = DrKit.start(v);
            try {
                Intent live = DrKit.connect(v);
                PlayActivity play = DrKit.open(PlayActivity.class, live);
                String name = DrKit.DEVICES[v];
                // Recording is expected to start on entering the live screen; await keeps the main
                // looper running for up to 8 s.
                assertTrue(name + " records on entering", DrKit.await(dc::recording, 8000));
                IjkVideoView video = play.findViewById(R.id.video_view);
                assertTrue(name + " preview plays", DrKit.await(video::isPlaying, 8000));
                // A long press on the video stops the preview and reveals the replay button that
                // is checked next.
                video.performLongClick();
                assertFalse(video.isPlaying());
                assertEquals(View.VISIBLE, play.findViewById(R.id.img_pre_live).getVisibility());
                DrKit.click(play, R.id.img_pre_live);
                assertTrue(name + " preview again", DrKit.await(video::isPlaying, 8000));

                DrKit.click(play, R.id.btn_record_trigger);
                assertTrue(name + " record stops", DrKit.await(() -> !dc.recording(), 8000));
                // Counts files ending in .JPG in any letter case, so a new photo shows up as a
                // higher count.
                LongSupplier photos = () -> dc.files().stream().filter(f -> f.toUpperCase().endsWith(".JPG")).count();
                long before = photos.getAsLong();
                DrKit.click(play, R.id.btn_take_photo);
                assertTrue(name + " photo taken", DrKit.await(() -> photos.getAsLong() > before, 8000));
                // Camera switching is tried only on variants that report several cameras.
                if (DrHelper.get().isMultiCam()) {
                    String camera = dc.camera(), url = DrHelper.get().getLiveStreamURL();
                    DrKit.click(play, R.id.im_camera_switch);
                    // qz switches on the phone, by the stream it opens
                    assertTrue(name + " camera switched", DrKit.await(() -> !camera.equals(dc.camera())
                            || !url.equals(DrHelper.get().getLiveStreamURL()), 8000));
                }
                // The record button's text is checked after recording was stopped above.
                assertEquals(name, "开启录像", ((Button) play.findViewById(R.id.btn_record_trigger)).getText().toString());
                View lines = play.findViewById(R.id.img_cross_lines);
                // Cross-lines appear only on some variants; turning them off needs a confirm and
                // must also clear the stored flag.
                if (lines.getVisibility() == View.VISIBLE) {
                    DrKit.click(play, R.id.img_cross_lines);
                    DrKit.confirm();
                    assertTrue(lines.getVisibility() == View.GONE && !DrHelper.get().crossLines());
                }
                DrKit.click(play, R.id.btn_dr_gallery);
                // Variants that let the user choose storage ask first; confirm picks the first
                // entry.
                if (DrHelper.get().switchStorage()) {
                    DrKit.confirm(); // the SD card
                }
                assertTrue(name + " album", DrKit.await(() -> shadowOf(play).peekNextStartedActivity() != null, 8000));
                // The recorder album must pass LOCAL_MODE false; the default of true makes a
                // missing extra fail the assert.
                assertFalse(shadowOf(play).getNextStartedActivity().getBooleanExtra(DrHelper.LOCAL_MODE, true));
                DrKit.click(play, R.id.btn_local_gallery);
                // The local album must pass true; the default of false makes a missing extra fail
                // here.
                assertTrue(shadowOf(play).getNextStartedActivity().getBooleanExtra(DrHelper.LOCAL_MODE, false));
                play.clickSettings(null);
                assertTrue(name + " settings open", DrKit.await(() -> shadowOf(play).peekNextStartedActivity() != null, 8000));
                assertTrue(shadowOf(play).getNextStartedActivity().getComponent().getClassName().contains("Settings"));
                // Disconnects so the next variant connects from scratch.
                DrHelper.get().disConnect();
            } finally {
                // Stopped even after a failed assert, so the next variant's server can start.
                dc.stop();
            }
        }
    }

    /** The ruishenkeji variant's fixed-row settings, started directly: the recorder's values in the rows, a tap offers the choices. */
    @Test
    public void ruishenkejiFixedRowSettings() {
        DrKit.wifi();
        // Variant 2 shows fixed rows instead of a list and is opened directly, not from the live
        // screen.
        DashcamServer dc = DrKit.start(2);
        try {
            DrKit.live(2);
            Activity settings = DrKit.open(SettingsActivity.class, null);
            TextView res = settings.findViewById(R.id.tv_video_Resolution);
            assertTrue(DrKit.await(() -> "1080P 30帧".equals(res.getText().toString()), 8000));
            assertEquals("中", ((TextView) settings.findViewById(R.id.tv_gsensor)).getText().toString());
            DrKit.click(settings, R.id.rl_video_Resolution);
            // chooseNext uses the checked button's id plus one as the index, so 2 means id 1 was
            // checked. The recorder must then store 720P30 for VideoRes.
            assertEquals(2, DrKit.chooseNext());
            assertTrue(DrKit.await(() -> "720P30".equals(dc.settings().get("VideoRes")), 8000));
        } finally {
            dc.stop();
        }
    }

    /** Settings: read values, change one through the radio dialog, Wi-Fi name, time sync, format, factory reset. */
    @Test
    public void settingsEachVariant() {
        DrKit.wifi();
        // The recorder's setting key that each variant's first menu entry changes, by variant
        // index.
        String[] firstKey = {"MEDIAMODE", "2002", "VideoRes", "907"};
        for (int v = 0; v < 4; v++) {
            DashcamServer dc = DrKit.start(v);
            try {
                PlayActivity play = DrKit.live(v);
                DrHelper.get().startSetting(play);
                Activity settings = DrKit.next(play);
                String name = DrKit.DEVICES[v];
                TextView version = settings.findViewById(R.id.tv_version);
                assertTrue(name + " values read", DrKit.await(() -> version.getText().length() > 0, 8000));
                ListView list = settings.findViewById(R.id.lv);
                // List-based screens click their first row; the fixed-row variant has no list and
                // clicks its resolution row instead.
                if (list != null) {
                    assertTrue(name + " menus", DrKit.await(() -> list.getAdapter().getCount() > 0, 8000));
                    DrKit.click(list.getAdapter().getView(0, null, list), R.id.rl_item);
                } else {
                    DrKit.click(settings, R.id.rl_video_Resolution);
                }
                // Reads the value before choosing, so any change is detected whatever the old
                // value was.
                String key = firstKey[v], before = dc.settings().get(key);
                DrKit.chooseNext();
                assertTrue(name + " setting changed", DrKit.await(() -> !before.equals(dc.settings().get(key)), 8000));

                // Time sync is checked by the recorder's clock differing from its earlier reading.
                String time = dc.deviceTime();
                DrKit.click(settings, R.id.rl_sync_time);
                assertTrue(name + " time synced", DrKit.await(() -> !time.equals(dc.deviceTime()), 8000));
                DrKit.click(settings, R.id.rl_format);
                DrKit.confirm();
                if (v == 1) {
                    DrKit.confirm(); // the SD card, picked above
                }
                assertTrue(name + " formatted", DrKit.await(dc::sdFormatted, 8000));
                // Variant 1 tests the Wi-Fi name and the others a factory reset; every branch must
                // end with the app disconnected, which is checked below.
                if (v == 1) {
                    DrKit.click(settings, R.id.rl_wifi_ssid);
                    DrKit.typeWifi("CAM_NEW");
                    assertTrue(name + " Wi-Fi name", DrKit.await(() -> "CAM_NEW".equals(dc.wifiSsid()), 8000));
                    DrKit.confirm();
                } else {
                    DrKit.click(settings, R.id.rl_factory_reset);
                    DrKit.confirm();
                    if (v == 2) {
                        DrKit.confirm(); // then asks to reconnect
                    }
                }
                // Every branch ends in a disconnect, so the next variant starts unconnected.
                assertTrue(name + " disconnects after", DrKit.await(() -> !DrHelper.isDVRConnected(), 8000));
            } finally {
                dc.stop();
            }
        }
    }

    /**
     * The recorder starts recording by itself: its push (hisilicon: the heartbeat's poll) reaches
     * the live screen. Then the link ends by app-to-background (hisilicon, qz), switch device from
     * the settings (novatek) or the disconnect broadcast (mstar), and the live screen closes.
     */
    @Test
    public void pushesAndDisconnectEachVariant() throws Exception {
        DrKit.wifi();
        // A per-variant request that makes the recorder start recording on its own. Variant 3's
        // path names port 8082 and is sent as a POST.
        String[] record = {"/cgi-bin/hisnet/workmodecmd.cgi?&-cmd=start", "//?custom=1&cmd=2001&par=1",
                "/cgi-bin/Config.cgi?action=set&property=Video&value=record", ":8082/api/setdeviceinfo/?custom=1&cmd=1100&par=1"};
        for (int v = 0; v < 4; v++) {
            DashcamServer dc = DrKit.start(v);
            try {
                PlayActivity play = DrKit.live(v);
                String name = DrKit.DEVICES[v];
                assertTrue(DrKit.await(dc::recording, 8000));
                // Stops recording first, so the later start is a change the screen can show.
                DrKit.click(play, R.id.btn_record_trigger);
                assertTrue(DrKit.await(() -> !dc.recording() && !DrHelper.get().isRecording(), 8000));
                View flag = play.findViewById(R.id.iv_record_flag);
                // The record flag is hidden when not recording; the wait ends once the stop has
                // reached the screen.
                assertTrue(DrKit.await(() -> flag.getVisibility() == View.INVISIBLE, 4000));
                String url = "http://" + DrKit.HOST + record[v];
                // The request goes straight to the server, bypassing the app, so only the
                // recorder's push or poll can bring the flag back.
                if (v == 3) Http.post(url); else Http.get(url);
                assertTrue(name + " push shown", DrKit.await(() -> flag.getVisibility() == View.VISIBLE, 10000));

                Context app = RuntimeEnvironment.getApplication();
                // Variant 1 leaves through the settings screen; variant 2 sends ACTION_DISCONNECT
                // and variants 0 and 3 the WatchDog background action, both as local broadcasts.
                if (v == 1) {
                    DrHelper.get().startSetting(play);
                    DrKit.click(DrKit.next(play), R.id.rl_switch_device);
                    DrKit.confirm();
                } else {
                    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(v == 2 ? DrHelper.ACTION_DISCONNECT : WatchDog.ACTION_BACKGROUND));
                }
                // Both must hold: the link is down and the live screen has finished itself.
                assertTrue(name + " disconnected", DrKit.await(() -> !DrHelper.isDVRConnected() && play.isFinishing(), 8000));
            } finally {
                dc.stop();
            }
        }
    }

    /**
     * After connecting, the novatek recorder's new event videos are offered and downloaded, then
     * the live view opens; the next connect offers none. The plugin signs in to the cloud when it
     * boots, and its recorder too once it has connected.
     */
    @Test
    public void eventVideosAndSignIn() throws Exception {
        // The cloud server must run before boot, since the plugin signs in while booting.
        Servers.cloud();
        DrKit.wifi();
        DashcamServer dc = DrKit.start(1);
        try {
            // Boot only, so the event dialog can be waited for here instead of being skipped as
            // connect() would do.
            DrKit.boot(1);
            // 20 s, because boot, connect and the recorder's event list all come first.
            assertTrue(DrKit.await(() -> DrKit.eventDialog() != null, 20000));
            EventVideoDialog events = DrKit.eventDialog();
            events.findViewById(R.id.select_all).performClick();
            // Downloads all selected videos; the live screen is started after that.
            events.findViewById(R.id.event_download).performClick();
            Context app = RuntimeEnvironment.getApplication();
            assertTrue(DrKit.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
            // The downloads must land in the variant's videos folder under Config.ROOTDIR.
            String[] saved = new File(Config.ROOTDIR + "dr/novatek_bszy_dcdz/videos").list();
            assertTrue(saved != null && saved.length > 0);

            DrHelper.get().disConnect();
            Intent live = DrKit.connect(1);
            assertEquals(PlayActivity.class.getName(), live.getComponent().getClassName());
            // The sign-in state lives in private fields of the SignInManager singleton and is read
            // by reflection; both flags must turn true.
            Object signIn = ReflectionHelpers.getStaticField(SignInManager.class, "signInManager");
            assertTrue(DrKit.await(() -> ReflectionHelpers.<Boolean>getField(signIn, "isSignIn4Plugin")
                    && ReflectionHelpers.<Boolean>getField(signIn, "isSignIn4Tachograph"), 8000));
        } finally {
            dc.stop();
        }
    }

    /** Connection log: the buffers of the last connect, copy, and the force-bind switch that the next connect follows. */
    @Test
    public void connectionLog() {
        DrKit.wifi();
        DashcamServer dc = DrKit.start(0);
        try {
            DrKit.connect(0);
            Context app = RuntimeEnvironment.getApplication();
            // Opens the log through the plugin URI, then builds the started intent into a real
            // screen.
            assertTrue(Small.openUri("plugin.common.dr/connect_log", app));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ConnectionLogActivity log = DrKit.open(ConnectionLogActivity.class, intent);
            String text = ((TextView) log.findViewById(R.id.tv_connect_msg)).getText().toString();
            // The log must carry the success line and the gateway, which is DrKit.HOST.
            assertTrue(text, text.contains("连接设备成功") && text.contains("网关IP：" + DrKit.HOST));
            log.clickCopy(null);
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text is the log followed by a fixed hint.
            assertEquals(text + "请参考 常见连接问题处理方法", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // Turns on force-bind, so the reconnect below must take the bind path.
            log.clickBindWiFi(null);
            assertTrue(((SwitchCompat) log.findViewById(R.id.btn_toggle_bind_wifi)).isChecked());
            DrHelper.get().disConnect();
            DrHelper.get().connect();
            // the system then reports the Wi-Fi network to the bind request
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The bind request registers a network callback; the test waits until one exists.
            assertTrue(DrKit.await(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty(), 4000));
            Network wifi = cm.getActiveNetwork();
            // Fires onAvailable on every registered callback from a separate thread while await
            // keeps the main looper turning.
            new Thread(() -> shadowOf(cm).getNetworkCallbacks().forEach(cb -> cb.onAvailable(wifi))).start();
            assertTrue(DrKit.await(DrHelper::isDVRConnected, 10000));
            // The connect log must contain the force-bind mode line.
            assertTrue(DrHelper.getConnectLog().contains("强制绑定WiFi模式"));
        } finally {
            dc.stop();
        }
    }

    /**
     * Boot: the entry's plugin stores its code and installs its device layer (media config,
     * DrCallback). Connect: over Wi-Fi to the gateway, handshake, heartbeat; then the live screen.
     */
    @Test
    public void bootAndConnectEachVariant() {
        DrKit.wifi();
        // The package segment of each variant's classes, by index; the installed media config and
        // helper must both come from it.
        String[] packages = {"hisilicon", "novatek_bszy_dcdz", "novatek_bszy_dcdz_ruishenkeji", "qz_xxxx_dcdz"};
        for (int v = 0; v < 4; v++) {
            DashcamServer dc = DrKit.start(v);
            try {
                Intent live = DrKit.connect(v);
                String pkg = "com.dc.app.dr." + packages[v] + ".";
                // Boot must store the variant's code, matched against DrKit.CODES.
                assertEquals(DrKit.CODES[v], DRApplication.code());
                assertTrue(MediaConfig.getInstance().getClass().getName().startsWith(pkg));
                assertTrue(DrHelper.get().getClass().getName().startsWith(pkg));
                assertEquals(PlayActivity.class.getName(), live.getComponent().getClassName());
                // The stream URL must point at the server's host.
                assertTrue(DrHelper.get().getLiveStreamURL().contains(DrKit.HOST));
                assertTrue(DrHelper.get().isConnected());
                DrHelper.get().disConnect();
                // The disconnect may finish later, so the test waits for it.
                assertTrue(DrKit.await(() -> !DrHelper.isDVRConnected(), 5000));
            } finally {
                dc.stop();
            }
        }
    }
}
