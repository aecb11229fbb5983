/*
 * Holds the tag set sent when fetching the mobile banner list; the constructor seeds the common
 * tags, and addTag adds more.
 */
package com.dc.heijian.m.main.app.main.api.request;

import android.os.Build;

import java.util.HashSet;

/**
 * 获取移动端横幅列表 请求类
 */

public class BannerRequest {

    /**
     * A HashSet, so adding an equal tag twice keeps one copy and insertion order is lost; on SDK
     * level 33, for example, the seeded tag is sys:33.
     */
    public HashSet<String> list = new HashSet<>();

    public BannerRequest() {
        super();

        addCommonTags();
    }

    /**
     * 目前只推送安卓端的Banner
     */
    private void addCommonTags() {
        list.add("Timastar");
        list.add("os:Android");
        list.add("sys:" + Build.VERSION.SDK_INT);
        list.add("v:1.0.20241118.1");
    }

    public void addTag(String tag){
        list.add(tag);
    }

    @Override
    public String toString() {
        return "BannerRequest{" +
                "list=" + list +
                '}';
    }
}
