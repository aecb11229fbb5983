/*
 * Response bodies for the social API. Classes that extend Response carry the success flag and the
 * error code and message; nested data classes such as Topic, CommentInfo, MediaInfo and
 * AdInformation don't, and appear inside the responses' fields and lists.
 */
package com.dc.app.main.sns.dao.api.bean;

import java.util.ArrayList;
import java.util.List;

public class Response {
	// code=0代表正常，-100代表未知错误，-1000代表网络错误
	public static final int STATUS_OK = 0;
	public static final int STATUS_UNKNOWN = -100;
	public static final int STATUS_NETWORK_ERROR = -1000;

	/**
	 * isSuccessful reads only this flag; returnErrCode and returnErrMsg are strings kept as
	 * received.
	 */
	public boolean returnSuccess;
	public String returnErrCode;
	public String returnErrMsg;

	/**
	 * Success depends on returnSuccess alone, so a response with an error code set but
	 * returnSuccess true still counts as successful.
	 */
	public boolean isSuccessful(){
	    return returnSuccess;
    }

    public static class User {
	    public String nickName;
	    public String logoUrl;
	    public long id;
	    public int vipLevel;
    }
	public static class UserInfo {
		public long userId;
		public String userName;
		public String logoUrl;
		public String nickName;
		public String gender;
		public String realName;
		public String introduction;
		public String userToken;
	}


	/**
	 * Login, ThirdLogin, Register, ResetLoginPwd and BindPhoneNo each wrap the same UserInfo,
	 * which carries a userToken under the same field name that Request uses.
	 */
	public static class Login extends Response{
		public UserInfo userInfo;
	}
	public static class ThirdLogin extends Response {
		public UserInfo userInfo;
		/**
		 * This is a String, not a boolean, so callers must compare its text.
		 */
		public String hadBind;
		public String appUid;
		public String appType;
	}

	public static class Register extends Response{
		public UserInfo userInfo;
	}

	public static class ResetLoginPwd extends Response {
		public UserInfo userInfo;
	}
	

	public static class BindPhoneNo extends Response{
		public UserInfo userInfo;
	}

    public static class IsContainSensitiveWord extends Response{
        public boolean containt;
    }

    public static class GetReportList extends Response{
	    public ArrayList<ReportInfo> list;
    }
    /**
     * Paging counters come back alongside the page's CommentInfo list in data.
     */
    public static class Comments extends Response {
		public int start;
		public int pageSize;
		public int curPage;
		public int totalRows;
		public ArrayList<CommentInfo> data;
    }
    public static class GetMessageList extends Response {
		public int dataCount;
		public ArrayList<MessageInfo> data;
    }
    public static class IsMessageHasNew extends Response{
	    public boolean hasNew;
    }

    /**
     * Combines a TopicData page with a User summary.
     */
    public static class GetUserInfoList extends Response{
		public TopicData topic;
		public User data;
    }

    public static class GetAdInformationList extends Response{
       public List<AdInformation> list;
    }

	public static class Item extends Response {
		public long id;
		public long time;
		public String des;
	}
	public static class Comment extends Response {
		public long id;
		public long time;
		public String msg;
	}

	public static class Items extends Response {
	}

	public static class ItemDetail extends Response {
		public long id;
		public long time;
		public String des;
	}

	public static class UploadToken extends Response {
		public String uploadToken;
    }

	public static class Topics extends Response {
        public int dataCount;
        public ArrayList<Topic> data;
    }
	public static class TopicInfo extends Response {
		public Topic topicInfo;
	}
	/**
	 * Not a Response subclass, so it has no success flag of its own; it appears inside Topics,
	 * TopicInfo and TopicData.
	 */
	public static class Topic {
		public long id;
		public long topicCategoryId;
		public String name;
		public long userId;
		public String userNickName;
		public String comment;
		public String mediaType;
		public String logoUrl;
		public String location;
		public String createdTime;
		public ArrayList<MediaInfo> mediaInfos;
		public long commentCount;
		public long accessCount;
		public long praiseCount;
		public boolean isValid;
		public boolean isShared;
		public boolean isDelete;
		public boolean isAllowComments;
		/**
		 * Carries a cursorId per item, the same name GetUserTopicList sends in its request.
		 */
		public long cursorId;
		public long totalCount;
		public int vipLevel;
	}
	/**
	 * Differs from Request.MediaInfo: size is an int here rather than a long, and instead of
	 * qiNiuUrl it holds the original URL and three thumbnail URLs.
	 */
	public static class MediaInfo {
		public int size;
		public int width;
		public int height;
		public int duration;
		public String originalUrl;
		public String smallThumbnailUrl;
		public String middleThumbnailUrl;
		public String largeThumbnailUrl;
	}

	public static class ReportInfo {
		public String code;
		public String name;
	}

	public static class CommentInfo {
		public long gid;
		public long topicId;
		public long commentUserId;
		public long receiveUserId;
		public String receiveNickname;
		public String commentNickname;
		public String commentLogoUrl;
		public int receiveUserVipLevel;
        public int commentUserVipLevel;
        public long toCommentId;
		public String content;
		public String createdTime;
		public String commentType;
		public boolean isValid;
		public boolean isDelete;
	}


	/**
	 * Ids, the user id and the creation time are all Strings here, unlike the long ids in Topic
	 * and CommentInfo.
	 */
	public static class MessageInfo {
		public String id;
		public String category;
		public String messageType;
		public String userId;
		public String message;
		public String topicId;
		public String commentId;
		public String createdTime;
	}

	/**
	 * The overall total and the count for this page are kept as two separate longs.
	 */
	public static class TopicData {
		public long dataTotalCount;
		public long dataCount;
		public List<Topic> data;
	}

	public static class GetUserTopicList extends Response {
		public long dataCount;
		public List<GetUserTopicListData> data;
	}

	/**
	 * Mirrors Topic's fields but lacks cursorId and vipLevel, and holds its media as MediaInfos
	 * rather than MediaInfo.
	 */
	public static class GetUserTopicListData {
		public long id;
		public long topicCategoryId;
		public String name;
		public long userId;
		public String userNickName;
		public String comment;
		public String mediaType;
		public String logoUrl;
		public String location;
		public String createdTime;
		public List<MediaInfos> mediaInfos;
		public long commentCount;
		public long accessCount;
		public long praiseCount;
		public boolean isValid;
		public boolean isShared;
		public boolean isDelete;
		public boolean isAllowComments;

		public long totalCount;

	}

	/**
	 * All numeric fields are long here, where MediaInfo uses int.
	 */
	public static class MediaInfos {
		public long width;
		public long height;
		public long duration;
		public long size;
		public String originalUrl;
		public String smallThumbnailUrl;
		public String middleThumbnailUrl;
		public String largeThumbnailUrl;

	}

    /**
     * AdManager copies each of these into a TopicItem flagged as an ad.
     */
    public static class AdInformation{
	    public int id;
	    public String title;
	    public String linkUrl;
	    public String pictureUrl;
	    public String linkType;
    }

}
