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
import com.google.gson.Gson;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.List;

import standin.Servers;
import standin.dashcam.DashcamServer;
import standin.dashcam.Http;

/** The QZ requests and JSON replies (read with Gson, as the engine does) against the dash-cam stand-in. */
public class QzDeviceTest {

    private static final String HOST = "http://127.0.0.1:8082/";
    private static final Gson GSON = new Gson();

    @Test
    public void recordPushSettingSdAndTrack() throws Exception {
        DashcamServer dc = Servers.dashcam("qz");
        try (Socket push = new Socket("127.0.0.1", 9999)) {
            push.setSoTimeout(5000);
            while (dc.pushClientCount() == 0) Thread.sleep(10);
            BufferedReader lines = new BufferedReader(new InputStreamReader(push.getInputStream()));
            assertEquals(0, GSON.fromJson(Http.post(HOST + DeviceRequest.setParam(1100, "1")), DeviceResponse.class).status);
            assertEquals(1, GSON.fromJson(Http.get(HOST + DeviceRequest.get(2005)), RecordStatusResponse.class).RecodStatus);
            DeviceNotifyResponse note = GSON.fromJson(lines.readLine(), DeviceNotifyResponse.class);
            assertEquals(5001, note.event);
            assertEquals(1, note.status);

            assertEquals(0, GSON.fromJson(Http.post(HOST + DeviceRequest.setParam(910, "0")), DeviceResponse.class).status);
            assertEquals("0", dc.settings().get("910"));
            assertEquals(-11, GSON.fromJson(Http.post(HOST + DeviceRequest.setParam(910, "5")), DeviceResponse.class).status);
            SDInfoResponse sd = GSON.fromJson(Http.get(HOST + DeviceRequest.get(2004)), SDInfoResponse.class);
            assertTrue(sd.disk_status == 0 && sd.free_space < sd.capacity);

            String ts = dc.files().get(0);
            List<Poi> track = PoiParserTSx1.parseFile(Http.download(HOST + ts.substring(1), File.createTempFile("qz-clip", ".ts")).getPath());
            assertTrue(track.size() > 0 && track.get(0).active && Math.abs(track.get(0).longitude - 114.0579f) < 0.001f);
        }
    }
}
