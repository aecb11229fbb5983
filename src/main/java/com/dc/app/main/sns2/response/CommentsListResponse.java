/*
 * One page of second-level comments, extending PagedCussorResponse, holding the records and a long
 * named other. getRecord replaces a missing list with an empty one and stores it, so callers can
 * iterate without a null check and later calls return that same list.
 */
package com.dc.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级评论
 */
public class CommentsListResponse extends PagedCussorResponse{

    @SerializedName("record")
    private List<Forum2CommentBean> record;
    @SerializedName("other")
    private long other;

    public long getOther() {
        return other;
    }

    public List<Forum2CommentBean> getRecord() {
        if (record == null) {
            record = new ArrayList<>();
        }
        return record;
    }

    public void setOther(long other) {
        this.other = other;
    }

    public void setRecord(List<Forum2CommentBean> record) {
        this.record = record;
    }
}
