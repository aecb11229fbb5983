/*
 * Splits the capability variable on commas into a fixed-size list; a reply without that key throws
 * NullPointerException.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

import java.util.Arrays;
import java.util.List;

public class ParamCapabilityResponse extends DeviceResponse {

    public List<String> capability;

    @Override
    public void cusParseX(String responseString) {
        capability = Arrays.asList(map.get("capability").split(","));
    }
}
