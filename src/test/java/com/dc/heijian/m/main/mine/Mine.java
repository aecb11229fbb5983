/*
 * Helpers for the mine-page tests that talk to the server at HOST over HttpURLConnection. login
 * creates and stores a user, and paidOrder creates an order for it and marks it paid, so login
 * must run first because orders read the user token from UserManage. clientSpec, topSpec and
 * publish set up an upgrade that only the test's APK can satisfy. entry and click drive the list
 * screens, and waiting goes through Screens.waitFor.
 */
package com.dc.heijian.m.main.mine;

import static com.dc.heijian.m.main.Screens.waitFor;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.user.User;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.user.UserVipInfo;
import com.dc.lib.apkupgrade.UpgradeConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import standin.Servers;

/**
 * Steps of the mine-page tests: the cloud stand-in, a signed-in user, the settings and about
 * entries (the screens the app opens next, and the waits: Screens).
 */
final class Mine {
    static final String HOST = "http://127.0.0.1:18080";
    /**
     * Counter for the phone numbers login generates. The number is zero-padded to four digits, so
     * the first call signs in 13900000001.
     */
    private static int phones;

    /** Signs a new user in (one-click login against the stand-in) and keeps them as the app does. */
    static String login() throws IOException {
        Servers.cloud();
        String phone = "1390000" + String.format("%04d", ++phones);
        // Two server calls: a token is issued for the phone, and one-click login exchanges it for
        // userInfo and userVipInfo. Both are saved into UserManage as the app does, and the method
        // returns the token that UserManage then reports.
        String token = json("POST", "/standin/carrier/token?phone=" + phone, null, null).get("token").getAsString();
        JsonObject rs = json("POST", "/sc/user/oneClickLogin/mobile?token=" + token, null, null);
        Gson gson = new Gson();
        UserManage.getInstance().saveUser(gson.fromJson(rs.get("userInfo"), User.class));
        UserManage.getInstance().saveUserVipInfo(gson.fromJson(rs.get("userVipInfo"), UserVipInfo.class));
        return UserManage.getInstance().getUserToken();
    }

    /** A paid order of VIP package pkg for the user: created as the pay screen does, paid by the test. */
    static void paidOrder(long pkg) throws IOException {
        // The pay response's data.merchantTradeNo identifies the new order, and paid then marks
        // that order paid.
        String body = "{\"vipInfoId\":" + pkg + ",\"userToken\":\"" + UserManage.getInstance().getUserToken() + "\"}";
        JsonObject rs = json("POST", "/carNet/sc/mg/weixin/app/vip/pay", body, null);
        paid(rs.getAsJsonObject("data").get("merchantTradeNo").getAsString());
    }

    static void paid(String orderNo) throws IOException {
        json("POST", "/standin/orders/paid?orderNo=" + orderNo, null, null);
    }

    static JsonObject json(String method, String path, String body, String token) throws IOException {
        // The body is sent as UTF-8 and the response decoded as UTF-8. The response must be a JSON
        // object, or getAsJsonObject throws.
        JsonElement e = JsonParser.parseString(new String(http(method, path, body == null ? null : body.getBytes("UTF-8"), token), "UTF-8"));
        return e.getAsJsonObject();
    }

    static byte[] http(String method, String path, byte[] body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("userToken", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // The \A delimiter makes Scanner read the whole stream as one token. ISO-8859-1 maps each
        // byte to one char and back, so the bytes return unchanged and json can decode them as
        // UTF-8. An empty body gives an empty array, and a failing HTTP status makes
        // getInputStream throw an IOException.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "ISO-8859-1")) {
            return s.useDelimiter("\\A").hasNext() ? s.next().getBytes("ISO-8859-1") : new byte[0];
        }
    }

    /** The client's APK spec, as the test screen writes it to external storage. */
    static void clientSpec(int spec) throws IOException {
        // The file carnet-test/apk_spec.txt in external storage holds just the number; its parent
        // directories are created first.
        File f = new File(Environment.getExternalStorageDirectory(), "carnet-test/apk_spec.txt");
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(String.valueOf(spec));
        }
    }

    /** The highest spec the stand-in offers (0 for none), so that a test's APKs come above all others. */
    static int topSpec() throws IOException {
        int top = 0;
        // Querying with specVersion=0 and apkStatus=2 lists every offered APK, and the highest
        // specVersion is kept. For example, specs 3 and 7 give 7, and a test then publishes at 8.
        for (JsonElement apk : json("GET", "/carNet/sc/mg/upgradeapp/checkApkUpgrade?specVersion=0&apkStatus=2", null, null).getAsJsonArray("list")) {
            top = Math.max(top, apk.getAsJsonObject().get("specVersion").getAsInt());
        }
        return top;
    }

    /** Publishes an APK at the upgrade stand-in; its comments read "版本 " + version. */
    static void publish(String version, int spec, boolean force, byte[] apk) throws IOException {
        // The APK bytes are the request body. versionCode is always 1, and force is sent as 1 or
        // 0.
        http("POST", "/standin/apk?versionName=" + version + "&versionCode=1&specVersion=" + spec + "&force=" + (force ? 1 : 0)
                + "&apkStatus=2", apk, null);
    }

    static String apkUrl(String version) {
        // apkUrl and apkFile share the name pattern "carnet-" + version + ".apk"; the file lives
        // under UpgradeConfig.UPGRADE_SAVE_PATH.
        return HOST + "/files/apk/carnet-" + version + ".apk";
    }

    static File apkFile(String version) {
        return new File(UpgradeConfig.UPGRADE_SAVE_PATH, "carnet-" + version + ".apk");
    }

    /** The upgrade dialog the check shows, once it offers the APK whose comments are sub. */
    static TimaMsgDialog offer(String sub) {
        // Waits until the latest dialog is a TimaMsgDialog whose sub message equals sub, so
        // earlier dialogs with other text are passed over.
        waitFor("the upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof TimaMsgDialog
                && sub.equals(((TimaMsgDialog) ShadowDialog.getLatestDialog()).getSubMsgView().getText().toString()));
        return (TimaMsgDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the entry labelled label of a settings or about screen (host). */
    static void entry(Class<? extends Activity> host, String label) {
        Activity screen = Robolectric.buildActivity(host).setup().get();
        // Hosts whose simple name starts with "About" use about_list, and all others use
        // setting_list. Adapter items are compared to the label with equals, so they must be the
        // label strings themselves. No match throws an AssertionError.
        ListView list = screen.findViewById(host.getSimpleName().startsWith("About") ? R.id.about_list : R.id.setting_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    static void click(ListView list, int position) {
        // Passes a real item view from the adapter, for listeners that read the clicked view;
        // entry passes null instead.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private Mine() {
    }
}
