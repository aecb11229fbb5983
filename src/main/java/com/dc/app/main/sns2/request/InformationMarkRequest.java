/*
 * Builds a request that marks an information item, named by the id the information interface
 * returned, as displayed or clicked. The two static factories fill markType with one of the two
 * constants.
 */
package com.dc.app.main.sns2.request;

public class InformationMarkRequest {

    public static final String DISPLAY = "MARK_TYPE_DISPLAY";

    public static final String CLICK = "MARK_TYPE_CLICK";


    /**
     * 资讯编号，该值为资讯接口返回。将该值填到此处即可。
     */
    public long id;
    /**
     * 标记方式
     * MARK_TYPE_DISPLAY 或者 MARK_TYPE_CLICK
     */
    public String markType;

    public InformationMarkRequest(long id, String markType) {
        this.id = id;
        this.markType = markType;
    }
    public static InformationMarkRequest click(long id) {
        return new InformationMarkRequest(id, CLICK);
    }
    public static InformationMarkRequest display(long id) {
        return new InformationMarkRequest(id, DISPLAY);
    }
}
