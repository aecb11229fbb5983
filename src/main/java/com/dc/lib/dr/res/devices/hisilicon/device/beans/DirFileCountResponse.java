/*
 * Reads the count variable from the parsed reply as an int.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

public class DirFileCountResponse extends DeviceResponse {

    public int count;

    @Override
    public void cusParseX(String responseString) {
        String countStr = map.get("count");
        // A missing key leaves count at its default 0.
        if(countStr != null) {
            try {
                // Text that is not a whole number, such as 12a, resets count to 0.
                count = Integer.parseInt(countStr.trim());
            } catch (Exception e) {
                e.printStackTrace();
                count = 0;
            }
        }
    }
}
