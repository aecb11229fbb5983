/*
 * Reads a properties-style camera menu reply into string fields, one per Camera.Menu key. The base
 * parse sets status and then calls cusParse. cusParse loads the whole reply into a Properties
 * object and looks up each key, so any key the reply lacks leaves its field null.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CameraMenuResponse extends  DeviceResponse{


    @Override
    public void cusParse(String raw) {
        // Lines without '=', such as a leading status line, load as keys with empty values and are
        // never looked up. If loading throws, the lookups below still run on whatever was loaded.
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(raw.getBytes());
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream only wraps an in-memory byte array, so a failure to close it is ignored.
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {

            }
        }
        fwVersion = properties.getProperty("Camera.Menu.FWversion");
        // Properties does no wildcard matching, so this only matches a key spelled literally with
        // the trailing asterisk.
        cardInfo = properties.getProperty("Camera.Menu.CardInfo.*");
        videoRes = properties.getProperty("Camera.Menu.VideoRes");
        loopingVideo = properties.getProperty("Camera.Menu.LoopingVideo");
        soundRecord = properties.getProperty("Camera.Menu.SoundRecord");
        timelapse = properties.getProperty("Camera.Menu.Timelapse");
        timelapseTime = properties.getProperty("Camera.Menu.TimelapseTime");
        voiceSwitch = properties.getProperty("Camera.Menu.VoiceSwitch");
        dateLogoStamp = properties.getProperty("Camera.Menu.DateLogoStamp");
        gsensor = properties.getProperty("Camera.Menu.GSensor");
        powerOnGSensor = properties.getProperty("Camera.Menu.PowerOnGSensor");
        flicker = properties.getProperty("Camera.Menu.Flicker");
    }

    public String fwVersion;
    public String cardInfo;
    public String videoRes;
    public String loopingVideo;
    public String soundRecord;
    public String timelapse;
    public String timelapseTime;
    public String voiceSwitch;
    public String dateLogoStamp;
    public String gsensor;
    public String powerOnGSensor;
    public String flicker;
}
