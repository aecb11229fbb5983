/*
 * Holds one topic's detail (id, no, name, introduction, portrait URL, follow status) plus a
 * checked flag and the status fields. TopicInfoBean.create copies only no, name, introduction and
 * portrait from it.
 */
package com.dc.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

public class TopicDetailResponse extends Response {

    /**
     * followStatus is false when the key is missing.
     */
    @SerializedName("followStatus")
    private boolean followStatus;

    @SerializedName("id")
    private String id;

    @SerializedName("no")
    private String no;

    @SerializedName("topicIntroduce")
    private String topicIntroduce;

    @SerializedName("topicName")
    private String topicName;

    @SerializedName("topicPortrait")
    private String topicPortrait;
    /**
     * checked has no annotation; under Gson's default naming it maps from a checked key if one is
     * sent and otherwise stays false. setChecked changes it locally.
     */
    private boolean checked;


    public String getId() {
        return this.id;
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

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFollowStatus(boolean followStatus) {
        this.followStatus = followStatus;
    }

    public void setId(String id) {
        this.id = id;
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
}
