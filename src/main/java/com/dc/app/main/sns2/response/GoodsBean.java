/*
 * Holds one goods entry (id, name, image, link and a category flag) mapped from Gson keys and
 * passed between components as a Parcelable. The Parcel order is id, goodName, goodImg, goodUrl,
 * category. That differs from the field order, and writeToParcel, readFromParcel and the Parcel
 * constructor must all match it.
 */
package com.dc.app.main.sns2.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GoodsBean implements Parcelable {
    @SerializedName("category")
    private Boolean category;

    @SerializedName("goodImg")
    private String goodImg;

    @SerializedName("goodName")
    private String goodName;

    @SerializedName("goodUrl")
    private String goodUrl;

    @SerializedName("id")
    private Integer id;

    public GoodsBean() {}

    public String getGoodImg() {
        return goodImg;
    }

    public String getGoodName() {
        return goodName;
    }

    public String getGoodUrl() {
        return goodUrl;
    }

    public Integer getId() {
        return id;
    }

    public Boolean isCategory() {
        return category;
    }

    public void readFromParcel(Parcel source) {
        // readValue with a class loader returns the boxed Integer written by writeValue, including
        // null, hence the cast.
        this.id = (Integer) source.readValue(Integer.class.getClassLoader());
        this.goodName = source.readString();
        this.goodImg = source.readString();
        this.goodUrl = source.readString();
        this.category = (Boolean) source.readValue(Boolean.class.getClassLoader());
    }

    public void setCategory(Boolean category) {
        this.category = category;
    }

    public void setGoodImg(String goodImg) {
        this.goodImg = goodImg;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public void setGoodUrl(String goodUrl) {
        this.goodUrl = goodUrl;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed value with its type, which lets a null id or category survive
        // the round trip where writeInt could not take null.
        dest.writeValue(this.id);
        dest.writeString(this.goodName);
        dest.writeString(this.goodImg);
        dest.writeString(this.goodUrl);
        dest.writeValue(this.category);
    }

    public GoodsBean(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.goodName = in.readString();
        this.goodImg = in.readString();
        this.goodUrl = in.readString();
        this.category = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android reads this static CREATOR to unparcel GoodsBean objects and arrays.
     */
    public static final Creator<GoodsBean> CREATOR = new Creator<GoodsBean>() {
        public GoodsBean createFromParcel(Parcel source) {
            return new GoodsBean(source);
        }

        public GoodsBean[] newArray(int size) {
            return new GoodsBean[size];
        }
    };
}
