/*
 * Holds the device's full settings as cmd/status pairs, together with software, device id and
 * name, and lets callers read or change a setting by command id.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device.beans;

import com.blankj.utilcode.util.GsonUtils;
import com.dc.lib.dr.res.setting.config.DynamicConfig;

import java.util.List;

public class AllMenuSettingResponse extends DeviceResponse {
    public List<InfoBean> info;
    public String software;
    public int device_id;
    public String device_name;
    public DynamicConfig dynamicConfig;

    /**
     * A linear scan returns the status of the first matching entry. It returns 0 when info is null
     * or nothing matches, so a 0 result cannot be told apart from a missing command.
     */
    public int getStatusByCmd(int cmd) {
        if (info != null) {
            for (InfoBean infoBean : info) {
                if (infoBean.cmd == cmd) {
                    return infoBean.status;
                }
            }
        }

        return 0;
    }

    /**
     * Changes the first matching entry in place. It returns false when info is null or no cmd
     * matches, and it never adds an entry.
     */
    public boolean setStatusByCmd(int cmd, int status) {
        if (info != null) {
            for (InfoBean infoBean : info) {
                if (infoBean.cmd == cmd) {
                    infoBean.status = status;
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }




    public static class InfoBean {
        public int cmd;
        public int status;
    }
}
