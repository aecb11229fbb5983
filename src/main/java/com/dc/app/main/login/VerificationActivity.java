/*
 * Shows a screen where the user enters an SMS verification code for a phone number and code type
 * passed in the launching intent. onCreate reads both extras, wires the views and keyboard in
 * init, then at once asks the server to send a code. A successful send starts a countdown that
 * hides the re-request link until it ends. When the code view reports a complete code, it is
 * checked with the server and, on success, returned to the caller with RESULT_OK. Both requests
 * share one lazily made loading dialog.
 */
package com.dc.app.main.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dc.app.main.login.common.Constant;
import com.dc.app.main.login.net.ApiCallback;
import com.dc.app.main.login.net.ApiManager;
import com.dc.app.main.login.net.request.ReqCheckVerifyCode;
import com.dc.app.main.login.net.request.ReqGetVerifyCode;
import com.dc.app.main.login.net.response.Response;
import com.dc.app.main.login.utils.ApiErrorCodeChecker;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.m.main.lib.common.view.CodeEditView;
import com.dc.heijian.util.KeyboardKit;
import com.dc.heijian.util.Md5Util;

import java.util.Arrays;

/**
 * 验证码
 */
public class VerificationActivity extends BaseActivity {
    /**
     * Holds the running countdown so onDestroy can cancel it; replaced on each successful send and
     * set to null once stopped.
     */
    private CountDownTimer countDownTimer;
    private TextView countdownTv;
    private String mobileNo;
    /**
     * Created on the first showLoading call and reused by every later request.
     */
    private TimaLoadingDialog loadingDialog;
    private TextView reacquireTv;
    /**
     * Code type from the intent, sent as smsCodeType in both the send and the check requests.
     */
    private String codeType;

