/*
 * Holds shared string mode codes and integer camera-type and file-type codes; the file-type values
 * are the same as those repeated in DeviceRequest.
 */
package com.dc.lib.dr.res.devices;

public class BaseDeviceRequest {
    public static final String MODE_PHOTO = "0";
    public static final String MODE_MOVIE = "1";
    public static final String MODE_PLAYBACK = "2";
    public static final int CAMERA_TYPE_FRONT = 0;
    public static final int CAMERA_TYPE_REAR = 1;
    public static final int FILE_TYPE_GENERAL = 0;
    public static final int FILE_TYPE_EVENT = 1;
    public static final int FILE_TYPE_PARK = 2;
    public static final int FILE_TYPE_PICTURE = 3;
}
