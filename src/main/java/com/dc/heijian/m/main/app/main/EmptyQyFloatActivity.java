/*
 * A screen with no layout that finds an account number, asks QyApiManager for an index page URL,
 * opens that URL through Small's h5 route, then finishes. A logged-in user's name serves as the
 * account. Otherwise the account info is fetched, and a failed fetch still goes on with a null
 * account. Every callback checks cancelled and, for the page callbacks, isFinishing before
 * touching UI. The loading dialog is created once and shown for both requests.
 */
package com.dc.heijian.m.main.app.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.utils.PluginUtils;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.qiangyou.QyApiManager;
import com.dc.heijian.user.UserManage;
import com.dc.lib.apkupgrade.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EmptyQyFloatActivity extends Activity {

    private static final String TAG = "EmptyQyFloatActivity";

    private Context context;

    /**
     * Checked at the start of each callback; when true the callback returns without acting.
     */
    private boolean cancelled = false;

    private TimaLoadingDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        startFlow();
    }

    private void startFlow() {
        if (UserManage.getInstance().isLogin()) {
            loadIndexPage(UserManage.getInstance().getUserName());
        } else {
            requestAcctInfo();
        }
    }

    private void requestAcctInfo() {
        showLoading();

        QyApiManager.getAcctInfo(context, new QyApiManager.AcctInfoListener() {

            @Override
            public void onSuccess(String acctNo) {
                if (cancelled) {
                    return;
                }

                Log.d(TAG, "getAcctInfo onSuccess acctNo: " + acctNo);
                loadIndexPage(acctNo);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                if (cancelled) {
                    return;
                }

                Log.d(TAG, "getAcctInfo onFailed errorCode: " + errorCode + " errorMsg: " + errorMsg);
                // A failed account lookup does not stop the flow; the page is still requested with
                // a null account.
                loadIndexPage(null);
            }
        });
    }

    private void loadIndexPage(String acctNo) {
        // Skips the request if the activity is already closing.
        if (isFinishing()) {
            return;
        }
        showLoading();

        String pluginCode = PluginUtils.getMainPluginCode();
        QyApiManager.getIndexPage(context, acctNo, pluginCode, new QyApiManager.IndexPageListener() {

            @Override
            public void onSuccess(String pageUrl) {
                if (cancelled) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }

                hideLoading();

                // Replaces every "bind" in the URL with "grabRecord"; for example ".../bind?a=1"
                // becomes ".../grabRecord?a=1".
                pageUrl = pageUrl.replace("bind","grabRecord");

                try {
                    // The rebuilt URL is URL-encoded so that its own ?, & and = stay inside the
                    // single url= parameter. finish runs even if encoding throws.
                    Small.openUri("h5" + "/" + "main?url=" + URLEncoder.encode(QyApiManager.rebuildUrl(pageUrl), "utf-8"), context);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                finish();
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                if (cancelled) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }

                Log.d(TAG, "getPetrolIndexPage onFailed errorCode: "+errorCode+" errorMsg: "+errorMsg);

                hideLoading();

                // On failure the user sees an error toast and the activity closes.
                ToastUtil.showToast(context, getString(R.string.qy_enter_fail));
                finish();
            }
        });
    }

    /**
     * The dialog is created on first use and reused after that.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Dismissing is skipped once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