    /* 校验验证码是否正确 */
    private void confirmVerificationCode(final String verifyCode) {
        // The check carries the same number and code type the code was sent for, plus the entered
        // code.
        ReqCheckVerifyCode request = new ReqCheckVerifyCode();
        request.mobileNo = mobileNo;
        request.smsCodeType = codeType;
        request.verificationCode = verifyCode;

        ApiManager.getInstance().checkVerifyCode(request, new ApiCallback<Response>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response, boolean isCache) {
                // The reply may arrive after the activity has begun finishing; then nothing more
                // is done.
                if (isFinishing()) {
                    return;
                }

                // The checked code goes back to the caller under Constant.VERIFY_CODE together
                // with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra(Constant.VERIFY_CODE, verifyCode);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(Response response) {
                if (isFinishing()) {
                    return;
                }

                hideLoading();
                // Hands the failure and its returnErrMsg to ApiErrorCodeChecker; for HTTP or
                // network failures that message is the one ApiManager built.
                ApiErrorCodeChecker.check(VerificationActivity.this, response, response.returnErrMsg);
            }
        });
    }

    private String createSign(String mobileNo, String smsCodeType, String timeStamp) {
        // Each pair is one whole string, so sorting orders them by parameter name: appKey,
        // mobileNo, smsCodeType, timestamp.
        String[] arr = new String[]{"mobileNo=" + mobileNo, "smsCodeType=" + smsCodeType, "timestamp=" + timeStamp, "appKey=" + TimaConfig.keys().SMS_APP_KEY};
        Arrays.sort(arr);

        StringBuilder stringBuilder = new StringBuilder();
        for (String a : arr) {
            stringBuilder.append(a).append("&");
        }
        // Drops the separator the loop leaves at the end, e.g. "...&timestamp=T&" becomes
        // "...&timestamp=T".
        stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("&"));
        // The secret key is added after sorting, so it always comes last. Example:
        // appKey=A&mobileNo=M&smsCodeType=S&timestamp=T&key=K.
        stringBuilder.append("&key=").append(TimaConfig.keys().SMS_SECRET_KEY);

        return Md5Util.stringToMD5(stringBuilder.toString());
    }

    /* 关闭Loading */
    private void hideLoading() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /* 初始化数据 */
    private void init() {
        // Appended after the text the layout already gives the view, and bold over the whole
        // number, e.g. " +86 N".
        String number = " +86 " + mobileNo;
        SpannableStringBuilder ssb = new SpannableStringBuilder(number);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView numberTv = findViewById(R.id.phone_number_tv);
        numberTv.append(ssb);

        reacquireTv = findViewById(R.id.reacquire_code_tv);
        countdownTv = findViewById(R.id.countdown_timer_tv);

        // Digits are typed with an in-app keyboard that KeyboardKit binds to the code view's inner
        // EditText.
        KeyboardView codeKeyboard = findViewById(com.dc.app.common.dr.R.id.keyboard_code);
        final CodeEditView codeEditView = findViewById(R.id.input_verify_code);
        // Once the code view reports a complete code, it goes straight to the server check.
        codeEditView.setOnCompleteListener(new CodeEditView.CompleteListener() {
            @Override
            public void onComplete(String verifyCode) {
                confirmVerificationCode(verifyCode);
            }
        });

        KeyboardKit keyboardKit = new KeyboardKit(this, codeKeyboard);
        keyboardKit.setEditText(codeEditView.getEditText());
        keyboardKit.setKeyboardLayout(com.dc.app.common.dr.R.xml.keyboard_paste);
        // Every custom key press pastes into the code view; primaryCode is not looked at.
        keyboardKit.setCustomCallback(new KeyboardKit.CustomCallback() {
            @Override
            public void keyCallback(String primaryCode) {
                codeEditView.paste();
            }
        });
    }

    /* 请求验证码 */
    private void requireVerifyCode() {
        // The same ts string goes into both the request's timestamp and the sign, so the signed
        // value matches the sent one.
        String ts = String.valueOf(System.currentTimeMillis());
        ReqGetVerifyCode request = new ReqGetVerifyCode();
        request.mobileNo = mobileNo;
        request.smsCodeType = codeType;
        request.appKey = TimaConfig.keys().SMS_APP_KEY;
        request.timestamp = ts;
        request.sign = createSign(mobileNo, codeType, ts);

        ApiManager.getInstance().getVerifyCode(request, new ApiCallback<Response>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response, boolean isCache) {
                if (isFinishing()) {
                    return;
                }

                // Only a successful send starts the countdown; on failure the link and label stay
                // as they were.
                startCountDownTimer();
            }

            @Override
            public void onFailed(Response response) {
                if (isFinishing()) {
                    return;
                }

                hideLoading();

                ApiErrorCodeChecker.check(VerificationActivity.this, response, response.returnErrMsg);
            }
        });
    }

    private void showLoading() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    /* 开始倒计时 */
    private void startCountDownTimer() {
        reacquireTv.setVisibility(View.GONE);
        countdownTv.setVisibility(View.VISIBLE);
        // VERIFICATION_TIME is 60000 ms with 1000 ms ticks, so the label counts down about sixty
        // whole seconds.
        countDownTimer = new CountDownTimer(Constant.VERIFICATION_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, then the s_re_get text, e.g. 42700 ms left shows 42 followed
                // by that text.
                String time = String.format("%s%s", millisUntilFinished / 1000, getString(R.string.s_re_get));
                countdownTv.setText(time);
            }

            @Override
            public void onFinish() {
                // When time runs out, the countdown label is swapped back for the re-request link.
                reacquireTv.setVisibility(View.VISIBLE);
                countdownTv.setVisibility(View.GONE);
            }
        }.start();
    }

    /* 停止倒计时 */
    private void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Ends without a code; the caller sees RESULT_CANCELED and no extras.
     */
    public void clickBack(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /* 重新获取验证码 */
    public void clickReacquire(View view) {
        // Sends a fresh request with a new timestamp and sign; success restarts the countdown.
        requireVerifyCode();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verification);

        mobileNo = getIntent().getStringExtra(Constant.PHONE_NUMBER);
        codeType = getIntent().getStringExtra(Constant.TYPE);
        // Both extras are required; if either is missing, the launch fails here instead of sending
        // a request with no number or type.
        if (TextUtils.isEmpty(mobileNo) || TextUtils.isEmpty(codeType)) {
            throw new IllegalArgumentException("Number or Type is null!!");
        }
        // init must run first, because it finds the countdown views that a successful send then
        // uses.
        init();

        requireVerifyCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the countdown so no tick or finish touches views after destroy.
        stopCountDownTimer();
    }
}
