/*
 * Edits the user's introduction text. The field starts with the NICK_NAME extra, and the process
 * button is enabled only when the trimmed text differs from it and is longer than one character.
 * clickProcess sends an update with the new introduction, the current nickname and the last path
 * segment of the logo. On success it stores the introduction in UserManage2 and returns it to the
 * caller under "NICK_NAME" with RESULT_OK. The loading dialog is shown before the request and
 * hidden in both callbacks.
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
import com.dc.app.main.login.common.Constant;
import com.dc.app.main.sns2.api.ApiCallback;
import com.dc.app.main.sns2.api.ApiManagerMG;
import com.dc.app.main.sns2.request.UpdateUserInfoRequest;
import com.dc.app.main.sns2.response.Response;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.m.main.lib.common.view.ClearAllEditText;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.user.UserManage2;

public class ChangeIntroductionActivity extends BaseActivity {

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
                // The comparison uses the trimmed text: "a" disables the button, and "ab" enables
                // it if it differs from oldNickName. Adding only spaces at the ends does not count
                // as a change.
                boolean isEnabled = !nickName.equals(oldNickName) && (nickName.length() > 1);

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
            processBtn.setBackground((ContextCompat.getDrawable(ChangeIntroductionActivity.this, flag ?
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
            this.loadingDialog = new TimaLoadingDialog(ChangeIntroductionActivity.this, null);
        }

        this.loadingDialog.show();
    }

    public void clickBack(View v) {
        finish();
    }

    public void clickProcess(View v) {
        showLoading();

        final UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setUserIntroduce(nickNameEdt.getText().toString().trim());

        // The update also carries the current logo and nickname. The logo is cut to the text after
        // its last "/": "a/b/c.png" becomes "c.png". A logo with no "/" is kept whole, because
        // lastIndexOf gives -1 and substring(0) returns the full string.
        String userLogo = UserManage.getInstance().getUserLogo();
        if (!TextUtils.isEmpty(userLogo)) {
            try {
                userLogo = userLogo.substring(userLogo.lastIndexOf("/") + 1);
                request.setLogoUrl(userLogo);
            } catch (Exception e) {
                // If the substring step throws, the logo is sent unchanged.
                request.setLogoUrl(userLogo);
            }
        }

        request.setNickName(UserManage.getInstance().getUserNickName());

        ApiManagerMG.getInstance().updateUserInfo(request, new ApiCallback<Response>(mContext) {
            @Override
            public void onFailed(Response rs) {
                if (isFinishing()) {
                    return;
                }

                // Failure only hides the dialog here, and the screen stays open.
                hideLoading();
            }

            @Override
            public void onSuccess(Response rs) {
                hideLoading();

                // Stores the trimmed text that was sent, not the live field content.
                UserManage2.getInstance().setIntroduction(request.getUserIntroduce());

                Intent intent = new Intent();
                intent.putExtra("NICK_NAME", request.getUserIntroduce());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.dc.heijian.m.main.R.layout.activity_change_introduction);

        oldNickName = getIntent().getStringExtra(Constant.NICK_NAME);
        processBtn = findViewById(com.dc.heijian.m.main.R.id.process_btn);
        nickNameEdt = findViewById(com.dc.heijian.m.main.R.id.nickname_edt);
        nickNameEdt.setText(oldNickName);
        // Puts the cursor after the prefilled text, or at 0 when the extra is absent.
        int selection = null == oldNickName ? 0 : oldNickName.length();
        nickNameEdt.setSelection(selection);

        // The button starts disabled. setText runs before the watcher is added, so the prefill
        // does not enable it.
        enableProcessBtn(false);

        editTextChangeListener();
    }
}
