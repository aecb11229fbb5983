/*
 * Edits the user's nickname. The field starts with the NICK_NAME extra, and the process button is
 * enabled only when the trimmed text differs from it and has more than three characters.
 * clickProcess rejects all-digit names and names that fail Utils.isNickName with toasts; otherwise
 * it sends the user token and the new nickname. On success it saves the nickname in UserManage and
 * returns it under "NICK_NAME" with RESULT_OK. On failure, ApiErrorCodeChecker handles the
 * response. The loading dialog is shown before the request and hidden in both callbacks.
 */
package com.dc.app.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.dc.app.common.dr.R;
import com.dc.app.main.login.common.Constant;
import com.dc.app.main.login.net.ApiCallback;
import com.dc.app.main.login.net.ApiManager;
import com.dc.app.main.login.net.request.ReqNickname;
import com.dc.app.main.login.net.response.Response;
import com.dc.app.main.login.utils.ApiErrorCodeChecker;
import com.dc.app.main.login.utils.Utils;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.m.main.lib.common.view.ClearAllEditText;
import com.dc.heijian.user.UserManage;

public class ChangeNickNameActivity extends BaseActivity {

    private TimaLoadingDialog loadingDialog;

    private ClearAllEditText nickNameEdt;
    private Button processBtn;
    /**
     * The starting text from the intent; the button stays disabled while the field matches it.
     */
    private String oldNickName;

    private void editTextChangeListener() {
        nickNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String nickName = s.toString().trim();
                // The comparison uses the trimmed text: "abc" (3 characters) keeps the button
                // disabled, and "abcd" enables it if it differs from oldNickName.
                boolean isEnabled = !nickName.equals(oldNickName) && (nickName.length() > 3);

                enableProcessBtn(isEnabled);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Does nothing if processBtn has not been assigned.
     */
    private void enableProcessBtn(boolean flag) {
        if (processBtn != null) {
            processBtn.setEnabled(flag);
            processBtn.setBackground((ContextCompat.getDrawable(ChangeNickNameActivity.this, flag ?
                    R.drawable.black_gradient_bg : R.drawable.gray_gradient_reverse_bg)));
        }
    }

    private void hideLoading() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        if (isFinishing()) {
            return;
        }

        if (this.loadingDialog == null) {
            this.loadingDialog = new TimaLoadingDialog(ChangeNickNameActivity.this, null);
        }

        this.loadingDialog.show();
    }

    public void clickBack(View v) {
        finish();
    }

    public void clickProcess(View v) {
        // The all-digits check comes first, so such names get their own message even if isNickName
        // would also reject them.
        if (Utils.isNumber(nickNameEdt.getText().toString().trim())) {
            Toast.makeText(ChangeNickNameActivity.this, getString(com.dc.heijian.m.main.R.string.nick_name_can_not_number), android.widget.Toast.LENGTH_LONG).show();
        } else if (!Utils.isNickName(nickNameEdt.getText().toString().trim())) {
            // 昵称格式有误
            Toast.makeText(ChangeNickNameActivity.this, getString(com.dc.heijian.m.main.R.string.nick_name_error), android.widget.Toast.LENGTH_LONG).show();
        } else {
            showLoading();

            // Declared final so the success callback can read back the nickname that was sent.
            final ReqNickname request = new ReqNickname();
            request.userToken = UserManage.getInstance().getUserToken();
            request.nickName = nickNameEdt.getText().toString().trim();

            ApiManager.getInstance().nickName(request, new ApiCallback<Response>() {
                @Override
                public void onFailed(final Response rs) {
                    // The reply can arrive after the screen is closing; UI work is skipped then.
                    if (isFinishing()) {
                        return;
                    }

                    hideLoading();

                    // Hands both the response and its error message to ApiErrorCodeChecker, which
                    // decides how the failure is shown.
                    ApiErrorCodeChecker.check(ChangeNickNameActivity.this, rs, rs.returnErrMsg);
                }

                @Override
                public void onSuccess(final Response rs, final boolean responseCache) {
                    hideLoading();

                    // The nickname is stored locally only after the server accepts it.
                    UserManage.getInstance().setNickname(request.nickName);

                    Intent intent = new Intent();
                    intent.putExtra("NICK_NAME", request.nickName);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.dc.heijian.m.main.R.layout.activity_change_nick_name);

        oldNickName = getIntent().getStringExtra(Constant.NICK_NAME);
        processBtn = findViewById(com.dc.heijian.m.main.R.id.process_btn);
        nickNameEdt = findViewById(com.dc.heijian.m.main.R.id.nickname_edt);
        nickNameEdt.setText(oldNickName);
        // Puts the cursor after the prefilled text, or at 0 when the extra is absent.
        int selection = null == oldNickName ? 0 : oldNickName.length();
        nickNameEdt.setSelection(selection);

        // The button starts disabled. The prefill runs before the watcher is added, so it cannot
        // enable the button.
        enableProcessBtn(false);

        editTextChangeListener();
    }
}
