/*
 * Tests for the QZ request builders and reply beans against the dash-cam server, with JSON replies
 * read by Gson. The first test connects to the push port before it starts recording, so the push
 * is received. It then sets and reads settings, reads the SD card state, and downloads a TS clip
 * whose track PoiParserTSx1 must read. The second test runs SocketListener against a one-off
 * server socket, with DrHelper pointed at it, to check that a malformed push does not stop the
 * pushes that follow.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceNotifyResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceRequest;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.RecordStatusResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.SDInfoResponse;
import com.dc.lib.dr.res.medialist.map.Poi;
import com.dc.lib.dr.res.medialist.map.PoiParserTSx1;
import com.dc.lib.dr.res.utils.DrHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Servers;
import standin.dashcam.DashcamServer;
import standin.dashcam.Http;

/** The QZ requests and JSON replies (read with Gson, as the engine does) against the dash-cam stand-in. */
@RunWith(RobolectricTestRunner.class) // the push listener logs through android.util.Log
public class QzDeviceTest {

    private static final String HOST = "http://127.0.0.1:8082/";
    /**
     * Gson holds no per-call state here, so one instance serves every parse.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void recordPushSettingSdAndTrack() throws Exception {
        DashcamServer dc = Servers.dashcam("qz");
        try (Socket push = new Socket("127.0.0.1", 9999)) {
            // The read timeout makes a missing push fail the test after 5 seconds instead of
            // hanging it.
            push.setSoTimeout(5000);
            while (dc.pushClientCount() == 0) Thread.sleep(10);
            BufferedReader lines = new BufferedReader(new InputStreamReader(push.getInputStream()));
            // Setting 1100 to 1 is what makes the record status read back as 1 and the push
            // arrive; a reply status of 0 means accepted.
            assertEquals(0, GSON.fromJson(Http.post(HOST + DeviceRequest.setParam(1100, "1")), DeviceResponse.class).status);
            assertEquals(1, GSON.fromJson(Http.get(HOST + DeviceRequest.get(2005)), RecordStatusResponse.class).RecodStatus);
            // Each push is one line of JSON; starting recording sends event 5001 with status 1.
            DeviceNotifyResponse note = GSON.fromJson(lines.readLine(), DeviceNotifyResponse.class);
            assertEquals(5001, note.event);
            assertEquals(1, note.status);

            assertEquals(0, GSON.fromJson(Http.post(HOST + DeviceRequest.setParam(910, "0")), DeviceResponse.class).status);
            // The accepted value reaches the device's settings store under the key 910.
            assertEquals("0", dc.settings().get("910"));
            // 5 is refused for 910 with status -11.
            assertEquals(-11, GSON.fromJson(Http.post(HOST + DeviceRequest.setParam(910, "5")), DeviceResponse.class).status);
            SDInfoResponse sd = GSON.fromJson(Http.get(HOST + DeviceRequest.get(2004)), SDInfoResponse.class);
            assertTrue(sd.disk_status == 0 && sd.free_space < sd.capacity);

            String ts = dc.files().get(0);
            // Device paths start with /, and HOST already ends in one, so substring(1) avoids a
            // double slash. The clip is saved to a temp file and parsed as a TS track.
            List<Poi> track = PoiParserTSx1.parseFile(Http.download(HOST + ts.substring(1), File.createTempFile("qz-clip", ".ts")).getPath());
            assertTrue(track.size() > 0 && track.get(0).active && Math.abs(track.get(0).longitude - 114.0579f) < 0.001f);
        }
    }

    /**
     * A push split over lines with a nested object (its line closes the buffer early, so the
     * next "}" line finds none open) is dropped, and the listener still hands on the next push.
     */
    @Test
    public void listenerOutlivesNestedObjectPush() throws Exception {
        List<Integer> alerts = new CopyOnWriteArrayList<>();
        // DrHelper is app-wide; the accept below only succeeds if the listener connects to the
        // address this callback gives. The outer finally releases it so other tests don't inherit
        // it.
        DrHelper.init(new DrHelper.DrCallback() {
            @Override
            public String deviceIP() {
                return "127.0.0.2"; // a recorder of its own, apart from the stand-in on 127.0.0.1
            }
        });
        try (ServerSocket device = new ServerSocket()) {
            // Reuse lets the port be bound again soon after an earlier run has closed it; the
            // timeout makes accept fail after 5 seconds if the listener never connects.
            device.setReuseAddress(true);
            device.setSoTimeout(5000);
            device.bind(new InetSocketAddress("127.0.0.2", 9999));
            // Each alert code the listener derives from a push is appended; the copy-on-write list
            // lets the listener thread add while the test thread reads.
            SocketListener listener = new SocketListener(alerts::add);
            listener.startListener();
            try (Socket phone = device.accept()) {
                OutputStream out = phone.getOutputStream();
                // The first push spans three lines and has a nested data object, so it is dropped;
                // the second, event 5001 with status 0, is the one that must come through.
                out.write("{\"event\":5001,\n\"data\":{\"a\":1},\n\"status\":1}\n{\"event\":5001,\"status\":0}\n"
                        .getBytes(StandardCharsets.UTF_8));
                out.flush();
                long end = System.currentTimeMillis() + 5000;
                while (alerts.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
                // Exactly one alert, the record-stopped code, shows that the broken push gave
                // nothing and that the listener kept reading.
                assertEquals("[" + QzErrorKit.WIFIAPP_RET_RECORD_STOPPED + "]", alerts.toString());
            } finally {
                // The listener is stopped even when an assertion fails.
                listener.stopListener();
            }
        } finally {
            DrHelper.release();
        }
    }
}
