/*
 * Request bodies for the social API, each a plain holder of public fields. Most nested classes
 * extend Request and so also carry userToken. ThirdLogin, Register, ResetLoginPwd,
 * GetSmsVerifyCode, MediaInfo, GetUserTopicList and InformationMarkRequest do not.
 * GetSmsVerifyCode and GetUserTopicList can also flatten themselves into string-to-string maps,
 * and InformationMarkRequest is built through two factory methods that fix its mark type.
 */
package com.dc.app.main.sns.dao.api.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {

    /**
     * Every subclass inherits this field, and classes that don't extend Request have no token at
     * all.
     */
    public String userToken;

    public static class NickName extends Request{
        public String nickName;
    }

    public static class LogoUrl extends Request{
        public String logoUrl;
    }


    public static class ThirdLogin {
        public String appUid;
        public String appType;
        public String accessToken;
        public String deviceToken;
    }
    public static class Register {
        public String userName;
        public String password;
        public String nickName;
        public String smsVerifyCode;
        public String deviceToken;
        public boolean autoLogin;
    }
    public static class ResetLoginPwd {
        public String phone;
        public String password;
        public String smsVerifyCode;
        public String deviceToken;
    }
    public static class GetSmsVerifyCode {
        public String appKey;        // AppID
        public String sign;            // 签名
        public String timestamp;    // 时间戳
        public String type;
        public String phoneNo;

        /**
         * All five keys are always put, even when a field is null, so the map can hold null
         * values.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("appKey", appKey);
            map.put("sign", sign);
            map.put("timestamp", timestamp);
            map.put("type", type);
            map.put("phoneNo", phoneNo);

            return map;
        }
    }
    public static class Login extends Request{

        public String userName;
        public String password;
        public String deviceToken;
    }
    public static class Logout extends Request{

        public String deviceToken;
    }

    public static class SaveComment extends Request{
        public long topicId;
        public long commentUserId;
        public long receiveUserId;
        public String receiveNickname;
        public long toCommentId;
        public String content;
        public String commentType;
    }
    public static class BindPhoneNo extends Request {
        public String appUid;
        public String appType;
        public String phoneNo;
        public String verifyCode;
        public String deviceToken;
    }

    public static class AddTopic extends Request{
        /**
         * No initializer here, so this stays null until set, unlike the lists in AddTopic2.
         */
        public List<MediaInfo> multiMediaInfos;
        public String title;
        public String mediaType;
        public String comment;  //内容
        public String userNickName;
        public String location;
        public double latitude;
        public double longitude;
        public long categoryId;
    }
    public static class MediaInfo{
        public String qiNiuUrl;
        public long size;
        public int width;
        public int height;
        public int duration;

        /**
         * Copies the five arguments as given. Width, height and duration are primitive ints here,
         * unlike the Integer fields of AddTopic2.MideaDTO.
         */
        public static MediaInfo create(String url, long size, int w, int h, int duration){
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.qiNiuUrl = url;
            mediaInfo.size = size;
            mediaInfo.width = w;
            mediaInfo.height = h;
            mediaInfo.duration = duration;
            return mediaInfo;
        }
    }

    public static class TopicId extends Request{
        public long topicId;
    }
    public static class CommentId extends Request{
        public long gid;
    }
    public static class GetUserTopicList {
        public long userId;
        public long cursorId;
        public int pageSize;

        /**
         * Each number goes through String.valueOf, so unset fields appear as "0" rather than being
         * left out; pageSize 20 becomes "20".
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("cursorId", String.valueOf(cursorId));
            map.put("pageSize", String.valueOf(pageSize));
            map.put("userId", String.valueOf(userId));
            return map;
        }
    }

    public static class ReportComment extends Request{

        public String targetType;  //举报对象类型
        public long targetId; //举报对象id
        public String reportCode;           //举报类型
        public String comment;              //举报说明
        public long toReportuserId;         //被举报用户id
    }
    public static class InformationMarkRequest {
        /**
         * The display and click factories produce these two markType values, but the public
         * constructor accepts any string.
         */
        public static final String DISPLAY="MARK_TYPE_DISPLAY";
        public static final String CLICK="MARK_TYPE_CLICK";

        public long id;
        public String markType;

        public InformationMarkRequest(long id, String markType) {
            this.id = id;
            this.markType = markType;
        }
        public static InformationMarkRequest display(long id){
             return new InformationMarkRequest(id,DISPLAY);
        }
        public static InformationMarkRequest click(long id){
            return new InformationMarkRequest(id,CLICK);
        }

    }
}
