/*
 * Lets a signed-in user delete their account after ticking an agreement checkbox and passing a
 * verification step. The checkbox enables the start button, and onStartClick opens
 * VerificationActivity for a result, passing the LOGOFF code type and the user name.
 * onActivityResult stores the returned verify_code and calls deleteAccount, which sends the user
 * token and that code to the server. On success the local user is cleared and the app returns to
 * the main route; on failure the server's error message is shown. showLoading and hideLoading
 * share one dialog that is created on first use.
 */
package com.dc.app.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.dc.app.main.login.common.CodeType;
import com.dc.app.main.login.net.ApiCallback;
import com.dc.app.main.login.net.ApiManager;
import com.dc.app.main.login.net.request.ReqDeleteAccount;
import com.dc.app.main.login.net.response.Response;
import com.dc.app.main.login.utils.Utils;
import com.dc.app.main.sns.view.GlideCircleTransform;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.user.UserManage;

/***
 * 注销
 */
public class AccountSecurityActivity extends BaseActivity {

    /**
     * Ties the VerificationActivity result to the deletion path in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGOFF = 1001;

    private TimaLoadingDialog loadingDialog;
    /**
     * Set in onActivityResult just before deleteAccount reads it into the request.
     */
    private String verifyCode;

    /**
     * Reads verifyCode, so it must only run after onActivityResult has stored the code from a
     * successful verification.
     */
    private void deleteAccount() {
        showLoading();

        ReqDeleteAccount request = new ReqDeleteAccount();
        request.userToken = UserManage.getInstance().getUserToken();
        request.verificationCode = verifyCode;

        ApiManager.getInstance().deleteAccount(request, new ApiCallback<Response>() {
            @Override
            public void onFailed(final Response rs) {
                // The reply can arrive after the user has left this screen, so UI work is skipped
                // once the activity is finishing.
                if (isFinishing()) {
                    return;
                }

                hideLoading();
                Toast.makeText(AccountSecurityActivity.this, rs.returnErrMsg, android.widget.Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final Response rs, final boolean responseCache) {
                if (isFinishing()) {
                    return;
                }

                hideLoading();

                Toast.makeText(AccountSecurityActivity.this, "账户注销成功", android.widget.Toast.LENGTH_LONG).show();

                // Local user data is cleared only after the server confirms the deletion, so a
                // failed request leaves the user signed in.
                UserManage.getInstance().clearUser();

                Intent intent = Small.getIntentOfUri("main/main", AccountSecurityActivity.this);
                // With CLEAR_TOP, if the main screen is already in the back stack, the activities
                // above it are removed, so Back cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Dismisses only a dialog that exists and is showing, so calling this before showLoading, or
     * twice, does nothing.
     */
    private void hideLoading() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the dialog on first use and reuses it on later calls; does nothing once the activity
     * is finishing.
     */
    private void showLoading() {
        if (isFinishing()) {
            return;
        }

        if (this.loadingDialog == null) {
            this.loadingDialog = new TimaLoadingDialog(AccountSecurityActivity.this, null);
        }

        this.loadingDialog.show();
    }

    /**
     * Passes the number and the code type as extras; the result comes back to onActivityResult
     * under requestCode.
     */
    private void startToVerify(final String phoneNumber, final String type, final int requestCode) {
        Intent intent = new Intent(this, VerificationActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("type", type);
        startActivityForResult(intent, requestCode);
    }

    public void clickBack(View v) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for REQUEST_CODE_LOGOFF starts the deletion; a cancelled verification
        // leaves the account as it was.
        switch (requestCode) {
            case REQUEST_CODE_LOGOFF:
                if (resultCode == RESULT_OK) {
                    verifyCode = data.getStringExtra("verify_code");
                    deleteAccount();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_security);

        final Button startLogoutBtn = findViewById(R.id.btn_start_logout);

        final CheckBox agreeCkb = findViewById(R.id.checkbox_agree);
        // The start button follows the checkbox: checked gives an enabled button with the dark
        // background, unchecked gives a disabled button with the gray one.
        agreeCkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                startLogoutBtn.setEnabled(isChecked);

                startLogoutBtn.setBackground((ContextCompat.getDrawable(AccountSecurityActivity.this, isChecked ?
                        com.dc.app.common.dr.R.drawable.black_gradient_bg : com.dc.app.common.dr.R.drawable.gray_gradient_reverse_bg)));
            }
        });

        ImageView avatarImg = findViewById(R.id.iv_avatar);
        String userLogo = UserManage.getInstance().getUserLogo();
        // The avatar loads only when a logo is stored, and it is drawn as a circle with a 1-unit
        // border in photo_border_color; the star icon shows while it loads and if loading fails.
        if (!TextUtils.isEmpty(userLogo)) {
            Glide.with(this)
                    .load(Utils.buildGlideUrl(userLogo))
                    .transform(new GlideCircleTransform(this, 1, getResources().getColor(com.dc.app.common.dr.R.color.photo_border_color)))
                    .placeholder(R.drawable.icon_login_star)
                    .error(R.drawable.icon_login_star)
                    .into(avatarImg);
        }
    }

    public void onStartClick(View view) {
        // The stored user name is sent as the phone number to verify.
        startToVerify(UserManage.getInstance().getUserName(), CodeType.LOGOFF, AccountSecurityActivity.REQUEST_CODE_LOGOFF);
    }
}
