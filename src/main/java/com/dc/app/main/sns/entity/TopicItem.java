/*
 * Holds one topic with author data, text, counters, media, flags and optional advertisement
 * fields, and implements Parcelable so it can be passed between Android components. Most fields
 * are private behind getters and setters that only read or write them; the VIP level, ad fields
 * and displayMarked are public. writeToParcel and the Parcel constructor must stay in step,
 * writing and reading the same fields in the same order. A field added to one must be added at the
 * same place in the other.
 */
package com.dc.app.main.sns.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TopicItem implements Parcelable {
    private long id;     // 话题id

    private long cursorId; // 游标id

    private long userId; // 用户id

    private String userNickName; // 用户昵称

    private String logoUrl; // 用户头像url

    /**
     * Public with no accessor, and written last to the parcel.
     */
    public int vipLevel;

    private String content; // 话题文字内容

    private long commentCount; // 评论数

    private String createdTime; // 创建时间

    private String location; // 用户位置信息

    private boolean allowComments; // 是否允许评论

    private boolean deleted; // 话题是否删除

    private boolean valid; // 话题是否有效

    /**
     * Kept as a raw string; nothing here checks it against the entries in mediaInfos.
     */
    private String mediaType;

    /**
     * May be null; the parcel code writes a null list as a marker and reads it back as null, not
     * as an empty list.
     */
    private ArrayList<TopicMediaInfo> mediaInfos;

    private long totalPraiseCount;

    private long accessCount;

    private long topicCategoryId;

    /**
     * praiseUpdated and accessUpdated are only stored and parcelled; no method here sets them from
     * the counters.
     */
    private boolean praiseUpdated;

    private boolean accessUpdated;

    /**
     * The ad fields are public with no accessors and go into the parcel after the two update
     * flags; isAD travels as a single byte.
     */
    public boolean isAD;
    public int adId;
    public String adTitle;
    public String adUrl;
    public String adPicUrl;
    public String adLinkType;

    public boolean displayMarked;

    public TopicItem() {
    }

    public long getAccessCount() {
        return accessCount;
    }
    public long getCommentCount() {
        return commentCount;
    }
    public String getContent() {
        return content;
    }
    public String getCreatedTime() {
        return createdTime;
    }
    public long getCursorId() {
        return cursorId;
    }
    public long getId() {
        return id;
    }
    public String getLocation() {
        return location;
    }
    public String getLogoUrl() {
        return logoUrl;
    }
    public ArrayList<TopicMediaInfo> getMediaInfos() {
        return mediaInfos;
    }
    public String getMediaType() {
        return mediaType;
    }
    public long getTopicCategoryId() {
        return topicCategoryId;
    }
    public long getTotalPraiseCount() {
        return totalPraiseCount;
    }
    public long getUserId() {
        return userId;
    }
    public String getUserNickName() {
        return userNickName;
    }
    public boolean isAccessUpdated() {
        return accessUpdated;
    }
    public boolean isAllowComments() {
        return allowComments;
    }
    /**
     * Named isDelete and setDelete over the field deleted, so accessor-based mapping sees the
     * property as delete.
     */
    public boolean isDelete() {
        return deleted;
    }
    public boolean isPraiseUpdated() {
        return praiseUpdated;
    }

    public boolean isValid() {
        return valid;
    }
    public void setAccessCount(long accessCount) {
        this.accessCount = accessCount;
    }
    public void setAccessUpdated(boolean accessUpdated) {
        this.accessUpdated = accessUpdated;
    }

    public void setAllowComments(boolean allowComments) {
        this.allowComments = allowComments;
    }
    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setCursorId(long cursorId) {
        this.cursorId = cursorId;
    }
    public void setDelete(boolean delete) {
        deleted = delete;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
    public void setMediaInfos(ArrayList<TopicMediaInfo> mediaInfos) {
        this.mediaInfos = mediaInfos;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setPraiseUpdated(boolean praiseUpdated) {
        this.praiseUpdated = praiseUpdated;
    }
    public void setTopicCategoryId(long topicCategoryId) {
        this.topicCategoryId = topicCategoryId;
    }

    public void setTotalPraiseCount(long totalPraiseCount) {
        this.totalPraiseCount = totalPraiseCount;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Android uses this to rebuild items and arrays from a parcel; newArray only allocates empty
     * slots.
     */
    public static final Creator<TopicItem> CREATOR = new Creator<TopicItem>() {
        @Override
        public TopicItem createFromParcel(Parcel in) {
            return new TopicItem(in);
        }

        @Override
        public TopicItem[] newArray(int size) {
            return new TopicItem[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is ids, author, text, comment count, time, location, three flags, media type
        // and list, counters, update flags, ad data, displayMarked and vipLevel; TopicItem(Parcel)
        // reads exactly this sequence.
        dest.writeLong(id);
        dest.writeLong(cursorId);
        dest.writeLong(userId);
        dest.writeString(userNickName);
        dest.writeString(logoUrl);
        dest.writeString(content);
        dest.writeLong(commentCount);
        dest.writeString(createdTime);
        dest.writeString(location);
        // Each boolean goes out as one byte, 1 for true and 0 for false, and on reading any
        // non-zero byte counts as true.
        dest.writeByte((byte) (allowComments ? 1 : 0));
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeString(mediaType);
        // Each element is written by its own writeToParcel, so TopicMediaInfo's parcel format
        // becomes part of this one.
        dest.writeTypedList(mediaInfos);
        dest.writeLong(totalPraiseCount);
        dest.writeLong(accessCount);
        dest.writeLong(topicCategoryId);
        dest.writeByte((byte) (praiseUpdated ? 1 : 0));
        dest.writeByte((byte) (accessUpdated ? 1 : 0));
        dest.writeByte((byte)(isAD?1:0));
        dest.writeInt(adId);
        dest.writeString(adTitle);
        dest.writeString(adUrl);
        dest.writeString(adPicUrl);
        dest.writeString(adLinkType);
        dest.writeByte((byte)(displayMarked ? 1:0));
        dest.writeInt(vipLevel);
    }


    public TopicItem(Parcel in) {
        id = in.readLong();
        cursorId = in.readLong();
        userId = in.readLong();
        userNickName = in.readString();
        logoUrl = in.readString();
        content = in.readString();
        commentCount = in.readLong();
        createdTime = in.readString();
        location = in.readString();
        allowComments = in.readByte() != 0;
        deleted = in.readByte() != 0;
        valid = in.readByte() != 0;
        mediaType = in.readString();
        // Needs TopicMediaInfo.CREATOR to read the elements back in the format their writeToParcel
        // used.
        mediaInfos = in.createTypedArrayList(TopicMediaInfo.CREATOR);
        totalPraiseCount = in.readLong();
        accessCount = in.readLong();
        topicCategoryId = in.readLong();
        praiseUpdated = in.readByte() != 0;
        accessUpdated = in.readByte() != 0;
        isAD = in.readByte() != 0;
        adId = in.readInt();
        adTitle = in.readString();
        adUrl = in.readString();
        adPicUrl = in.readString();
        adLinkType = in.readString();
        displayMarked = in.readByte() != 0;
        vipLevel = in.readInt();

    }

}
