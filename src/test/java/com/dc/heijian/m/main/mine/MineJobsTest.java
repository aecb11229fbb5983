/*
 * Runs eleven mine-page jobs against the local server, each from the entry or call that opens it.
 * They cover VIP purchase, purchase and invoice histories, skins, sharing, the crash screen,
 * push-permission help, the developer panel, upgrade, a refused permission and statistics.
 * Server-side setup comes from Mine, and screen waits from Screens' started, next and waitFor.
 * Where a library keeps static state across tests while Robolectric makes a new Application for
 * each, the test clears that state through ReflectionHelpers first.
 */
package com.dc.heijian.m.main.mine;

import static com.dc.heijian.m.main.Screens.app;
import static com.dc.heijian.m.main.Screens.next;
import static com.dc.heijian.m.main.Screens.started;
import static com.dc.heijian.m.main.Screens.waitFor;
import static com.dc.heijian.m.main.mine.Mine.click;
import static com.dc.heijian.m.main.mine.Mine.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dc.heijian.SkinActivityLifecycle;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.SkinActivity;
import com.dc.heijian.m.main.app.main.TraceActivity;
import com.dc.heijian.m.main.app.main.TraceSettingsActivity;
import com.dc.heijian.m.main.app.main.VIPIntroActivity;
import com.dc.heijian.m.main.app.main.VIPPayActivity;
import com.dc.heijian.m.main.app.main.function.mine.AboutActivity;
import com.dc.heijian.m.main.app.main.function.mine.SettingActivity;
import com.dc.heijian.m.main.app.main.invoice.InvoiceActivity;
import com.dc.heijian.m.main.app.main.invoice.InvoiceHelpActivity;
import com.dc.heijian.m.main.app.main.invoice.InvoiceHistoryActivity;
import com.dc.heijian.m.main.app.main.invoice.InvoiceHistoryDetailActivity;
import com.dc.heijian.m.main.app.main.invoice.InvoiceHistoryOrderActivity;
import com.dc.heijian.m.main.app.main.invoice.OrderDetailActivity;
import com.dc.heijian.m.main.app.main.invoice.PurchaseHistoryActivity;
import com.dc.heijian.m.main.cricket.CricketActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.m.main.pushset.ActivityPushPermHelp;
import com.dc.heijian.m.main.share.ShareActivity;
import com.dc.heijian.m.main.util.TroyActivity;
import com.dc.heijian.user.UserManage;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.dc.lib.statistics.StatisticsSPUtils;
import com.dc.lib.statistics.kit.DrActionKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.Servers;

