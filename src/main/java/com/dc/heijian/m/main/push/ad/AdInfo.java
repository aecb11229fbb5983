/*
 * Maps one ad to a row of the adInfo table through ORMLite annotations. The nested $ interface
 * holds every column name, and both the annotations and AdDaoImp's queries use those constants, so
 * a column is renamed in one place. Only fields marked with @DatabaseField are stored.
 */
package com.dc.heijian.m.main.push.ad;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "adInfo")
public class AdInfo {

    /**
     * Local key assigned by the database on insert; AdDaoImp's updates match on it.
     */
    @DatabaseField(columnName = $.gId, generatedId = true)
    public int gId;

    //广告id
    @DatabaseField(columnName = $.id)
    public String id;

    @DatabaseField(columnName = $.title)
    public String title;

    /**
     * Stored as text and compared as text with the current time, so values must use the yyyy-MM-dd
     * HH:mm:ss pattern for the live-ad filters to work.
     */
    @DatabaseField(columnName = $.startTime)
    public String startTime;

    @DatabaseField(columnName = $.endTime)
    public String endTime;

    //大写广告状态类型(如ACTIVE,PREVIEW)
    @DatabaseField(columnName = $.status)
    public String status;

    //图片展示时间
    @DatabaseField(columnName = $.displayTime)
    public String displayTime;

    //大写的位置（START_PAGE:启动页,BANNER_PAGE:广告位）
    @DatabaseField(columnName = $.location)
    public String location;

    //默认图
    public int defaultIocnId;

    @DatabaseField(columnName = $.adUrl)
    public String adUrl;

    @DatabaseField(columnName = $.describe)
    public String describe;

    @DatabaseField(columnName = $.downloadUrl)
    public String downloadUrl;

    @DatabaseField(columnName = $.updateDate)
    public String updateDate;

    @DatabaseField(columnName = $.serAdInfoTag)
    public String serAdInfoTag;

    /**
     * These values are used directly as SQL column names in the annotations and in AdDaoImp's
     * queries.
     */
    public interface $ {
        public String gId = "gId";
        public String id = "id";
        public String title = "title";
        public String startTime = "startTime";
        public String endTime = "endTime";
        public String status = "status";
        public String displayTime = "displayTime";
        public String location = "location";
        public String adUrl = "adUrl";
        public String describe = "describe";
        public String downloadUrl = "downloadUrl";
        public String updateDate = "updateDate";
        public String serAdInfoTag = "serAdInfoTag";
    }

}
