/*
 * Push message from the device socket, made of an event code and its status, which
 * SocketListener.handleNotify maps to app codes.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device.beans;

public class DeviceNotifyResponse {
    public int event;
    public int status;

    @Override
    public String toString() {
        return "DeviceNotifyResponse{" +
                "event='" + event + '\'' +
                ", status=" + status +
                '}';
    }
}
