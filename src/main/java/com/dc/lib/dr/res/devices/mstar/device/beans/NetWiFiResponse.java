/*
 * Reads the device access point's SSID and key from a properties-format reply. cusParse loads the
 * text into Properties, closes the stream, and then copies Net.WIFI_AP.SSID and
 * Net.WIFI_AP.CryptoKey into ssid and password, which stay null when absent.
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NetWiFiResponse extends DeviceResponse {

    private void parseProperites(Properties properties) {
        ssid = properties.getProperty("Net.WIFI_AP.SSID");
        password = properties.getProperty("Net.WIFI_AP.CryptoKey");
    }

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

    public String ssid;
    public String password;
}
