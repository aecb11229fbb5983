/*
 * Reads the Camera.Preview.RTSP.av entry of a key=value reply into line, using "0" when the key is
 * absent.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RtspAVResponse extends DeviceResponse {
    @Override
    public void cusParse(String raw) {
        // Properties.load takes each line as key=value, so status lines without '=' become keys
        // with empty values and are ignored here. Close failures on the in-memory stream are
        // ignored.
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(raw.getBytes());
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                //donot care
            }
        }
        line = properties.getProperty("Camera.Preview.RTSP.av", "0");
    }
    public String line;
}
