/*
 * Banner list reply read through Gson's SerializedName keys code, message, success and data, where
 * each data entry is a DataDTO with banner text, links, status and validity dates. It also
 * inherits returnSuccess, returnErrCode and returnErrMsg from Response, which are separate from
 * this class's own success flag, so read the one the server actually fills. getData never hands
 * back null.
 */
package com.dc.heijian.m.main.app.main.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DcBannerResponse extends Response{

    @SerializedName("code")
    private String code;
    @SerializedName("message")
    private String message;
    /**
     * Boxed Boolean that stays null when the JSON has no success key, so unboxing isSuccess
     * directly in a condition would throw NullPointerException.
     */
    @SerializedName("success")
    private Boolean success;
    /**
     * Raw list as parsed; may be null until getData is first called.
     */
    @SerializedName("data")
    private List<DataDTO> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * Swaps a null list for a new empty ArrayList and keeps it, so callers can loop without a null
     * check even after setData(null).
     */
    public List<DataDTO> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    /**
     * One banner entry; every numeric field is a boxed Integer that is null when its key is
     * missing, and the date fields stay raw strings with no parsing here.
     */
    public static class DataDTO {

        @SerializedName("id")
        private Integer id;
        @SerializedName("title")
        private String title;
        @SerializedName("url")
        private String url;
        @SerializedName("description")
        private String description;
        @SerializedName("skipType")
        private Integer skipType;
        @SerializedName("status")
        private Integer status;
        @SerializedName("overhead")
        private Integer overhead;
        @SerializedName("startIndate")
        private String startIndate;
        @SerializedName("endIndate")
        private String endIndate;
        @SerializedName("updatedDate")
        private String updatedDate;
        @SerializedName("bannerUrl")
        private String bannerUrl;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Integer getSkipType() {
            return skipType;
        }

        public void setSkipType(Integer skipType) {
            this.skipType = skipType;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public Integer getOverhead() {
            return overhead;
        }

        public void setOverhead(Integer overhead) {
            this.overhead = overhead;
        }

        public String getStartIndate() {
            return startIndate;
        }

        public void setStartIndate(String startIndate) {
            this.startIndate = startIndate;
        }

        public String getEndIndate() {
            return endIndate;
        }

        public void setEndIndate(String endIndate) {
            this.endIndate = endIndate;
        }

        public String getUpdatedDate() {
            return updatedDate;
        }

        public void setUpdatedDate(String updatedDate) {
            this.updatedDate = updatedDate;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public void setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
        }
    }
}
