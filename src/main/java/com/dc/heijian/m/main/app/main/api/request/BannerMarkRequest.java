/*
 * Request body that marks one banner as clicked or displayed; the click and display factories fill
 * markType with the matching constant.
 */
package com.dc.heijian.m.main.app.main.api.request;

public class BannerMarkRequest {

    public static final String CLICK = "MARK_TYPE_CLICK";
    public static final String DISPLAY = "MARK_TYPE_DISPLAY";

    // 横幅id
    public long id;
    // 标记类型：点击/展现
    public String markType;

    /**
     * Stores markType unchecked, so only the factories guarantee one of the two constants.
     */
    public BannerMarkRequest(long id, String markType) {
        this.id = id;
        this.markType = markType;
    }

    public static BannerMarkRequest click(long id) {
        return new BannerMarkRequest(id, CLICK);
    }

    public static BannerMarkRequest display(long id) {
        return new BannerMarkRequest(id, DISPLAY);
    }
}
