/*
 * Launches the main screen through MainKit and checks each background job that start kicks off.
 * The jobs are the screen-cast flow commanded over the Wam link, the once-a-day notice, the score
 * dialog after the recorder connects, the car-unit ad download with device sign-in, the banners
 * and start-page ad, and car-unit Bluetooth pairing. Every test begins with MainKit.start, which
 * returns only once a new link is started, and tearDown calls MainKit.stop so no activity or
 * transfer client carries into the next test. The jobs finish on other threads and post back, so
 * results are awaited with MainKit.until and next, which keep idling the main looper.
 */
package com.dc.heijian.m.main.app.main;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dc.app.vt.plugin.MainVTActivity;
import com.dc.heijian.m.main.LaunchActivity;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.function.mine.PluginManage;
import com.dc.heijian.m.main.kit.SPUtils;
import com.dc.heijian.m.main.lib.common.device.DevicetokenManage;
import com.dc.heijian.m.main.push.ad.AdDaoImp;
import com.dc.heijian.m.main.util.KeepRunningService;
import com.dc.lib.dr.res.utils.DrHelper;
import com.quarero.carnet.mr.a.p.RecordPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import standin.wam.Wam;

import static com.dc.heijian.m.main.app.main.MainKit.app;
import static com.dc.heijian.m.main.app.main.MainKit.next;
import static com.dc.heijian.m.main.app.main.MainKit.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs MainHelper runs for the main screen, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainHelperJobsTest {

    /**
     * Runs even after a failed assertion, so a test that stops early still destroys its
     * MainActivity. Calling stop a second time does no harm, because stop clears MainKit.main.
     */
    @After
    public void tearDown() {
        MainKit.stop();
    }

    @Test
    public void screenCastToTheCarUnit() throws Exception {
        // Wam.last() read right after start is the link that MainKit.start waited for; every
        // command and received call below uses this id.
        ShadowActivity main = shadowOf(MainKit.start());
        long link = Wam.last();
        // The Settings shadow and the app-op mode both report the overlay permission as missing,
        // so after capture consent the flow must send the user to the overlay settings screen
        // instead of going straight to the car-unit launcher.
        ShadowSettings.setCanDrawOverlays(false);
        app().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);

        // The car unit asks to cast: capture consent, the overlay permission, then the car-unit
        // launcher opens.
        Wam.command(link, "action:CWAAB");
        // The capture request is started asynchronously after the command arrives, so the test
        // polls until it is queued on the activity.
        until(() -> main.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult capture = main.getNextStartedActivityForResult();
        assertEquals(RecordPresenter.REQUEST_RECORD_PERMISSION, capture.requestCode);
        // MainKit.consent supplies the result extras the system consent screen would return, so
        // the app can obtain a projection from them.
        main.receiveResult(capture.intent, Activity.RESULT_OK, MainKit.consent());
        // Index 0 is the first message the app sent back on the link. It is sent only once consent
        // has been granted.
        assertEquals("action:SWSAS;", Wam.received(link).get(0));
        ShadowActivity.IntentForResult overlay = main.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("请开启\"允许显示在其他应用上层\"", ShadowToast.getTextOfLatestToast());
        // The overlay flag is switched on before the result is delivered. The result handler is
        // expected to check it again, and with the flag still off the launcher would not open.
        ShadowSettings.setCanDrawOverlays(true);
        main.receiveResult(overlay.intent, Activity.RESULT_OK, null);
        next(MainVTActivity.class);

        // This reply is the second message on the link, so it is read at index 1.
        Wam.command(link, "action:CWASB");
        until(() -> "投屏已开始".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("action:SWSSS;", Wam.received(link).get(1));
        Intent keep = shadowOf(app()).getNextStartedService();
        // Robolectric does not run started services, so the service is built from the captured
        // intent and onStartCommand is driven by hand to read its foreground notification.
        KeepRunningService service = Robolectric.buildService(KeepRunningService.class, keep).create().startCommand(0, 1).get();
        assertEquals("投屏服务正在运行", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));

        // The car unit ends it while the app is in the background: the service stops, and the
        // cast's score shows when the main screen is back.
        MainKit.main.pause();
        Wam.command(link, "action:CWASE");
        until(() -> "投屏已结束".equals(ShadowToast.getTextOfLatestToast()));
        // The stopped service must be the same component that the start command launched.
        assertEquals(keep.getComponent(), shadowOf(app()).getNextStoppedService().getComponent());
        MainKit.main.resume();
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("镜像成功，获得5积分", ((TextView) score.findViewById(R.id.tvMsg)).getText().toString());
        score.findViewById(R.id.tvConfirm).performClick();
        // The event parameter of the score page separates this cast score (event=3) from the
        // record score (event=1) checked in recordScoreAfterTheRecorderConnects.
        assertTrue(next(H5Activity.class).getStringExtra("url").startsWith("http://127.0.0.1:18080/qylc/score.html?event=3"));

        // After stop, the link must no longer report as started.
        MainKit.stop();
        assertFalse(Wam.started(link));
    }

    /**
     * The nanoTime suffix makes the maker unique, so notices posted by earlier tests to the same
     * server never match this phone.
     */
    @Test
    public void noticeShowsAtTheMainScreenOnceADay() throws Exception {
        // A notice for this phone's recorder maker only.
        String maker = "maker" + System.nanoTime();
        // The notice tag is matched against the maker saved for the active plugin. The plugin code
        // "2000" is therefore activated, and its JSON is stored under the same key in the
        // "Tachograph" preferences, before the notice is posted and the main screen starts.
        PluginManage.activePluginByCode(app(), "2000");
        app().getSharedPreferences("Tachograph", Context.MODE_PRIVATE).edit()
                .putString("2000", "{\"manufacturer\":\"" + maker + "\"}").commit();
        MainKit.post("/standin/notices", "{\"title\":\"停服公告\",\"tags\":[\"m:" + maker + "\"]}");

        MainKit.start();
        // The started intent is handed to a freshly built NoticeActivity so its title and picture
        // load from the posted notice.
        Activity notice = Robolectric.buildActivity(NoticeActivity.class, next(NoticeActivity.class)).setup().get();
        assertEquals("停服公告", ((TextView) notice.findViewById(R.id.notice_title)).getText().toString());
        assertNotNull(((ImageView) notice.findViewById(R.id.notice_picture)).getDrawable());

        // Shown today: the next start asks for none.
        MainKit.stop();
        // The second start must start no activity within one second of looper time; that absence
        // is how the once-a-day rule is checked.
        assertTrue(NoticeActivity.isTodayNotShown(app()));
        MainKit.start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void recordScoreAfterTheRecorderConnects() throws Exception {
        MainKit.start();
        // A CONNECTED status posted after start is what triggers the record-score dialog activity.
        DrHelper.postStatus(DrHelper.State.CONNECTED);
        Intent score = next(QyRecordScoreDialogActivity.class);
        Activity dialog = Robolectric.buildActivity(QyRecordScoreDialogActivity.class, score).setup().get();
        assertEquals("录像成功，获得10积分", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // button1 of the dialog opens the score page with event=1.
        dialog.findViewById(R.id.dialog_button1).performClick();
        assertTrue(next(H5Activity.class).getStringExtra("url").startsWith("http://127.0.0.1:18080/qylc/score.html?event=1"));
    }

    @Test
    public void carUnitAdAndDeviceSignIn() throws Exception {
        MainKit.start();
        // The ad is saved under the app's files directory as vtAdFile/vtAd.png. The wait needs
        // both a non-empty file and a device token, because both come from the deferred part of
        // start.
        File ad = new File(app().getFilesDir(), "vtAdFile/vtAd.png");
        until(() -> ad.length() > 0 && DevicetokenManage.getInstance().getDeviceToken() != null);
        // The saved ad info must name the image URL the server handed out, and the token it issued
        // must start with "dt".
        assertTrue(SPUtils.getInstance().getString("vtAdInfo").contains("/img/1280x720/E53935.png"));
        assertTrue(DevicetokenManage.getInstance().getDeviceToken().startsWith("dt"));
    }

    @Test
    public void bannersAndTheStartPageAd() throws Exception {
        MainActivity main = MainKit.start();
        View banner = main.findViewById(R.id.home_banner);
        // The banner view stays hidden until its data has loaded, and the pager is then expected
        // to hold 4 pages.
        until(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(4, ((ViewPager) banner.findViewById(R.id.banner_view_pager)).getAdapter().getCount());

        // The sign-in stored the start-page ad; a later launch shows it, then the main screen.
        until(() -> new AdDaoImp(app()).getStartpage() != null);
        MainKit.stop();
        // With key_show false in the TIMA_SPLASH preferences, LaunchActivity is expected to show
        // an ImageView as its content and to start nothing until its delay has passed.
        app().getSharedPreferences("TIMA_SPLASH", Context.MODE_PRIVATE).edit().putBoolean("key_show", false).commit();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(((ViewGroup) launch.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Three seconds of looper time cover that delay, after which MainActivity must be the next
        // activity started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        next(MainActivity.class);
    }

    @Test
    public void carUnitBluetooth() throws Exception {
        MainKit.start();
        // The car unit names its Bluetooth: settings open, and its pairing request gets the PIN.
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Wam.command(Wam.last(), "action:CWADB;name:CarUnit;pin:1234");
        // next(null) accepts only an intent without a component, which matches a bare Settings
        // action.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, next(null).getAction());
        BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The device name must equal the name given in the command ("CarUnit"); the address is
        // arbitrary.
        shadowOf(car).setName("CarUnit");
        app().sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, car), null);
        assertEquals("车载蓝牙已连接", next(EmptyActivityForBtDialog.class).getStringExtra("msg"));
        // The pairing request must be answered with the PIN from the command, as its bytes.
        assertArrayEquals("1234".getBytes(), shadowOf(car).getPin());
    }
}
