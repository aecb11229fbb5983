/*
 * Every intent the screen receives, at creation or while it is already open, goes through the
 * WeChat API object, which calls back onReq or onResp. An intent the SDK does not accept closes
 * the screen at once. Only auth replies become a broadcast; other replies and every request just
 * finish the screen.
 */
package com.dc.heijian.m.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.main.login.common.Constant;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's callback screen (the SDK calls <package>.wxapi.WXEntryActivity). A login reply is handed
 * to ThirdLoginTool through its in-process THIRD_LOGIN_ACTION broadcast: the way (WeChat), the
 * SDK's error code and the auth code; any reply closes the screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /** ThirdLoginTool.THIRD_LOGIN_ACTION */
    private static final String THIRD_LOGIN_ACTION = "com.dc.heijian.m.main.app.login.THIRD_LOGIN_ACTION";

    /**
     * Created in onCreate with the app id from the config; onNewIntent relies on it already being
     * set.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, TimaConfig.keys().WX_APP_ID, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this callback instead of the one the
        // activity was created with.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            Intent intent = new Intent(THIRD_LOGIN_ACTION);
            intent.putExtra(Constant.THIRD_LOGIN_WAY, Constant.WECHAT);
            // The SDK error code goes under the plain key "code" and the auth code under
            // THIRD_LOGIN_FIRST_CODE, so a receiver must not confuse the two.
            intent.putExtra("code", resp.errCode);
            intent.putExtra(Constant.THIRD_LOGIN_FIRST_CODE, ((SendAuth.Resp) resp).code);
            // A local broadcast reaches only receivers registered in this process, so the login
            // side must be listening before WeChat returns.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
