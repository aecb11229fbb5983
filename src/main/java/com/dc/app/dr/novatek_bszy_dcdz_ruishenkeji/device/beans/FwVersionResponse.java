/*
 * Splits the firmware version reply into a main version and an extension string, then parses the
 * extension into an Exts.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans;

import android.text.TextUtils;

import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class FwVersionResponse extends DeviceResponse {
    public String ver;

    public Exts exts;
    public String extsVer;

    public FwVersionResponse() {
    }

    @Override
    public void cusParse(String content) {
        String str = null;
        str = parseValue(content, "FWversion=");
        if (TextUtils.isEmpty(str)) {
            str = parseValue(content, "FWVersion=");
        }

        if (!TextUtils.isEmpty(str)) {
            // Example: "V1.2$1203" gives ver "V1.2" and extsVer "1203". If "$" does not split it,
            // "@" is tried. A string with neither becomes ver as a whole.
            String[] versions = str.split("\\$");
            if (versions.length < 2) {
                versions = str.split("@");
            }

            if (versions.length >= 2) {
                ver = versions[0];
                extsVer = versions[1];
            } else {
                ver = str;
            }
        }

        // With these defaults, ver and extsVer are never null and exts is always built.
        if (ver == null) {
            ver = "N/a";
        }

        if (extsVer == null) {
            extsVer = "";
        }

        exts = new Exts(extsVer);
    }
}
