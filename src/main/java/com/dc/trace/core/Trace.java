/*
 * Holds one trace's summary as public fields, which TraceKit updates while recording and DBHelper
 * fills from a row. As a Parcelable it can travel as an intent extra and is rebuilt through
 * CREATOR and the Parcel constructor.
 */
package com.dc.trace.core;

import android.os.Parcel;
import android.os.Parcelable;

public class Trace implements Parcelable {
    public long id;
    public String name;
    /**
     * Epoch milliseconds, taken from the first valid fix while recording and from the clock when
     * the row is created.
     */
    public long startTime;
    public long stopTime;
    public float speed;//平均车速
    public float distance;//行车距离
    /**
     * Milliseconds from the first fix to the latest one.
     */
    public long duration;//行车时间
    public String sAddress;
    public String eAddress;
    public boolean stopped;
    /**
     * Not parceled, stored or printed, so it is false in any copy built from a parcel or a
     * database row.
     */
    public boolean checked;

    public Trace() {
    }

    @Override
    public String toString() {
        return "Trace{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", speed=" + speed +
                ", distance=" + distance +
                ", duration=" + duration +
                ", sAddress='" + sAddress + '\'' +
                ", eAddress='" + eAddress + '\'' +
                ", stopped=" + stopped +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(startTime);
        dest.writeLong(stopTime);
        dest.writeFloat(speed);
        dest.writeFloat(distance);
        dest.writeLong(duration);
        dest.writeString(sAddress);
        dest.writeString(eAddress);
        dest.writeByte((byte) (stopped ? 1 : 0));
    }

    /**
     * check{@link Trace#CREATOR}
     */
    public Trace(Parcel in) {
        id = in.readLong();
        name = in.readString();
        startTime = in.readLong();
        stopTime = in.readLong();
        speed = in.readFloat();
        distance = in.readFloat();
        duration = in.readLong();
        sAddress = in.readString();
        eAddress = in.readString();
        stopped = in.readByte() != 0;
    }

    public static final Creator<Trace> CREATOR = new Creator<Trace>() {
        @Override
        public Trace createFromParcel(Parcel in) {
            return new Trace(in);
        }

        @Override
        public Trace[] newArray(int size) {
            return new Trace[size];
        }
    };
}
