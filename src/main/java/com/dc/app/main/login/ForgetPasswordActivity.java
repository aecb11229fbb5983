/*
 * Sets a new password for a phone number that was already verified by a code; both values arrive
 * as extras on the launching Intent. onCreate refuses a launch that is missing either extra. A
 * text watcher then keeps the trimmed password in a field and enables the process button only
 * while that text is non-empty. The process button checks the password rule and sends the MD5
 * hash, device token, phone and code through resetUserPwd. On success it returns RESULT_OK to the
 * caller, and back returns RESULT_CANCELED. A separate toggle switches the field between masked
 * and plain text.
 */
package com.dc.app.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dc.app.common.dr.R;
import com.dc.app.main.login.net.ApiCallback;
import com.dc.app.main.login.net.ApiManager;
import com.dc.app.main.login.net.request.ReqResetPWD;
import com.dc.app.main.login.net.response.Response;
import com.dc.app.main.login.utils.ApiErrorCodeChecker;
import com.dc.app.main.login.utils.Utils;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.device.DevicetokenManage;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.m.main.lib.common.view.ClearAllEditText;
import com.dc.heijian.util.Md5Util;

public class ForgetPasswordActivity extends BaseActivity {

    private ClearAllEditText passwordEdt;
    private ImageView passwordTrigger;
    private Button processBtn;

    /**
     * Trimmed text of the password field, kept current by the watcher; it is null until the first
     * edit.
     */
    private String password;
    /**
     * Both come from the Intent and are checked non-empty in onCreate before any view is set up.
     */
    private String code;
    private String phoneNo;

    private TimaLoadingDialog loadingDialog;

    private void editTextChangeListener() {
        passwordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because of the trim, "  abc " is validated and hashed as "abc", and input made
                // only of spaces keeps the button disabled.
                password = s.toString().trim();
                boolean clickable = password.length() > 0;
                processBtn.setEnabled(clickable);
                // The background follows the enabled state, so the button looks inactive whenever
                // the field is empty.
                processBtn.setBackground(ContextCompat
                        .getDrawable(ForgetPasswordActivity.this,
                                clickable ? R.drawable.black_gradient_bg : R.drawable.gray_gradient_reverse_bg));
            }
        });
    }

    private boolean isCorrectPassword() {
        // Applies the Utils.isPassword rule; when it fails, a long toast explains the rule and no
        // request is sent.
        if (!Utils.isPassword(password)) {
            Toast.makeText(ForgetPasswordActivity.this,
                    getString(com.dc.heijian.m.main.R.string.password_not_rule),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void hideLoading() {
        if (isFinishing()) return;
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    private void showLoading() {
        if (isFinishing()) return;
        if (loadingDialog == null)
            loadingDialog = new TimaLoadingDialog(this, null);
        loadingDialog.show();
    }

    public void clickBack(View view) {
        // Tells the caller that no reset happened.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void clickProcess(View view) {
        if (isCorrectPassword()) {
            ReqResetPWD reqResetPWD = new ReqResetPWD();
            reqResetPWD.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
            reqResetPWD.mobileNo = phoneNo;
            // Only the MD5 hash of the trimmed password is put in the request.
            reqResetPWD.password = Md5Util.stringToMD5(password);
            reqResetPWD.verificationCode = code;
            ApiManager.getInstance().resetUserPwd(reqResetPWD, new ApiCallback<Response>() {
                @Override
                public void onSuccess(Response rs, boolean isCache) {
                    // Ignores a reply that arrives after the screen started closing, so no dialog
                    // or toast is shown on a finishing activity.
                    if (isFinishing()) return;
                    hideLoading();
                    Toast.makeText(ForgetPasswordActivity.this,
                            getString(com.dc.heijian.m.main.R.string.reset_password_success), Toast.LENGTH_LONG).show();
                    // RESULT_OK tells the caller the password was changed before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(Response rs) {
                    if (isFinishing()) return;
                    hideLoading();
                    ApiErrorCodeChecker.check(ForgetPasswordActivity.this, rs, rs.returnErrMsg);
                }

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onStop() {
                    hideLoading();
                }
            });
        }
    }

    public void clickShowPWD(View view) {
        // The HideReturns method means the text is currently visible, so show being true switches
        // back to masking and shows the hide icon.
        boolean show = passwordEdt.getTransformationMethod().equals(HideReturnsTransformationMethod.getInstance());
        passwordEdt.setTransformationMethod(show ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance());
        passwordTrigger.setImageResource(show ? com.dc.heijian.m.main.R.drawable.hide_password
                : com.dc.heijian.m.main.R.drawable.display_password);
        // Swapping the transformation method can move the cursor, so it is put back at the end
        // whenever there is text.
        String text = passwordEdt.getText().toString();
        if (!TextUtils.isEmpty(text))
            passwordEdt.setSelection(text.length());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dc.heijian.m.main.R.layout.activity_forget_password);

        Intent intent = getIntent();
        code = intent.getStringExtra("verify_code");
        phoneNo = intent.getStringExtra("phone_number");
        // Failing the launch here keeps the screen from ever sending a reset without a code or
        // phone number.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phoneNo))
            throw new IllegalArgumentException("verify code or phone number is null!!");

        passwordEdt = findViewById(com.dc.heijian.m.main.R.id.password_edt);
        passwordTrigger = findViewById(com.dc.heijian.m.main.R.id.show_hide_pwd);
        processBtn = findViewById(com.dc.heijian.m.main.R.id.process_btn);

        // Starts disabled because the field is empty until the watcher sees input.
        processBtn.setEnabled(false);

        editTextChangeListener();
    }
}
