/*
 * Wraps the record list of categories; getRecord replaces a null list with a new empty ArrayList
 * and stores it, so repeated calls return the same list object.
 */
package com.dc.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TopicCategoryResponse extends Response {
    @SerializedName("record")
    private List<TopicCategoryBean> record;

    public List<TopicCategoryBean> getRecord() {
        if (this.record == null)
            this.record = new ArrayList<TopicCategoryBean>();
        return this.record;
    }

    public void setRecord(List<TopicCategoryBean> record) {
        this.record = record;
    }
}
