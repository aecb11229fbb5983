/*
 * The mediaType strings that Forum1DataBean.getForumAdType compares against to choose image, video
 * or article.
 */
package com.dc.app.main.sns2.response;

public class Constant {
    //动态类型，PICTURE-图文，VIDEO-视频，ARTICLE-文章
    public static final String forumTypePicture = "PICTURE";
    public static final String forumTypeVedio = "VIDEO";
    public static final String forumTypeArticle = "ARTICLE";
}
