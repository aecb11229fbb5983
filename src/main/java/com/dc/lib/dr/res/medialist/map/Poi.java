/*
 * Holds one GPS point read from a video file: a formatted time string, position in signed decimal
 * degrees, a fix flag, speed, heading and an event flag. locFrom and same work on the location
 * fields only.
 */
package com.dc.lib.dr.res.medialist.map;

public class Poi {
    public String date;
    public float  latitude;
    public float  longitude;
    public boolean active;
    public float  speed;
    public float  angle;
    public boolean event;

    /**
     * Copies position, fix flag, speed and angle from p; date and event keep their own values.
     */
    public void locFrom(Poi p) {
        latitude = p.latitude;
        longitude = p.longitude;
        active = p.active;
        speed = p.speed;
        angle = p.angle;
    }

    /**
     * Two points match when both coordinates differ by less than 1e-7 degrees; speed, time and
     * flags are ignored, and null never matches.
     */
    public boolean same(Poi p) {
        if (p == null) return false;
        if (Math.abs(latitude - p.latitude) < 0.0000001f
                && Math.abs(longitude - p.longitude) < 0.0000001f)
            return true;
        else
            return false;
    }

    @Override
    public String toString() {
        return "Poi{" +
                "date='" + date + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", active=" + active +
                ", speed=" + speed +
                ", angle=" + angle +
                ", event=" + event +
                '}';
    }
}
