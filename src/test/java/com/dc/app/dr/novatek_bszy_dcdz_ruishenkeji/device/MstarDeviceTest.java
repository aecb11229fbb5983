/*
 * Unit tests for the MStar request builders and reply beans of the ruishenkeji variant, run
 * against the dash-cam server over HTTP and UDP. send does one GET, parses the reply into the
 * given bean and returns it. The test binds the phone's UDP port before it starts recording, so
 * the record push has a receiver. It then sets and reads back the camera id and looping length,
 * and deletes a file.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.AllSettingsResponse;
import com.dc.lib.dr.res.devices.mstar.device.beans.CamIdResponse;
import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.dc.lib.dr.res.devices.mstar.device.beans.RecordResponse;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import standin.Servers;
import standin.dashcam.DashcamServer;
import standin.dashcam.Http;

/** The MStar requests and reply parsers of the ruishenkeji variant against the dash-cam stand-in. */
public class MstarDeviceTest {

    /**
     * parse fills the bean in place, and the same bean is returned typed as passed, so recording,
     * camId or loopingVideo can be read at once.
     */
    private static <T extends DeviceResponse> T send(String request, T response) throws Exception {
        response.parse(Http.get("http://127.0.0.1/" + request));
        return response;
    }

    @Test
    public void recordPushCameraSettingAndDelete() throws Exception {
        DashcamServer dc = Servers.dashcam("mstar");
        // receive waits at most 5 seconds, so a push that never comes fails the test instead of
        // hanging it.
        try (DatagramSocket phone = new DatagramSocket(49142)) {
            phone.setSoTimeout(5000);
            // Recording state is read from the preview status group, both before and after the
            // Video record command.
            assertFalse(send(DeviceRequest.buildGet("Camera.Preview.MJPEG.status.*"), new RecordResponse()).recording);
            assertTrue(send(DeviceRequest.buildSet("Video", "record"), new DeviceResponse()).isOK());
            assertTrue(send(DeviceRequest.buildGet("Camera.Preview.MJPEG.status.*"), new RecordResponse()).recording);
            DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
            phone.receive(p);
            // The push is plain text; only the packet's filled length is decoded, not the whole
            // 1024-byte buffer.
            assertEquals("action=record\nstatus=1", new String(p.getData(), 0, p.getLength()));

            // setcamid is its own action; the rear camera set here is read back through
            // CamIdResponse.
            assertTrue(send(DeviceRequest.build("setcamid", "Camera.Preview.Source.1.Camid", "rear"), new DeviceResponse()).isOK());
            assertEquals("rear", send(DeviceRequest.buildGet("Camera.Preview.Source.1.Camid"), new CamIdResponse()).camId);
            assertTrue(send(DeviceRequest.buildSet("LoopingVideo", "3MIN"), new DeviceResponse()).isOK());
            // Camera.Menu.* returns every setting at once; AllSettingsResponse picks LoopingVideo
            // out of them.
            assertEquals("3MIN", send(DeviceRequest.buildGet("Camera.Menu.*"), new AllSettingsResponse()).loopingVideo);

            String path = dc.files().get(0);
            // Each / in the path is sent as $. The $ is escaped because replaceAll treats a bare $
            // in the replacement as a group reference.
            assertTrue(send(DeviceRequest.buildDel(path.replaceAll("/", "\\$")), new DeviceResponse()).isOK());
            assertFalse(dc.files().contains(path));
        }
    }
}
