/*
 * Reads a camera's menu settings from a reply in Java properties format (key=value lines).
 * cusParse loads the text into a Properties object, closes the stream, and then copies thirteen
 * Camera.Menu.* keys into the public string fields. A key missing from the reply leaves its field
 * null.
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CameraMenuResponse extends DeviceResponse {

    public String fwVersion;
    public String gsensor;
    public String imageRes;
    public String videoRes;
    public String loopingVideo;
    public String mtd;
    public String awb;
    public String upsideDown;
    public String soundIndicator;
    public String powerSaving;
    public String tVmode;
    public String ev;
    public String flicker;


    private void parseProperites(Properties properties) {
        fwVersion = properties.getProperty("Camera.Menu.FWversion");
        gsensor = properties.getProperty("Camera.Menu.GSensor");
        imageRes = properties.getProperty("Camera.Menu.ImageRes");
        videoRes = properties.getProperty("Camera.Menu.VideoRes");
        loopingVideo = properties.getProperty("Camera.Menu.LoopingVideo");
        mtd = properties.getProperty("Camera.Menu.MTD");
        awb = properties.getProperty("Camera.Menu.AWB");
        // Properties keys are case-sensitive, so this lookup matches only the lowercase-initial
        // "upsideDown" key.
        upsideDown = properties.getProperty("Camera.Menu.upsideDown");
        soundIndicator = properties.getProperty("Camera.Menu.SoundIndicator");
        powerSaving = properties.getProperty("Camera.Menu.PowerSaving");
        // tVmode is filled from the TVSystem key.
        tVmode = properties.getProperty("Camera.Menu.TVSystem");
        ev = properties.getProperty("Camera.Menu.EV");
        flicker = properties.getProperty("Camera.Menu.Flicker");
    }

    @Override
    public void cusParse(String raw) {
        Properties properties = new Properties();
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(raw.getBytes());
            properties.load(is);
        } catch (IOException e) {
            // If loading fails, the pairs read so far are kept and parseProperites still runs, so
            // the remaining fields end up null.
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }
        parseProperites(properties);
    }
}
