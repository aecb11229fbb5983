/*
 * Robolectric tests that drive the mine page's screens and services and check what they show,
 * start or store: the membership expiry shown on the VIP screen, the login redirect, upgrade
 * offers and the forced-upgrade quit, download checksum and resume, invoice amount and validation,
 * config download failure, and GPS mocking. The tests share the Screens and Mine helpers to open a
 * mine entry, find the next activity, wait on background work and publish server data. Each test
 * runs after setUp, and some change shared state: the stored user and VIP info, the client spec,
 * and TimaConfig's config host.
 */
package com.dc.heijian.m.main.mine;

import static com.dc.heijian.m.main.Screens.app;
import static com.dc.heijian.m.main.Screens.next;
import static com.dc.heijian.m.main.Screens.started;
import static com.dc.heijian.m.main.Screens.waitFor;
import static com.dc.heijian.m.main.mine.Mine.click;
import static com.dc.heijian.m.main.mine.Mine.entry;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.app.main.login.OneClickLoginActivity;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.VIPIntroActivity;
import com.dc.heijian.m.main.app.main.function.mine.AboutActivity;
import com.dc.heijian.m.main.app.main.function.mine.SettingActivity;
import com.dc.heijian.m.main.app.main.invoice.InvoiceActivity;
import com.dc.heijian.m.main.cricket.ExitAppActivity;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.m.main.util.TroyActivity;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.user.UserVipInfo;
import com.dc.lib.apkupgrade.UpgradeForceDownload;
import com.dc.lib.apkupgrade.bean.CheckAppUpgrade;
import com.dc.lib.apkupgrade.utils.download.DownloadItem;
import com.dc.lib.apkupgrade.utils.download.Downloader;
import com.dc.lib.dr.res.utils.TimaUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.Servers;

