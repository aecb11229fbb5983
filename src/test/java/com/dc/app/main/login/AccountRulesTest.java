/*
 * Checks the rules the account flows rest on: how the SMS code request is signed, which login
 * branch a known number or an unbound Weibo account takes, how API error codes are shown, and
 * which inputs are refused before any request. Most tests start a CloudServer, but the signature
 * test binds its own HttpServer to the same port 18080. That test therefore runs without a cloud,
 * which is why stop() checks the field for null. stop() also clears the Weibo token source so one
 * test's token cannot reach another.
 */
package com.dc.app.main.login;

import android.content.Intent;

import com.dc.app.main.login.common.CodeType;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.user.User;
import com.dc.heijian.user.UserManage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudServer;

import static com.dc.app.main.login.Flow.type;
import static com.dc.heijian.m.main.Screens.app;
import static com.dc.heijian.m.main.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: the code request's signature, the login branches, error feedback, input checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * Stays null in tests that never start a cloud.
     */
    private CloudServer cloud;

    @After
    public void stop() {
        if (cloud != null) {
            cloud.stop();
        }
        SsoHandler.setTokenSource(null);
    }

    @Test
    public void codeRequestIsSignedWithTheMd5OfItsSortedFieldsAndTheKey() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        // Port 18080 is where Flow.HOST points, so the app's request lands here instead of on a
        // CloudServer.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/sc/user/code", ex -> {
            body.set(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // A successful reply lets the screen start its countdown, which ends Flow.codeSent's
            // wait.
            byte[] ok = "{\"returnSuccess\":true}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, ok.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(ok);
            }
        });
        server.start();
        try {
            MainLoginActivity login = Flow.loginScreen();
            login.clickLoginVerifyCode(null);
            type(login, R.id.phone_number_edt, "13900000001");
            login.clickProcess(null);
            Flow.codeSent(next(VerificationActivity.class));
        } finally {
            server.stop(0);
        }
        JsonObject req = JsonParser.parseString(body.get()).getAsJsonObject();
        // Fields in name order (appKey, mobileNo, smsCodeType, timestamp) joined as name=value
        // with &, then &key= and the secret; the timestamp is taken from the request itself.
        String signed = "appKey=" + TimaConfig.keys().SMS_APP_KEY + "&mobileNo=13900000001&smsCodeType=" + CodeType.LOGIN
                + "&timestamp=" + req.get("timestamp").getAsString() + "&key=" + TimaConfig.keys().SMS_SECRET_KEY;
        // %032x pads to 32 hex digits because BigInteger drops leading zeros; a digest starting
        // with byte 0x0f would otherwise print only 31 digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
        assertEquals(md5, req.get("sign").getAsString());
        assertEquals(TimaConfig.keys().SMS_APP_KEY, req.get("appKey").getAsString());
        // The timestamp is in milliseconds and must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - req.get("timestamp").getAsLong()) < 60000);
    }

    @Test
    public void aKnownNumberSkipsTheNewUserVehicleSetup() throws Exception {
        cloud = Flow.cloud();
        // The cloud knows the number from a one-click login.
        JsonObject t = JsonParser.parseString(Flow.http("POST", "/standin/carrier/token?phone=13900000002")).getAsJsonObject();
        // Logging in by token on the server registers the number before the app's SMS login.
        Flow.http("POST", "/sc/user/oneClickLogin/mobile?token=" + t.get("token").getAsString());
        Flow.smsLogin(Flow.loginScreen(), "13900000002");
        assertTrue(UserManage.getInstance().isLogin());
        // A known number gets no vehicle setup screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void anUnboundWeiboAccountIsSentToBindAPhone() throws Exception {
        cloud = Flow.cloud();
        // The token is valid for one hour (3,600,000 ms) and carries the Weibo uid that the bind
        // screen receives.
        SsoHandler.setTokenSource(new Oauth2AccessToken("wb-token", "wb-uid-1", System.currentTimeMillis() + 3600_000L));
        MainLoginActivity login = Flow.loginScreen();
        login.findViewById(R.id.weibo).performClick();
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        assertEquals("WEI_BO", bind.getIntent().getStringExtra("app_type"));
        assertEquals("wb-uid-1", bind.getIntent().getStringExtra("app_uid"));
        // Until a phone is bound, nobody is logged in and the login screen stays open.
        assertFalse(UserManage.getInstance().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void tokenErrorsPromptTheLoginOtherErrorsAreToasted() {
        // A saved user with a token makes the session look logged in before the token error.
        User user = new User();
        user.userName = "13900000003";
        user.userToken = "ut-old";
        UserManage.getInstance().saveUser(user);
        MainLoginActivity screen = Robolectric.buildActivity(MainLoginActivity.class).setup().get();

        // The login copy of the checker maps VC_1003 to the sms_error toast and shows no dialog.
        com.dc.app.main.login.utils.ApiErrorCodeChecker.check(screen, "VC_1003", "wrong code");
        assertEquals(screen.getString(R.string.sms_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The community copy also drops the stored user before it asks for a login.
        com.dc.app.main.sns.utils.ApiErrorCodeChecker.check(screen, "VC_1006", "token invalid");
        assertFalse(UserManage.getInstance().isLogin());
        TimaMsgDialog prompt = (TimaMsgDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.login_invalid), prompt.getMsgView().getText().toString());
        prompt.getPositiveView().performClick();
        next(OneClickLoginActivity.class);
    }

    @Test
    public void emptyOrMalformedInputIsRefusedBeforeAnyRequest() {
        MainLoginActivity login = Flow.loginScreen();
        login.clickLoginVerifyCode(null);
        // An empty number is refused first, then a number not starting with 1.
        login.clickProcess(null);
        assertEquals(login.getString(R.string.phoneNumber_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_number_edt, "23800000000");
        login.clickProcess(null);
        assertEquals(login.getString(R.string.phoneNumber_error), ShadowToast.getTextOfLatestToast());

        // In password mode an empty password and then one that fails the rule are refused the same
        // way.
        login.clickLoginPWD(null);
        type(login, R.id.phone_number_edt, "13900000004");
        login.clickProcess(null);
        assertEquals(login.getString(R.string.password_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.password_edt, "abc");
        login.clickProcess(null);
        assertEquals(login.getString(R.string.password_not_rule), ShadowToast.getTextOfLatestToast());
        // None of these refusals started a screen, so no request step was reached.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // The code screen and the new-password screen need the number and the code.
        try {
            // Creating the screen without phone_number throws IllegalArgumentException during
            // create.
            Robolectric.buildActivity(VerificationActivity.class,
                    new Intent(app(), VerificationActivity.class).putExtra("type", CodeType.LOGIN)).create();
            fail("no number");
        } catch (IllegalArgumentException expected) {
        }
        try {
            Robolectric.buildActivity(ForgetPasswordActivity.class,
                    new Intent(app(), ForgetPasswordActivity.class).putExtra("phone_number", "13900000004")).create();
            fail("no code");
        } catch (IllegalArgumentException expected) {
        }
    }
}
