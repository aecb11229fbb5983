/*
 * Reads the access point SSID and crypto key from a key=value reply. cusParse loads the text into
 * Properties and takes the Net.WIFI_AP.SSID and Net.WIFI_AP.CryptoKey entries, each of which is
 * null when absent. A failed load is only printed, and the lookups still run on whatever was read.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NetWiFiResponse extends DeviceResponse {

    @Override
    public void cusParse(String raw) {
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
        ssid = properties.getProperty("Net.WIFI_AP.SSID");
        password = properties.getProperty("Net.WIFI_AP.CryptoKey");
    }

    public String ssid;
    public String password;
}
