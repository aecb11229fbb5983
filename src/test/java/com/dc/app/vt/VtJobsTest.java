/*
 * Tests the car-screen launcher by opening it through Small.openUri, the way the app does, then
 * following each tile, grid cell and dialog to the activity, call intent or service it starts.
 * started reads intents from the shadow application's queue, and open builds the activities worth
 * entering for real. waitFor drives the main looper while background work finishes. Device data
 * comes from TableProvider tables and package-manager entries. The static state in
 * ContactsManager, Player and QQConnectManager is reset before each test, so no test sees
 * another's contacts, player or connection.
 */
package com.dc.app.vt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dc.app.vt.phone.ChooseNumberDialogFragment;
import com.dc.app.vt.phone.ContactsFragment;
import com.dc.app.vt.phone.MainPhoneActivity;
import com.dc.app.vt.phone.RecentCallFragment;
import com.dc.app.vt.phone.manager.CallSetManager;
import com.dc.app.vt.phone.manager.ContactsManager;
import com.dc.app.vt.plugin.AppFragment;
import com.dc.app.vt.plugin.MainVTActivity;
import com.dc.app.vt.plugin.presenter.AppManager;
import com.dc.app.vt.qqmusic.AgencyActivity;
import com.dc.app.vt.qqmusic.DisconnectActivity;
import com.dc.app.vt.qqmusic.QQMusicMainActivity;
import com.dc.app.vt.qqmusic.connect.QQConnectManager;
import com.dc.app.vt.qqmusic.player.Player;
import com.dc.app.vt.qqmusic.player.PlayerService;
import com.dc.app.vt.video.MainVideoActivity;
import com.dc.heijian.m.main.MessageActivity;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.cricket.ExitAppActivity;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.tencent.qplayauto.device.QPlayAutoJNI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.cloud.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The car-screen launcher's jobs, each from the route the app opens it by.
 */
