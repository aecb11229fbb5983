/*
 * One post in a feed as Gson reads it: text, author, location, counters, media, labels, top
 * comments and goods. The list getters turn a null list into an empty one and store it in the
 * field. getForumAdType decides how the item is shown: an explicit forumAdType wins, otherwise
 * mediaType is matched against Constant. setAdInformationBean sets that explicit type to ad, so
 * attaching an ad bean switches the item's display kind.
 */
package com.dc.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends Response. The fields with a SerializedName annotation come from the same-named JSON
 * keys. adInformationBean, topicInfoBeans and forumAdType have no annotation and are normally set
 * through their setters or their initialiser.
 */
public class Forum1DataBean extends Response {

    /**
     * 动态内容
     */
    @SerializedName("comment")
    private String comment;
    /**
     * 动态权重
     */
    @SerializedName("accessCount")
    private String accessCount;
    /**
     * 动态类型，PICTURE-图文，VIDEO-视频
     */
    @SerializedName("mediaType")
    private String mediaType;
    /**
     * 发布用户头像信息
     */
    @SerializedName("logoUrl")
    private String logoUrl;
    /**
     * 创建用户名称
     */
    @SerializedName("nickName")
    private String nickName;
    /**
     * 动态对应的用户ID
     */
    @SerializedName("userId")
    private long userId;
    /**
     * 动态标题
     */
    @SerializedName("title")
    private String title;
    /**
     * 动态ID
     */
    @SerializedName("id")
    private long id;
    /**
     * 创建时间
     */
    @SerializedName("publishDate")
    private String publishDate;
    /**
     * 动态发布地理位置名称
     */
    @SerializedName("location")
    private String location;
    /**
     * 定位纬度坐标
     */
    @SerializedName("latitude")
    private double latitude;
    /**
     * 定位经度坐标
     */
    @SerializedName("longitude")
    private double longitude;
    /**
     * 点赞数
     */
    @SerializedName("praiseCount")
    private long praiseCount;
    /**
     * 评论数
     */
    @SerializedName("commentCount")
    private long commentCount;
    /**
     * 用户是否是VIP
     */
    @SerializedName("vip")
    private int vip;
    /**
     * 用户是否收藏该动态
     */
    @SerializedName("collection")
    private Boolean collection;
    /**
     * 分享数
     */
    @SerializedName("shareCount")
    private long shareCount;
    /**
     * 当前用户是否已经点赞动态
     */
    @SerializedName("agreeFlag")
    private boolean agreeFlag;
    /**
     * 文章和图文对应的图片信息
     */
    @SerializedName("mediaList")
    private List<Forum2MediaBean> mediaList;
    /**
     * 总公里数
     */
    @SerializedName("totalCount")
    private long totalCount;
    /**
     * 标签列表
     */
    @SerializedName("labelList")
    private List<Forum2LableBean> labelList;
    /**
     * 动态分类
     */
    @SerializedName("topicCategoryId")
    private String topicCategoryId;
    /**
     * 前三条评论
     */
    @SerializedName("commentsList")
    private List<Forum2CommentBean> commentsList;
    /**
     * 商品列表
     */
    @SerializedName("goodList")
    private List<GoodsBean> goodList;
    /**
     * mediaCount,图片及视频总数量
     */
    @SerializedName("mediaCount")
    private int mediaCount;
    /**
     * 动态话题
     */
    @SerializedName("topicType")
    private String topicType;

    /**
     * 资讯信息
     */
    private AdInformationBean adInformationBean;

    /**
     * 需订阅知赞信息的话题
     */
    private List<TopicInfoBean> topicInfoBeans = new ArrayList<>();
    /**
     * accessCount stays the raw String from the JSON and is never converted to a number here.
     */
    public String getAccessCount() {
        return accessCount;
    }

    public AdInformationBean getAdInformationBean() {
        return adInformationBean;
    }

    public String getComment() {
        return comment;
    }

    public long getCommentCount() {
        return commentCount;
    }

    /**
     * Lazily replaces a null list (a missing or null key) with an empty list and keeps it. Later
     * calls return the same object, and adding to it changes this bean.
     */
    public List<Forum2CommentBean> getCommentsList() {
        if (commentsList == null) {
            commentsList = new ArrayList<>();
        }
        return commentsList;
    }

