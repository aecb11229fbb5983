/*
 * Holds a profile summary of nickname, introduction and three counts, on top of the inherited
 * status fields.
 */
package com.dc.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

public class MineInfoResponse extends Response {
    /**
     * int counts read as 0 when the key is missing from the JSON.
     */
    @SerializedName("followCount")
    private int followCount;

    @SerializedName("nickName")
    private String nickName;

    /**
     * Unlike followCount and preferenceCount, opuCount is a String, so it may be null or
     * non-numeric and must be parsed before use as a number.
     */
    @SerializedName("opuCount")
    private String opuCount;

    @SerializedName("preferenceCount")
    private int preferenceCount;

    @SerializedName("userIntroduce")
    private String userIntroduce;

    public int getFollowCount() {
        return this.followCount;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getOpuCount() {
        return this.opuCount;
    }

    public int getPreferenceCount() {
        return this.preferenceCount;
    }

    public String getUserIntroduce() {
        return this.userIntroduce;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpuCount(String opuCount) {
        this.opuCount = opuCount;
    }

    public void setPreferenceCount(int preferenceCount) {
        this.preferenceCount = preferenceCount;
    }

    public void setUserIntroduce(String userIntroduce) {
        this.userIntroduce = userIntroduce;
    }
}
