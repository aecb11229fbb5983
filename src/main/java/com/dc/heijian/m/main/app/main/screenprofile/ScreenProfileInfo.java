/*
 * Holds one screen and phone configuration record as nine nullable strings. Gson converts it to
 * and from JSON, using the field names such as mManufacture as JSON keys. equals compares every
 * field, treating two nulls as equal, so callers can tell whether a newly received profile differs
 * from a stored one.
 */
package com.dc.heijian.m.main.app.main.screenprofile;

import com.google.gson.Gson;

/**
 *屏幕配置
 */

public class ScreenProfileInfo {

    private String mManufacture;    //屏制造商
    private String mIcChip;    //芯片型号
    private String mSolutionProvider; //方案商
    private String mVtSystemInfo;  //屏系统版本
    private String mVtAppVersion;  //屏app版本号
    private String mLinkMode;  //连接方式
    private String mMModel;   //手机型号
    private String mMSysVersion; //手机系统版本
    private String mResult;

    /**
     * Malformed JSON gives an empty instance with all fields null instead of throwing. Gson
     * returns null for a null or empty string, so callers still check the result for null.
     */
    public static ScreenProfileInfo fromJson(String json) {
        ScreenProfileInfo profileInfo;
        try {
            Gson gson = new Gson();
            profileInfo = gson.fromJson(json, ScreenProfileInfo.class);
        } catch (Exception ex) {
            profileInfo = new ScreenProfileInfo();
            ex.printStackTrace();
        }
        return profileInfo;
    }

    private boolean isEquals(String self, String other) {
        // Two nulls count as equal. A null and a non-null value do not.
        return (self != null && self.equals(other)) || (self == null && other == null);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        // An exact class match is required, so an instance of a subclass never equals this class.
        if (getClass() != o.getClass())
            return false;

        ScreenProfileInfo other = (ScreenProfileInfo) o;

        // All nine fields must match, including the phone model and version set by
        // ScreenProfileUtil.
        return isEquals(mSolutionProvider, other.mSolutionProvider)
                && isEquals(mManufacture, other.mManufacture)
                && isEquals(mIcChip, other.mIcChip)
                && isEquals(mVtSystemInfo, other.mVtSystemInfo)
                && isEquals(mVtAppVersion, other.mVtAppVersion)
                && isEquals(mLinkMode, other.mLinkMode)
                && isEquals(mMModel, other.mMModel)
                && isEquals(mMSysVersion, other.mMSysVersion)
                && isEquals(mResult, other.mResult);
    }

    public String getIcChip() {
        return mIcChip;
    }

    public String getLinkMode() {
        return mLinkMode;
    }

    public String getMModel() {
        return mMModel;
    }

    public String getMSysVersion() {
        return mMSysVersion;
    }

    public String getManufacture() {
        return mManufacture;
    }

    public String getResult() {
        return mResult;
    }

    public String getSolutionProvider() {
        return mSolutionProvider;
    }

    public String getVtAppVersion() {
        return mVtAppVersion;
    }

    public String getVtSystemInfo() {
        return mVtSystemInfo;
    }

    public void setIcChip(String icChip) {
        this.mIcChip = icChip;
    }

    public void setLinkMode(String linkMode) {
        this.mLinkMode = linkMode;
    }

    public void setMModel(String mModel) {
        this.mMModel = mModel;
    }

    public void setMSysVersion(String mSysVersion) {
        this.mMSysVersion = mSysVersion;
    }

    public void setManufacture(String manufacture) {
        this.mManufacture = manufacture;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public void setSolutionProvider(String solutionProvider) {
        this.mSolutionProvider = solutionProvider;
    }

    public void setVtAppVersion(String vtAppVersion) {
        this.mVtAppVersion = vtAppVersion;
    }

    public void setVtSystemInfo(String vtSystemInfo) {
        this.mVtSystemInfo = vtSystemInfo;
    }

    /**
     * Writes the Gson field names as keys, so fromJson can read the output back. ScreenProfileUtil
     * uses this for its stored copies.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
