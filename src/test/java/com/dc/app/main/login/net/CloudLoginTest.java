/*
 * Drives the SMS-code login against a CloudServer that is started on a free port before each test
 * and stopped after it. The test builds a verify-code request, signs it with keys read from the
 * app's asset file and posts it through call. It then reads back the last code the server recorded
 * for the phone and tries a wrong code, the right code, and the right code again. call is the only
 * way to reach the server: with a body it sends Gson's JSON as a POST, with a null body it sends a
 * GET, and it returns the raw reply text.
 */
package com.dc.app.main.login.net;

import com.dc.app.main.login.common.CodeType;
import com.dc.app.main.login.net.request.ReqGetVerifyCode;
import com.dc.app.main.login.net.request.ReqLoginSMS;
import com.dc.app.main.login.net.response.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account API's SMS-code login, sent with the app's own request classes and keys to the cloud
 * stand-in: the code it sends is read back, a wrong or spent code is refused, the right one logs in.
 */
public class CloudLoginTest {
    private final Gson gson = new Gson();
    private final OkHttpClient client = new OkHttpClient();
    private CloudServer server;

    @Before
    public void start() throws IOException {
        // Port 0 lets the server choose a free port, and call reads that port back from
        // server.port(), so start must run before any call.
        server = CloudServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns the reply body as text whatever the status code, so each assertion decides on its
     * own how to parse it.
     */
    private String call(String path, Object body) throws IOException {
        Request.Builder b = new Request.Builder().url("http://127.0.0.1:" + server.port() + path);
        if (body != null) {
            b.post(RequestBody.create(MediaType.parse("application/json"), gson.toJson(body)));
        }
        // try-with-resources closes the response once string() has read the whole body.
        try (okhttp3.Response r = client.newCall(b.build()).execute()) {
            return r.body().string();
        }
    }

    @Test
    public void smsCodeLogin() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // folder that holds src/main/assets.
        JsonObject keys = JsonParser.parseReader(new FileReader("src/main/assets/carnet.json")).getAsJsonObject()
                .getAsJsonObject("keys");
        ReqGetVerifyCode get = new ReqGetVerifyCode();
        get.mobileNo = "13800138000";
        get.smsCodeType = CodeType.LOGIN;
        get.appKey = keys.get("SMS_APP_KEY").getAsString();
        get.timestamp = String.valueOf(System.currentTimeMillis());
        // As VerificationActivity.createSign builds it.
        String signed = "appKey=" + get.appKey + "&mobileNo=" + get.mobileNo + "&smsCodeType=" + get.smsCodeType
                + "&timestamp=" + get.timestamp + "&key=" + keys.get("SMS_SECRET_KEY").getAsString();
        // BigInteger drops leading zero bytes, so %032x pads the hex back to 32 characters; a
        // digest whose first byte is 0x0f would otherwise give only 31.
        get.sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
        assertTrue(gson.fromJson(call("/sc/user/code", get), Response.class).returnSuccess);
        // The code the server sent is read back as plain text from its last-SMS endpoint for the
        // same phone number.
        String code = call("/standin/sms/last?phone=13800138000", null);

        ReqLoginSMS login = new ReqLoginSMS();
        login.mobileNo = get.mobileNo;
        login.deviceToken = "device-1";
        // Appending "1" gives a code that cannot equal the one that was sent, so the server must
        // refuse it.
        login.verificationCode = code + "1";
        assertEquals("VC_1003", gson.fromJson(call("/sc/user/login/code", login), Response.class).returnErrCode);

        login.verificationCode = code;
        JsonObject res = JsonParser.parseString(call("/sc/user/login/code", login)).getAsJsonObject();
        // A number that has never logged in before must come back flagged as a new user.
        assertTrue(res.get("returnSuccess").getAsBoolean() && res.get("newUser").getAsBoolean());
        assertTrue(res.getAsJsonObject("userInfo").get("userToken").getAsString().length() > 8);
        assertEquals("13800138000", res.getAsJsonObject("userInfo").get("userName").getAsString());
        // A code logs in once.
        assertEquals("VC_1003", gson.fromJson(call("/sc/user/login/code", login), Response.class).returnErrCode);
    }
}