    /**
     * Same lazy null-to-empty replacement as getCommentsList, applied to the goods list.
     */
    public List<GoodsBean> getGoodList() {
        if (goodList == null) {
            goodList = new ArrayList<>();
        }
        return goodList;
    }

    public long getId() {
        return id;
    }

    /**
     * Same lazy null-to-empty replacement as getCommentsList, applied to the label list.
     */
    public List<Forum2LableBean> getLabelList() {
        if (labelList == null) {
            labelList = new ArrayList<>();
        }
        return labelList;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    /**
     * Same replacement as getCommentsList. mediaCount is a separate field read from the JSON and
     * is never computed from this list's size.
     */
    public List<Forum2MediaBean> getMediaList() {
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        return mediaList;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getNickName() {
        return nickName;
    }

    public long getPraiseCount() {
        return praiseCount;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public long getShareCount() {
        return shareCount;
    }

    public String getTitle() {
        return title;
    }

    public String getTopicCategoryId() {
        return topicCategoryId;
    }

    /**
     * Has no null fallback, unlike the other list getters. It returns the empty list created at
     * initialisation unless setTopicInfoBeans replaced it.
     */
    public List<TopicInfoBean> getTopicInfoBeans() {
        return topicInfoBeans;
    }

    public String getTopicType() {
        return topicType;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getUserId() {
        return userId;
    }

    public int getVip() {
        return vip;
    }

    /**
     * A primitive boolean, so a missing agreeFlag key reads as false.
     */
    public boolean isAgreeFlag() {
        return agreeFlag;
    }

    /**
     * Returns a Boolean object, which is null when the collection key is missing. Unboxing it into
     * a boolean then throws NullPointerException.
     */
    public Boolean isCollection() {
        return collection;
    }

    public void setAccessCount(String accessCount) {
        this.accessCount = accessCount;
    }

    /**
     * Also forces forumAdType to ad. From then on getForumAdType returns ad whatever mediaType
     * holds, until setForumAdType changes it. Passing a null bean still sets the type to ad.
     */
    public void setAdInformationBean(AdInformationBean adInformationBean) {
        this.adInformationBean = adInformationBean;
        this.forumAdType = ForumAdType.ad;
    }

    public void setAgreeFlag(boolean agreeFlag) {
        this.agreeFlag = agreeFlag;
    }

    public void setCollection(Boolean collection) {
        this.collection = collection;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * A null passed here is swapped for a new empty list on the next getCommentsList call.
     */
    public void setCommentsList(List<Forum2CommentBean> commentsList) {
        this.commentsList = commentsList;
    }

    public void setGoodList(List<GoodsBean> goodList) {
        this.goodList = goodList;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabelList(List<Forum2LableBean> labelList) {
        this.labelList = labelList;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public void setMediaList(List<Forum2MediaBean> mediaList) {
        this.mediaList = mediaList;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPraiseCount(long praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setShareCount(long shareCount) {
        this.shareCount = shareCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicCategoryId(String topicCategoryId) {
        this.topicCategoryId = topicCategoryId;
    }

    /**
     * Stores the list as given. Passing null makes getTopicInfoBeans return null, because that
     * getter has no empty-list fallback.
     */
    public void setTopicInfoBeans(List<TopicInfoBean> topicInfoBeans) {
        this.topicInfoBeans = topicInfoBeans;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    //--ui-----------------
    private ForumAdType forumAdType;


    /**
     * An explicit forumAdType set by either setter wins. Otherwise PICTURE gives image, VIDEO
     * gives video and ARTICLE gives article. Any other value, such as lowercase video, gives none.
     * The result is not cached, so a later setMediaType changes the answer when no explicit type
     * is set.
     */
    public ForumAdType getForumAdType() {
        if(forumAdType!=null){
            return forumAdType;
        }
        // equals is called on the constants, so a null mediaType with no explicit forumAdType
        // gives none.
        if (Constant.forumTypePicture.equals(getMediaType())) {
            return ForumAdType.image;
        } else if (Constant.forumTypeVedio.equals(getMediaType())) {
            return ForumAdType.video;
        } else if (Constant.forumTypeArticle.equals(getMediaType())) {
            return ForumAdType.article;
        }
        return ForumAdType.none;
    }

    /**
     * Setting null hands the choice back to the mediaType matching in getForumAdType.
     */
    public void setForumAdType(ForumAdType forumAdType) {
        this.forumAdType = forumAdType;
    }
}
