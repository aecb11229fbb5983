/*
 * Carries one post-browse record: the post id and category, plus the video play time and view
 * time. Either constructor builds it, and plain accessors read or change it.
 */
package com.dc.app.main.sns2.request;

public class BrowseRecordRequest {

    /**
     * 帖子id
     */
    public long id;

    /**
     * 帖子分类
     */
    public String category;

    /**
     * 视频播放时间
     */
    public long videoTime;

    /**
     * 帖子浏览时间
     */
    public long viewTime;

    /**
     * Leaves videoTime and viewTime at their default 0, so a record built here reports no play or
     * view time until the setters are called.
     */
    public BrowseRecordRequest(long id, String category) {
        this.id = id;
        this.category = category;
    }

    public BrowseRecordRequest(long id, String category, long videoTime, long viewTime) {
        this.id = id;
        this.category = category;
        this.videoTime = videoTime;
        this.viewTime = viewTime;
    }

    public String getCategory() {
        return category;
    }

    public long getId() {
        return id;
    }

    public long getVideoTime() {
        return videoTime;
    }

    public long getViewTime() {
        return viewTime;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
    }

    public void setViewTime(long viewTime) {
        this.viewTime = viewTime;
    }
}
