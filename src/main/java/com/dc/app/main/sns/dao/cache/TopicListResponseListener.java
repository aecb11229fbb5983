/*
 * Receives the server's total count with a page of topics, or an error code and message.
 */
package com.dc.app.main.sns.dao.cache;

import com.dc.app.main.sns.entity.TopicItem;

import java.util.LinkedList;

public interface TopicListResponseListener {
    void onSuccess(int dataCount, LinkedList<TopicItem> topicList);
    void onFailure(String errCode, String errMsg);
}
