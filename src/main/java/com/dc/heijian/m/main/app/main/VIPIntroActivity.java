/*
 * Shows the signed-in user's VIP membership state and leads to purchase or login. onCreate binds
 * the views and reads an optional "right" string extra. onResume refreshes the screen each time it
 * comes forward and picks one of three states: logged out, logged in without VIP, or VIP with its
 * expiry date and avatar. clickVIP passes the same "right" value on to VIPPayActivity, or opens
 * the login route when there is no session. showLoading and hideLoading share one lazily created
 * loading dialog, and both do nothing once the activity is finishing.
 */
package com.dc.heijian.m.main.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.dc.heijian.m.main.R;
import com.dc.app.main.sns.view.GlideCircleTransform;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.user.UserManage;
import com.dc.lib.dr.res.utils.TimaUtil;

public class VIPIntroActivity extends BaseActivity {

    private View vipInfoView;
    private TextView vipTimeText;
    private Button vipButton;

    public void clickBack(View v) {
        onBackPressed();
    }

    public void clickVIP(View v) {
        if (UserManage.getInstance().isLogin()) {
            Intent intent = new Intent(this, VIPPayActivity.class);
            // Forwards the right key unchanged; it is null when the launching intent carried none.
            intent.putExtra("right", right);
            this.startActivity(intent);
            // Runs after the pay screen has been started and only for non-VIP users.
            if (!UserManage.getInstance().isVIP()) {
                verifyRightKey();
            }
        } else {
            // Logged-out users are sent to the "login/main" route instead of the pay screen.
            Small.openUri("login/main", this);
        }
    }

    private ImageView userAvatarView;

    /**
     * Returns null for a null or empty URL; otherwise it wraps the URL with a fixed Referer header
     * for Glide's request.
     */
    private GlideUrl toGlideUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Referer", "*.vendor.example")
                .build());
    }

    // Known right keys; no branch does any work
    private void checkRightKey() {
        if (!TextUtils.isEmpty(right)) {
            switch (right) {
                case "car_track":
                    break;
                case "vip_line":
                    break;
                case "sns_video_30s":
                    break;
                case "video_to_gif":
                    break;
                case "skin":
                    break;
                case "frame_play":
                    break;
                case "multiple_playback":
                    break;
                default:
                    break;
            }
        }
    }

    // Known right keys; no branch does any work
    private void verifyRightKey() {
        if (!TextUtils.isEmpty(right)) {
            switch (right) {
                case "car_track":
                    break;
                case "vip_line":
                    break;
                case "sns_video_30s":
                    break;
                case "video_to_gif":
                    break;
                case "skin":
                    break;
                case "frame_play":
                    break;
                case "multiple_playback":
                    break;
                default:
                    break;
            }
        }
    }

    private String right;

    /**
     * right keeps its previous value, null on first creation, when there is no intent or no
     * "right" extra.
     */
    private void loadRightFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            right = intent.getStringExtra("right");
        }
    }

    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private TimaLoadingDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_intro);

        userAvatarView = findViewById(R.id.user_avatar);
        vipInfoView = findViewById(R.id.vip_info);
        vipTimeText = findViewById(R.id.vip_time);
        vipButton = findViewById(R.id.button_vip);

        loadRightFromIntent();
        checkRightKey();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check runs in onResume rather than onCreate, so returning from login or payment
        // shows the new state.
        if (UserManage.getInstance().isLogin()) {
            if (UserManage.getInstance().isVIP()) {
                // The label is the expiry date formatted by TimaUtil.getVIPDate from the VIP end
                // time, followed by "到期" (expires).
                vipTimeText.setText(TimaUtil.getVIPDate(UserManage.getInstance().getVipInfo().endTime) + "到期");
                vipInfoView.setVisibility(View.VISIBLE);
                vipButton.setText("会员续费");

                String logo = UserManage.getInstance().getUserLogo();
                if (!TextUtils.isEmpty(logo)) {
                    // The avatar is cropped to a circle, with the same star drawable used while
                    // loading and on failure; an empty logo leaves the layout's default image.
                    Glide.with(this)
                            .load(toGlideUrl(logo))
                            .transform(new GlideCircleTransform(VIPIntroActivity.this))
                            .placeholder(R.drawable.icon_login_star)
                            .error(R.drawable.icon_login_star)
                            .into(userAvatarView);
                }
            } else {
                vipInfoView.setVisibility(View.GONE);
                vipButton.setText("开通会员");
            }
        } else {
            vipInfoView.setVisibility(View.GONE);
            vipButton.setText("去登录");
        }
    }

    public void hideLoading() {
        // Skips dismissal when the activity is already finishing.
        if (isFinishing()) {
            return;
        }

        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading() {
        if (isFinishing()) {
            return;
        }

        // Building the dialog once means repeated calls show the same instance.
        if (null == loadingDialog) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }

        loadingDialog.show();
    }
}
