/*
 * Turns a text notification from the dashcam's UDP listener into app updates. Recording-status
 * messages set DrHelper's recording flag, and two stream messages remove or add the rear camera in
 * DeviceKit.settings. Anything else goes to DrHelper's custom handler. Unless that handler reports
 * the message as handled, a generic notify is sent that says whether a standard message matched
 * and whether the view must refresh.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device;

import android.text.TextUtils;

import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.NotifyKit;

public class OliErrorKit {

    public int code;
    public boolean isRecording;
    public boolean refresh;
    public String msg;

    public static void parse(String notifyString) {

        boolean refresh = false;
        boolean handleCustom = false;
        boolean handleStandard = false;

        // Status matches are prefix tests, so text after the status line is allowed; an empty
        // string matches nothing and ends in a notify with both flags false.
        if (TextUtils.isEmpty(notifyString) == false) {
            if (notifyString.startsWith("action=sd_status\nstatus=0") || notifyString.startsWith("action=record\nstatus=0")) {
                DrHelper.get().isRecording(0);
                handleStandard = true;
            } else if (notifyString.startsWith("action=sd_status\nstatus=1") || notifyString.startsWith("action=record\nstatus=1")) {
                DrHelper.get().isRecording(1);
                handleStandard = true;
            } else if (notifyString.equals("set_stream=f")) {

                // Needs DeviceKit.settings from a finished device check; refresh is requested only
                // when the rear camera was the one in view.
                handleStandard = true;
                DeviceKit.settings.isMultCam = false;
                if (DeviceKit.settings.switchCams.contains("rear")) {
                    DeviceKit.settings.switchCams.remove("rear");
                }
                if ("rear".equalsIgnoreCase(DeviceKit.camId)) {
                    refresh = true;
                }

            } else if (notifyString.equals("set_stream=sec_in")) {

                handleStandard = true;
                DeviceKit.settings.isMultCam = true;
                if (!DeviceKit.settings.switchCams.contains("rear")) {
                    DeviceKit.settings.switchCams.add("rear");
                }
            } else {
                handleCustom = DrHelper.get().handleCustomNotify(0);
            }
        }

        if (!handleCustom) {
            NotifyKit.sendDrNotify(handleStandard, refresh, null);
        }
    }
}
