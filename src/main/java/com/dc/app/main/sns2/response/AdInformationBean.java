package com.dc.app.main.sns2.response;

/**
 * 广告资讯
 */

public class AdInformationBean {
    /**
     * 资讯编号
     */
    public int id;
    /**
     * 资质名称
     */
    public String title;
    /**
     * 资讯图片链接
     */
    public String pictureUrl;
    /**
     * 资讯链接
     */
    public String linkUrl;
    /**
     * 链接方式
     * 值为DEFAULT时表示资讯链接为APP内显示或PC显示均可
     * 值为APP时表示资讯链接为APP内显示
     * 注意与跳转方法无关，而是资讯链接对应的URL限制
     */
    public String linkType;
    /**
     * 该资讯是否需要标记曝光
     */
    public boolean displayMarked;
}
