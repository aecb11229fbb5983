/*
 * Drives a login screen with two modes, password login and SMS verification-code login, plus a
 * forgot-password flow and third-party login. Text watchers on the phone and password fields keep
 * the trimmed values and the ready flags in fields, and enable the process button. clickProcess
 * then dispatches on loginMode. The SMS and reset paths start VerificationActivity for a result,
 * and onActivityResult either logs in with the returned code or opens ForgetPasswordActivity; all
 * other request codes go to ThirdLoginTool. A successful login saves the user, sends a local
 * success broadcast and finishes, while network callbacks share one loading dialog.
 */
package com.dc.app.main.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.main.login.common.CodeType;
import com.dc.app.main.login.net.ApiCallback;
import com.dc.app.main.login.net.ApiManager;
import com.dc.app.main.login.net.request.ReqCheckUser;
import com.dc.app.main.login.net.request.ReqLoginPWD;
import com.dc.app.main.login.net.request.ReqLoginSMS;
import com.dc.app.main.login.net.response.ResCheckUser;
import com.dc.app.main.login.net.response.ResLogin;
import com.dc.app.main.login.net.response.Response;
import com.dc.app.main.login.utils.ApiErrorCodeChecker;
import com.dc.app.main.login.utils.ThirdLoginTool;
import com.dc.app.main.login.utils.Utils;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.device.DevicetokenManage;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.m.main.lib.common.view.ClearAllEditText;
import com.dc.heijian.user.User;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.user.UserVipInfo;
import com.dc.heijian.util.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MainLoginActivity extends BaseActivity {

  /**
   * Values of loginMode; clickProcess and both text watchers switch on them.
   */
  private static final int LOGIN_MODE_SMS = 0;
  private static final int LOGIN_MODE_PWD = 1;
  /**
   * onActivityResult routes by these codes and forwards every other code to thirdLoginTool, so
   * they must stay distinct from codes that tool uses.
   */
  private final int REQUEST_LOGIN_SMS = 10;
  private final int REQUEST_RESET_PWD = 11;

  private Button processBtn;
  private ImageView passwordTrigger;
  private ClearAllEditText phoneNumberEdt;
  private ClearAllEditText passwordEdt;
  /**
   * phoneNum and password stay null until the matching watcher first fires, then hold the trimmed
   * field text.
   */
  private String phoneNum;
  private String password;
  /**
   * phoneDone means exactly 11 characters; passwordDown means at least 6.
   */
  private boolean phoneDone;
  private boolean passwordDown;
  private ThirdLoginTool thirdLoginTool;
  /**
   * Only an initial value: onCreate switches to password mode right away.
   */
  private int loginMode = LOGIN_MODE_SMS;
  /**
   * Created lazily by showLoading and reused for every request.
   */
  private TimaLoadingDialog loadingDialog;

  /**
   * 短信登录接口
   */
  private void doLoginWithSMS(String varifyCode) {
    // The code comes from VerificationActivity via onActivityResult; the phone is the last value
    // seen by the phone watcher.
    ReqLoginSMS req = new ReqLoginSMS();
    req.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
    req.mobileNo = phoneNum;
    req.verificationCode = varifyCode;
    ApiManager.getInstance().loginSMS(req, new ApiCallback<ResLogin>() {
      @Override
      public void onFailed(Response rs) {
        // A response can arrive after the activity has begun finishing; returning early skips UI
        // work on a closing screen.
        if (isFinishing()) {
          return;
        }
        hideLoading();
        // The handler passed here shows the message it receives as a long toast.
        ApiErrorCodeChecker.check(MainLoginActivity.this, rs, rs.returnErrMsg, new ApiErrorCodeChecker.ErrorHandleInterface() {
          @Override
          public void errorHandle(String errorCode, String errorMsg) {
            Toast.makeText(MainLoginActivity.this, errorMsg, Toast.LENGTH_LONG).show();
          }
        });
      }

      @Override
      public void onStart() {
        showLoading();
      }

      @Override
      public void onStop() {
        hideLoading();
      }

      @Override
      public void onSuccess(ResLogin rs, boolean fromCache) {
        if (isFinishing()) {
          return;
        }
        // Hides the keyboard before finishing so it does not linger over the next screen.
        closeSoft();
        hideLoading();
        // Even when rs is null, the success broadcast below is still sent and the activity still
        // finishes.
        if (rs != null) {
          // fill() runs before userInfo and userVipInfo are read.
          rs.fill();
          saveUser(rs.userInfo, rs.userVipInfo);
          // New users are also sent to FansInfoActivity, started before this activity finishes.
          if (rs.newUser) {
            Intent intent = new Intent(MainLoginActivity.this, FansInfoActivity.class);
            startActivity(intent);
          }
        }
        // The broadcast goes through LocalBroadcastManager, so only receivers in this process see
        // the action.
        LocalBroadcastManager.getInstance(MainLoginActivity.this).sendBroadcast(new Intent("com.dc.heijian.ACTION_LOGIN_SUCCESS"));
        finish();
      }
    });
  }

  private void closeSoft() {
    // Uses the decor view's window token so the keyboard hides whichever field has focus.
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
  }

  private void enablePWDLogin(boolean enablePwdLogin) {
    // loginMode is set before the password is cleared below, so the password watcher already sees
    // password mode.
    loginMode = enablePwdLogin ? LOGIN_MODE_PWD : LOGIN_MODE_SMS;
    findViewById(R.id.password_login_tv).setVisibility(enablePwdLogin ? View.GONE : View.VISIBLE);
    findViewById(R.id.sms_login_hint_tv).setVisibility(enablePwdLogin ? View.GONE : View.VISIBLE);
    findViewById(R.id.layout_sms_login).setVisibility(enablePwdLogin ? View.VISIBLE : View.GONE);

    findViewById(R.id.password_rl).setVisibility(enablePwdLogin ? View.VISIBLE : View.GONE);
    findViewById(R.id.password_rl_line).setVisibility(enablePwdLogin ? View.VISIBLE : View.GONE);
    processBtn.setText(getString(enablePwdLogin ? R.string.login : R.string.get_verification));

    if (enablePwdLogin) {
      // Clearing fires the password watcher: password becomes "", passwordDown becomes false and
      // the button is disabled.
      passwordEdt.setText("");
    } else {
      // No watcher fires on this branch, so the button state is recomputed here from the raw field
      // length.
      boolean enabled = phoneNumberEdt.getEditableText().toString().length() == 11;
      processBtn.setEnabled(enabled);
    }
  }

  /**
   * 忘记密码
   */
  private void forgetPassword() {
    // Asks the server whether the number is registered before any reset code is requested.
    ReqCheckUser reqCheckUser = new ReqCheckUser();
    reqCheckUser.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
    reqCheckUser.mobileNo = phoneNum;
    ApiManager.getInstance().checkUser(reqCheckUser, new ApiCallback<ResCheckUser>() {
      @Override
      public void onFailed(Response rs) {
        if (isFinishing()) {
          return;
        }
        hideLoading();
        // No custom handler here, unlike the login paths; the checker decides how to show the
        // error.
        ApiErrorCodeChecker.check(MainLoginActivity.this, rs, rs.returnErrMsg);
      }

      @Override
      public void onStart() {
        showLoading();
      }

      @Override
      public void onStop() {
        hideLoading();
      }

      @Override
      public void onSuccess(ResCheckUser rs, boolean fromCache) {
        // A null response or a false userExist shows the not-exist toast; only an existing user
        // proceeds to verification with REQUEST_RESET_PWD.
        if ((rs != null) && rs.userExist) {
          startToVerify(phoneNum, CodeType.PASSWORD, REQUEST_RESET_PWD);
        } else {
          Toast.makeText(MainLoginActivity.this, com.dc.app.common.dr.R.string.user_not_exist, Toast.LENGTH_LONG).show();
        }
      }
    });
  }

  private void hideLoading() {
    if (isFinishing()) {
      return;
    }
    // Dismisses only a dialog that exists and is showing.
    if ((loadingDialog != null) && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  private void initAgreementView() {
    TextView agreementTv = findViewById(R.id.agreement_tv);
    SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.login_agreement));
    // The span covers fixed offsets 12 to 21 of the string resource, so a change to that text does
    // not move the link with it.
    style.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View view) {
        try {
          // The whole page URL is encoded so it can travel as one url query value in the h5/main
          // route.
          String url = TimaConfig.hosts().HOST_PAY + "/bs_pay/disclaimer.html";
          url = URLEncoder.encode(url, "utf-8");
          Small.openUri("h5/main?url=" + url, MainLoginActivity.this);
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        // Overrides without calling super, so only the text color is set and ClickableSpan's
        // default underline is not applied.
        ds.setColor(Color.parseColor("#FF933A"));
      }
    }, 12, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
    agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
    agreementTv.setText(style);
    agreementTv.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        // Returning true consumes long presses so no other long-click handling runs.
        return true;
      }
    });
  }

  /**
   * Checks run in order (phone format, empty password, password rule); the first failure shows its
   * toast and returns false.
   */
  private boolean isCorrectPassword() {
    if (!Utils.isMobileNumber(phoneNum)) {
      Toast.makeText(MainLoginActivity.this, getString(R.string.phoneNumber_error), Toast.LENGTH_LONG).show();
      return false;
    }
    if (TextUtils.isEmpty(password)) {
      Toast.makeText(MainLoginActivity.this, getString(R.string.password_null), Toast.LENGTH_LONG).show();
      return false;
    }
    if (!Utils.isPassword(password)) {
      Toast.makeText(MainLoginActivity.this, getString(R.string.password_not_rule), Toast.LENGTH_LONG).show();
      return false;
    }
    return true;
  }

  /**
   * An empty number gets its own message before the format check.
   */
  private boolean isCorrectPhoneNum() {
    if (TextUtils.isEmpty(phoneNum)) {
      Toast.makeText(MainLoginActivity.this, getString(R.string.phoneNumber_null), Toast.LENGTH_LONG).show();
      return false;
    }
    if (!Utils.isMobileNumber(phoneNum)) {
      Toast.makeText(MainLoginActivity.this, getString(R.string.phoneNumber_error), Toast.LENGTH_LONG).show();
      return false;
    }
    return true;
  }

  private void loginWithPWD() {
    if (isCorrectPassword()) {
      ReqLoginPWD req = new ReqLoginPWD();
      req.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
      req.userName = phoneNum;
      // Only the MD5 string from Md5Util is sent; the phone number is sent as userName.
      req.password = Md5Util.stringToMD5(password);
      ApiManager.getInstance().loginPWD(req, new ApiCallback<ResLogin>() {
        @Override
        public void onFailed(Response rs) {
          if (isFinishing()) {
            return;
          }
          hideLoading();
          ApiErrorCodeChecker.check(MainLoginActivity.this, rs, rs.returnErrMsg, new ApiErrorCodeChecker.ErrorHandleInterface() {
            @Override
            public void errorHandle(String errorCode, String errorMsg) {
              Toast.makeText(MainLoginActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
          });
        }

        @Override
        public void onStart() {
          showLoading();
        }

        @Override
        public void onStop() {
          hideLoading();
        }

        @Override
        public void onSuccess(ResLogin rs, boolean fromCache) {
          if (isFinishing()) {
            return;
          }
          closeSoft();
          hideLoading();
          // Same success handling as SMS login, without the new-user screen.
          if (rs != null) {
            rs.fill();
            saveUser(rs.userInfo, rs.userVipInfo);
          }
          LocalBroadcastManager.getInstance(MainLoginActivity.this).sendBroadcast(new Intent("com.dc.heijian.ACTION_LOGIN_SUCCESS"));
          finish();
        }
      });
    }
  }

  private void loginWithSMS() {
    // No request is sent here; the login request is made only after verification returns a code.
    if (isCorrectPhoneNum()) {
      startToVerify(phoneNum, CodeType.LOGIN, REQUEST_LOGIN_SMS);
    }
  }

  private void showLoading() {
    if (isFinishing()) {
      return;
    }
    // One dialog per activity instance, created on first use.
    if (loadingDialog == null) {
      loadingDialog = new TimaLoadingDialog(this, null);
    }
    loadingDialog.show();
  }

  private void startToVerify(String phoneNum, String codeType, int requestCode) {
    Intent intent = new Intent(MainLoginActivity.this, VerificationActivity.class);
    intent.putExtra("phone_number", phoneNum);
    intent.putExtra("type", codeType);
    // The result comes back to onActivityResult under requestCode, which picks login or reset.
    startActivityForResult(intent, requestCode);
  }

  /**
   * 退出登录页
   */
  public void clickBack(View view) {
    closeSoft();
    finish();
  }

  /**
   * 忘记密码
   */
  public void clickForgetPWD(View view) {
    if (isCorrectPhoneNum()) {
      forgetPassword();
    }
  }

  /**
   * 密码登录
   */
  public void clickLoginPWD(View view) {
    enablePWDLogin(true);
  }

  /**
   * 短信登录
   */
  public void clickLoginVerifyCode(View view) {
    enablePWDLogin(false);
  }

  public void clickProcess(View view) {
    // Any other loginMode value leaves the button with no action.
    switch (loginMode) {
      case LOGIN_MODE_SMS:
        loginWithSMS();
        break;
      case LOGIN_MODE_PWD:
        loginWithPWD();
        break;
    }
  }

  public void clickShowPWD(View view) {
    // The current state is read by comparing with the shared HideReturns instance; if the password
    // is visible it is masked again, otherwise revealed.
    boolean isShowingPWD = passwordEdt.getTransformationMethod().equals(HideReturnsTransformationMethod.getInstance());
    passwordEdt.setTransformationMethod(isShowingPWD ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance()); //to show or hide password
    passwordTrigger.setImageResource(isShowingPWD ? R.drawable.hide_password : R.drawable.display_password);
    String text = passwordEdt.getText().toString();
    // Moves the cursor after the last character once the text is transformed again; an empty field
    // is skipped.
    if (!TextUtils.isEmpty(text)) {
      passwordEdt.setSelection(text.length());
    }
  }

  public void editTextChangeListener() {
    phoneNumberEdt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Trimmed before measuring: " 12345678901 " becomes 11 characters, so phoneDone is true.
        phoneNum = s.toString().trim();
        phoneDone = (phoneNum.length() == 11);
        switch (loginMode) {
          case LOGIN_MODE_SMS:
            // In SMS mode only the phone matters; password mode also needs passwordDown.
            processBtn.setEnabled(phoneDone);
            break;
          case LOGIN_MODE_PWD:
            processBtn.setEnabled((phoneDone && passwordDown));
            break;
        }
      }
    });

    passwordEdt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        password = s.toString().trim();
        // For example, "abc12" gives length 5 and false; "abc123" gives 6 and true.
        passwordDown = (password.length() >= 6);
        // In SMS mode the password does not affect the button.
        if (loginMode == LOGIN_MODE_PWD) {
          processBtn.setEnabled((phoneDone && passwordDown));
        }
      }
    });
  }

  /**
   * Must run before editTextChangeListener and enablePWDLogin, which use these fields.
   */
  public void initView() {
    passwordTrigger = findViewById(R.id.show_hide_pwd);
    processBtn = findViewById(R.id.process_btn);
    phoneNumberEdt = findViewById(R.id.phone_number_edt);
    passwordEdt = findViewById(R.id.password_edt);
    initAgreementView();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // data is null when verification returns without an intent; verifyCode stays null and both
    // branches below do nothing.
    String verifyCode = null;
    if (data != null) {
      verifyCode = data.getStringExtra("verify_code");
    }
    switch (requestCode) {
      case REQUEST_LOGIN_SMS:
        if ((resultCode == RESULT_OK) && (!TextUtils.isEmpty(verifyCode))) {
          doLoginWithSMS(verifyCode);
        }
        break;
      case REQUEST_RESET_PWD:
        if ((resultCode == RESULT_OK) && (!TextUtils.isEmpty(verifyCode))) {
          // Passes the code and phone on to ForgetPasswordActivity; this screen stays open beneath
          // it.
          Intent intent = new Intent(MainLoginActivity.this, ForgetPasswordActivity.class);
          intent.putExtra("verify_code", verifyCode);
          intent.putExtra("phone_number", phoneNum);
          startActivity(intent);
        }
        break;
      default:
        // Any request code not defined here is treated as a third-party login result.
        thirdLoginTool.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_login);
    initView();
    thirdLoginTool = new ThirdLoginTool(this, findViewById(R.id.rootView));
    // Starts disabled; the watchers re-enable the button once input is complete.
    processBtn.setEnabled(false);
    // Watchers are attached before enablePWDLogin(true), so its clearing of the password field
    // already passes through the password watcher.
    editTextChangeListener();
    enablePWDLogin(true);
  }

  @Override
  public void onDestroy() {
    // Releases the third-party login tool before the base class tears down.
    thirdLoginTool.onDestroy();
    super.onDestroy();
  }

  public void saveUser(User user, UserVipInfo userVipInfo) {
    // Nothing is saved without a user; the VIP info is saved alongside it even when null.
    if (user != null) {
      UserManage.getInstance().saveUser(user);
      UserManage.getInstance().saveUserVipInfo(userVipInfo);
    }
  }
}
