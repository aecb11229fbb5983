/*
 * Holds one comment record with no logic: ids, nicknames, a logo URL, text, creation time and two
 * flags. Each private field has a getter and setter that only read or write it; nothing is checked
 * or derived.
 */
package com.dc.app.main.sns.entity;

public class CommentItem {
    private long commentUserId;
    private String commentNickname;
    private String commentLogoUrl;

    private String commentType;

    private long toCommentId;

    /**
     * These two are public with no accessors, unlike the other fields, so callers set and read
     * them directly.
     */
    public int commentUserVipLevel;
    public int receiveUserVipLevel;

    private long receiveUserId;
    private String receiveNickname;

    private long topicId;
    private long gid;

    private String content;
    /**
     * Kept as the text received; no date parsing happens here.
     */
    private String createdTime;

    private boolean valid;
    /**
     * Reached through isDelete and setDelete, whose names differ from the field's, so
     * accessor-based mapping sees a property called delete.
     */
    private boolean deleted;

    public String getCommentLogoUrl() {
        return commentLogoUrl;
    }

    public String getCommentNickname() {
        return commentNickname;
    }

    public String getCommentType() {
        return commentType;
    }

    public long getCommentUserId() {
        return commentUserId;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public long getGid() {
        return gid;
    }

    public String getReceiveNickname() {
        return receiveNickname;
    }

    public long getReceiveUserId() {
        return receiveUserId;
    }

    public long getToCommentId() {
        return toCommentId;
    }

    public long getTopicId() {
        return topicId;
    }

    public boolean isDelete() {
        return deleted;
    }

    public boolean isValid() {
        return valid;
    }

    public void setCommentLogoUrl(String commentLogoUrl) {
        this.commentLogoUrl = commentLogoUrl;
    }

    public void setCommentNickname(String commentNickname) {
        this.commentNickname = commentNickname;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public void setCommentUserId(long commentUserId) {
        this.commentUserId = commentUserId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setDelete(boolean delete) {
        deleted = delete;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setReceiveNickname(String receiveNickname) {
        this.receiveNickname = receiveNickname;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public void setToCommentId(long toCommentId) {
        this.toCommentId = toCommentId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
