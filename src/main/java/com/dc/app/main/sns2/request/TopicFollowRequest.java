/*
 * Pairs a list of topic forum numbers with one boolean status, so a single request applies the
 * same status to every listed number. The constructor and setter store the list reference as
 * given.
 */
package com.dc.app.main.sns2.request;

import java.util.List;

public class TopicFollowRequest {

    public List<String> topicForumNos;
    public boolean status;


    public TopicFollowRequest(boolean status, List<String> topicForumNos) {
        this.status = status;
        this.topicForumNos = topicForumNos;
    }

    public List<String> getTopicForumNos() {
        return topicForumNos;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTopicForumNos(List<String> topicForumNos) {
        this.topicForumNos = topicForumNos;
    }
}
