/*
 * Holds the steps of the account screens shared by the login tests, plus the local CloudServer on
 * port 18080 that HOST points to. A step that starts a screen is always followed by Screens.next
 * to take that screen, and a finished child goes through back() before its parent reacts. smsLogin
 * builds on verify, which uses codeSent, http against the server's last-SMS endpoint, and back, so
 * every login goes through the same code round trip. countLogins listens for the login broadcast
 * so tests can count logins.
 */
package com.dc.app.main.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.lib.common.view.CodeEditView;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import standin.cloud.CloudServer;

import static com.dc.heijian.m.main.Screens.app;
import static com.dc.heijian.m.main.Screens.next;
import static com.dc.heijian.m.main.Screens.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the account screens as a user takes them: the cloud stand-in on 18080 (the hosts of
 * carnet.json), screens opened from what the app started, results handed back as the system
 * does (the screens opened next, and the waits: Screens). The SMS login serves other parts' tests.
 */
public final class Flow {
    /**
     * Must use the same port that cloud() starts on and that the app's configured hosts name.
     */
    static final String HOST = "http://127.0.0.1:18080";

    static CloudServer cloud() throws IOException {
        return CloudServer.start(18080);
    }

    /** Counts the login broadcasts (MainHelper's ACTION_LOGIN_SUCCESS). */
    static AtomicInteger countLogins() {
        final AtomicInteger n = new AtomicInteger();
        // Registered on LocalBroadcastManager, so only local broadcasts with this action are
        // counted.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                n.incrementAndGet();
            }
        }, new IntentFilter("com.dc.heijian.ACTION_LOGIN_SUCCESS"));
        return n;
    }

    /** Hands the finished child's result to the parent that started it. */
    static void back(Activity parent, Activity child) {
        // The child must already be finishing; otherwise its result code and data are not final.
        assertTrue(child + " is still open", child.isFinishing());
        // The child's own starting intent identifies the request, and its shadow supplies the
        // result code and data it set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Running the main looper lets the parent's result handling finish before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String http(String method, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
        c.setRequestMethod(method);
        // The \A delimiter returns the whole body as one token; an error status makes
        // getInputStream throw an IOException.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The verification screen the parent opened: waits for the code it asked for, types it in and returns. */
    static void verify(Activity parent, String phone) throws IOException {
        VerificationActivity v = codeSent(next(VerificationActivity.class));
        ((CodeEditView) v.findViewById(R.id.input_verify_code)).getEditText().setText(http("GET", "/standin/sms/last?phone=" + phone));
        // The screen finishes once it has accepted the code.
        waitFor("the code check", v::isFinishing);
        back(parent, v);
    }

    static VerificationActivity codeSent(VerificationActivity v) {
        TextView countdown = v.findViewById(R.id.countdown_timer_tv);
        // The wait ends when the countdown label ends with the s_re_get text.
        waitFor("the code request", () -> countdown.getText().toString().endsWith(v.getString(R.string.s_re_get)));
        return v;
    }

    /** Route login/main (the one-click screen), then "other number" to the phone login. */
    public static MainLoginActivity loginScreen() {
        // openUri returns false when the route is not resolved, which would fail here rather than
        // at next().
        assertTrue(Small.openUri("login/main", app()));
        next(OneClickLoginActivity.class).clickOtherLogin(null);
        return next(MainLoginActivity.class);
    }

    public static void smsLogin(MainLoginActivity login, String phone) throws IOException {
        // Switches to code mode first, because the process click sends a code only in that mode.
        login.clickLoginVerifyCode(null);
        type(login, R.id.phone_number_edt, phone);
        login.clickProcess(null);
        verify(login, phone);
        // The login screen finishes only after a successful login.
        waitFor("the login", login::isFinishing);
    }

    /** Makes WeChat look installed: a com.tencent.mm package signed as the SDK checks. */
    static void installWeChat() throws Exception {
        // Reads the SDK's private WX_APP_SIGNATURE so the installed package carries the signature
        // the SDK compares against.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.tencent.mm";
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(app().getPackageManager()).installPackage(pi);
    }

    /** WeChat's answer to the app's request, sent to the app's callback screen the way WeChat sends it. */
    static Intent fromWeChat(BaseResp resp) {
        // The content names the app's WeChat app id.
        String pkg = app().getPackageName(), content = "weixin://sendresp?appid=" + TimaConfig.keys().WX_APP_ID;
        int sdk = 0x26080000;
        Bundle b = new Bundle();
        // The response is written into the extras as the SDK's own bundle fields.
        resp.toBundle(b);
        // The checksum comes from the same content, sdk and package values as the other extras, so
        // all of them must change together.
        return new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity").putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", a.a(content, sdk, "com.tencent.mm"));
    }

    /**
     * All members are static, so no instance is ever made.
     */
    private Flow() {
    }
}
