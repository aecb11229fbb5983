/*
 * Holds a topic summary (no, name, introduction, portrait URL, follow status) and a checked flag,
 * and moves it between components as a Parcelable. It comes either from JSON through the Gson keys
 * or from a TopicDetailResponse through create. The Parcel layout is checked, no, topicName,
 * topicIntroduce, topicPortrait, followStatus, with booleans as single bytes. writeToParcel,
 * readFromParcel and the Parcel constructor must agree on that layout.
 */
package com.dc.app.main.sns2.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TopicInfoBean implements Parcelable {

    /**
     * checked has no annotation; with Gson's default naming the key is checked, and it defaults to
     * false.
     */
    private boolean checked;

    @SerializedName("no")
    private String no;

    @SerializedName("topicName")
    private String topicName;

    @SerializedName("topicIntroduce")
    private String topicIntroduce;

    @SerializedName("topicPortrait")
    private String topicPortrait;

    @SerializedName("followStatus")
    private boolean followStatus;

    public TopicInfoBean() {}

    /**
     * Copies the four string fields only, so followStatus and checked stay false even when the
     * detail says the topic is followed or checked. A null detailResponse throws
     * NullPointerException.
     */
    public static TopicInfoBean create(TopicDetailResponse detailResponse) {
        TopicInfoBean bean = new TopicInfoBean();
        bean.setNo(detailResponse.getNo());
        bean.setTopicName(detailResponse.getTopicName());
        bean.setTopicIntroduce(detailResponse.getTopicIntroduce());
        bean.setTopicPortrait(detailResponse.getTopicPortrait());
        return bean;
    }

    public String getNo() {
        return this.no;
    }

    public String getTopicIntroduce() {
        return this.topicIntroduce;
    }

    public String getTopicName() {
        return this.topicName;
    }

    public String getTopicPortrait() {
        return this.topicPortrait;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isFollowStatus() {
        return this.followStatus;
    }

    /**
     * Overwrites this object's fields from a Parcel in the writeToParcel order.
     */
    public void readFromParcel(Parcel source) {
        this.checked = (source.readByte() != 0);
        this.no = source.readString();
        this.topicName = source.readString();
        this.topicIntroduce = source.readString();
        this.topicPortrait = source.readString();
        this.followStatus = (source.readByte() != 0);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFollowStatus(boolean followStatus) {
        this.followStatus = followStatus;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setTopicIntroduce(String topicIntroduce) {
        this.topicIntroduce = topicIntroduce;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setTopicPortrait(String topicPortrait) {
        this.topicPortrait = topicPortrait;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 or 0 for each boolean; readers treat any nonzero byte as true.
        dest.writeByte((byte) (this.checked ? 1 : 0));
        dest.writeString(this.no);
        dest.writeString(this.topicName);
        dest.writeString(this.topicIntroduce);
        dest.writeString(this.topicPortrait);
        dest.writeByte((byte) (this.followStatus ? 1 : 0));
    }

    public TopicInfoBean(Parcel in) {
        this.checked = (in.readByte() != 0);
        this.no = in.readString();
        this.topicName = in.readString();
        this.topicIntroduce = in.readString();
        this.topicPortrait = in.readString();
        this.followStatus = (in.readByte() != 0);
    }

    /**
     * Static CREATOR that Android calls to rebuild instances and null-filled arrays.
     */
    public static final Creator<TopicInfoBean> CREATOR = new Creator<TopicInfoBean>() {
        public TopicInfoBean createFromParcel(Parcel source) {
            return new TopicInfoBean(source);
        }

        public TopicInfoBean[] newArray(int size) {
            return new TopicInfoBean[size];
        }
    };
}