@RunWith(RobolectricTestRunner.class)
public class VtJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        ContactsManager.contactsInfos = new ArrayList<>();
        ContactsManager.callLogInfos = new ArrayList<>();
        // Detaches any service bound by an earlier test before the player's data is cleared.
        Player.getInstance().setPlayerService(null);
        Player.getInstance().cleanData();
        QQConnectManager.getInstance().isConnect = false;
    }

    /** runs the main looper, its clock 25 ms further each turn, until the condition holds */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
    }

    /**
     * Builds the activity named by the intent's component, with that intent as its own, and runs
     * it through setup. The cast trusts the caller to expect the right type, and an intent without
     * a component throws.
     */
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Takes the next started activity from the queue, or null when the queue is empty; each intent
     * is returned only once.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Drains the queue until an intent for cls turns up and discards the ones before it, so they
     * can no longer be asserted. Throws when the queue runs out.
     */
    private Intent started(Class<?> cls) {
        for (Intent i = started(); i != null; i = started()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        throw new AssertionError(cls + " not started");
    }

    /**
     * Opens the launcher through the app's URI routing, then waits until its pager has both pages,
     * which are filled in asynchronously.
     */
    private MainVTActivity openLauncher() throws Exception {
        assertTrue(Small.openUri("device.2000?code=2000", app));
        final MainVTActivity vt = open(started(MainVTActivity.class));
        waitFor(() -> ((ViewPager) vt.findViewById(R.id.viewPager)).getAdapter().getCount() == 2);
        return vt;
    }

    /**
     * Adds a MAIN/LAUNCHER entry whose activity is packageName.Main, so a query for launchable
     * apps returns it under the given label.
     */
    static void installApp(Context context, String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void launcherShowsPagesNoticeSignsInAndRestartsMirroring() throws Exception {
        // The server is needed only for sign-in. It is stopped in the finally even when an
        // assertion fails, before the dialog checks, which do without it.
        CloudServer cloud = CloudServer.start(18080);
        MainVTActivity vt;
        try {
            vt = openLauncher();
            // One indicator dot for each of the two pages.
            assertEquals(2, ((android.view.ViewGroup) vt.findViewById(R.id.llPoints)).getChildCount());
            // The stand-in lists the partner codes of the plugins signed in.
            OkHttpClient client = new OkHttpClient();
            Request mapping = new Request.Builder().url("http://127.0.0.1:18080/carNet/sc/mg/partnerMapping").build();
            // Polls the server until the sign-in has recorded this manufacturer and solution pair.
            // An I/O error fails the test at once rather than being retried.
            waitFor(() -> {
                try (okhttp3.Response r = client.newCall(mapping).execute()) {
                    return r.body().string().contains("\"manufacturer\":\"M000\",\"solution\":\"D333\"");
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            cloud.stop();
        }
        // The start-up notice, not shown again once confirmed with "don't remind me".
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        ((CheckBox) notice.findViewById(R.id.cbNoRemind)).setChecked(true);
        notice.findViewById(R.id.tvConfirm).performClick();
        // A second launcher, built after confirming with the box ticked, must show no new notice.
        // The latest dialog is still the old one, now dismissed.
        Robolectric.buildActivity(MainVTActivity.class).setup();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == notice && !notice.isShowing());

        // Help asks for confirmation twice. Only after both does the REBOOT preference hold true
        // and ExitAppActivity start.
        vt.findViewById(R.id.tvHelp).performClick();
        ((TimaMsgDialog) ShadowDialog.getLatestDialog()).getPositiveView().performClick();
        ((TimaMsgDialog) ShadowDialog.getLatestDialog()).getPositiveView().performClick();
        assertTrue(app.getSharedPreferences("REBOOT", Context.MODE_PRIVATE).getBoolean("reboot", false));
        started(ExitAppActivity.class);
    }

    @Test
    public void homeTilesOpenTheirScreensAndQuickSlotsPickOrDial() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE);
        // Slot 2 is preset with a name and number and slot 1 is not. An empty slot opens the
        // contact picker with its slot number as order; a set slot dials at once.
        CallSetManager.saveCallSetNumber(2, "李四", "10086");
        MainVTActivity vt = openLauncher();
        assertEquals("李四", ((TextView) vt.findViewById(R.id.tvPhoneQuick2)).getText().toString());

        vt.findViewById(R.id.rlPhoneQuick1).performClick();
        assertEquals(1, started(com.dc.app.vt.phone.ContactSelectActivity.class).getIntExtra("order", 0));
        vt.findViewById(R.id.rlPhoneQuick2).performClick();
        // This takes the very next intent, so the call must be the first thing the click starts.
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        vt.findViewById(R.id.rlPhone).performClick();
        started(MainPhoneActivity.class);
        // One video of 65000 ms and 1572864 bytes, listed as 00:01:05 and 1.50M, since 1572864 /
        // 1048576 = 1.5.
        TableProvider.register(MediaStore.AUTHORITY).row(MediaStore.Video.Media._ID, 7L, MediaStore.Video.Media.DISPLAY_NAME,
                "clip.mp4", MediaStore.Video.Media.DURATION, 65000L, MediaStore.Video.Media.SIZE, 1572864L);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        vt.findViewById(R.id.rlVideo).performClick();
        MainVideoActivity video = open(started(MainVideoActivity.class));
        ListView clips = video.findViewById(R.id.listView);
        assertEquals("00:01:05    1.50M", ((Map<?, ?>) clips.getAdapter().getItem(0)).get("info"));
        clips.performItemClick(null, 0, 0);
        assertEquals("video/*", started().getType());
        vt.findViewById(R.id.rlMusic).performClick();
        started(AgencyActivity.class);
        // The navigation tile shows a dialog instead of starting an activity.
        vt.findViewById(R.id.rlNavi).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appGridAddsLaunchesAndDeletesApps() throws Exception {
        installApp(app, "com.example.radio", "Radio");
        MainVTActivity vt = openLauncher();
        AppFragment page = null;
        // Keeps the last AppFragment found among the launcher's fragments.
        for (Fragment f : vt.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppFragment) {
                page = (AppFragment) f;
            }
        }
        GridView grid = page.getView().findViewById(R.id.gridView);
        // The grid's last cell is the add cell; tapping it opens the dialog that lists every
        // launchable app.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        GridView all = dialog.findViewById(R.id.gridView);
        int radio = -1;
        // Finds the Radio entry. If it were missing, radio would stay -1 and getView below would
        // fail.
        for (int i = 0; i < all.getAdapter().getCount(); i++) {
            if (((ResolveInfo) all.getAdapter().getItem(i)).activityInfo.packageName.equals("com.example.radio")) {
                radio = i;
            }
        }
        // Ticking the cell's rlAll view counts the app as chosen, and the title then reads the
        // add-app text for 1 app.
        all.getAdapter().getView(radio, null, all).findViewById(R.id.rlAll).performClick();
        assertEquals(app.getString(R.string.add_app_title, 1), ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.tvConfirm).performClick();
        // Runs what the confirm click posted, so the grid holds the new app before it is read.
        ShadowLooper.idleMainLooper();

        final GridView shown = page.getView().findViewById(R.id.gridView);
        // The added app comes first and the add cell last.
        assertEquals(2, shown.getAdapter().getCount());
        shown.performItemClick(null, 0, 0);
        assertEquals("com.example.radio.Main", started().getComponent().getClassName());
        // Delete mode reaches a page through handleApps, as refreshAppFragments passes it: a tap then launches nothing.
        page.handleApps(true);
        shown.performItemClick(null, 0, 0);
        assertNull(started());
        page.handleApps(false);

        // A long press puts the grid into delete mode. After the looper runs, each app cell shows
        // its delete badge.
        shown.getOnItemLongClickListener().onItemLongClick(shown, null, 0, 0);
        ShadowLooper.idleMainLooper();
        GridView deleting = page.getView().findViewById(R.id.gridView);
        View delete = deleting.getAdapter().getView(0, null, deleting).findViewById(R.id.ivAppDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // An app cell reused for the add cell drops its badge.
        View reused = deleting.getAdapter().getView(0, null, deleting);
        assertEquals(View.GONE, deleting.getAdapter().getView(1, reused, deleting).findViewById(R.id.ivAppDelete).getVisibility());
        // Deleting the only added app leaves just the add cell.
        delete.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((GridView) page.getView().findViewById(R.id.gridView)).getAdapter().getCount());
        // Checked after findAddedApps runs again, so the result reflects what AppManager finds and
        // not only what the grid shows.
        AppManager.findAddedApps(app);
        assertTrue(AppManager.addedApps.isEmpty());
    }

    @Test
    public void phoneHubListsCallsAndContactsSearchesAndDials() throws Exception {
        // One missed call from 10010, cached under the name Bob.
        TableProvider.register(CallLog.AUTHORITY).row(CallLog.Calls.NUMBER, "10010", CallLog.Calls.CACHED_NAME, "Bob",
                CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE, CallLog.Calls.DATE, 1700000000000L);
        // Contact 1 has two numbers and contact 2 has one. The list below expects 2 entries, so
        // rows sharing a contact id count as one person.
        TableProvider.register("com.android.contacts")
                .row(Phone.CONTACT_ID, 1L, Phone.DISPLAY_NAME, "张三", Phone.NUMBER, "13800000001")
                .row(Phone.CONTACT_ID, 1L, Phone.DISPLAY_NAME, "张三", Phone.NUMBER, "13800000002")
                .row(Phone.CONTACT_ID, 2L, Phone.DISPLAY_NAME, "Bob", Phone.NUMBER, "10010");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE);
        MainVTActivity vt = openLauncher();
        vt.findViewById(R.id.rlPhone).performClick();
        MainPhoneActivity phone = open(started(MainPhoneActivity.class));
        RecentCallFragment recent = (RecentCallFragment) find(phone, RecentCallFragment.class);
        final ListView calls = recent.getView().findViewById(R.id.listView);
        waitFor(() -> calls.getAdapter().getCount() == 1);
        calls.performItemClick(null, 0, 0);
        assertEquals("tel:10010", started().getDataString());

        ContactsFragment contacts = (ContactsFragment) find(phone, ContactsFragment.class);
        final ListView people = contacts.getView().findViewById(R.id.listView);
        waitFor(() -> people.getAdapter().getCount() == 2);
        ((EditText) contacts.getView().findViewById(R.id.etSearch)).setText("zs");
        waitFor(() -> people.getAdapter().getCount() == 1);
        // Passes a real row view, unlike the other clicks here, which pass null.
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        ShadowLooper.idleMainLooper();
        // The number chooser is the first child fragment of the contacts page.
        ChooseNumberDialogFragment numbers = (ChooseNumberDialogFragment) contacts.getChildFragmentManager().getFragments().get(0);
        ListView list = numbers.getView().findViewById(R.id.listView);
        // Position 1 is 张三's second number, 13800000002, in the order the rows were given.
        list.performItemClick(null, 1, 1);
        assertEquals("tel:13800000002", started().getDataString());
    }

    /**
     * Returns the first fragment of the given type and fails the test if there is none.
     */
    private static Fragment find(FragmentActivity activity, Class<?> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(cls + " not shown");
    }

    @Test
    public void qqMusicConnectsListsStreamsAndReportsTheLink() throws Exception {
        MainVTActivity vt = openLauncher();
        vt.findViewById(R.id.rlMusic).performClick();
        open(started(AgencyActivity.class));
        // The service is built here and bound by hand: bindService for PlayerService gets this
        // instance's binder. That lets the test call onStartCommand on the same instance later.
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));
        try {
            waitFor(() -> QQConnectManager.getInstance().isConnect);
            QQMusicMainActivity music = open(started(QQMusicMainActivity.class));
            waitFor(() -> Player.getInstance().getLocalData() != null);
            // The first local page holds 20 songs of the 24 in all.
            assertEquals(20, Player.getInstance().getLocalData().size());
            assertEquals(24, Player.getInstance().localCount);

            ListView songs = music.viewPagerAdapter.localFragment.getView().findViewById(R.id.music_listView);
            // The load-more button sits in the list's last row; pressing it brings the local data
            // up to all 24.
            songs.getAdapter().getView(songs.getCount() - 1, null, songs).findViewById(R.id.load_more_btn).performClick();
            waitFor(() -> Player.getInstance().getLocalData().size() == 24);
            ((ViewPager) music.findViewById(R.id.viewPager)).setCurrentItem(1);
            waitFor(() -> music.viewPagerAdapter.topFragment.topList.size() == 2);
            songs.performItemClick(null, 2, 2);
            // The host's AudioTrack does not block, so a song streams out at once and the next one follows:
            // the index is read when the first song is handed to the service.
            int[] streaming = {-1};
            // Robolectric only records started services, so each intent carrying MediaInfos is
            // handed to the service here. The loop ends once three PCM packages have gone out.
            waitFor(() -> {
                Intent i = shadowOf(app).getNextStartedService();
                if (i != null && i.hasExtra("MediaInfos")) {
                    if (streaming[0] < 0) {
                        streaming[0] = Player.getInstance().playIndex;
                    }
                    service.onStartCommand(i, 0, 2);
                }
                return QPlayAutoJNI.PCMPackageIndex >= 3;
            });
            // The index read at hand-over equals the tapped position, 2.
            assertEquals(2, streaming[0]);

            // The notification opens the player again through MessageActivity.
            Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MessageActivity.class.getName(), tap.getComponent().getClassName());
            // Opening the notification's intent must forward to the player screen again.
            open(tap);
            started(QQMusicMainActivity.class);

            // The message is handled once the looper idles. The service must then mark the link
            // down and start DisconnectActivity.
            service.qqHandler.obtainMessage(4, 2, 0).sendToTarget();
            ShadowLooper.idleMainLooper();
            assertFalse(QQConnectManager.getInstance().isConnect);
            started(DisconnectActivity.class);
        } finally {
            // Stops playback and the native streaming even when an assertion fails, so nothing
            // keeps playing into the next test.
            app.sendBroadcast(new Intent(PlayerService.STOP_PLAY_ACTION));
            ShadowLooper.idleMainLooper();
            QPlayAutoJNI.Stop();
        }
    }
}
