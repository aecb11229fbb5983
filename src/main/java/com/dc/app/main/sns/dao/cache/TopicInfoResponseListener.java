/*
 * Callback that receives one converted topic, or an error code and message.
 */
package com.dc.app.main.sns.dao.cache;

import com.dc.app.main.sns.entity.TopicItem;

public interface TopicInfoResponseListener {
    void onSuccess(TopicItem ti);
    void onFailure(String errCode, String errMsg);
}
