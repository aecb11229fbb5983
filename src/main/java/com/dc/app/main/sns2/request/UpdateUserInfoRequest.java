/*
 * Holds the profile fields sent in a user update: nickname, avatar URL, introduction, sex, age,
 * place of habitation, and vehicle brand and series ids. Gson maps each private field to the JSON
 * key in its SerializedName annotation, so renaming a field leaves its key unchanged.
 */
package com.dc.app.main.sns2.request;

import com.google.gson.annotations.SerializedName;

public class UpdateUserInfoRequest {

    @SerializedName("nickName") private String nickName;
    @SerializedName("logoUrl") private String logoUrl;
    @SerializedName("userIntroduce") private String userIntroduce;
    /**
     * A primitive, so it defaults to false and is always written. The reference-typed fields are
     * left out by Gson's default settings when null.
     */
    @SerializedName("sex") private boolean sex;
    @SerializedName("age") private String age;
    @SerializedName("userHabitation") private String userHabitation;
    /**
     * Integer rather than int, so an unset brand or series stays null and is omitted under Gson's
     * default settings instead of being sent as 0.
     */
    @SerializedName("vehicleBrandId") private Integer vehicleBrandId;
    @SerializedName("vehicleSeriesId") private Integer vehicleSeriesId;

    public String getAge() {
        return age;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserHabitation() {
        return userHabitation;
    }

    public String getUserIntroduce() {
        return userIntroduce;
    }

    public Integer getVehicleBrandId() {
        return vehicleBrandId;
    }

    public Integer getVehicleSeriesId() {
        return vehicleSeriesId;
    }

    public boolean isSex() {
        return sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }

    public void setUserHabitation(String userHabitation) {
        this.userHabitation = userHabitation;
    }

    public void setUserIntroduce(String userIntroduce) {
        this.userIntroduce = userIntroduce;
    }

    public void setVehicleBrandId(Integer vehicleBrandId) {
        this.vehicleBrandId = vehicleBrandId;
    }

    public void setVehicleSeriesId(Integer vehicleSeriesId) {
        this.vehicleSeriesId = vehicleSeriesId;
    }
}
