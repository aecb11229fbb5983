/*
 * Unit tests for the Novatek request builders and reply beans, run against the dash-cam server's
 * HTTP port and push socket. send does one GET, parses the reply into the bean it is given and
 * returns that bean, so each request and its check fit on one line. The test runs its steps in a
 * set order: the push client connects first, recording starts, the push is read, and then come
 * Wi-Fi, resolution and delete.
 */
package com.dc.app.dr.novatek_bszy_dcdz.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dc.app.dr.novatek_bszy_dcdz.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.dc.lib.dr.res.devices.novatek.device.beans.SsidAndPwdResponse;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import standin.Servers;
import standin.dashcam.DashcamServer;
import standin.dashcam.Http;

/** The Novatek requests (with the engine's double slash) and reply parsers against the dash-cam stand-in. */
public class NovatekDeviceTest {

    /**
     * parse fills the bean in place, and the bean comes back typed as it was passed, so callers
     * read value, status or ssid straight off it.
     */
    private static <T extends DeviceResponse> T send(String request, T response) throws Exception {
        response.parse(Http.get("http://127.0.0.1/" + request));
        return response;
    }

    @Test
    public void recordPushWifiAndDelete() throws Exception {
        DashcamServer dc = Servers.dashcam("novatek");
        // The 5-second read timeout makes a missing push fail the test instead of hanging it.
        try (Socket push = new Socket("127.0.0.1", 3333)) {
            push.setSoTimeout(5000);
            while (dc.pushClientCount() == 0) Thread.sleep(10);
            BufferedReader lines = new BufferedReader(new InputStreamReader(push.getInputStream()));
            assertEquals(0, send(DeviceRequest.get(DeviceRequest.CMD_RECORD_STATUS), new DeviceResponse()).value);
            assertTrue(send(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "1"), new DeviceResponse()).isOK());
            assertEquals(1, send(DeviceRequest.get(DeviceRequest.CMD_RECORD_STATUS), new DeviceResponse()).value);
            // Lines are skipped until the command code; the status line must follow it directly.
            while (!lines.readLine().trim().equals("<Cmd>3020</Cmd>")) {
                // the XML head before the code
            }
            assertEquals("<Status>1</Status>", lines.readLine().trim());

            assertTrue(send(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFI_NAME, "CAM_TEST"), new DeviceResponse()).isOK());
            assertEquals("CAM_TEST", send(DeviceRequest.get(DeviceRequest.CMD_GET_WIFI_INFO), new SsidAndPwdResponse()).ssid);
            // Resolution 9 is refused: the reply's status is -11 instead of OK.
            assertEquals(-11, send(DeviceRequest.getParam(DeviceRequest.CMD_VIDEO_RESOLUTION, "9"), new DeviceResponse()).status);

            String path = dc.files().get(0);
            // The delete request takes the device path as it is; afterwards the file list must no
            // longer hold it.
            assertTrue(send(DeviceRequest.getStr(DeviceRequest.CMD_DELETE_ONE, path), new DeviceResponse()).isOK());
            assertFalse(dc.files().contains(path));
        }
    }
}
