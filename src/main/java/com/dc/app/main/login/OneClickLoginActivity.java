/*
 * Runs a phone-number login in which the user types no code. On start it asks the one-click SDK to
 * pre-login over mobile data and shows the number it returns. A tap then requests a login token,
 * and ApiManager sends that token to the server. One TokenResultListener, set in onCreate before
 * the first pre-login, receives both stages and tells them apart by type: 0 for pre-login and 1
 * for the token. A successful server login stores the user, broadcasts a login-success action
 * inside the app and closes the screen. Without a SIM or mobile data, a Handler polls and retries
 * the pre-login.
 */
package com.dc.app.main.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cc.lkme.linkaccount.LinkAccount;
import cc.lkme.linkaccount.callback.TokenResult;
import cc.lkme.linkaccount.callback.TokenResultListener;

import com.dc.app.main.login.net.ApiCallback;
import com.dc.app.main.login.net.ApiManager;
import com.dc.app.main.login.net.request.ReqOneClickLogin;
import com.dc.app.main.login.net.response.ResLogin;
import com.dc.app.main.login.net.response.Response;
import com.dc.app.main.login.utils.ApiErrorCodeChecker;
import com.dc.app.main.login.utils.ThirdLoginTool;
import com.dc.app.main.sns.utils.ToastUtil;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.network.NetworkMgr;
import com.dc.heijian.p2p.util.LogUtil;
import com.dc.heijian.user.User;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.user.UserVipInfo;
import com.dc.heijian.util.MobileInfoUtil;
import com.dc.heijian.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OneClickLoginActivity extends BaseActivity {

    private final String TAG = "OneClickLoginActivity";

    /**
     * Created in onCreate with the root view. It must receive this activity's onActivityResult and
     * onDestroy calls, so it is only usable after onCreate.
     */
    private ThirdLoginTool thirdLoginTool;


    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
     */
    private void closeSoft() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void clickBack(View view) {
        closeSoft();
        finish();

    }

    /**
     * Characters from index 12 up to, but not including, 21 of login_agreement are drawn in orange
     * and open the disclaimer page. The string must be at least 21 characters long or setSpan
     * throws. The disclaimer URL is built from the configured pay host and URL-encoded so that it
     * stays a single url query parameter of the h5 route.
     */
    private void initAgreementView() {
        TextView tv = findViewById(R.id.agreement_tv);
        String title = getString(R.string.login_agreement);

        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                try {
                    Small.openUri("h5/main?url=" + URLEncoder.encode(TimaConfig.hosts().HOST_PAY + "/bs_pay/disclaimer.html", "utf-8"), OneClickLoginActivity.this);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF933A"));
            }
        }, 12, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The ClickableSpan gets touch events only with LinkMovementMethod. The long-click
        // listener returns true, so long presses are consumed here.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(builder);
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the third-party login helper can finish flows it started from
        // this activity.
        thirdLoginTool.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishing after the switch means Back does not return to this screen.
     */
    public void clickOtherLogin(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MainLoginActivity.class);
        startActivity(intent);
        finish();
    }

    private TextView phoneNumber;
    private TextView oneKeyLogin;

    public void clickOneKeyLogin(View v) {
        // A number appears only after a successful pre-login. An empty field, or one not starting
        // with 1, means pre-login has not succeeded, so pre-login is retried instead of asking for
        // a token.
        if (TextUtils.isEmpty(phoneNumber.getText()) || !phoneNumber.getText().toString().startsWith("1")) {
            oneClickLoginPreLogin();
            return;
        }
        oneKeyLogin.setText(R.string.logining);
        showLoadingDialog();
        // Requests the token with a 5000 ms timeout. The answer arrives in the listener as a type
        // 1 success or failure.
        LinkAccount.getInstance().getLoginToken(5000);
    }

    public void initView() {
        phoneNumber = findViewById(R.id.phoneNumber);
        oneKeyLogin = findViewById(R.id.oneKeyLogin);

        initAgreementView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_click_login);
        initView();

        thirdLoginTool = new ThirdLoginTool(this, findViewById(R.id.rootView));
        LogUtil.E("LinkAccount.getInstance().getVersion() " + LinkAccount.getInstance().getVersion());

        // Registered before the oneClickLoginPreLogin call at the end of onCreate, so the first
        // pre-login result has a receiver.
        LinkAccount.getInstance().setTokenResultListener(new TokenResultListener() {
            @Override
            public void onSuccess(final int type, final TokenResult loginTokenResult, final String originResult) {
                switch (type) {
                    case 0://预登录成功
                        phoneNumber.setText(loginTokenResult.getMobile());
                        break;
                    case 1://获取登录令牌成功
                        // The token result is wrapped into a server request, and the server
                        // completes the login.
                        ReqOneClickLogin login = new ReqOneClickLogin(loginTokenResult);
                        ApiManager.getInstance().oneClickLogin(login, new ApiCallback<ResLogin>() {

                            @Override
                            public void onFailed(Response rs) {
                                // The request can end after the user has left, so a finishing
                                // activity is not touched.
                                if (isFinishing()) {
                                    return;
                                }
                                hideLoadingDialog();

                                ApiErrorCodeChecker.check(OneClickLoginActivity.this, rs, rs.returnErrMsg,
                                        new ApiErrorCodeChecker.ErrorHandleInterface() {
                                            @Override
                                            public void errorHandle(String code, String msg) {
                                                Toast.makeText(OneClickLoginActivity.this,
                                                        msg, Toast.LENGTH_LONG).show();
                                            }
                                        });

                                oneKeyLogin.setText(R.string.one_key_login);
                            }

                            @Override
                            public void onStart() {
                                showLoadingDialog();
                            }

                            @Override
                            public void onStop() {
                                hideLoadingDialog();
                            }

                            @Override
                            public void onSuccess(ResLogin rs, boolean isCache) {
                                if (isFinishing()) {
                                    return;
                                }
                                closeSoft();

                                hideLoadingDialog();

                                if (rs != null) {
                                    // fill is called before userInfo and userVipInfo are read. If
                                    // rs is null, no user is saved, but success is still broadcast
                                    // and the screen still closes.
                                    rs.fill();
                                    saveUser(rs.userInfo, rs.userVipInfo);
                                }
                                // Receivers registered with LocalBroadcastManager for this action
                                // in the same process learn that login succeeded.
                                LocalBroadcastManager.getInstance(OneClickLoginActivity.this).sendBroadcast(new Intent("com.dc.heijian.ACTION_LOGIN_SUCCESS"));
                                finish();
                            }
                        });
                        break;
                }

                // Runs for every success type. After a token success the button is therefore
                // clickable again while the server request is still pending.
                oneKeyLogin.setClickable(true);
            }

            @Override
            public void onFailed(int type, final String msg) {
                switch (type) {
                    case 0://预登录失败
                        ToastUtils.showShort(msg);
                        break;
                    case 1://获取登录令牌失败
                        hideLoadingDialog();
                        oneKeyLogin.setText(R.string.one_key_login);
                        ToastUtils.showShort(msg);
                        break;
                }
                // Re-enables the button that oneClickLoginPreLogin disabled, whatever the failure
                // type.
                oneKeyLogin.setClickable(true);
            }
        });

        oneClickLoginPreLogin();
    }

    @Override
    public void onDestroy() {
        // The helper is shut down before the base class teardown.
        thirdLoginTool.onDestroy();
        super.onDestroy();
    }

    /**
     * Pre-login needs both a SIM card and mobile data. With both, the button is disabled until the
     * listener answers. Without them, a toast asks for mobile data and a check message with what
     * 200, the value of handlerWhatCheck4G, is posted after 1000 ms.
     */
    private void oneClickLoginPreLogin() {
        if (MobileInfoUtil.hasSimCard(mContext) && NetworkMgr.getInstance().isNetwork3G4GEnabled()) {
            oneKeyLogin.setClickable(false);
            //5s的超时时间
            LinkAccount.getInstance().preLogin(5000);
        } else {
            ToastUtil.showToast(mContext, R.string.need_mobile);
            handler.sendEmptyMessageDelayed(200, 1000);
        }
    }

    /**
     * 检测移动网络是否已开启，开启后发起预登录，否则稍后再次检测
     */
    private final int handlerWhatCheck4G = 200;

    /**
     * Each message first removes pending duplicates, so only one check is ever queued. If mobile
     * data is on, pre-login is retried; otherwise the check repeats 500 ms later. Only mobile data
     * is tested here; the SIM is rechecked inside oneClickLoginPreLogin, which posts a new 1000 ms
     * check if the SIM is still missing, so polling goes on. The inherited alive flag and
     * isFinishing end it once the screen is going away.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == handlerWhatCheck4G && alive && !isFinishing()) {
                handler.removeMessages(handlerWhatCheck4G);
                if (NetworkMgr.getInstance().isNetwork3G4GEnabled()) {
                    oneClickLoginPreLogin();
                } else {
                    handler.sendEmptyMessageDelayed(handlerWhatCheck4G, 500);
                }
            }
        }
    };

    /**
     * Saves the VIP info only when a user is present. vipInfo itself is passed on unchecked, even
     * if it is null.
     */
    public void saveUser(User user, UserVipInfo vipInfo) {
        if (user != null) {
            UserManage.getInstance().saveUser(user);

            UserManage.getInstance().saveUserVipInfo(vipInfo);
        }
    }
}
