/*
 * The profile is held in one synchronized singleton and checked against UserManage's user name on
 * every getUser. A mismatch, including signing in as someone else or signing out, replaces it with
 * a new record seeded from the account's introduction. Only setIntroduction writes to
 * SharedPreferences, so a reseeded profile stays in memory until then.
 */
package com.dc.heijian.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.kit.ContextForever;
import com.google.gson.Gson;

/**
 * The community profile of the signed-in user (for now its introduction), kept apart from
 * UserManage's account record and saved as JSON in SharedPreferences. A profile saved for another
 * account is not handed out: the first read for a new account starts from its sign-in record.
 */
public class UserManage2 {

    private static final String TAG = "UserManage2";

    private static final String SP_NAME = "user_manage2";
    private static final String KEY_USER = "user";

    private static final UserManage2 instance = new UserManage2();

    private final Gson gson = new Gson();
    private User user;

    private UserManage2() {
    }

    public static UserManage2 getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return ContextForever.get().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void init() {
        try {
            // Unreadable JSON is treated as having no profile, and getUser then builds a new one.
            user = gson.fromJson(sp().getString(KEY_USER, null), User.class);
        } catch (Exception e) {
            Log.e(TAG, "load user error: " + e.getMessage());
            user = null;
        }
    }

    /**
     * Never null: signed out, the profile is an empty one.
     */
    public synchronized User getUser() {
        String userName = UserManage.getInstance().getUserName();
        // TextUtils.equals also treats two nulls as equal. A stored profile for a different user
        // name is discarded here, but the saved copy is only overwritten by setIntroduction.
        if (user == null || !TextUtils.equals(user.userName, userName)) {
            User account = UserManage.getInstance().getUser();
            user = new User();
            user.userName = userName;
            user.introduction = account == null ? null : account.introduction;
        }
        return user;
    }

    public synchronized String getUserIntroduction() {
        return getUser().getIntroduction();
    }

    public synchronized void setIntroduction(String introduction) {
        getUser().introduction = introduction;
        // Saves the field user, which getUser has just made current for this account.
        sp().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }
}
