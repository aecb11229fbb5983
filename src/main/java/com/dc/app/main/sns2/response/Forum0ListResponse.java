/*
 * One page of posts, extending PagedCussorResponse. getRecord replaces a null record list with an
 * empty list kept in the field, so later calls return that same list.
 */
package com.dc.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Forum0ListResponse extends PagedCussorResponse{

    @SerializedName("record")
    private List<Forum1DataBean> record;

    public List<Forum1DataBean> getRecord() {
        if (record == null) {
            record = new ArrayList<>();
        }
        return record;
    }

    public void setRecord(List<Forum1DataBean> record) {
        this.record = record;
    }
}
