/*
 * Loads a properties-format reply and stores the Camera.Preview.RTSP.av value in line.
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RtspAVResponse extends DeviceResponse {
    @Override
    public void cusParse(String raw) {
        Properties properties = new Properties();
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(raw.getBytes());
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }
        parseProperites(properties);

    }

    private void parseProperites(Properties properties) {
        // The "0" default applies when the key is absent or loading failed, so line is never null
        // after cusParse.
        line = properties.getProperty("Camera.Preview.RTSP.av", "0");
    }

    public String line;
}
