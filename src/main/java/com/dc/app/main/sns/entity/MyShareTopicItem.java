/*
 * Pairs a server Response.Topic with display data that callers set directly: whether it is video
 * or pictures, the video duration and the picture count.
 */
package com.dc.app.main.sns.entity;

import com.dc.app.main.sns.dao.api.bean.Response;

public class MyShareTopicItem {

    public enum MediaType {
        VIDEO,PICTURE
    }

    private Response.Topic userTopicData;

    public MediaType type;
    public long videoDuration;
    public int picCount;

    public Response.Topic getUserTopicData() {
        return userTopicData;
    }

    public void setUserTopicData(Response.Topic userTopicData) {
        this.userTopicData = userTopicData;
    }
}
