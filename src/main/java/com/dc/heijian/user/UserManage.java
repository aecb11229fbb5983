/*
 * A process-wide singleton holds the user and the membership in memory and mirrors each change
 * into one SharedPreferences file through Gson. Every method that touches them is synchronized on
 * the instance, so threads see a consistent pair. init must run once, after ContextForever has a
 * context; until then the getters report signed out. Membership checks combine sign-in state with
 * the end time against the device clock, and checkVIP adds the redirect to the VIP page for gated
 * features.
 */
package com.dc.heijian.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.ContextForever;
import com.google.gson.Gson;

/**
 * The signed-in user and their membership, kept as JSON in SharedPreferences so a sign-in survives
 * a restart. init() loads them; every change is written at once.
 */
public class UserManage {

    private static final String TAG = "UserManage";

    private static final String SP_NAME = "user_manage";
    private static final String KEY_USER = "user";
    private static final String KEY_VIP_INFO = "user_vip_info";

    /**
     * An eager singleton that holds no context; the preferences are fetched through ContextForever
     * on each use.
     */
    private static final UserManage instance = new UserManage();

    private final Gson gson = new Gson();
    private User user;
    private UserVipInfo userVipInfo;

    private UserManage() {
    }

    public static UserManage getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return ContextForever.get().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Unreadable saved JSON counts as signed out.
     */
    public synchronized void init() {
        SharedPreferences sp = sp();
        try {
            // A missing key gives null, and Gson turns that into a null user, so a fresh install
            // reads as signed out without an exception.
            user = gson.fromJson(sp.getString(KEY_USER, null), User.class);
            userVipInfo = gson.fromJson(sp.getString(KEY_VIP_INFO, null), UserVipInfo.class);
        } catch (Exception e) {
            Log.e(TAG, "load user error: " + e.getMessage());
            user = null;
            userVipInfo = null;
        }
    }

    private void saveUser() {
        // Writing null under a key removes it, the same as the remove in clearUser.
        sp().edit().putString(KEY_USER, user == null ? null : gson.toJson(user)).apply();
    }

    /**
     * Replaces the whole record and leaves the membership as it is.
     */
    public synchronized void saveUser(User user) {
        this.user = user;
        saveUser();
    }

    /**
     * null drops the membership kept for the user.
     */
    public synchronized void saveUserVipInfo(UserVipInfo userVipInfo) {
        this.userVipInfo = userVipInfo;
        sp().edit().putString(KEY_VIP_INFO, userVipInfo == null ? null : gson.toJson(userVipInfo)).apply();
    }

    /**
     * Signs out: the user and the membership are dropped.
     */
    public synchronized void clearUser() {
        user = null;
        userVipInfo = null;
        // Both keys are removed in one edit, so a restart never sees one without the other.
        sp().edit().remove(KEY_USER).remove(KEY_VIP_INFO).apply();
    }

    /**
     * null when signed out.
     */
    public synchronized User getUser() {
        return user;
    }

    public synchronized boolean isLogin() {
        // A record without a token counts as signed out, even though getUser still returns it.
        return user != null && !TextUtils.isEmpty(user.userToken);
    }

    public synchronized long getUserId() {
        // 0 when signed out.
        return user == null ? 0 : user.userId;
    }

    /**
     * The user name is the phone number. "" when signed out, as for the other getters below.
     */
    public synchronized String getUserName() {
        return user == null || user.userName == null ? "" : user.userName;
    }

    public synchronized String getUserToken() {
        return user == null || user.userToken == null ? "" : user.userToken;
    }

    public synchronized String getUserLogo() {
        return user == null || user.logoUrl == null ? "" : user.logoUrl;
    }

    public synchronized String getUserNickName() {
        return user == null || user.nickName == null ? "" : user.nickName;
    }

    /**
     * Ignored when signed out, since there is no record to change; otherwise the record is saved
     * at once. The setters below work the same way.
     */
    public synchronized void setUserLogo(String logoUrl) {
        if (user != null) {
            user.logoUrl = logoUrl;
            saveUser();
        }
    }

    public synchronized void setNickname(String nickName) {
        if (user != null) {
            user.nickName = nickName;
            saveUser();
        }
    }

    public synchronized void setBrandName(String brandName) {
        if (user != null) {
            user.vehicleBrandName = brandName;
            saveUser();
        }
    }

    public synchronized void setSeriesName(String seriesName) {
        if (user != null) {
            user.vehicleSeriesName = seriesName;
            saveUser();
        }
    }

    /**
     * The membership while it is in force: signed in and its end time still ahead. null otherwise.
     */
    public synchronized UserVipInfo.VipInfo getVipInfo() {
        if (!isLogin() || userVipInfo == null || userVipInfo.vipInfo == null) {
            return null;
        }
        // Compared with the device clock in ms; an endTime even one second in the past already
        // gives null.
        return userVipInfo.vipInfo.endTime > System.currentTimeMillis() ? userVipInfo.vipInfo : null;
    }

    public boolean isVIP() {
        return getVipInfo() != null;
    }

    /**
     * Gate of a VIP feature. A non-member is sent to the VIP page, which gets the feature's key as
     * the "right" extra, and the feature stays closed.
     */
    public boolean checkVIP(Activity activity, String right) {
        if (isVIP()) {
            return true;
        }
        // The redirect is best effort: if the route cannot be opened, only an error is logged, and
        // the feature still stays closed.
        if (!Small.openUri("main/vip?right=" + right, activity)) {
            Log.e(TAG, "Open main/vip failed");
        }
        return false;
    }
}
