/*
 * Holds one recorded position as public fields: coordinates, altitude, bearing, speed, accuracy
 * and timestamp. fromLocation copies these from an Android Location and leaves id and traceId at 0
 * for the caller or storage to fill in.
 */
package com.dc.trace.core;

import android.location.Location;

public class TraceLoc {
    public long id;                 // 位置ID
    public long traceId;            // 轨迹ID
    public double lat;              // 纬度
    public double lng;              // 经度
    public double altitude;         // 海拔
    public float angle;             // 角度（0-360）
    public float speed;             // 速度（m/s）
    public float accuracy;          // 距离精度（m）
    public long time;               // 时间戳

    public static TraceLoc fromLocation(Location location) {
        TraceLoc traceLoc = new TraceLoc();
        traceLoc.lat = location.getLatitude();
        traceLoc.lng = location.getLongitude();
        traceLoc.altitude = location.getAltitude();
        traceLoc.angle = location.getBearing();
        traceLoc.speed = location.getSpeed();
        traceLoc.accuracy = location.getAccuracy();
        // This is the Location's millisecond timestamp, which TraceDBKit compares when sampling
        // and when computing durations.
        traceLoc.time = location.getTime();
        return traceLoc;
    }

    @Override
    public String toString() {
        return "TraceLoc{" +
                "id=" + id +
                ", traceId=" + traceId +
                ", lat=" + lat +
                ", lng=" + lng +
                ", altitude=" + altitude +
                ", angle=" + angle +
                ", speed=" + speed +
                ", accuracy=" + accuracy +
                ", time=" + time +
                '}';
    }
}
