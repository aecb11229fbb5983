/*
 * A Parcelable value holder for one media item: four image URLs of different sizes, plus duration,
 * file size, width and height. Android rebuilds it in another component through CREATOR.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: four ints,
 * then four strings.
 */
package com.dc.app.main.sns.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicMediaInfo implements Parcelable{
    /**
     * 缩略图
     */
    private String smallThumbnailUrl;
    /**
     * 缩略图
     */
    private String middleThumbnailUrl;

    private String largeThumbnailUrl;

    private String originalUrl;
    /**
     * 视频时长
     */
    private int duration;

    private int width;

    private int height;
    /**
     * 文件大小
     */
    private int size;

    public int getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public String getLargeThumbnailUrl() {
        return largeThumbnailUrl;
    }

    public String getMiddleThumbnailUrl() {
        return middleThumbnailUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public int getSize() {
        return size;
    }

    public String getSmallThumbnailUrl() {
        return smallThumbnailUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLargeThumbnailUrl(String largeThumbnailUrl) {
        this.largeThumbnailUrl = largeThumbnailUrl;
    }

    public void setMiddleThumbnailUrl(String middleThumbnailUrl) {
        this.middleThumbnailUrl = middleThumbnailUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSmallThumbnailUrl(String smallThumbnailUrl) {
        this.smallThumbnailUrl = smallThumbnailUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: duration, size, width, height, then original, large,
        // middle and small URLs. Any change must be mirrored in the Parcel constructor.
        dest.writeInt(duration);
        dest.writeInt(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(originalUrl);
        dest.writeString(largeThumbnailUrl);
        dest.writeString(middleThumbnailUrl);
        dest.writeString(smallThumbnailUrl);
    }

    public TopicMediaInfo(){
    }
    /**
     * Reads back in exactly the order writeToParcel wrote. A mismatch would silently put values
     * into the wrong fields.
     */
    public TopicMediaInfo(Parcel in){
        duration = in.readInt();
        size = in.readInt();
        width = in.readInt();
        height = in.readInt();
        originalUrl = in.readString();
        largeThumbnailUrl = in.readString();
        middleThumbnailUrl = in.readString();
        smallThumbnailUrl = in.readString();
    }
    /**
     * Android finds this through reflection, so it must stay public, static, final and named
     * CREATOR.
     */
    public static final Parcelable.Creator<TopicMediaInfo> CREATOR = new Parcelable.Creator<TopicMediaInfo>() {
        public TopicMediaInfo createFromParcel(Parcel in) {
            return new TopicMediaInfo(in);
        }
        public TopicMediaInfo[] newArray(int size) {
            return new TopicMediaInfo[size];
        }
    };

}
