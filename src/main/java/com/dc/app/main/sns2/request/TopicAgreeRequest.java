/*
 * Carries a topic id and a boolean status for an agree action on that topic. The constructor sets
 * both, and plain accessors expose them.
 */
package com.dc.app.main.sns2.request;

public class TopicAgreeRequest {
    public long topicId;
    public boolean status;

    public TopicAgreeRequest(long topicId, boolean status) {
        this.status = status;
        this.topicId = topicId;
    }
    public long getTopicId() {
        return topicId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

}
