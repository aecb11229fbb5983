/*
 * Holds a user's profile (age, gender, nickname, avatar URL, counts, habitation, introduction, VIP
 * value and an optional vehicle) alongside the inherited status fields. Most fields map from Gson
 * keys of the same name; vehicle is a nested JSON object read into VehicleDTO. Two helpers derive
 * values: getVehicleSeriesName guards against a missing vehicle, and isMan turns the gender string
 * into a boolean with a default.
 */
package com.dc.app.main.sns2.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ManInfoResponse extends Response {
    /**
     * age is kept as a string, not a number, so callers parse it if they need arithmetic.
     */
    @SerializedName("age")
    private String age;

    @SerializedName("followCount")
    private int followCount;

    @SerializedName("gender")
    private String gender;

    @SerializedName("logoUrl")
    private String logoUrl;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("preferenceCount")
    private int preferenceCount;

    @SerializedName("userHabitation")
    private String userHabitation;

    /**
     * No annotation here; under Gson's default naming the key is the field name, userId, and the
     * value is 0 when absent.
     */
    private long userId;

    @SerializedName("userIntroduce")
    private String userIntroduce;

    @SerializedName("vehicle")
    private VehicleDTO vehicle;

    @SerializedName("vip")
    private int vip;

    public String getAge() {
        return this.age;
    }

    public int getFollowCount() {
        return this.followCount;
    }

    public String getGender() {
        return this.gender;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public String getNickName() {
        return this.nickName;
    }

    public int getPreferenceCount() {
        return this.preferenceCount;
    }

    public String getUserHabitation() {
        return this.userHabitation;
    }

    public long getUserId() {
        return this.userId;
    }

    public String getUserIntroduce() {
        return this.userIntroduce;
    }

    public VehicleDTO getVehicle() {
        return this.vehicle;
    }

    /**
     * Returns "" only when vehicle is null; a vehicle without a series name still yields null.
     * Example: no vehicle object gives "", while a vehicle holding only vehicleBrandId 1 gives
     * null.
     */
    public String getVehicleSeriesName() {
        VehicleDTO vehicleDTO = this.vehicle;
        return (vehicleDTO != null) ? vehicleDTO.getVehicleSeriesName() : "";
    }

    public int getVip() {
        return this.vip;
    }

    /**
     * Empty or null gender counts as man, and TextUtils.isEmpty runs first so equals is never
     * called on null. Example: null gives true, "man" gives true, "Man" gives false, since equals
     * is case-sensitive.
     */
    public boolean isMan() {
        return (TextUtils.isEmpty(this.gender) || this.gender.equals("man"));
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPreferenceCount(int preferenceCount) {
        this.preferenceCount = preferenceCount;
    }

    public void setUserHabitation(String userHabitation) {
        this.userHabitation = userHabitation;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserIntroduce(String userIntroduce) {
        this.userIntroduce = userIntroduce;
    }

    public void setVehicle(VehicleDTO vehicle) {
        this.vehicle = vehicle;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * Static nested class, so it can be created without an outer ManInfoResponse; ids default to 0
     * and names to null when keys are missing.
     */
    public static class VehicleDTO {
        @SerializedName("vehicleBrandId")
        private int vehicleBrandId;

        @SerializedName("vehicleBrandName")
        private String vehicleBrandName;

        @SerializedName("vehicleSeriesId")
        private int vehicleSeriesId;

        @SerializedName("vehicleSeriesName")
        private String vehicleSeriesName;

        public int getVehicleBrandId() {
            return this.vehicleBrandId;
        }

        public String getVehicleBrandName() {
            return this.vehicleBrandName;
        }

        public int getVehicleSeriesId() {
            return this.vehicleSeriesId;
        }

        public String getVehicleSeriesName() {
            return this.vehicleSeriesName;
        }

        public void setVehicleBrandId(int vehicleBrandId) {
            this.vehicleBrandId = vehicleBrandId;
        }

        public void setVehicleBrandName(String vehicleBrandName) {
            this.vehicleBrandName = vehicleBrandName;
        }

        public void setVehicleSeriesId(int vehicleSeriesId) {
            this.vehicleSeriesId = vehicleSeriesId;
        }

        public void setVehicleSeriesName(String vehicleSeriesName) {
            this.vehicleSeriesName = vehicleSeriesName;
        }
    }
}
