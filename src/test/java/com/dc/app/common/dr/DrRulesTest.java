/*
 * Robolectric tests of the recorder link rules, each run against a DashcamServer started for a
 * device variant, with indices 0 to 3 into DrKit.DEVICES. A case that starts a server stops it in
 * a finally block, and leave closes what DrKit opened after every test, so no connection carries
 * into the next test. DrKit.await takes a condition and a millisecond limit; called with () ->
 * false it only lets time pass. ShadowLooper.idleMainLooper moves the main looper's clock forward
 * so that delayed work, such as the disconnect after a Wi-Fi loss, fires.
 */
package com.dc.app.common.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.dc.app.common.dr.play.PlayActivity;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.OliErrorKit;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.AllSettingsResponse;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.NewAllSettingsMenuResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.QzErrorKit;
import com.dc.heijian.m.main.fake.Small;
import com.dc.lib.dr.res.devices.novatek.device.NovaErrorKit;
import com.dc.lib.dr.res.devices.novatek.device.beans.IntValueResponse;
import com.dc.lib.dr.res.devices.novatek.device.beans.MenuItemResponse;
import com.dc.lib.dr.res.utils.DrHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.TimeUnit;

import standin.dashcam.DashcamServer;

@RunWith(RobolectricTestRunner.class)
public class DrRulesTest {

    @After
    public void leave() {
        DrKit.closeAll();
    }


    /**
     * Losing the recorder's Wi-Fi while connected leaves a 10 s grace: back on the same network
     * within it, the link stays; otherwise it ends.
     */
    @Test
    public void wifiLossGraceEachVariant() {
        DrKit.wifi();
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The connection present after DrKit.wifi() is kept as on so it can be restored;
        // ShadowWifiInfo.newInstance() plays the part of no network.
        WifiInfo on = wm.getConnectionInfo();
        for (int v = 0; v < 4; v++) {
            DashcamServer dc = DrKit.start(v);
            try {
                DrKit.connect(v);
                String name = DrKit.DEVICES[v];
                // The order true, false matters: the link must survive the first round, and the
                // second round leaves it dropped, which would spoil a later back=true round.
                for (boolean back : new boolean[]{true, false}) {
                    shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
                    // 1.5 s is longer than the 0.8 s monitor period, so at least one check sees
                    // the loss before the grace assertion.
                    DrKit.await(() -> false, 1500); // the Wi-Fi monitor looks every 0.8 s
                    assertTrue(name + " in grace", DrHelper.isDVRConnected());
                    if (back) {
                        shadowOf(wm).setConnectionInfo(on);
                        DrKit.await(() -> false, 1500);
                    }
                    // 11 s of main-looper time passes the 10 s grace, so by now the queued
                    // disconnect has either fired or been dropped.
                    ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
                    assertEquals(name + " back=" + back, back, DrHelper.isDVRConnected());
                }
                // Restored so that the next variant connects on the original network.
                shadowOf(wm).setConnectionInfo(on);
            } finally {
                dc.stop();
            }
        }
    }

    /**
     * novatek: a disconnect by the user during the Wi-Fi loss grace drops the pending delayed
     * disconnect, so a new connect made within the 10 s stays up after it would have fired.
     */
    @Test
    public void novatekReconnectInGraceSurvivesOldDelayedDisconnect() {
        DrKit.wifi();
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo on = wm.getConnectionInfo();
        DashcamServer dc = DrKit.start(1);
        try {
            DrKit.connect(1);
            shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
            DrKit.await(() -> false, 1500); // the monitor sees the loss: 10 s delayed disconnect queued
            assertTrue(DrHelper.isDVRConnected());
            // Order: the loss is seen, the user disconnects, Wi-Fi returns, and only then a new
            // connect is made; idling 11 s passes the time the first delayed disconnect was due.
            DrHelper.get().disConnect();
            shadowOf(wm).setConnectionInfo(on);
            DrKit.connect(1);
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            assertTrue(DrHelper.isDVRConnected());
        } finally {
            dc.stop();
        }
    }

