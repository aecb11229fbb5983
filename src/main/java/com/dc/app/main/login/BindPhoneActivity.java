/*
 * Binds a phone number to a login identified by the app_type and app_uid extras. Typing an
 * 11-character number enables the process button. clickProcess validates the number and starts
 * VerificationActivity for a BIND code, then onActivityResult stores the returned code and calls
 * bindPhone. bindPhone sends the app type, uid, device token, number and code. On success it saves
 * the returned user and VIP info, opens FansInfoActivity for a new user, and returns RESULT_OK to
 * the caller. The text watcher keeps curPhoneNum current, and both the validation and the request
 * read it.
 */
package com.dc.app.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.dc.app.common.dr.R;
import com.dc.app.main.login.common.CodeType;
import com.dc.app.main.login.net.ApiCallback;
import com.dc.app.main.login.net.ApiManager;
import com.dc.app.main.login.net.request.ReqBindPhone;
import com.dc.app.main.login.net.response.ResLogin;
import com.dc.app.main.login.net.response.Response;
import com.dc.app.main.login.utils.ApiErrorCodeChecker;
import com.dc.app.main.login.utils.Utils;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.device.DevicetokenManage;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.m.main.lib.common.view.ClearAllEditText;
import com.dc.heijian.user.User;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.user.UserVipInfo;

public class BindPhoneActivity extends BaseActivity {
    /**
     * Matches the verification result to the binding path in onActivityResult.
     */
    private final static int REQUEST_VERIFY_CODE = 1000;

    private ClearAllEditText phoneNumberEdt;
    private Button processBtn;

    /**
     * Read from the launching intent; onCreate throws if either is empty, so both are non-empty
     * afterwards.
     */
    private String appType;
    private String appUid;
    /**
     * Trimmed text of the phone field, updated after every edit by the text watcher.
     */
    private String curPhoneNum;
    /**
     * Cleared in clickProcess and filled from the verification result before bindPhone puts it in
     * the request.
     */
    private String verifyCode;

    private TimaLoadingDialog loadingDialog;

    private void bindPhone() {
        // Validation is repeated here as well as in clickProcess; an invalid number shows a toast
        // and sends no request.
        if (isCorrectPhoneNumber()) {
            ReqBindPhone request = new ReqBindPhone();
            request.appType = appType;
            request.appUid = appUid;
            request.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
            request.mobileNo = curPhoneNum;
            request.verificationCode = verifyCode;

            ApiManager.getInstance().bindPhone(request, new ApiCallback<ResLogin>() {
                @Override
                public void onFailed(final Response rs) {
                    if (isFinishing()) {
                        return;
                    }

                    hideLoading();
                    ApiErrorCodeChecker.check(BindPhoneActivity.this, rs, rs.returnErrMsg);
                }

                // The callback's onStart and onStop show and hide the loading dialog around the
                // request.
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onStop() {
                    hideLoading();
                }

                @Override
                public void onSuccess(final ResLogin rs, final boolean responseCache) {
                    if (isFinishing()) {
                        return;
                    }

                    hideLoading();

                    // fill runs before userInfo and userVipInfo are read. A null response skips
                    // saving, but the screen still finishes with RESULT_OK.
                    if(rs != null) {
                        rs.fill();
                        saveUser(rs.userInfo, rs.userVipInfo);
                        if(rs.newUser) {
                            // A new user is sent on to FansInfoActivity, and this activity still
                            // sets RESULT_OK and finishes right after.
                            startActivity(new Intent(BindPhoneActivity.this, FansInfoActivity.class));
                        }
                    }

                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    private void editTextChangeListener() {
        phoneNumberEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                curPhoneNum = s.toString().trim();

                // Only the length is checked here: "13800000000" (11 characters) enables the
                // button, and 10 characters disable it. trim strips only the ends, so inner spaces
                // count toward the 11. The full format check runs in isCorrectPhoneNumber when the
                // user proceeds.
                final boolean isEnabled = curPhoneNum.length() == 11;
                processBtn.setEnabled(isEnabled);
                processBtn.setBackground(ContextCompat.getDrawable(BindPhoneActivity.this, isEnabled ?
                        R.drawable.black_gradient_bg : R.drawable.gray_gradient_reverse_bg));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private void hideLoading() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the phoneNumber_error toast and returns false when Utils.isMobileNumber rejects
     * curPhoneNum.
     */
    private boolean isCorrectPhoneNumber() {
        if (!Utils.isMobileNumber(curPhoneNum)) {
            Toast.makeText(this, getString(com.dc.heijian.m.main.R.string.phoneNumber_error), android.widget.Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void showLoading() {
        if (isFinishing()) {
            return;
        }

        if (this.loadingDialog == null) {
            this.loadingDialog = new TimaLoadingDialog(this, null);
        }

        this.loadingDialog.show();
    }

    private void startToVerify(final String phoneNumber, final String type, final int requestCode) {
        Intent intent = new Intent(this, VerificationActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("type", type);
        startActivityForResult(intent, requestCode);
    }

    public void clickBack(View v) {
        // RESULT_CANCELED tells the caller that no number was bound.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void clickProcess(View v) {
        if (isCorrectPhoneNumber()) {
            // Clears any code left from an earlier attempt before asking for a new one.
            verifyCode = "";
            startToVerify(curPhoneNum, CodeType.BIND, REQUEST_VERIFY_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_VERIFY_CODE: {
                // Only a successful verification leads to binding; the case then runs on to the
                // default break.
                if (resultCode == RESULT_OK) {
                    verifyCode = data.getStringExtra("verify_code");
                    bindPhone();
                }
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.dc.heijian.m.main.R.layout.activity_bind_phone);

        Intent intent = getIntent();
        appType = intent.getStringExtra("app_type");
        appUid = intent.getStringExtra("app_uid");

        // Without both extras the activity throws in onCreate instead of opening.
        if (TextUtils.isEmpty(appType)
                || TextUtils.isEmpty(appUid)) {
            throw new IllegalArgumentException("appType or appUid is empty!!!");
        }

        phoneNumberEdt = findViewById(com.dc.heijian.m.main.R.id.phone_number_edt);
        processBtn = findViewById(com.dc.heijian.m.main.R.id.process_btn);
        // Starts disabled until the watcher sees 11 characters.
        processBtn.setEnabled(false);

        editTextChangeListener();
    }

    /**
     * Saves only when a user is present; the VIP info is then saved as given, even if it is null.
     */
    public void saveUser(final User user, final UserVipInfo userVipInfo) {

        if (user != null) {
            UserManage.getInstance().saveUser(user);
            UserManage.getInstance().saveUserVipInfo(userVipInfo);
        }
    }
}