/** The mine page's jobs, each from the settings or about entry (or the app part) that opens it. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test, including those that never call Mine.login.
        Servers.cloud();
    }

    // Job 1: a VIP feature sends a non-member to the VIP page; paying stays open until the order is paid.
    @Test
    public void vipIsBoughtOnlyOnceTheOrderIsPaid() throws Exception {
        Mine.login();
        Activity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // For a non-member, checkVIP returns false and starts the VIP intro, whose "right" extra
        // names the feature that was asked for.
        assertFalse(UserManage.getInstance().checkVIP(host, "car_track"));
        Intent vip = started();
        assertEquals("car_track", vip.getStringExtra("right"));
        ActivityController<VIPIntroActivity> intro = Robolectric.buildActivity(VIPIntroActivity.class, vip).setup();
        Button button = intro.get().findViewById(R.id.button_vip);
        assertEquals("开通会员", button.getText().toString());
        button.performClick();

        VIPPayActivity pay = next(VIPPayActivity.class);
        ListView packages = pay.findViewById(R.id.vip_package_list);
        waitFor("the VIP packages", () -> packages.getAdapter() != null && packages.getAdapter().getCount() == 2);
        // clickPay takes a null view. The order number is read from the private merchantTradeNo
        // field, since the screen exposes it no other way, and the not_install_we_chat toast
        // follows.
        pay.clickPay(null);
        waitFor("the order", () -> ReflectionHelpers.getField(pay, "merchantTradeNo") != null);
        assertEquals(pay.getString(R.string.not_install_we_chat), ShadowToast.getTextOfLatestToast());
        // Asking before payment gets the unpaid answer from the server: the screen stays open and
        // the user is not yet VIP.
        pay.clickPaid(null);
        waitFor("the unpaid answer", () -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertFalse(UserManage.getInstance().isVIP());

        // Marking the order paid on the server is what lets the second clickPaid finish the
        // screen.
        Mine.paid(ReflectionHelpers.getField(pay, "merchantTradeNo"));
        pay.clickPaid(null);
        waitFor("the paid order", pay::isFinishing);
        assertTrue(UserManage.getInstance().isVIP());
        // Pausing and resuming makes the intro reread the VIP state, so its button and expiry text
        // change.
        intro.pause().resume();
        assertEquals("会员续费", button.getText().toString());
        // The expected expiry is 30 days from now. The L suffix keeps 30 × 86,400,000 =
        // 2,592,000,000 ms as a long, above the int maximum of 2,147,483,647.
        String end = TimaUtil.getVIPDate(System.currentTimeMillis() + 30 * 86400_000L) + "到期";
        assertEquals(end, ((TextView) intro.get().findViewById(R.id.vip_time)).getText().toString());
        assertTrue(UserManage.getInstance().checkVIP(host, "car_track"));
    }

    // Job 2: purchase history, an order's detail, and an invoice applied for over the paid orders.
    @Test
    public void purchaseHistoryShowsOrdersAndAppliesForAnInvoice() throws Exception {
        Mine.login();
        // Buying packages 1 and 2 gives two orders. Row 0's detail is expected to be the monthly
        // package, not yet invoiced.
        Mine.paidOrder(1);
        Mine.paidOrder(2);
        entry(SettingActivity.class, "购买记录");
        PurchaseHistoryActivity history = next(PurchaseHistoryActivity.class);
        ListView orders = history.findViewById(R.id.order_list);
        waitFor("the orders", () -> orders.getAdapter().getCount() == 2);
        click(orders, 0);
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        assertEquals("月度会员", text(detail, R.id.order_name));
        assertEquals("未开具", text(detail, R.id.order_invoice_status));

        history.clickInvoice(null);
        InvoiceActivity invoice = next(InvoiceActivity.class);
        ListView open = invoice.findViewById(R.id.invoice_order_list);
        waitFor("the orders to invoice", () -> open.getAdapter() != null && open.getAdapter().getCount() == 2);
        click(open, 0);
        click(open, 1);
        // Selecting both rows sums their prices. Job 3 shows package 2 alone invoiced at 128, so
        // 143 leaves 15 for package 1.
        assertEquals("￥143.00元", text(invoice, R.id.invoice_amount));
        ((EditText) invoice.findViewById(R.id.invoice_title)).setText("张三");
        invoice.clickApply(null);
        waitFor("the application", invoice::isFinishing);
        assertEquals("发票申请已提交", ShadowToast.getTextOfLatestToast());
    }

    // Job 3: invoice history, an invoice's detail, its orders and the invoice help.
    @Test
    public void invoiceHistoryShowsAnInvoiceAndItsOrders() throws Exception {
        String token = Mine.login();
        Mine.paidOrder(2);
        // The order is taken from the not-invoiced list and the invoice is applied for through the
        // API with invoiceType 1, so the screens under test only read history.
        long orderId = Mine.json("GET", "/carNet/sc/mg/invoice/new/order/not/list", null, token)
                .getAsJsonArray("list").get(0).getAsJsonObject().get("orderId").getAsLong();
        Mine.json("POST", "/carNet/sc/mg/invoice/new/apply", "{\"vipOrderIdList\":[" + orderId + "],\"invoiceType\":1,"
                + "\"invoiceTitle\":\"某公司\",\"taxNo\":\"91510000X\",\"invoiceAmount\":128}", token);

        entry(SettingActivity.class, "开票记录");
        InvoiceHistoryActivity history = next(InvoiceHistoryActivity.class);
        ListView list = history.findViewById(R.id.invoice_history_list);
        waitFor("the invoices", () -> list.getAdapter().getCount() == 1);
        click(list, 0);
        InvoiceHistoryDetailActivity detail = next(InvoiceHistoryDetailActivity.class);
        // invoiceType 1 is shown as the company invoice type, with the title and amount as applied
        // for.
        assertEquals("企业发票", text(detail, R.id.invoice_history_type));
        assertEquals("某公司", text(detail, R.id.invoice_history_title));
        assertEquals("￥128.00元", text(detail, R.id.invoice_history_amount));

        detail.clickHistoryOrder(null);
        InvoiceHistoryOrderActivity orders = next(InvoiceHistoryOrderActivity.class);
        ListView orderList = orders.findViewById(R.id.invoice_history_order_list);
        waitFor("the invoice's orders", () -> orderList.getAdapter().getCount() == 1);
        // Both buttons are clicked on the detail screen after the orders screen has opened, which
        // checks that the detail stays usable.
        detail.clickInvoiceHelp(null);
        assertFalse(next(InvoiceHelpActivity.class).isFinishing());
    }

    // Job 4: a colour skin is kept and paints the screens' window background; the default restores it.
    @Test
    public void skinPaintsTheScreensBackground() {
        // Robolectric makes an Application per test: the lifecycle registers with this one.
        ReflectionHelpers.setStaticField(SkinActivityLifecycle.class, "instance", null);
        // Registers the lifecycle with this test's application, so activities created afterwards
        // get the chosen skin's background.
        SkinActivityLifecycle.init(app());
        entry(SettingActivity.class, "皮肤");
        SkinActivity skin = next(SkinActivity.class);
        skin.findViewById(R.id.skin_3).performClick();
        assertEquals("主题设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, skin.findViewById(R.id.current_3).getVisibility());
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A new AboutActivity built after choosing skin_3 must have green_material_grey_50 as its
        // window background.
        assertEquals(ContextCompat.getColor(app(), R.color.green_material_grey_50), background(about));

        skin.findViewById(R.id.skin_2).performClick();
        Activity plain = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // skin_2 restores the default background, 0xFFFAFAFA.
        assertEquals(0xFFFAFAFA, background(plain));
    }

    // Job 5: a player's photo share opens the share sheet; copy, Weibo (absent app), system chooser.
    @Test
    public void shareSheetCopiesAndHandsOnToOtherApps() throws Exception {
        // Three bytes are enough, since the share only needs a file to point at.
        File photo = new File(app().getCacheDir(), "share.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // FileProvider keeps the roots it found first; this test's app has its own directories.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // shareImage starts the share screen, and that intent is reused to build every sheet
        // below.
        TimaUtil.shareImage(app(), photo.getAbsolutePath());
        Intent share = started();
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        sheet.findViewById(R.id.share_copy).performClick();
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the share text on the clipboard and finishes the sheet.
        assertEquals("分享照片\n蓝鲸邀请您一起分享行车见闻！", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(sheet.isFinishing());

        ShareActivity wx = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // The empty loop drains every queued start, so the null check below sees only starts made
        // by the share_wx_session click.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // earlier screens' starts
        }
        wx.findViewById(R.id.share_wx_session).performClick();
        assertTrue(wx.isFinishing());
        assertNull("WeChat is absent: nothing is handed on", shadowOf(wx).getNextStartedActivity());

        ActivityController<ShareActivity> wb = Robolectric.buildActivity(ShareActivity.class, share).setup();
        wb.get().findViewById(R.id.share_wb).performClick();
        // The intent the share_wb button started is fed back through newIntent, acting as the
        // reply, and the sheet answers with the failure toast and finishes.
        wb.newIntent(shadowOf(wb.get()).getNextStartedActivity());
        assertEquals("微博分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(wb.get().isFinishing());

        ShareActivity more = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        more.findViewById(R.id.share_more).performClick();
        Intent chooser = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // Job 6: an uncaught exception opens the crash screen with its report; send and exit.
    @Test
    public void crashShowsTheReportScreen() {
        // SmallApp's handler, installed for this test's app (Robolectric makes one per test; the
        // crash library behind it keeps the first app's for good).
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The earlier default handler is restored in finally, so later tests keep it. The
        // installed handler is invoked directly instead of letting an exception escape the test
        // thread.
        CricketActivity.watchException(app());
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalArgumentException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        CricketActivity cricket = next(CricketActivity.class);
        assertTrue(text(cricket, R.id.msg).contains("IllegalArgumentException: boom"));
        // clickReport starts a chooser whose EXTRA_INTENT carries the report text.
        cricket.clickReport(null);
        Intent send = shadowOf(cricket).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
        cricket.clickExit(null);
        assertTrue(cricket.isFinishing());
        // clickExit finishes the screen and kills the process; ShadowProcess only records the
        // kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // Job 7: the push-permission help shows this brand's page; other brands have none.
    @Test
    public void pushHelpShowsEachBrandsPage() {
        // The array order is the expected mapping: the brand at index i must give KEY_TYPE i + 1,
        // so the first brand is 1 and the fourth is 4.
        String[] brands = {"vivo", "OPPO", "samsung", "HUAWEI"};
        for (int i = 0; i < brands.length; i++) {
            ShadowBuild.setBrand(brands[i]);
            entry(SettingActivity.class, "推送权限设置");
            Intent intent = started();
            assertEquals(i + 1, intent.getIntExtra(ActivityPushPermHelp.KEY_TYPE, 0));
            ActivityPushPermHelp help = Robolectric.buildActivity(ActivityPushPermHelp.class, intent).setup().get();
            assertNotNull(help.findViewById(R.id.ivHelpStep).getBackground());
            help.findViewById(R.id.btKnown).performClick();
            assertTrue(help.isFinishing());
        }
        // Any other brand opens a help screen that finishes at once. "robolectric" is also the
        // brand the other tests expect.
        ShadowBuild.setBrand("robolectric");
        entry(SettingActivity.class, "推送权限设置");
        assertTrue(next(ActivityPushPermHelp.class).isFinishing());
    }

    // Job 8: the developer panel fetches its env configs and looks up the IP at the configured hosts.
    @Test
    public void developerPanelUsesTheConfiguredHosts() {
        entry(AboutActivity.class, "开发者面板");
        TroyActivity troy = next(TroyActivity.class);
        waitFor("the configs", () -> "配置文件下载结束，结果：成功".equals(ShadowToast.getTextOfLatestToast()));
        troy.clickAction(troy.findViewById(R.id.get_ip));
        waitFor("the IP", () -> "onResponse: code:200, response:127.0.0.1".equals(ShadowToast.getTextOfLatestToast()));
        troy.clickAction(troy.findViewById(R.id.view_app_mode));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("127.0.0.1:18080"));
    }

    // Job 9: About's upgrade check finds a newer APK, downloads it, checks its MD5 and installs it.
    @Test
    public void upgradeDownloadsAndInstallsTheNewApk() throws Exception {
        byte[] apk = "PK-apk-job".getBytes("UTF-8");
        // The client spec is set to the current top and the test APK is published at top + 1, so
        // only this APK is newer than the client.
        int top = Mine.topSpec();
        Mine.clientSpec(top);
        Mine.publish("job", top + 1, false, apk);
        entry(AboutActivity.class, "检查更新");
        TimaMsgDialog offer = Mine.offer("版本 job");
        offer.getPositiveView().performClick();
        // Confirming the offer downloads the APK to apkFile and starts an ACTION_VIEW intent with
        // the APK MIME type.
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(Mine.apkFile("job").exists());
    }

    // Job 10: a refused permission leads to the app's settings page.
    @Test
    public void refusedPermissionLeadsToTheSettingsPage() {
        // The location permissions are granted first so that the flow reaches the
        // background-location request. The denial is then delivered by calling
        // onRequestPermissionsResult directly.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        entry(SettingActivity.class, "足迹记录");
        next(TraceActivity.class).clickTraceSettings(null);
        TraceSettingsActivity settings = next(TraceSettingsActivity.class);
        settings.clickBackgroundLocation(null);
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.permission_btn_go_settings).performClick();
        // The dialog's go-settings button opens this app's details page, addressed by a package:
        // URI.
        Intent go = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, go.getAction());
        assertEquals("package:" + app().getPackageName(), go.getDataString());
    }

    // Job 11: the statistics kit keeps the location and user that other parts read back.
    @Test
    public void statisticsKeepsLocationAndUser() {
        // The second argument is stored as lon and the third as lat, both as strings; "dev-1"
        // becomes userName.
        DrActionKit.notifyLocation(app(), 104.06, 30.67, "四川", "成都");
        DrActionKit.notifyUser(app(), "dev-1", "ext");
        assertEquals("30.67", StatisticsSPUtils.getValue(app(), "lat"));
        assertEquals("104.06", StatisticsSPUtils.getValue(app(), "lon"));
        assertEquals("dev-1", StatisticsSPUtils.getValue(app(), "userName"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Casts the decor view background to ColorDrawable, so it throws ClassCastException if a
     * screen's window background is not a plain colour.
     */
    private static int background(Activity a) {
        return ((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor();
    }
}
