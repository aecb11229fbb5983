/*
 * Takes a file's size, time, path and create values from the parsed reply variables.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

public class FileInfoResponse extends DeviceResponse {

    public long size;
    public long time;
    public String path;
    public String create;

    @Override
    public void cusParseX(String responseString) {
        try {
            // Long.parseLong throws for a missing key (null) or non-numeric text, so size and time
            // each fall back to 0 and the parse goes on.
            size = Long.parseLong(map.get("size"));
        } catch (Exception e) {
            size = 0;
        }
        try {
            time = Long.parseLong(map.get("time"));
        } catch (Exception e) {
            e.printStackTrace();
            time = 0;
        }
        path = map.get("path");
        create = map.get("create");
    }
}
