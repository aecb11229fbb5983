/*
 * Sends HiSilicon CGI commands built by DeviceRequest and ParamBuilder over Http to the dash cam
 * that Servers.dashcam sets up, and parses each reply with the matching DeviceResponse subclass.
 * The single test runs in order. It counts the normal clips, starts and stops recording, and
 * checks that the count rose by one. It sets and reads back a volume, then tries an invalid value.
 * Finally it downloads the first listed clip and parses its GPS track. The steps rely on this
 * order, since the second count and the volume read both follow earlier commands.
 */
package com.dc.lib.dr.res.devices.hisilicon.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dc.lib.dr.res.devices.hisilicon.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.DirFileCountResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.ParamResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.WorkStateResponse;
import com.dc.lib.dr.res.medialist.map.Poi;
import com.dc.lib.dr.res.medialist.map.PoiParserMP4x1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import standin.Servers;
import standin.dashcam.Http;

/** The HiSilicon requests and reply parsers against the dash-cam stand-in (Robolectric for the track parser's Log). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HisiliconDeviceTest {

    /**
     * Builds the URL from the command, hands the raw reply to the given response's parse, and
     * returns that same object so callers read its fields directly.
     */
    private static <T extends DeviceResponse> T send(String cmd, T response) throws Exception {
        response.parse(Http.get("http://127.0.0.1/" + DeviceRequest.get(cmd)));
        return response;
    }

    @Test
    public void recordListSettingAndTrack() throws Exception {
        Servers.dashcam("hisilicon");
        // Built once and sent before and after recording, so the same query measures the new clip.
        String countNorm = DeviceRequest.getParamN("getdirfilecount.cgi", ParamBuilder.build("dir", "norm"));
        int clips = send(countNorm, new DirFileCountResponse()).count;
        // What DeviceApi.startRecord/stopRecord mean to send (their "%s" template aside).
        assertTrue(send(DeviceRequest.getParamN("workmodecmd.cgi", ParamBuilder.build("cmd", "start")), new DeviceResponse()).isOK());
        assertEquals("true", send("getworkstate.cgi", new WorkStateResponse()).running);
        assertTrue(send(DeviceRequest.getParamN("workmodecmd.cgi", ParamBuilder.build("cmd", "stop")), new DeviceResponse()).isOK());
        // One start/stop cycle must add exactly one clip to the norm directory.
        assertEquals(clips + 1, send(countNorm, new DirFileCountResponse()).count);

        assertTrue(send(DeviceRequest.getParamN("setcommparam.cgi", new ParamBuilder().add("type", "VOLUME").add("value", "HIGH").build()), new DeviceResponse()).isOK());
        assertEquals("HIGH", send(DeviceRequest.getParamN("getcommparam.cgi", ParamBuilder.build("type", "VOLUME")), new ParamResponse()).value);
        // An unsupported value is rejected with status -11 instead of an OK reply.
        assertEquals(-11, send(DeviceRequest.getParamN("setcommparam.cgi", new ParamBuilder().add("type", "VOLUME").add("value", "LOUD").build()), new DeviceResponse()).status);

        // start 0 and end 0 ask for a single entry. The reply is a list of paths separated by
        // semicolons, so element 0 is the first clip's path.
        String first = Http.get("http://127.0.0.1/" + DeviceRequest.get(DeviceRequest.getParamN("getdirfilelist.cgi",
                new ParamBuilder().add("dir", "norm").add("start", "0").add("end", "0").build()))).split(";")[0];
        File clip = Http.download("http://127.0.0.1/" + first, File.createTempFile("hisi", ".MP4"));
        List<Poi> track = PoiParserMP4x1.parseFile(clip.getPath());
        // The first point must be active and within 0.001 of latitude 22.5431.
        assertTrue(track.size() > 0 && track.get(0).active && Math.abs(track.get(0).latitude - 22.5431f) < 0.001f);
    }
}