    /** A connect from the home page that finds no recorder on the Wi-Fi opens the connect help. */
    @Test
    public void failedConnectOpensTheConnectHelp() {
        DrKit.wifi();
        // No server is started in this test, so the connect made by boot(0) finds no recorder.
        DrKit.boot(0);
        // Each poll takes the next started activity and checks its "url" extra for the asset page,
        // for up to 30 s.
        assertTrue(DrKit.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && "file:///android_asset/connect_help.htm".equals(next.getStringExtra("url"));
        }, 30000));
    }

    /**
     * Device notify codes reach the live screen: novatek -100 (no card) a message and record off,
     * 1 record on, 7 (another phone) a disconnect; mstar's rear camera coming and going shows and
     * hides the camera switch; qz's record events set the record state.
     */
    @Test
    public void notifyCodes() {
        DrKit.wifi();
        DashcamServer dc = DrKit.start(1);
        try {
            PlayActivity play = DrKit.live(1);
            // The record-off check below only means something once entering the live screen has
            // turned recording on.
            assertTrue(DrKit.await(() -> DrHelper.get().isRecording(), 8000)); // entering records
            // The code goes straight to parse, as if the device had sent it; idleMainLooper then
            // runs the UI work it posts.
            NovaErrorKit.parse(NovaErrorKit.APP_NO_SD_CARD);
            ShadowLooper.idleMainLooper();
            // The no-card message is read from the dialog's sub-message view.
            TextView msg = DrKit.dialog().findViewById(R.id.tvSubMsg);
            assertEquals("无存储卡或存储卡异常，请检查并格式化存储卡", msg.getText().toString());
            assertFalse(DrHelper.get().isRecording());
            NovaErrorKit.parse(1);
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, play.findViewById(R.id.iv_record_flag).getVisibility());
            NovaErrorKit.parse(7);
            // Code 7 ends the link and closes the live screen after a delay, hence the wait of up
            // to 8 s.
            assertTrue(DrKit.await(() -> !DrHelper.isDVRConnected() && play.isFinishing(), 8000));
        } finally {
            dc.stop();
        }
        // Each variant gets its own server; the previous one was stopped in its finally block
        // before this one starts.
        dc = DrKit.start(2);
        try {
            PlayActivity play = DrKit.live(2);
            View cameraSwitch = play.findViewById(R.id.im_camera_switch);
            OliErrorKit.parse("set_stream=sec_in");
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, cameraSwitch.getVisibility());
            // set_stream=f hides the switch as INVISIBLE rather than GONE, so it keeps its place
            // in the layout.
            OliErrorKit.parse("set_stream=f");
            ShadowLooper.idleMainLooper();
            assertEquals(View.INVISIBLE, cameraSwitch.getVisibility());
            // Nothing in this block ends the link, so the test disconnects before the server
            // stops.
            DrHelper.get().disConnect();
        } finally {
            dc.stop();
        }
        dc = DrKit.start(3);
        try {
            DrKit.live(3);
            // qz record events take effect without idling the looper, so isRecording is checked
            // right away.
            QzErrorKit.parse(QzErrorKit.WIFIAPP_RET_RECORD_STOPPED);
            assertFalse(DrHelper.get().isRecording());
            QzErrorKit.parse(QzErrorKit.WIFIAPP_RET_RECORD_STARTED);
            assertTrue(DrHelper.get().isRecording());
            DrHelper.get().disConnect();
        } finally {
            dc.stop();
        }
    }

    /**
     * Device menus into the settings: novatek's by cmd (unknown cmds dropped, escaped texts read
     * as unicode); mstar's menus with the app's translations, the current choice from the raw
     * values, Language left out.
     */
    @Test
    public void settingMenusParse() {
        // The novatek boot activity is set up with onlyInit=true before any parser runs; no server
        // is started in this test.
        Intent boot = Small.getIntentOfUri("device.novatek_bszy_dcdz?code=novatek_bszy_dcdz&onlyInit=true", RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(DrKit.classOf(boot), boot).setup();
        MenuItemResponse novatek = new MenuItemResponse();
        // Cmd 2002 maps to the video_resolution key, with each Index mapped to its Id text; Cmd
        // 7777 has no mapping and is dropped, which leaves one config.
        novatek.parse("<Function><Item><Name>\\u5206\\u8fa8\\u7387</Name><Cmd>2002</Cmd><Index>0</Index><Id>1080P</Id>"
                + "<Index>1</Index><Id>720P</Id></Item><Item><Name>X</Name><Cmd>7777</Cmd><Index>0</Index><Id>A</Id></Item></Function>");
        assertEquals("分辨率", novatek.dynamicConfig.getItemWrapperName("video_resolution"));
        assertEquals("720P", novatek.dynamicConfig.idToText("video_resolution", "1"));
        assertEquals(1, novatek.dynamicConfig.configs.size());
        IntValueResponse level = new IntValueResponse();
        // A plain value reply: its Value element becomes value.
        level.parse("<Function><Cmd>2002</Cmd><Status>0</Status><Value>5</Value></Function>");
        assertEquals(5, level.value);

        AllSettingsResponse values = new AllSettingsResponse();
        // Raw settings are key=value lines under Camera.Menu.; the selected VideoRes, 720P30, is
        // the second menu item, giving position 1.
        values.raw = "Camera.Menu.VideoRes=720P30\nCamera.Menu.WIFI=ON\nCamera.Menu.Fwversion=V9";
        DeviceKit.settings = values;
        NewAllSettingsMenuResponse mstar = new NewAllSettingsMenuResponse();
        mstar.parse("<camera><menu id=\"VideoRes\" title=\"VideoRes\"><item id=\"1080P30\">1080P 30fps</item><item id=\"720P30\">720P 30fps</item></menu>"
                + "<menu id=\"Language\" title=\"Language\"><item id=\"EN\">English</item></menu><menu id=\"Beep\" title=\"Beep\"><item id=\"ON\">On</item></menu></camera>");
        // Two menus remain because Language is left out.
        assertEquals(2, mstar.settings.size());
        NewAllSettingsMenuResponse.SettingMenu res = mstar.getMenuById("VideoRes");
        assertEquals("录像分辨率", res.translate);
        assertEquals(1, res.getSelectItemPosition());
        assertEquals("720P 30帧", res.getItemTranslates().get(1));
        // Beep's item keeps the device's own label as given.
        assertEquals("On", mstar.getMenuById("Beep").getItemTranslates().get(0));
        // Fwversion and WIFI have no menu here: Fwversion fills version, and WIFI lands in
        // unchangedSettings with its raw value.
        assertEquals("V9", mstar.version);
        assertEquals("ON", mstar.unchangedSettings.get("WIFI").sel);
    }
}
