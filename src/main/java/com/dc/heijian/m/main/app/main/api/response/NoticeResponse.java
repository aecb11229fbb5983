/*
 * System notice list reply; each NoticeDto carries one message's content, links, type, popup
 * count, validity window and terminal.
 */
package com.dc.heijian.m.main.app.main.api.response;

import java.util.List;

/**
 * 获取移动端系统消息列表
 *
 */

public class NoticeResponse extends Response {

    public List<NoticeDto> list;

    /**
     * NoticeDto has no toString of its own, so list entries print as class name and hash code.
     */
    @Override
    public String toString() {
        return "NoticeResponse{" +
                "list=" + list +
                ", returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }

    public static class NoticeDto {
        // id
        public long id;
        // 广告链接地址
        public String picUrl;
        // 表述
        public String description;
        // 跳转链接
        public String jumpUrl;
        // 标题
        public String title;
        // 跳转类型 外部链接 内部链接
        public String linkType;
        // 状态
        public String status;
        // 消息类型 通知 弹窗 推荐版本 推荐APP
        public String type;
        // 弹窗类型次数
        public int affectCount;

        /**
         * Validity bounds stay raw strings; nothing here parses or compares them.
         */
        public String validDateBegin;
        public String validDateEnd;
        public String terminal;

        /**
         * picCache and fetched start null and false and are not read anywhere in this class.
         */
        public String picCache;

        public boolean fetched = false;
    }
}
