/*
 * One topic label on a post, held in Forum1DataBean's labelList and read by Gson from the status,
 * topicForumName and topicForumNo keys.
 */
package com.dc.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

public class Forum2LableBean {
    /**
     * A primitive, so it reads false when the key is missing.
     */
    @SerializedName("status")
    private boolean status;
    @SerializedName("topicForumName")
    private String topicForumName;
    @SerializedName("topicForumNo")
    private String topicForumNo;

    public String getTopicForumName() {
        return topicForumName;
    }

    public String getTopicForumNo() {
        return topicForumNo;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTopicForumName(String topicForumName) {
        this.topicForumName = topicForumName;
    }

    public void setTopicForumNo(String topicForumNo) {
        this.topicForumNo = topicForumNo;
    }
}
