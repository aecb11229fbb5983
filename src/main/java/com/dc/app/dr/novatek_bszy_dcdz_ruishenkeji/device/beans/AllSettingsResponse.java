/*
 * Turns a device reply of key=value lines into one string field per known camera menu setting.
 * cusParse loads the text with java.util.Properties and passes the result to parseProperites,
 * which copies each value by its key. A key missing from the reply leaves its field null.
 * horizonShow then reads one of the copied values.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans;

import android.text.TextUtils;

import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AllSettingsResponse extends DeviceResponse {

    /**
     * Camera.Menu.VideoRes=   录像分辨率
     * Camera.Menu.ImageRes=
     * Camera.Menu.WiFi=
     * Camera.Menu.GSensor=
     * Camera.Menu.Timelapse=  停车监控倍率
     * Camera.Menu.LoopingVideo= 视频循环
     * Camera.Menu.VoltageDetect=  电压检测
     * Camera.Menu.SoundIndicator=  声音录制
     * Camera.Menu.VideoStamp=
     * Camera.Menu.Horizon=
     * Camera.Menu.Fwversion=
     */

    public boolean isMultCam = false;
    /**
     * cusParse never assigns this, so it stays true until set from outside the parse.
     */
    public boolean isParkingGuard = true;
    public List<String> switchCams = new ArrayList<>();

    public String videoRes;
    public String imageRes;
    public String wifiSwitch;
    public String gSensor;
    public String parkingGuard;
    public String loopingVideo;
    public String voltageDetect;
    public String soundRecord;
    public String wDR;
    public String recStamp;
    public String horizon;
    public String fwVersion;
    /**
     * WiFi名称
     */
    public String ssid;
    /**
     * WiFi密码
     */
    public String password;

    private void parseProperites(Properties p) {
        videoRes = p.getProperty("Camera.Menu.VideoRes");
        imageRes = p.getProperty("Camera.Menu.ImageRes");
        wifiSwitch = p.getProperty("Camera.Menu.WiFi");
        gSensor = p.getProperty("Camera.Menu.GSensor");
        // The parkingGuard field is filled from the Timelapse key.
        parkingGuard = p.getProperty("Camera.Menu.Timelapse");
        loopingVideo = p.getProperty("Camera.Menu.LoopingVideo");
        voltageDetect = p.getProperty("Camera.Menu.VoltageDetect");
        soundRecord = p.getProperty("Camera.Menu.SoundIndicator");
        wDR = p.getProperty("Camera.Menu.WDR");
        recStamp = p.getProperty("Camera.Menu.VideoStamp");
        horizon = p.getProperty("Camera.Menu.Horizon");
        fwVersion = p.getProperty("Camera.Menu.Fwversion");
    }

    @Override
    public void cusParse(String content) {

        Properties book = new Properties();

        InputStream in = null;

        try {

            try {
                in = new ByteArrayInputStream(content.getBytes());
                // Properties.load reads the bytes as ISO-8859-1 and accepts '=' or ':' as the
                // separator. If it fails partway, the keys already read still reach
                // parseProperites.
                book.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException e) {
        }
        parseProperites(book);
    }

    /**
     * 是否显示水平线
     */
    public boolean horizonShow() {
        // True only for the exact, case-sensitive value "ON"; null, empty, "on" or "OFF" all give
        // false.
        return !TextUtils.isEmpty(horizon) ? horizon.equals("ON") : false;
    }
}
