/*
 * Routes app link strings either to in-app pages or to an external viewer. openLink picks a path
 * by link type. INTERNAL links are URL-encoded into an "h5/main" route. VERIFICATION links need a
 * logged-in user: if there is none, the link is parked in a static field and the login page is
 * started for result. The calling activity must forward its result to onActivityResult so the
 * parked link opens after login. Any other type, or an exception in those branches, falls through
 * to an ACTION_VIEW intent.
 */
package com.dc.heijian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.user.UserManage;

import java.net.URLEncoder;

public class TimaUriKit {
    private static final String TAG = "TimaUriKit";
    /**
     * Ties the login activity's result back to the parked verification link; onActivityResult
     * ignores any other request code.
     */
    private static final int REQUEST_LOGIN_VER_LINK = 1470;
    /**
     * Holds at most one pending link, shared by all callers; a second VERIFICATION openLink before
     * the login result overwrites the first.
     */
    private static String verificationLink;

    public static boolean checkTimaUri(String uri, Context context) {
        if (TextUtils.isEmpty(uri) || !uri.startsWith("tima://")) {
            return false;
        }

        if (uri.startsWith("tima://vip/intro")) {
            Small.openUri("main/vip", context == null ? ContextForever.get() : context);
        } else {
            Log.d(TAG, "Invalid TIMA link, skip");
        }
        return true;
    }

    public static boolean isHTTP(String linkUrl) {
        if (TextUtils.isEmpty(linkUrl)) {
            return false;
        }
        String urlLower = linkUrl.toLowerCase();
        return urlLower.startsWith("http://") || urlLower.startsWith("https://");
    }

    /**
     * 由于验证链接需要先登录，才能生成，所以会涉及到登录的Result处理
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read, so a login that leaves the user logged out keeps the
        // link parked until a later matching result.
        if (requestCode == REQUEST_LOGIN_VER_LINK && verificationLink != null && UserManage.getInstance().isLogin()) {
            openVerificationLink(context, verificationLink);
            // Cleared after opening so a later login result does not reopen the same link.
            verificationLink = null;
        }
    }

    public static void openLink(Activity act, String linkType, String linkUrl) {
        if (act == null) {
            return;
        }
        try {
            if ("INTERNAL".equals(linkType)) {
                // The whole link is encoded as a single url value, so its own "?" and "=" stay
                // inside it; "a?b=1" becomes "h5/main?url=a%3Fb%3D1".
                String finalPageUrl = "h5/main?url=" + URLEncoder.encode(linkUrl, "utf-8");
                Small.openUri(finalPageUrl, act);
                return;
            }

            // 是否需要登录
            if ("VERIFICATION".equals(linkType)) {
                if (UserManage.getInstance().isLogin()) {
                    openVerificationLink(act, linkUrl);
                } else {
                    verificationLink = linkUrl;
                    Intent intent = Small.getIntentOfUri("login/main", act);
                    act.startActivityForResult(intent, REQUEST_LOGIN_VER_LINK);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A null or unknown linkType also reaches here, and the raw URL goes to the system
            // viewer.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like openLink's INTERNAL and fallback paths, with a boolean in place of the type.
     * NEW_TASK lets the intent start from a non-activity Context.
     */
    public static void openLinkOnlyHttp(Context act, String linkUrl, boolean internal) {
        if (act == null) {
            return;
        }
        try {
            if (internal) {
                String finalPageUrl = "h5/main?url=" + URLEncoder.encode(linkUrl, "utf-8");
                Small.openUri(finalPageUrl, act);
                return;
            }

            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openVerificationLink(Context context, String link) {
        try {
            // The user name is appended straight onto the link, so the link must end where the
            // name belongs: "...?user=" with "bob" gives "...?user=bob".
            String finalLink = link + UserManage.getInstance().getUserName();
            String finalPageUrl = "h5/main?mFromWitch=10&url=" + URLEncoder.encode(finalLink, "utf-8");
            Small.openUri(finalPageUrl, context);
        } catch (Exception e) {
            e.printStackTrace();

            // 页面无法打开
            Toast.makeText(context, "无法打开连接:" + link, Toast.LENGTH_SHORT).show();
        }
    }
}
