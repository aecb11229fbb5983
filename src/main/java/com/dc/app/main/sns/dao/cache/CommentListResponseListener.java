/*
 * Receives either a total count with the loaded comment items, or an error code and message.
 */
package com.dc.app.main.sns.dao.cache;

import com.dc.app.main.sns.entity.CommentItem;

import java.util.ArrayList;

public interface CommentListResponseListener {
    void onSuccess(int totalCount, ArrayList<CommentItem> commentItems);
    void onFailure(String errCode, String errMsg);
}
