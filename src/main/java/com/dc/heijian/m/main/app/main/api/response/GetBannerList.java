/*
 * Banner list reply built on Response; each Banner has an int id and a displayMarked flag that is
 * false until set.
 */
package com.dc.heijian.m.main.app.main.api.response;

import java.util.List;

/**
 * 获取移动端横幅列表
 */

public class GetBannerList extends Response{

    public List<Banner> list;

    public static class Banner{

        // 横幅id
        public int id;
        // 标题
        public String title;
        // 链接类型
        public String linkType;
        // 跳转链接
        public String linkUrl;
        // 图片链接
        public String pictureUrl;
        // 是否已标记展现
        public boolean displayMarked;
    }
}
