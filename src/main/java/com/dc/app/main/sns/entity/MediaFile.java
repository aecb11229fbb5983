/*
 * Describes one media file (URI, thumbnail, size, time, dimensions, duration and a checked flag)
 * and implements Parcelable so it can be passed between Android components in an Intent or Bundle.
 */
package com.dc.app.main.sns.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaFile implements Parcelable {

    public MediaFile() {
    }

    public boolean checked;

    public String uri;

    public String thumbnail;
    public long size;
    public long time;
    public int width;
    public int height;

    public int duration;

    /**
     * Only the URI and thumbnail are set; the numeric fields stay 0 and checked stays false.
     */
    public static MediaFile create(String uri, String thumbnail) {
        MediaFile f = new MediaFile();
        f.uri = uri;
        f.thumbnail = thumbnail;
        return f;
    }

    /**
     * Builds a new object for another file, taking the given URI, size and dimensions and keeping
     * time, checked, thumbnail and duration from this one.
     */
    public MediaFile copy(String uri, int width, int height, long size) {
        MediaFile copy = new MediaFile();
        copy.uri = uri;
        copy.width = width;
        copy.height = height;
        copy.size = size;
        copy.time = this.time;
        copy.checked = this.checked;
        copy.thumbnail = this.thumbnail;
        copy.duration = this.duration;
        return copy;
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in MediaFile(Parcel) field for field; the
        // boolean travels as one byte, 1 or 0.
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(uri);
        dest.writeString(thumbnail);
        dest.writeLong(size);
        dest.writeLong(time);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(duration);
    }

    public MediaFile(Parcel in) {
        checked = in.readByte() != 0;
        uri = in.readString();
        thumbnail = in.readString();
        size = in.readLong();
        time = in.readLong();
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
    }


}
