/*
 * Builds the request for publishing a comment in one of two forms: a top-level comment from a
 * topic id and text, or a reply whose target fields are copied from the Forum2CommentBean being
 * answered. commentType records which form was built, and isReplies reads it back.
 */
package com.dc.app.main.sns2.request;

import com.dc.app.main.sns2.response.Forum2CommentBean;

public class PublishCommentRequest {

    public long topicId;

    /**
     * comment 一级评论
     * replies 二级评论
     */
    public String commentType;

    public String content;

    /**
     * 被评论
     */
    public String receiveNickname;

    /**
     * 被评论ID
     */
    public long receiveUserId;

    /**
     * 二级评论需要传
     */
    public long toCommentId;

    /**
     * Reply form: the receiver is the author of the answered comment, and toCommentId is that
     * comment's gid. For example, answering gid 42 written by user 7 gives toCommentId 42 and
     * receiveUserId 7. A null item throws NullPointerException.
     */
    public PublishCommentRequest(Forum2CommentBean item, String content) {
        this.topicId = item.getTopicId();
        this.content = content;
        this.receiveUserId = item.getCommentUserId();
        this.receiveNickname = item.getCommentNickname();
        this.toCommentId = item.getGid();
        this.commentType = "replies";
    }

    /**
     * Top-level form: receiveNickname stays null, and receiveUserId and toCommentId stay 0.
     */
    public PublishCommentRequest(long topicId, String content) {
        this.topicId = topicId;
        this.content = content;
        this.commentType = "comment";
    }

    public String getCommentType() {
        return commentType;
    }

    public String getContent() {
        return content;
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

    /**
     * Only the exact text replies counts as a reply. A null commentType, which setCommentType
     * allows, throws NullPointerException here.
     */
    public boolean isReplies() {
        return commentType.equals("replies");
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public void setContent(String content) {
        this.content = content;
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
}
