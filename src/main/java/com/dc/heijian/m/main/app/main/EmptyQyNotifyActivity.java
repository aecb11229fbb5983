/*
 * A screen with no layout that opens the oil-robbing H5 page, built from the promo host, an
 * account, the device IMEI and the main plugin code. A logged-in user opens the page at once using
 * the user name. Otherwise the activity fetches account info while a 5-second timer runs. If a
 * callback comes first it opens the page, with a null account on failure. If the timer fires first
 * it shows a no-network toast and finishes, and a late callback then opens nothing. onDestroy
 * cancels the timer.
 */
package com.dc.heijian.m.main.app.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.utils.PluginUtils;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.qiangyou.QyApiManager;
import com.dc.heijian.qiangyou.QyManager;
import com.dc.heijian.user.UserManage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class EmptyQyNotifyActivity extends Activity {

    private Context context;
    private TimaLoadingDialog loadingDialog;

    /**
     * Set by either callback; the timer marks a timeout only while this is still false.
     */
    private boolean responded;
    /**
     * Set by the timer task; a callback that sees it true skips opening the page but still
     * finishes.
     */
    private boolean timedOut;
    /**
     * Created only on the account-fetch path, so it stays null when the user is logged in.
     */
    private Timer timer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        startFlow();
    }

    private void startFlow() {
        if (UserManage.getInstance().isLogin()) {
            String oilRobbingUrl = buildOilRobbingUrl(UserManage.getInstance().getUserName(), QyManager.getIMEI(context));
            openH5Page(oilRobbingUrl);
            // The logged-in path shows no loading dialog and closes right after opening the page.
            finish();
        } else {
            requestAcctInfo();
        }
    }

    private void requestAcctInfo() {
        showLoading();
        // Cleared before the timer starts so an earlier response cannot suppress this timeout.
        responded = false;
        startTimeout();

        // Read once before the request and captured by both callbacks.
        final String imei = QyManager.getIMEI(context);
        QyApiManager.getAcctInfo(context, new QyApiManager.AcctInfoListener() {

            @Override
            public void onSuccess(String acctNo) {
                if (!timedOut) {
                    openH5Page(buildOilRobbingUrl(acctNo, imei));
                }
                responded = true;
                hideLoading();
                finish();
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                if (!timedOut) {
                    openH5Page(buildOilRobbingUrl(null, imei));
                }
                responded = true;
                hideLoading();
                finish();
            }
        });
    }

    private String buildOilRobbingUrl(String acctNo, String imei) {
        String pluginCode = PluginUtils.getMainPluginCode();
        return String.format(TimaConfig.hosts().HOST_PROMO + "/qylc/oilRobbing.html" + "?acctNo=%s&imeiNo=%s&schemeNo=%s", acctNo, imei, pluginCode);
    }

    private void openH5Page(String url) {
        try {
            // The whole target URL is encoded into one url= parameter of the h5 route.
            Small.openUri("h5" + "/" + "main?url=" + URLEncoder.encode(url, "utf-8"), context);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Resets timedOut and schedules a single task 5000 ms later on the Timer's own thread.
     */
    private void startTimeout() {
        timedOut = false;

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!responded) {
                    timedOut = true;
                    // Toast, dialog and finish must run on the UI thread, not the timer thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getString(R.string.setting_no_network), Toast.LENGTH_SHORT).show();
                            hideLoading();
                            finish();
                        }
                    });
                }
            }
        };
        timer = new Timer();
        //延迟5秒执行
        timer.schedule(timerTask, 5000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling drops a still-pending timeout task when the activity is destroyed first.
        if (timer != null) {
            timer.cancel();
        }
    }
}
