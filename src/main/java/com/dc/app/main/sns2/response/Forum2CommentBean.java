/*
 * One comment on a topic as Gson reads it: author and receiver names and ids, VIP levels, content,
 * creation time, and for a top-level comment its nested replies and their count. When a user
 * replies, PublishCommentRequest copies this comment's topicId, gid, author id and author nickname
 * into the reply request. expanded is a plain flag with a getter and setter.
 */
package com.dc.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Forum2CommentBean extends Response {

    /**
     * 评论昵称
     */
    @SerializedName("commentNickname")
    private String commentNickname;
    /**
     * 被评论用户昵称
     */
    @SerializedName("receiveNickname")
    private String receiveNickname;
    /**
     * 被评论用户VIP等级,0-普通用户，1-VIP用户
     */
    @SerializedName("receiveUserVipLevel")
    private int receiveUserVipLevel;
    /**
     * Declared as Object, so Gson stores whatever JSON type arrives: a number becomes a Double and
     * a string a String. Callers must check the runtime type before using it.
     */
    @SerializedName("heat")
    private Object heat;
    /**
     * 被评论ID
     */
    @SerializedName("toCommentId")
    private long toCommentId;
    @SerializedName("createdTime")
    private String createdTime;
    /**
     * 评论用户头像
     */
    @SerializedName("commentLogoUrl")
    private String commentLogoUrl;
    /**
     * PublishCommentRequest sends this value as toCommentId when replying to this comment.
     */
    @SerializedName("gid")
    private long gid;
    /**
     * 二级评论数量
     */
    @SerializedName("secondaryCommentCount")
    private int secondaryCommentCount;
    /**
     * Also typed Object, with the same runtime-type caveat as heat.
     */
    @SerializedName("delete")
    private Object delete;
    /**
     * Nested replies of the same type, which Gson builds as an ArrayList. The JSON may nest them
     * further.
     */
    @SerializedName("secondaryComment")
    private ArrayList<Forum2CommentBean> secondaryComment;
    /**
     * 被评论用户ID
     */
    @SerializedName("receiveUserId")
    private long receiveUserId;
    /**
     * 话题ID
     */
    @SerializedName("topicId")
    private long topicId;
    /**
     * 评论用户ID
     */
    @SerializedName("commentUserId")
    private long commentUserId;
    @SerializedName("content")
    private String content;
    /**
     * 评论用户VIP等级,0-普通用户，1-VIP用户
     */
    @SerializedName("commentUserVipLevel")
    private int commentUserVipLevel;
    /**
     * Also typed Object, with the same runtime-type caveat as heat.
     */
    @SerializedName("valid")
    private Object valid;
    /**
     * 评论类型，comment-一级评论，replies-二级评论
     */
    @SerializedName("commentType")
    private String commentType;

    public String getCommentLogoUrl() {
        return commentLogoUrl;
    }

    public String getCommentNickname() {
        return commentNickname;
    }

    public String getCommentType() {
        return commentType;
    }

    /**
     * PublishCommentRequest uses this as receiveUserId and getCommentNickname as receiveNickname,
     * so a reply is addressed to this comment's author.
     */
    public long getCommentUserId() {
        return commentUserId;
    }

    public int getCommentUserVipLevel() {
        return commentUserVipLevel;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public Object getDelete() {
        return delete;
    }

    public long getGid() {
        return gid;
    }

    public Object getHeat() {
        return heat;
    }

    public String getReceiveNickname() {
        return receiveNickname;
    }

    public long getReceiveUserId() {
        return receiveUserId;
    }

    public int getReceiveUserVipLevel() {
        return receiveUserVipLevel;
    }

    /**
     * Replaces a null list with a stored empty one. secondaryCommentCount is a separate JSON field
     * and is never derived from this list's size.
     */
    public ArrayList<Forum2CommentBean> getSecondaryComment() {
        if (secondaryComment == null) {
            secondaryComment = new ArrayList<>();
        }
        return secondaryComment;
    }

    public int getSecondaryCommentCount() {
        return secondaryCommentCount;
    }

    public long getToCommentId() {
        return toCommentId;
    }

    /**
     * Copied into a reply's topicId, so the reply lands on the same topic.
     */
    public long getTopicId() {
        return topicId;
    }

    public Object getValid() {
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

    public void setCommentUserVipLevel(int commentUserVipLevel) {
        this.commentUserVipLevel = commentUserVipLevel;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setDelete(Object delete) {
        this.delete = delete;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setHeat(Object heat) {
        this.heat = heat;
    }

    public void setReceiveNickname(String receiveNickname) {
        this.receiveNickname = receiveNickname;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public void setReceiveUserVipLevel(int receiveUserVipLevel) {
        this.receiveUserVipLevel = receiveUserVipLevel;
    }

    public void setSecondaryComment(ArrayList<Forum2CommentBean> secondaryComment) {
        this.secondaryComment = secondaryComment;
    }

    public void setSecondaryCommentCount(int secondaryCommentCount) {
        this.secondaryCommentCount = secondaryCommentCount;
    }

    public void setToCommentId(long toCommentId) {
        this.toCommentId = toCommentId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setValid(Object valid) {
        this.valid = valid;
    }

    //--- ui -----------------
    private boolean expanded;

    /**
     * Starts false for each new bean, and only setExpanded changes it.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
