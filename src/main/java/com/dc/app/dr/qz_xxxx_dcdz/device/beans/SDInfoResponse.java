/*
 * Storage card reply: disk count, id, status and type, with capacity and free space held as long
 * values.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device.beans;

public class SDInfoResponse extends DeviceResponse {
    public int disk_num;

    public int disk_id;
    public int disk_status;
    public int disk_type;
    public long capacity;
    public long free_space;

}
