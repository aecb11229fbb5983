/*
 * Turns a device event code into app-wide effects. The record start and stop codes set the shared
 * recording flag through DrHelper, and the SD-insert code does nothing further. Any other code
 * goes to DrHelper's custom handler. Unless that handler reports that it took the code, a driver
 * notification is then broadcast through NotifyKit.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device;

import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.NotifyKit;

public class QzErrorKit {
    private static final int WIFIAPP_RET_OK = 0x00000000;
    public static final int WIFIAPP_RET_RECORD_STARTED = 0x00000001;
    public static final int WIFIAPP_RET_RECORD_STOPPED = 0x00000002;


    public static final int APP_NO_SD_CARD = -100;
    public static final int APP_INSERT_SD_CARD = -111;
    public static final int APP_REMOVE_SD_CARD = -112;


    public String msg;
    public int code;
    public boolean isRecording;
    public boolean refresh;

    /**
     * Example: code 1 calls isRecording(1) and then sends a notification with true. An unmatched
     * code, including -112, sends a notification with false only when handleCustomNotify returns
     * false.
     */
    public static void parse(final int msgId) {
        boolean customProcess = false;
        boolean notify = true;
        ContextForever.get();
        switch (msgId) {
            case APP_INSERT_SD_CARD:
                break;
            case WIFIAPP_RET_RECORD_STARTED:
                DrHelper.get().isRecording(1);
                break;
            case WIFIAPP_RET_RECORD_STOPPED:
                DrHelper.get().isRecording(0);
                break;
            default:
                customProcess = DrHelper.get().handleCustomNotify(msgId);
                notify = false;
                break;
        }
        if (!customProcess) {
            NotifyKit.sendDrNotify(notify, null);
        }

    }
}
