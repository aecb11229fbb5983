/*
 * Exercises the trace feature end to end under Robolectric: recording from the trace screen
 * through TraceService, then listing, renaming, deleting, merging into a shared GPX file, playback
 * and the distance setting. Tests feed fixes in two ways, as simulated system GPS locations or by
 * calling the service's onLocationChanged directly. They learn whether each fix was kept from the
 * service's local broadcasts, which validReceiver appends to valid. Traces persist through
 * TraceDBKit. The polling helpers both idle the main looper and sleep, so posted work and
 * background threads both make progress. tearDown stops watching and any open line, so each test
 * starts with TraceKit stopped.
 */
package com.dc.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.dc.heijian.m.main.LaunchActivity;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.TraceActivity;
import com.dc.heijian.m.main.app.main.TraceListActivity;
import com.dc.heijian.m.main.app.main.TracePlayActivity;
import com.dc.heijian.m.main.app.main.TraceSettingsActivity;
import com.dc.heijian.m.main.app.main.function.mine.SettingActivity;
import com.dc.heijian.m.main.app.main.utils.GPXCreater;
import com.dc.heijian.m.main.util.TraceService;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.dc.trace.core.Trace;
import com.dc.trace.core.TraceDBKit;
import com.dc.trace.core.TraceLoc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TraceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * One entry per service broadcast, in arrival order: true when the fix was kept, false when
     * dropped. A broadcast without the extra counts as false.
     */
    private final List<Boolean> valid = new ArrayList<>();
    private final BroadcastReceiver validReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            valid.add(intent.getBooleanExtra("valid", false));
        }
    };

    @Before
    public void setUp() {
        // Location permissions and an enabled GPS provider are set before every test, ahead of any
        // screen or service the test starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Listens on the action TraceService broadcasts per fix. It is unregistered in tearDown so
        // one test's receiver never collects another test's fixes.
        LocalBroadcastManager.getInstance(app).registerReceiver(validReceiver,
                new IntentFilter(TraceService.TRACE_LOCATION_ACTION));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(validReceiver);
        // Ending the watch and the line here means a recording left open, for example by a failing
        // test, does not carry into the next test.
        TraceKit.unWatchLocation();
        TraceKit.stopLine();
    }

    // Job 1: record from the trace screen; the service's AMap client gets the phone's GPS fixes.
    @Test
    public void recordsATraceFromGpsFixes() throws Exception {
        final TraceActivity act = traceScreen();
        // Tapping the switch starts recording. The service is only requested, so the test builds
        // it itself from the started intent.
        act.findViewById(R.id.trace_switch).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        // Steps past any other started services until TraceService's intent comes up.
        while (!TraceService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService(); // the AMap clients ask for APSService too
        }
        TraceService service = Robolectric.buildService(TraceService.class, start).create().get();
        // Tapping the service's foreground notification must open LaunchActivity. The intent is
        // read back from the notification's pending intent.
        Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());

        for (int i = 0; i < 3; i++) {
            // Three fixes spaced 0.001 degrees of latitude apart give two gaps of about 111 m
            // each, hence the 222 m total checked below within 3 m.
            gpsFix(39.9 + i * 0.001, 116.4);
        }
        assertEquals(3, TraceKit.getOnlineLocs().size());
        assertEquals(222, TraceKit.trace().distance, 3);
        // The start field fills in asynchronously, so this polls until it shows the first fix's
        // latitude.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(act, R.id.trace_info_start).startsWith("39.90");
            }
        });
        // The distance field must show the trace's own distance as TimaUtil formats it.
        assertEquals(TimaUtil.toReadableDiatance(TraceKit.trace().distance), text(act, R.id.trace_info_distance));

        // The second tap stops recording and the service, then asks for a name. Confirming saves
        // the name onto the newest trace, which listTrace returns first.
        act.findViewById(R.id.trace_switch).performClick();
        assertFalse(TraceKit.online());
        assertNotNull(shadowOf(app).getNextStoppedService());
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_edit)).setText("commute");
        rename.findViewById(R.id.rename_confirm).performClick();
        Trace trace = TraceDBKit.listTrace().get(0);
        assertEquals("commute", trace.name);
        assertTrue(trace.stopped);
    }

    // Job 2: list with resolved addresses, rename, delete, merge into one shared GPX file.
    @Test
    public void listRenamesDeletesAndSharesMergedGpx() throws Exception {
        // The service is built directly here, without the switch; record drives TraceKit and feeds
        // the fixes in.
        TraceService service = Robolectric.buildService(TraceService.class).create().get();
        // Three traces of two points each, starting at latitudes 30, 31 and 32, all at longitude
        // 104.
        record(service, 30.0, 2);
        record(service, 31.0, 2);
        record(service, 32.0, 2);
        TraceActivity trace = traceScreen();
        trace.clickTraceList(null);
        final TraceListActivity act = Robolectric.buildActivity(TraceListActivity.class,
                shadowOf(trace).getNextStartedActivity()).setup().get();
        final ListView list = act.findViewById(R.id.trace_list);
        // Addresses resolve asynchronously, and the list is newest first. Row 0 is therefore the
        // 32 trace, whose end point 32.001 starts with 32.00. Its start address is shown as
        // coordinates to five decimals.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0 && text(list, R.id.e_address).startsWith("32.00");
            }
        });
        assertEquals("32.00000, 104.00000", text(list, R.id.s_address));

        // Tapping row 0's name opens the rename dialog for the newest trace.
        list.getChildAt(0).findViewById(R.id.name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_edit)).setText("newest");
        rename.findViewById(R.id.rename_confirm).performClick();
        assertEquals("newest", TraceDBKit.listTrace().get(0).name);

        // In selection mode, position 2 of the newest-first list is the oldest trace (latitude
        // 30). Deleting it and confirming the dialog leaves two traces.
        act.clickEnterChecking(null);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 0);
        act.findViewById(R.id.action_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.dc.lib.main.common.R.id.tvConfirm).performClick();
        assertEquals(2, TraceDBKit.listTrace().size());

        // Selection mode again, with all traces checked, then merge. The file is written
        // asynchronously before the share is started, so the test polls for the started activity.
        act.clickEnterChecking(null);
        act.clickCheckingAll(null);
        act.findViewById(R.id.action_mearge).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(act).peekNextStartedActivity() != null;
            }
        });
        // The started intent carries the send intent in EXTRA_INTENT, in the way a chooser intent
        // does.
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri gpx = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The GPX is shared as a content URI under the app package's authority, and the test reads
        // it back through the content resolver.
        assertEquals("com.dc.heijian.m.main", gpx.getAuthority());
        InputStream in = app.getContentResolver().openInputStream(gpx);
        // The \A delimiter makes next() return the whole stream as one string.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // The merged file keeps the list's newest-first order, 32 before 31, and the deleted 30
        // trace is absent.
        assertTrue(text.indexOf("lat=\"32.000000\"") < text.indexOf("lat=\"31.000000\""));
        assertFalse(text.contains("lat=\"30.000000\""));
    }

    // Job 3 and the index rule: playback from the list, Next starts the next trace at its first point.
    @Test
    public void playbackMovesThroughTracesFromTheirFirstPoint() throws Exception {
        TraceService service = Robolectric.buildService(TraceService.class).create().get();
        // The older trace has 2 points at 30 and the newer has 3 points at 31, so the list's first
        // row is the 3-point trace.
        record(service, 30.0, 2);
        record(service, 31.0, 3);
        TraceActivity trace = traceScreen();
        trace.clickTraceList(null);
        TraceListActivity listAct = Robolectric.buildActivity(TraceListActivity.class,
                shadowOf(trace).getNextStartedActivity()).setup().get();
        final ListView list = listAct.findViewById(R.id.trace_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(listAct).getNextStartedActivity();
        TracePlayActivity act = Robolectric.buildActivity(TracePlayActivity.class, play).setup().get();
        SeekBar bar = act.findViewById(R.id.trace_seekbar);
        assertEquals(3, bar.getMax());

        // The bar's max is the trace's point count, and progress moves one step per second of
        // looper time: 2000 ms gives 2. After Next the bar is reset, so 1000 ms gives 1, showing
        // the next trace starts from its first point rather than keeping the old progress.
        idle(2000);
        assertEquals(2, bar.getProgress());
        act.clickNext(null);
        assertEquals(2, bar.getMax());
        idle(1000);
        assertEquals(1, bar.getProgress());
        // The time field matches the base time that record gives the first point of each trace.
        assertEquals(TimaUtil.getTraceTime(1700000000000L), text(act, R.id.trace_info_time));

        // Next past the last trace only toasts and keeps the 2-point trace. Previous returns to
        // the 3-point trace, and Previous again at the first trace toasts the same text.
        act.clickNext(null);
        assertEquals("没有更多记录", ShadowToast.getTextOfLatestToast());
        assertEquals(2, bar.getMax());
        act.clickPrevious(null);
        assertEquals(3, bar.getMax());
        // Clearing toasts means the next assertion sees only a toast raised by the second
        // Previous.
        ShadowToast.reset();
        act.clickPrevious(null);
        assertEquals("没有更多记录", ShadowToast.getTextOfLatestToast());
        assertEquals(3, bar.getMax());
    }

    // Job 4: the distance setting is entered as a number, saved, and read by the service.
    @Test
    public void distanceSettingFiltersTheServiceFixes() {
        TraceActivity trace = traceScreen();
        trace.clickTraceSettings(null);
        TraceSettingsActivity act = Robolectric.buildActivity(TraceSettingsActivity.class,
                shadowOf(trace).getNextStartedActivity()).setup().get();
        ((android.view.View) act.findViewById(R.id.distance).getParent()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.rename_edit);
        // Masking with TYPE_MASK_CLASS drops variation flags such as signed or decimal, so only
        // the numeric class is compared.
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType() & InputType.TYPE_MASK_CLASS);
        // 600 is refused and the dialog stays open. 50 is then accepted and shown with its unit
        // suffix.
        edit.setText("600");
        dialog.findViewById(R.id.rename_confirm).performClick();
        assertTrue(dialog.isShowing());
        edit.setText("50");
        dialog.findViewById(R.id.rename_confirm).performClick();
        assertEquals("50米", text(act, R.id.distance));

        // A new service reads the saved 50 m setting. The first fix is kept and the 33 m step is
        // dropped. The last fix is 66 m from the dropped one and 100 m from the first, so it is
        // kept either way.
        TraceService service = Robolectric.buildService(TraceService.class).create().get();
        service.onLocationChanged(fix(30.0, 104.0, 10));
        service.onLocationChanged(fix(30.0003, 104.0, 10)); // 33 m
        service.onLocationChanged(fix(30.0009, 104.0, 10)); // 66 m
        assertEquals(Arrays.asList(true, false, true), valid);
    }

    @Test
    public void serviceDropsInaccurateAndTooCloseFixes() {
        TraceService service = Robolectric.buildService(TraceService.class).create().get();
        service.onLocationChanged(fix(30.0, 104.0, 10));
        // Accuracy 200 is dropped while 199 below passes, so the 200 m bound is strict.
        service.onLocationChanged(fix(30.1, 104.0, 200));       // accuracy must be under 200 m
        service.onLocationChanged(fix(30.10001, 104.0, 10));    // 1 m from the last fix: under 2 m
        service.onLocationChanged(fix(30.10005, 104.0, 199));   // 5 m
        assertEquals(Arrays.asList(true, false, false, true), valid);
    }

    @Test
    public void gpxWritesTheGivenTracesInOrderInOneSegment() throws Exception {
        // Only ids are set on these Trace objects, so the points reach GPXCreater solely through
        // the ids the database returned.
        Trace a = new Trace();
        a.id = TraceDBKit.startTrace();
        Trace b = new Trace();
        b.id = TraceDBKit.startTrace();
        TraceDBKit.addLoc(a.id, loc(30.5, 1700000000000L));
        TraceDBKit.addLoc(b.id, loc(31.5, 1700000060000L));
        TraceDBKit.addLoc(b.id, loc(31.6, 1700000070000L));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A comma-decimal phone still writes dots in the coordinates.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Passed as b then a, so the output shows the writer keeps the given order rather than
            // creation order.
            GPXCreater.create(Arrays.asList(b, a), out, "two");
        } finally {
            Locale.setDefault(locale);
        }
        String gpx = out.toString("UTF-8");
        assertTrue(gpx.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\""));
        // Coordinates and elevation are written with six decimals, and time in UTC with a Z
        // suffix.
        assertTrue(gpx.contains("<trk>\n<name>two</name>\n<trkseg>\n<trkpt lat=\"31.500000\" lon=\"104.000000\">\n"
                + "<ele>0.000000</ele>\n<time>2023-11-14T22:14:20Z</time>\n</trkpt>\n<trkpt lat=\"31.600000\""));
        assertTrue(gpx.indexOf("lat=\"31.600000\"") < gpx.indexOf("lat=\"30.500000\""));
        // One trkseg holds the points of both traces.
        assertEquals(gpx.indexOf("<trkseg>"), gpx.lastIndexOf("<trkseg>"));
        assertTrue(gpx.endsWith("</trkseg>\n</trk>\n</gpx>\n"));
    }

    // The trace screen as the app opens it: the settings page's footprint entry.
    private TraceActivity traceScreen() {
        // Opens the settings screen, taps the entry whose label matches, and builds TraceActivity
        // from the intent that tap started.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView entries = settings.findViewById(R.id.setting_list);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if ("足迹记录".equals(entries.getAdapter().getItem(i))) {
                entries.performItemClick(null, i, i);
            }
        }
        return Robolectric.buildActivity(TraceActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /**
     * Records one complete trace. It starts a line and watching, then feeds points spaced 0.001
     * degrees of latitude and 10 s apart, then stops both, so the next call starts a new trace.
     */
    private void record(TraceService service, double lat, int points) {
        TraceKit.startLine();
        TraceKit.watchLocation();
        for (int i = 0; i < points; i++) {
            AMapLocation l = fix(lat + i * 0.001, 104.0, 10);
            // Fixed times keep playback's shown times predictable: point i is at the base time
            // plus i × 10 s.
            l.setTime(1700000000000L + i * 10000);
            service.onLocationChanged(l);
        }
        TraceKit.unWatchLocation();
        TraceKit.stopLine();
    }

    /**
     * Accuracy is the only value callers vary; 10 is well inside the service's accuracy bound.
     */
    private static AMapLocation fix(double lat, double lng, float accuracy) {
        AMapLocation l = new AMapLocation("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static TraceLoc loc(double lat, long time) {
        TraceLoc l = new TraceLoc();
        l.lat = lat;
        l.lng = 104.0;
        l.time = time;
        return l;
    }

    // AMap's client may first report its failed network fix; a GPS fix is sent again until one passes.
    private void gpsFix(double lat, double lng) throws Exception {
        // Index of the last kept fix; both loops end as soon as a newer kept fix appears.
        int before = valid.lastIndexOf(true);
        // Up to 10 tries. Each try advances the clock 2 s and sends a fresh fix, then waits up to
        // 25 rounds of a 20 ms idle plus a 20 ms sleep for the service to keep it.
        for (int i = 0; i < 10 && valid.lastIndexOf(true) == before; i++) {
            idle(2000);
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
            for (int k = 0; k < 25 && valid.lastIndexOf(true) == before; k++) {
                idle(20);
                Thread.sleep(20);
            }
        }
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms, running whatever falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 250 times, each round idling 20 ms and sleeping 20 ms so background threads
        // run, about 10 s at most. The final assert fails if the condition never held.
        for (int i = 0; i < 250 && !done.call(); i++) {
            idle(20);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static String text(Object root, int id) {
        // Takes an activity or a view as root; any other root type throws ClassCastException, and
        // the found view must be a TextView.
        android.view.View v = root instanceof android.app.Activity
                ? ((android.app.Activity) root).findViewById(id) : ((android.view.View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
