/*
 * Version reply that passes isOK only when status is 0 and a non-empty Version string came back.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device.beans;

import android.text.TextUtils;

public class VersionResponse extends DeviceResponse {
    public String Version;

    @Override
    public boolean isOK() {
        if(super.isOK()) {
            return !TextUtils.isEmpty(Version);
        }
        return false;
    }
}