/** The rules the mine page's jobs rest on: membership dates, the profile's login, upgrade choice and checks, invoice amounts. */
@RunWith(RobolectricTestRunner.class)
public class MineRulesTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the same server arrangement.
        Servers.cloud();
    }

    @Test
    public void vipEndsAtItsEndTime() throws Exception {
        Mine.login();
        // End time one day ahead (86,400,000 ms), so the membership is still active while the
        // screen is built.
        long end = System.currentTimeMillis() + 86400_000L;
        UserManage.getInstance().saveUserVipInfo(vip(end));
        VIPIntroActivity intro = Robolectric.buildActivity(VIPIntroActivity.class).setup().get();
        // The expiry text comes from the same TimaUtil.getVIPDate formatting the screen uses, so
        // the check follows that format.
        assertEquals(TimaUtil.getVIPDate(end) + "到期", ((TextView) intro.findViewById(R.id.vip_time)).getText().toString());
        assertEquals("会员续费", ((TextView) intro.findViewById(R.id.button_vip)).getText().toString());

        // A membership that ended one second ago must count as lapsed; the screen is rebuilt so it
        // reads the new info.
        UserManage.getInstance().saveUserVipInfo(vip(System.currentTimeMillis() - 1000));
        assertFalse(UserManage.getInstance().isVIP());
        intro = Robolectric.buildActivity(VIPIntroActivity.class).setup().get();
        assertEquals(View.GONE, intro.findViewById(R.id.vip_info).getVisibility());
        assertEquals("开通会员", ((TextView) intro.findViewById(R.id.button_vip)).getText().toString());
        // Clearing the user first and then saving an unexpired membership shows that isVIP also
        // needs a signed-in user.
        UserManage.getInstance().clearUser();
        UserManage.getInstance().saveUserVipInfo(vip(end));
        assertFalse("a membership needs a signed-in user", UserManage.getInstance().isVIP());
    }

    @Test
    public void profileSignedOutOpensTheLogin() {
        // No login is done here, so the profile entry sends a signed-out user to the one-click
        // login.
        entry(SettingActivity.class, "个人资料");
        next(OneClickLoginActivity.class);
    }

    @Test
    public void upgradeOffersTheLatestSpecAndNothingWhenCurrent() throws Exception {
        // Specs are taken relative to the server's current top so the published packages are
        // always newer than anything already there.
        int top = Mine.topSpec();
        Mine.clientSpec(top);
        Mine.publish("older", top + 1, false, new byte[]{1});
        Mine.publish("latest", top + 2, false, new byte[]{2});
        entry(AboutActivity.class, "检查更新");
        // Two newer packages are published; the offer must name the highest spec, top + 2, not top
        // + 1.
        TimaMsgDialog offer = Mine.offer("版本 latest");
        // A non-forced offer can be put off, so its negative button is the "later" text.
        assertEquals(app().getString(R.string.upgrade_btn_later), offer.getNegativeView().getText().toString());
        offer.getNegativeView().performClick();

        // With the client at top + 2 nothing newer exists, and the check answers with the "newest
        // version" toast.
        Mine.clientSpec(top + 2);
        entry(AboutActivity.class, "检查更新");
        waitFor("the newest answer", () -> app().getString(R.string.version_newest).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void oneForcedApkForcesTheUpgradeAndQuittingEndsTheApp() throws Exception {
        int top = Mine.topSpec();
        Mine.clientSpec(top);
        Mine.publish("forced", top + 1, true, new byte[]{3});
        Mine.publish("after-forced", top + 2, false, new byte[]{4});
        entry(AboutActivity.class, "检查更新");
        // The offer still names the latest package, but one forced package between the client and
        // it makes the whole upgrade forced.
        TimaMsgDialog offer = Mine.offer("版本 after-forced");
        // A forced offer replaces "later" with "quit".
        assertEquals(app().getString(R.string.quit), offer.getNegativeView().getText().toString());
        offer.getNegativeView().performClick();
        // Quitting from a forced offer starts ExitAppActivity.
        assertEquals(ExitAppActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void apkWithWrongMd5IsNotInstalled() throws Exception {
        // Spec 0 keeps this package out of upgrade checks; only its download URL is used.
        Mine.publish("bad-md5", 0, false, "PK-bad".getBytes("UTF-8"));
        CheckAppUpgrade.ApkInfo info = new CheckAppUpgrade.ApkInfo();
        info.downloadUrl = Mine.apkUrl("bad-md5");
        // A checksum the test expects not to match the published bytes.
        info.md5 = "00000000000000000000000000000000";
        Activity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        new UpgradeForceDownload(host).showDownloadDialog(info);
        waitFor("the refusal", () -> app().getString(R.string.download_apk_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal no activity, such as an installer, may have been started.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void downloadResumesFromThePartialFile() throws Exception {
        byte[] apk = "PK-resumed-apk".getBytes("UTF-8");
        Mine.publish("resume", 0, false, apk);
        File local = new File(app().getCacheDir(), "resume.apk");
        // A partial ".tmp" file of two bytes stands in for an interrupted download next to the
        // target path.
        try (FileOutputStream out = new FileOutputStream(local.getPath() + ".tmp")) {
            out.write("XX".getBytes("UTF-8"));
        }
        DownloadItem item = new DownloadItem();
        item.remote = Mine.apkUrl("resume");
        item.local = local.getPath();
        // The listener records only success; the other callbacks are left empty because the test
        // waits for success alone.
        Downloader downloader = new Downloader(item);
        AtomicBoolean done = new AtomicBoolean();
        downloader.setDownloaderListener(new Downloader.DownloaderListener() {
            public void onStart(Downloader d) {
            }

            public void onSuccess(Downloader d) {
                done.set(true);
            }

            public void onProgress(Downloader d) {
            }

            public void onError(Downloader d) {
            }

            public void onStop(Downloader d) {
            }
        });
        downloader.start();
        waitFor("the download", done::get);
        // The download resumes at offset 2: the two local bytes "XX" are kept and the server's
        // bytes from index 2 ("-resumed-apk") follow them.
        assertArrayEquals("XX-resumed-apk".getBytes("UTF-8"), Files.readAllBytes(local.toPath()));
        // item.size is the full remote length, 14 bytes, not the two resumed bytes.
        assertEquals(apk.length, item.size);
    }

    @Test
    public void invoiceAmountIsTheSumOfTheTickedOrders() throws Exception {
        // The token is kept for the direct server queries at the end.
        String token = Mine.login();
        Mine.paidOrder(1);
        Mine.paidOrder(2);
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        ListView orders = invoice.findViewById(R.id.invoice_order_list);
        // Orders load in the background; both paid orders must be listed before ticking one.
        waitFor("the orders", () -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
        ((EditText) invoice.findViewById(R.id.invoice_title)).setText("某公司");
        // Applying with a title but no ticked order is refused with a toast.
        invoice.clickApply(null);
        assertEquals("请选择要开票的订单", ShadowToast.getTextOfLatestToast());

        // Ticking the order at index 1 sets the amount shown to that order's total.
        click(orders, 1);
        assertEquals("￥128.00元", ((TextView) invoice.findViewById(R.id.invoice_amount)).getText().toString());
        // The company type needs a tax number, so the next apply is refused until one is filled
        // in.
        invoice.findViewById(R.id.invoice_type_company).performClick();
        invoice.clickApply(null);
        assertEquals("请填写税号", ShadowToast.getTextOfLatestToast());
        ((EditText) invoice.findViewById(R.id.invoice_tax)).setText("91510000X");
        invoice.clickApply(null);
        waitFor("the application", invoice::isFinishing);
        // The ticked order leaves the not-yet-invoiced list, so one of the two remains.
        assertEquals(1, Mine.json("GET", "/carNet/sc/mg/invoice/new/order/not/list", null, token).getAsJsonArray("list").size());
        // The history on the server records the application as invoice type 1.
        assertTrue(Mine.json("GET", "/carNet/sc/mg/invoice/new/history/list", null, token).toString().contains("\"invoiceType\":1"));
    }

    @Test
    public void failedConfigDownloadKeepsTheStoredConfig() throws Exception {
        // A config file already on external storage that a failed download must not overwrite.
        File stored = new File(Environment.getExternalStorageDirectory(), "carnet-test/product_preview.json");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), "{\"stored\":1}".getBytes("UTF-8"));
        String configHost = TimaConfig.hosts().HOST_CONFIG;
        // Pointing the config host at a missing path makes the download fail.
        TimaConfig.hosts().HOST_CONFIG = configHost + "/missing";
        try {
            entry(AboutActivity.class, "开发者面板");
            next(TroyActivity.class);
            waitFor("the failed download", () -> "配置文件下载结束，结果：失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The host is restored in finally, because TimaConfig.hosts() is shared by later tests
            // even when this one fails.
            TimaConfig.hosts().HOST_CONFIG = configHost;
        }
        // The stored file must still hold exactly its old bytes.
        assertArrayEquals("{\"stored\":1}".getBytes("UTF-8"), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void gpsMockTurnedOnTwiceKeepsMocking() throws Exception {
        entry(AboutActivity.class, "开发者面板");
        TroyActivity troy = next(TroyActivity.class);
        troy.clickMokeGPSOn(null);
        // The mocker thread is read by reflection after each click to compare the first and second
        // threads.
        Thread first = ReflectionHelpers.getField(troy, "gpsMocker");
        troy.clickMokeGPSOn(null);
        Thread second = ReflectionHelpers.getField(troy, "gpsMocker");
        // Waits up to three seconds for the first mocker to stop after the second one replaced it.
        first.join(3000);
        // The second mocker's next fix comes a second after its first.
        Thread.sleep(1500);
        // The second mocker must still be running after the first has gone, so turning mocking on
        // twice keeps it on.
        assertTrue(second.isAlive());
        // Turning mocking off must end the running mocker within three seconds.
        troy.clickMokeGPSOff(null);
        second.join(3000);
        assertFalse(second.isAlive());
    }

    /**
     * Builds level-1 VIP info whose only varying field is the end time in epoch milliseconds.
     */
    private static UserVipInfo vip(long endTime) {
        UserVipInfo info = new UserVipInfo();
        info.vipInfo = new UserVipInfo.VipInfo();
        info.vipInfo.level = 1;
        info.vipInfo.endTime = endTime;
        return info;
    }
}
