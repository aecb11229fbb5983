/*
 * Carries one forum media item's metadata (creation time, ids, file URL, size, duration,
 * dimensions and three thumbnail URLs), filled from JSON through the Gson key on each field and
 * passed between Android components as a Parcelable. writeToParcel writes the eleven fields in a
 * fixed order. Both the Parcel constructor and readFromParcel read them back in that same order,
 * so all three must change together. The CREATOR field is how the framework rebuilds single
 * instances and arrays from a Parcel.
 */
package com.dc.app.main.sns2.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Forum2MediaBean implements Parcelable {
    @SerializedName("createdTime")
    private String createdTime;

    @SerializedName("id")
    private long id;

    @SerializedName("topicId")
    private long topicId;

    @SerializedName("qiniuurl")
    private String qiniuurl;

    @SerializedName("size")
    private long size;

    @SerializedName("duration")
    private long duration;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("largeThumbnailUrl")
    private String largeThumbnailUrl;
    @SerializedName("middleThumbnailUrl")
    private String middleThumbnailUrl;
    @SerializedName("smallThumbnailUrl")
    private String smallThumbnailUrl;

    /**
     * Empty constructor leaves numbers at 0 and strings null until setters or deserialization fill
     * them.
     */
    public Forum2MediaBean() {}

    public String getCreatedTime() {
        return this.createdTime;
    }

    public long getDuration() {
        return this.duration;
    }

    public int getHeight() {
        return this.height;
    }

    public long getId() {
        return this.id;
    }

    public String getLargeThumbnailUrl() {
        return this.largeThumbnailUrl;
    }

    public String getMiddleThumbnailUrl() {
        return this.middleThumbnailUrl;
    }

    public String getQiniuurl() {
        return this.qiniuurl;
    }

    public long getSize() {
        return this.size;
    }

    public String getSmallThumbnailUrl() {
        return this.smallThumbnailUrl;
    }

    public long getTopicId() {
        return this.topicId;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Refills this existing object instead of making a new one; it must read the same types in the
     * same order as writeToParcel, or every later field shifts.
     */
    public void readFromParcel(Parcel source) {
        this.createdTime = source.readString();
        this.id = source.readLong();
        this.topicId = source.readLong();
        this.qiniuurl = source.readString();
        this.size = source.readLong();
        this.duration = source.readLong();
        // width and height are ints, not longs, so they are read with readInt to stay aligned with
        // the writeInt calls.
        this.width = source.readInt();
        this.height = source.readInt();
        this.largeThumbnailUrl = source.readString();
        this.middleThumbnailUrl = source.readString();
        this.smallThumbnailUrl = source.readString();
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLargeThumbnailUrl(String largeThumbnailUrl) {
        this.largeThumbnailUrl = largeThumbnailUrl;
    }

    public void setMiddleThumbnailUrl(String middleThumbnailUrl) {
        this.middleThumbnailUrl = middleThumbnailUrl;
    }

    public void setQiniuurl(String qiniuurl) {
        this.qiniuurl = qiniuurl;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSmallThumbnailUrl(String smallThumbnailUrl) {
        this.smallThumbnailUrl = smallThumbnailUrl;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.createdTime);
        dest.writeLong(this.id);
        dest.writeLong(this.topicId);
        dest.writeString(this.qiniuurl);
        dest.writeLong(this.size);
        dest.writeLong(this.duration);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.largeThumbnailUrl);
        dest.writeString(this.middleThumbnailUrl);
        dest.writeString(this.smallThumbnailUrl);
    }

    /**
     * Rebuilds an object from a Parcel written by writeToParcel, reading createdTime first and
     * smallThumbnailUrl last.
     */
    public Forum2MediaBean(Parcel in) {
        this.createdTime = in.readString();
        this.id = in.readLong();
        this.topicId = in.readLong();
        this.qiniuurl = in.readString();
        this.size = in.readLong();
        this.duration = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.largeThumbnailUrl = in.readString();
        this.middleThumbnailUrl = in.readString();
        this.smallThumbnailUrl = in.readString();
    }

    /**
     * Android finds this public static CREATOR field to unparcel instances; newArray returns an
     * array of the given length whose slots are all null.
     */
    public static final Creator<Forum2MediaBean> CREATOR = new Creator<Forum2MediaBean>() {
        public Forum2MediaBean createFromParcel(Parcel source) {
            return new Forum2MediaBean(source);
        }

        public Forum2MediaBean[] newArray(int size) {
            return new Forum2MediaBean[size];
        }
    };
}
