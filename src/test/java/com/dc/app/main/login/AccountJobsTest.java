/*
 * Tests the account screens under Robolectric against a local CloudServer. Each test drives the
 * activities through their click handlers, follows each started activity with next, and polls with
 * waitFor. It then checks the saved user in UserManage, toasts, dialogs and a counter of logins.
 * The cloud and logins fields are set up fresh before every test. After every test the server is
 * stopped, the carrier token source is cleared and the LocalBroadcastManager singleton is reset,
 * so no test sees the state of an earlier one.
 */
package com.dc.app.main.login;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.app.main.dc.LicenseActivity;
import com.dc.app.main.login.common.Constant;
import com.dc.app.main.login.vehicle.BrandItem;
import com.dc.app.main.login.vehicle.VehiclePickerActivity;
import com.dc.app.main.login.vehicle.VehicleSeriesActivity;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.Screens;
import com.dc.heijian.m.main.app.main.function.mine.AboutActivity;
import com.dc.heijian.m.main.app.main.function.mine.SettingActivity;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.m.main.wxapi.WXEntryActivity;
import com.dc.heijian.user.UserManage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import cc.lkme.linkaccount.LinkAccount;
import cc.lkme.linkaccount.callback.TokenResult;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import standin.cloud.CloudServer;

import static com.dc.app.main.login.Flow.back;
import static com.dc.app.main.login.Flow.type;
import static com.dc.heijian.m.main.Screens.app;
import static com.dc.heijian.m.main.Screens.next;
import static com.dc.heijian.m.main.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, each from where the app starts it (route login/main, the mine page's settings
 * and about screens), against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The server in use. tokenErrorPromptsTheLogin swaps it mid-test, and stop() then stops
     * whichever instance is current.
     */
    private CloudServer cloud;
    /**
     * Each test compares this with the logins it made itself: 1 after one login, 2 after a second.
     */
    private AtomicInteger logins;

    @Before
    public void start() throws Exception {
        cloud = Flow.cloud();
        logins = Flow.countLogins();
    }

    @After
    public void stop() {
        cloud.stop();
        // Without this reset, a token set in oneClickLoginUsesTheCarrierToken would still answer
        // carrier requests in later tests.
        LinkAccount.getInstance().setTokenSource(null);
        // Screens of a test stay registered with the app-wide local broadcasts; the next test starts clean.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @Test
    public void smsLoginSavesANewUserAndOpensVehicleSetup() throws Exception {
        // Each test uses its own number, 13800000001 through 13800000010.
        Flow.smsLogin(Flow.loginScreen(), "13800000001");
        assertEquals("13800000001", UserManage.getInstance().getUserName());
        assertTrue(UserManage.getInstance().isLogin());
        // One login so far, and the registration toast plus the vehicle setup screen mark the
        // new-user path.
        assertEquals(1, logins.get());
        next(FansInfoActivity.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() throws Exception {
        Flow.smsLogin(Flow.loginScreen(), "13800000002");
        next(FansInfoActivity.class);
        // Only the local user is cleared; the server still knows this number, so the reset below
        // works on an existing account.
        UserManage.getInstance().clearUser();

        MainLoginActivity login = Flow.loginScreen();
        type(login, R.id.phone_number_edt, "13800000002");
        // The phone has to be typed on the login screen before the reset step, because that screen
        // passes it on for code verification.
        login.clickForgetPWD(null);
        Flow.verify(login, "13800000002");
        ForgetPasswordActivity reset = next(ForgetPasswordActivity.class);
        type(reset, R.id.password_edt, "abc123");
        reset.clickProcess(null);
        waitFor("the reset", reset::isFinishing);

        // Back on the original login screen, which stayed open under the reset screen.
        type(login, R.id.password_edt, "abc123");
        login.clickProcess(null);
        waitFor("the password login", login::isFinishing);
        assertTrue(UserManage.getInstance().isLogin());
        // The SMS login and the password login.
        assertEquals(2, logins.get());
        // Unlike a new user, who is sent to FansInfoActivity, an existing user's password login
        // starts no further screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void oneClickLoginUsesTheCarrierToken() throws Exception {
        // The server issues the carrier token and auth code, so the login below can be checked
        // against it. The masked number is what the carrier pre-login shows.
        JsonObject t = JsonParser.parseString(Flow.http("POST", "/standin/carrier/token?phone=13800000003")).getAsJsonObject();
        TokenResult token = new TokenResult("138****0003", t.get("authCode").getAsString(), t.get("token").getAsString(), "CM", "android");
        LinkAccount.getInstance().setTokenSource(token);
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow telephony reports a ready SIM with mobile data on before the login route
        // opens.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setDataEnabled(true);

        Small.openUri("login/main", app());
        OneClickLoginActivity one = next(OneClickLoginActivity.class);
        TextView number = one.findViewById(R.id.phoneNumber);
        waitFor("the pre-login", () -> "138****0003".contentEquals(number.getText()));
        // The carrier gives no token at first: the button is back and the screen not blocked.
        LinkAccount.getInstance().setTokenSource(null);
        one.clickOneKeyLogin(null);
        TextView button = one.findViewById(R.id.oneKeyLogin);
        // The button's own label comes back after the failed token, instead of staying in a
        // waiting state.
        waitFor("the failed token", () -> one.getString(R.string.one_key_login).contentEquals(button.getText()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        LinkAccount.getInstance().setTokenSource(token);
        one.clickOneKeyLogin(null);
        waitFor("the login", one::isFinishing);
        assertEquals("13800000003", UserManage.getInstance().getUserName());
        // The failed first attempt did not count as a login.
        assertEquals(1, logins.get());
    }

    @Test
    public void weChatLoginBindsAPhoneOnceThenLogsInDirectly() throws Exception {
        // Installs WeChat, whose absence would change what the WeChat button does.
        Flow.installWeChat();
        OneClickLoginActivity one = weChatAnswered("wx-code-1");
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        // The bind screen is told which third-party app the account came from.
        assertEquals("WE_CHAT", bind.getIntent().getStringExtra("app_type"));
        type(bind, R.id.phone_number_edt, "13800000004");
        bind.clickProcess(null);
        Flow.verify(bind, "13800000004");
        waitFor("the binding", bind::isFinishing);
        next(FansInfoActivity.class);
        back(one, bind);
        assertTrue(one.isFinishing());
        assertEquals("13800000004", UserManage.getInstance().getUserName());
        // Binding the phone made exactly one login.
        assertEquals(1, logins.get());

        // The bound account logs in without a phone step.
        UserManage.getInstance().clearUser();
        // The same WeChat code as before. This time no BindPhoneActivity opens and the screen
        // finishes directly.
        one = weChatAnswered("wx-code-1");
        waitFor("the login", one::isFinishing);
        assertEquals("13800000004", UserManage.getInstance().getUserName());
        assertEquals(2, logins.get());

        // A login code broadcast to every app, as any other app could send it, starts no login.
        UserManage.getInstance().clearUser();
        Small.openUri("login/main", app());
        OneClickLoginActivity open = next(OneClickLoginActivity.class);
        // An app-wide broadcast carrying a success code and a login code, as any app on the device
        // could send.
        app().sendBroadcast(new Intent("com.dc.heijian.m.main.app.login.THIRD_LOGIN_ACTION").putExtra("code", 0)
                .putExtra(Constant.THIRD_LOGIN_FIRST_CODE, "wx-code-1"));
        ShadowLooper.idleMainLooper();
        // The dialog is read through reflection. If it is null, it was never created, which passes
        // just like a hidden one.
        TimaLoadingDialog loading = ReflectionHelpers.getField(open, "loadingDialog");
        assertTrue(loading == null || !loading.isShowing());
    }

    /** The WeChat button on the login route's screen, then WeChat's OK with this code. */
    private OneClickLoginActivity weChatAnswered(String code) {
        Small.openUri("login/main", app());
        OneClickLoginActivity one = next(OneClickLoginActivity.class);
        one.findViewById(R.id.wechat).performClick();
        // The WeChat button must launch an activity in WeChat's package.
        assertEquals("com.tencent.mm", Screens.started().getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        // Only create() runs, which is enough for the entry activity to receive the response the
        // way WeChat would deliver it.
        Robolectric.buildActivity(WXEntryActivity.class, Flow.fromWeChat(resp)).create();
        return one;
    }

    @Test
    public void codeIsTypedOrPastedOnTheScreensKeyboard() throws Exception {
        MainLoginActivity login = Flow.loginScreen();
        login.clickLoginVerifyCode(null);
        type(login, R.id.phone_number_edt, "13800000005");
        login.clickProcess(null);
        VerificationActivity v = Flow.codeSent(next(VerificationActivity.class));
        String code = Flow.http("GET", "/standin/sms/last?phone=13800000005");
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(v.findViewById(R.id.keyboard_code), "getOnKeyboardActionListener");

        // Rotates the code left by one and appends a digit unlike its first. For "123456" this
        // gives "234562". The result can never equal the code: that would need every digit to
        // equal the first, yet the last digit is chosen unlike it.
        String wrong = code.substring(1) + (code.charAt(0) == '1' ? '2' : '1');
        // Characters are sent as their char values, which are the key codes of the digit keys.
        for (char c : wrong.toCharArray()) {
            keys.onKey(c, null);
        }
        waitFor("the refusal", () -> "短信验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(v.isFinishing());

        // Six deletes clear the wrong entry, which matches a six-digit code.
        for (int i = 0; i < 6; i++) {
            keys.onKey(Keyboard.KEYCODE_DELETE, null);
        }
        ((ClipboardManager) v.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("sms", code));
        // Key code 6666 is the paste key; the result check below shows the code was taken from the
        // clipboard.
        keys.onKey(6666, null);
        waitFor("the code check", v::isFinishing);
        // The verification screen returns the accepted code to its caller in the result extra
        // "verify_code".
        assertEquals(code, shadowOf(v).getResultIntent().getStringExtra("verify_code"));
        back(login, v);
        waitFor("the login", login::isFinishing);
    }

    @Test
    public void newUserPicksBrandAndSeries() throws Exception {
        Flow.smsLogin(Flow.loginScreen(), "13800000006");
        FansInfoActivity fans = next(FansInfoActivity.class);
        fans.clickBrandChoose(null);
        VehiclePickerActivity picker = next(VehiclePickerActivity.class);
        FlexibleAdapter<?> brands = (FlexibleAdapter<?>) ((RecyclerView) picker.findViewById(R.id.recycler_view)).getAdapter();
        waitFor("the brands", () -> brands.getItemCount() > 0);
        // Finds the last brand row named 宝马. If there is none, bmw stays -1 and the click below
        // receives -1.
        int bmw = -1;
        for (int i = 0; i < brands.getItemCount(); i++) {
            if (brands.getItem(i) instanceof BrandItem && "宝马".equals(((BrandItem) brands.getItem(i)).brand.name)) {
                bmw = i;
            }
        }
        picker.onItemClick(null, bmw);
        VehicleSeriesActivity series = next(VehicleSeriesActivity.class);
        ListView list = series.findViewById(R.id.list_view);
        // The list ends with the "my series is not listed" row.
        assertEquals("没有我的车系", list.getItemAtPosition(list.getCount() - 1).toString());
        // A second series screen must have the same count, so opening the screen again does not
        // add that row twice.
        ListView again = Robolectric.buildActivity(VehicleSeriesActivity.class).setup().get().findViewById(R.id.list_view);
        assertEquals("the not-listed row is added once", list.getCount(), again.getCount());
        // Row 1 is X3, as the label check below confirms.
        list.performItemClick(null, 1, 1);
        back(picker, series);
        back(fans, picker);
        // The chosen brand and series are joined with " - " on the setup screen.
        assertEquals("宝马 - X3", ((TextView) fans.findViewById(R.id.tv_brand_info)).getText().toString());

        fans.clickComplete(null);
        waitFor("the vehicle update", fans::isFinishing);
        // After completion, the saved user holds the chosen brand and series.
        assertEquals("宝马", UserManage.getInstance().getUser().vehicleBrandName);
        assertEquals("X3", UserManage.getInstance().getUser().vehicleSeriesName);
    }

    /** The profile, from the mine page's settings. */
    private UserProfileActivity profile() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.setting_list);
        // Clicks every row labelled 个人资料; the profile opens from that click.
        for (int i = 0; i < list.getCount(); i++) {
            if ("个人资料".equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        return next(UserProfileActivity.class);
    }

    @Test
    public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
        Flow.smsLogin(Flow.loginScreen(), "13800000007");
        next(FansInfoActivity.class);
        UserProfileActivity profile = profile();
        // The profile shows the logged-in phone number masked.
        assertEquals("138****0007", ((TextView) profile.findViewById(R.id.tv_phone_number)).getText().toString());

        // The permission is granted up front so the camera intent is sent without a permission
        // prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // A camera that returns without a photo: confirm on the empty crop screen does nothing.
        profile.clickPickerPhotograph(null);
        // No data intent and no photo written: the crop screen opens with nothing to crop.
        shadowOf(profile).receiveResult(Screens.started(), Activity.RESULT_OK, null);
        AvatarCropActivity empty = next(AvatarCropActivity.class);
        empty.clickConfirm(null);
        // Confirming with no image keeps the crop screen open.
        assertFalse(empty.isFinishing());

        profile.clickPickerPhotograph(null);
        Intent camera = Screens.started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes its photo through the FileProvider address it was given.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app().getContentResolver().openOutputStream(photo)) {
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        AvatarCropActivity crop = next(AvatarCropActivity.class);
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // The crop view loads the photo asynchronously, so confirming only makes sense once a
        // cropped image exists.
        waitFor("the photo", () -> view.getCroppedImage() != null);
        crop.clickConfirm(null);
        back(profile, crop);
        // The new logo URL points into the server's files, and fetching it must return 200, so the
        // upload really landed.
        waitFor("the new logo", () -> UserManage.getInstance().getUserLogo().contains("/files/"));
        HttpURLConnection logo = (HttpURLConnection) new URL(UserManage.getInstance().getUserLogo()).openConnection();
        assertEquals(200, logo.getResponseCode());
    }

    @Test
    public void profileChangesNameAndIntroductionThenSignsOut() throws Exception {
        Flow.smsLogin(Flow.loginScreen(), "13800000008");
        next(FansInfoActivity.class);
        UserProfileActivity profile = profile();

        profile.clickNickname(null);
        ChangeNickNameActivity nick = next(ChangeNickNameActivity.class);
        type(nick, R.id.nickname_edt, "车友小王");
        nick.clickProcess(null);
        waitFor("the new name", nick::isFinishing);
        back(profile, nick);
        // The profile screen updates its label after the change screen closes, and the saved user
        // holds the new nickname too.
        assertEquals("车友小王", ((TextView) profile.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("车友小王", UserManage.getInstance().getUserNickName());

        profile.clickIntroduction(null);
        ChangeIntroductionActivity intro = next(ChangeIntroductionActivity.class);
        // The introduction screen reuses the nickname field's id for its input.
        type(intro, R.id.nickname_edt, "周末自驾");
        intro.clickProcess(null);
        waitFor("the introduction", intro::isFinishing);
        back(profile, intro);
        assertEquals("周末自驾", ((TextView) profile.findViewById(R.id.tv_introduction)).getText().toString());

        profile.clickSignOut(null);
        ((TimaMsgDialog) ShadowDialog.getLatestDialog()).getNegativeView().performClick();
        waitFor("the sign-out", profile::isFinishing);
        assertFalse(UserManage.getInstance().isLogin());
    }

    @Test
    public void accountIsDeletedAfterAgreementAndCode() throws Exception {
        Flow.smsLogin(Flow.loginScreen(), "13800000009");
        next(FansInfoActivity.class);
        profile().clickSecurity(null);
        AccountSecurityActivity security = next(AccountSecurityActivity.class);
        // Deletion stays disabled until the agreement box is checked.
        assertFalse(security.findViewById(R.id.btn_start_logout).isEnabled());
        ((CheckBox) security.findViewById(R.id.checkbox_agree)).setChecked(true);
        security.findViewById(R.id.btn_start_logout).performClick();
        // The deletion also needs an SMS code for this number.
        Flow.verify(security, "13800000009");
        waitFor("the deletion", security::isFinishing);
        assertFalse(UserManage.getInstance().isLogin());
        // After deletion the app returns to its main activity.
        assertEquals("com.dc.heijian.m.main.app.main.MainActivity", Screens.started().getComponent().getClassName());
        // The server must no longer know the number.
        assertFalse(JsonParser.parseString(Flow.http("POST", "/sc/user/reset/exist?mobileNo=13800000009"))
                .getAsJsonObject().get("userExist").getAsBoolean());
    }

    @Test
    public void tokenErrorPromptsTheLogin() throws Exception {
        Flow.smsLogin(Flow.loginScreen(), "13800000010");
        next(FansInfoActivity.class);
        UserProfileActivity profile = profile();
        cloud.stop();
        // A freshly started server holds none of the tokens issued before, so the next request
        // fails with a token error.
        cloud = Flow.cloud(); // a new stand-in knows no token

        profile.clickNickname(null);
        ChangeNickNameActivity nick = next(ChangeNickNameActivity.class);
        type(nick, R.id.nickname_edt, "车友小李");
        nick.clickProcess(null);
        // The token error shows a message dialog rather than a toast. Its positive button leads to
        // the login screen.
        waitFor("the login prompt", () -> ShadowDialog.getLatestDialog() instanceof TimaMsgDialog);
        TimaMsgDialog prompt = (TimaMsgDialog) ShadowDialog.getLatestDialog();
        assertEquals(nick.getString(R.string.login_invalid), prompt.getMsgView().getText().toString());
        prompt.getPositiveView().performClick();
        next(OneClickLoginActivity.class);
    }

    @Test
    public void aboutOpensTheLicence() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ((ListView) about.findViewById(R.id.about_list)).performItemClick(null, 0, 0);
        LicenseActivity licence = next(LicenseActivity.class);
        WebView web = licence.findViewById(R.id.webview);
        // The licence page is loaded from the app's assets.
        assertEquals("file:////android_asset/licence/licence.html", shadowOf(web).getLastLoadedUrl());
        // The "\A" delimiter reads the whole asset as one token, so the check sees the full page
        // text.
        assertTrue(new Scanner(app().getAssets().open("licence/licence.html"), "UTF-8")
                .useDelimiter("\\A").next().contains("用户协议"));
    }
}
