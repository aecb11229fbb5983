/*
 * Shows the signed-in user's profile (avatar, masked phone number, nickname, introduction, vehicle
 * brand and series, VIP expiry) from the cached user in UserManage and UserManage2, and opens a
 * sub-screen for each edit through startActivityForResult, with onActivityResult dispatching on
 * the request code. An avatar change goes from camera or gallery to AvatarCropActivity, writes the
 * cropped bitmap as a PNG to one shared file, fetches an upload token, uploads the file on a
 * background thread, then passes the returned key to uploadApi, which stores the new logo URL and
 * reloads the avatar. A password change runs a confirmation dialog, VerificationActivity,
 * ForgetPasswordActivity and finally logout. A vehicle pick is shown at once, sent to the server,
 * and reverted to the cached names if the call fails. Every API call shows one shared loading
 * dialog in onStart and hides it when the call ends.
 */
package com.dc.app.main.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.dc.app.main.login.common.CodeType;
import com.dc.app.main.login.common.Constant;
import com.dc.app.main.login.net.ApiCallback;
import com.dc.app.main.login.net.ApiManager;
import com.dc.app.main.login.net.entity.UploadItem;
import com.dc.app.main.login.net.entity.Uploader;
import com.dc.app.main.login.net.request.ReqLogoUrl;
import com.dc.app.main.login.net.request.ReqLogout;
import com.dc.app.main.login.net.request.ReqVehicleBrand;
import com.dc.app.main.login.net.response.ResLogoUrl;
import com.dc.app.main.login.net.response.ResUploadToken;
import com.dc.app.main.login.net.response.Response;
import com.dc.app.main.login.utils.ApiErrorCodeChecker;
import com.dc.app.main.login.utils.Utils;
import com.dc.app.main.login.vehicle.VehiclePickerActivity;
import com.dc.app.main.sns.view.GlideCircleTransform;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.device.DevicetokenManage;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.user.User;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.user.UserManage2;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.dc.lib.litepermissions.LitePermissions;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class UserProfileActivity extends BaseActivity {

    /**
     * Log tag used by the permission callback, upload and uploadApi.
     */
    private String TAG = "UserProfileActivity";

    /**
     * Request codes for the two-step password change: the first result carries the verification
     * code, and a successful second result triggers logout.
     */
    private final static int REQUEST_CODE_CHANGE_PWD = 1001;
    private final static int REQUEST_CODE_CHANGE_PWD_RETURN = 1002;

    /**
     * Permission request code given to LitePermissions and matched again in onPermissionCallback
     * to resume the camera path.
     */
    private static final int RC_MAIN_CAMERA = 104;

    private ImageView ivAvatar;
    private TextView tvPhoneNum;
    private TextView tvNickname;
    private TextView tvIntroduction;
    private TextView tvBrand;
    private TextView tvVipInfo;
    /**
     * Created lazily by the first showLoading call and reused by every later API call.
     */
    private TimaLoadingDialog loadingDialog;

    /**
     * Activity request codes; each must differ from the others and from 1001 and 1002, because
     * onActivityResult chooses its case only by requestCode.
     */
    private final static int CAMERA_CODE = 10;
    private final static int IMAGES_CODE = 11;
    private final static int CROP_CODE = 12;
    private final static int VEHICLE_CODE = 13;
    private final static int NICK_NAME_CODE = 14;
    private final static int INTRODUCTION_CODE = 15;


    /**
     * Current vehicle choice, filled from the VEHICLE_CODE result and sent by
     * doVehicleBrandUpdate; a seriesId of 0 means no series. onCreate loads only the names, so
     * both ids stay 0 until a pick is made.
     */
    private long brandId;
    private String brandText;
    private long seriesId;
    private String seriesText;

    /**
     * One file is reused for the camera capture, the cropped PNG and the upload source, so each
     * new capture or crop overwrites the previous one.
     */
    private String base = Environment.getExternalStorageDirectory() + "/carnet";
    private String path = base + "/photo.jpg";

    /**
     * Overlay holding the camera and gallery choices; hidden or shown only through
     * showAvatarPicker.
     */
    private View avatarPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        ivAvatar = findViewById(R.id.iv_avatar);
        tvPhoneNum = findViewById(R.id.tv_phone_number);
        tvNickname = findViewById(R.id.tv_nickname);
        tvIntroduction = findViewById(R.id.tv_introduction);
        tvBrand = findViewById(R.id.tv_brand);
        tvVipInfo = findViewById(R.id.tv_vip_info);
        avatarPicker = findViewById(R.id.layout_avatar_picker);

        User user = UserManage.getInstance().getUser();
        if (user != null) {
            tvNickname.setText(user.nickName);
            String phone = user.userName;
            // Only 11-character values are masked, because hideKeyPhoneNum cuts at fixed indexes 3
            // and 7; any other length leaves the field at its layout default.
            if (phone != null && phone.length() == 11) {
                tvPhoneNum.setText(hideKeyPhoneNum(phone));
            }

            // seriesId is still 0 at this point, so updateBrandText shows the brand name without
            // the series.
            this.brandText = user.vehicleBrandName;
            this.seriesText = user.vehicleSeriesName;
            updateBrandText();
        }

        tvIntroduction.setText(UserManage2.getInstance().getUserIntroduction());

        String logoUrl = UserManage.getInstance().getUserLogo();
        // With no stored logo the layout's default image stays. Otherwise Glide draws a circle
        // with a 1-unit border in photo_border_color, showing sns2_forum_head while loading and on
        // error.
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(UserProfileActivity.this)
                    .load(Utils.buildGlideUrl(logoUrl))
                    .transform(new GlideCircleTransform(UserProfileActivity.this, 1,
                            getResources().getColor(com.dc.app.common.dr.R.color.photo_border_color)))
                    .placeholder(R.drawable.sns2_forum_head)
                    .error(R.drawable.sns2_forum_head)
                    .into(ivAvatar);
        }

        // VIP users see their formatted end date followed by "到期"; for everyone else the text is
        // cleared.
        if (UserManage.getInstance().isVIP()){
            tvVipInfo.setText(TimaUtil.getVIPDate(UserManage.getInstance().getVipInfo().endTime)+"到期");
        } else {
            tvVipInfo.setText("");
        }

    }

    //手机号码中间变成*
    private String hideKeyPhoneNum(String phone){
        // f keeps the first three characters, because length minus (length minus 3) is 3, and s
        // keeps everything from index 7. For example, "12345678901" becomes "123" + "****" +
        // "8901", giving "123****8901".
        String f = phone.substring(0, phone.length() - phone.substring(3).length());
        String s = phone.substring(7);
        return f + "****" + s;
    }

    public void clickBack(View view) {
        this.finish();
    }

    public void clickAvatar(View view) {
        showAvatarPicker(true);
    }

    /**
     * The null guard keeps the toggle harmless when the layout has no picker view.
     */
    private void showAvatarPicker(boolean show) {
        if (avatarPicker != null)
            avatarPicker.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void clickNickname(View view) {
        // Passes the current nickname; the edited value comes back under the NICK_NAME_CODE case.
        Intent i = new Intent(this, ChangeNickNameActivity.class);
        i.putExtra(Constant.NICK_NAME, UserManage.getInstance().getUserNickName());
        startActivityForResult(i, NICK_NAME_CODE);
    }

    public void clickIntroduction(View view) {
        // The introduction travels under the Constant.NICK_NAME key, and the INTRODUCTION_CODE
        // case reads the result back from a "NICK_NAME" extra.
        Intent i = new Intent(this, ChangeIntroductionActivity.class);
        i.putExtra(Constant.NICK_NAME, UserManage2.getInstance().getUser().getIntroduction());
        startActivityForResult(i, INTRODUCTION_CODE);
    }

    public void clickBrand(View view) {
        // The picker returns brand_id, brand_text, series_id and series_text, which are handled
        // under VEHICLE_CODE.
        Intent i = new Intent(this, VehiclePickerActivity.class);
        startActivityForResult(i, VEHICLE_CODE);
    }

    public void clickPassword(View view) {
        // Only the positive button starts verification, for the account's user name with
        // CodeType.PASSWORD; its result arrives under REQUEST_CODE_CHANGE_PWD.
        new TimaMsgDialog.Builder(this).setMsg(R.string.change_pwd_title)
                .setPositiveButton(R.string.change_pwd_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startToVerify(UserManage.getInstance().getUser().userName
                                , CodeType.PASSWORD, REQUEST_CODE_CHANGE_PWD);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    public void clickSecurity(View view) {
       Intent i = new Intent(this, AccountSecurityActivity.class);
       startActivity(i);
    }

    public void clickPickerDismiss(View view) {
        showAvatarPicker(false);
    }

    public void clickPickerPhotograph(View view) {
        /*
        初始化动态权限
         */
        File outDir = new File(this.base);
        // The directory must exist before the camera app writes the capture into path.
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        // If the camera permission is already held, the camera opens now. Otherwise the camera
        // opens later from onRequestPermissionsResult, and only when the RC_MAIN_CAMERA callback
        // reports it was not denied.
        if (LitePermissions.hasPermissions(this,
                RC_MAIN_CAMERA,
                new String[]{Manifest.permission.CAMERA})) {
            chooseFromCamera();
            showAvatarPicker(false);
        }
    }

    public void clickPickerGallery(View view) {
        // Asks any content provider for an image; the chosen Uri comes back under IMAGES_CODE and
        // goes straight to cropping.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGES_CODE);
        showAvatarPicker(false);
    }

    private void chooseFromCamera() {
        // The capture is written to path through EXTRA_OUTPUT instead of being returned in the
        // result Intent, so the CAMERA_CODE case reads the file.
        Intent intents = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //get the uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri mUpdateUri = FileProvider.getUriForFile(this,
                    "com.dc.heijian.m.main",
                    createImageFile());
            intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intents.putExtra(MediaStore.EXTRA_OUTPUT, mUpdateUri);
        } else {
            intents.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
        }
        startActivityForResult(intents, CAMERA_CODE);
    }

    private File createImageFile() {
        // Only wraps path in a File object; the file is created by whichever app writes to it.
        File imageFile = new File(path);
        return imageFile;
    }

    public void clickSignOut(View view) {
        logoutDialog();
    }

    public void clickVIP(View view) {
        Small.openUri("main/vip", this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "FgSelectDevice onRequestPermissionsResult()");
        LitePermissions.processResult(this,
                null,
                requestCode,
                permissions,
                grantResults,
                new LitePermissions.PermissionCallbacks() {
                    @Override
                    public void onPermissionCallback(int requestCode,
                                                     List<String> perms,
                                                     boolean denied) {
                        /*
                        页面内成功处理
                         */
                        if (denied) return;
                        switch (requestCode) {
                            case RC_MAIN_CAMERA: {  //摄像头请求通过
                                chooseFromCamera();
                                showAvatarPicker(false);
                            }
                            break;
                        }
                    }
                });
    }

    private void startToVerify(String phoneNumber, String type, int requestCode) {
        // VerificationActivity reads the number from "phone_number" and the code purpose from
        // "type"; its result is routed by the requestCode given here.
        Intent i = new Intent(this, VerificationActivity.class);
        i.putExtra("phone_number", phoneNumber);
        i.putExtra("type", type);
        startActivityForResult(i, requestCode);
    }

    public void logoutDialog() {
        // The positive button is the one that cancels; the negative exit2 button is the one that
        // logs out.
        new TimaMsgDialog.Builder(this).setMsg(R.string.logout_title)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.exit2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Both success and failure clear the local user and close the screen, so the user is signed
     * out locally whatever the server answers. If the activity is already finishing, neither
     * callback clears the user.
     */
    public void logout() {
        ReqLogout req = new ReqLogout();
        req.deviceToken = DevicetokenManage.getInstance().getDeviceToken();
        req.userToken = UserManage.getInstance().getUserToken();

        ApiManager.getInstance().logout(req, new ApiCallback<Response>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response resp, boolean cached) {
                if (isFinishing())
                    return;
                hideLoading();
                UserManage.getInstance().clearUser();
                UserProfileActivity.this.finish();
            }

            @Override
            public void onFailed(Response resp) {
                if (isFinishing())
                    return;
                hideLoading();
                UserManage.getInstance().clearUser();
                UserProfileActivity.this.finish();
            }

            @Override
            public void onStop() {
                hideLoading();
            }
        });
    }

    /**
     * Sends the ids chosen in the picker. On success the names are saved into UserManage; on
     * failure the names are reloaded from the cached user and redrawn before the error is
     * reported.
     */
    private void doVehicleBrandUpdate() {
        ReqVehicleBrand req = new ReqVehicleBrand();
        req.userToken = UserManage.getInstance().getUserToken();
        req.vehicleBrandId = brandId;
        req.vehicleSeriesId = seriesId;

        ApiManager.getInstance().updateVehicle(req, new ApiCallback<Response>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response resp, boolean cached) {
                hideLoading();
                UserManage.getInstance().setBrandName(UserProfileActivity.this.brandText);
                UserManage.getInstance().setSeriesName(UserProfileActivity.this.seriesText);
            }

            @Override
            public void onFailed(Response resp) {
                hideLoading();
                User user = UserManage.getInstance().getUser();
                if (user != null) {
                    UserProfileActivity.this.brandText = user.vehicleBrandName;
                    UserProfileActivity.this.seriesText = user.vehicleSeriesName;
                    updateBrandText();
                }
                ApiErrorCodeChecker.check(UserProfileActivity.this, resp, resp.returnErrMsg);
            }

            @Override
            public void onStop() {
                hideLoading();
            }
        });
    }

    /**
     * The series is appended only when seriesId is nonzero. For example, brandText "A", seriesId 5
     * and seriesText "B" give "A - B", while seriesId 0 gives just "A".
     */
    private void updateBrandText() {
        String brand = brandText;
        if (seriesId != 0) {
            brand += " - " + seriesText;
        }

        if (tvBrand != null) {
            tvBrand.setText(brand);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHANGE_PWD:
                if (resultCode == RESULT_OK){
                    // The code returned by VerificationActivity is forwarded with the account's
                    // number so ForgetPasswordActivity can set a new password.
                    String code = data.getStringExtra("verify_code");
                    Intent changePwdIntent = new Intent(this, ForgetPasswordActivity.class);
                    changePwdIntent.putExtra("verify_code", code);
                    changePwdIntent.putExtra("phone_number", UserManage.getInstance().getUser().userName);
                    startActivityForResult(changePwdIntent, REQUEST_CODE_CHANGE_PWD_RETURN);
                }
                break;
            case REQUEST_CODE_CHANGE_PWD_RETURN:
                if ((resultCode == RESULT_OK)){
                    // After a successful password change the session is ended through logout.
                    logout();
                }
                break;
            case CAMERA_CODE:
                if (resultCode == RESULT_OK) {
                    // The camera has already written to path; the Uri is rebuilt the same way
                    // chooseFromCamera built it so the crop screen can read the file on every API
                    // level.
                    File ff = new File(path);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri mUpdateUri = FileProvider.getUriForFile(this, "com.dc.heijian.m.main", createImageFile());
                        startImageZoom(mUpdateUri);
                    } else {
                        startImageZoom(Uri.fromFile(ff));
                    }

                }
                break;
            case IMAGES_CODE:
                // Only a null data Intent stops the gallery path; the picked Uri goes directly to
                // cropping.
                if (data == null)
                    return;
                startImageZoom(data.getData());
                break;
            case CROP_CODE:
                if (data == null)
                    return;
                // The crop screen returns the bitmap in the "data" extra. It is written as a PNG
                // to path, overwriting the original capture, and upload then reads that same file.
                // PNG output is lossless, so the quality argument 100 has no effect.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bm = extras.getParcelable("data");

                    if (bm == null) {
                        return;
                    }

                    File outDir = new File(base);
                    if (!outDir.exists()) {
                        outDir.mkdirs();
                    }
                    FileOutputStream outputStream = null;
                    File file = new File(path);
                    try {
                        outputStream = new FileOutputStream(file);
                        bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);//保存成文件
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    upload();
                }
                break;
            case VEHICLE_CODE:
                if (resultCode == RESULT_OK){
                    // Missing extras default to 0. A seriesId of 0 also clears seriesText, so the
                    // label shows only the brand. The label changes before the server call, and
                    // doVehicleBrandUpdate puts it back if the call fails.
                    brandId = data.getLongExtra("brand_id", 0);
                    brandText = data.getStringExtra("brand_text");
                    seriesId = data.getLongExtra("series_id", 0);
                    seriesText = data.getStringExtra("series_text");
                    if (seriesId == 0) {
                        seriesText = null;
                    }

                    updateBrandText();

                    doVehicleBrandUpdate();
                }
                break;
            case NICK_NAME_CODE:
                if (data == null) {
                    return;
                }
                // Only the on-screen text changes here; the new nickname is not written back to
                // UserManage in this method.
                String nickname = data.getStringExtra("NICK_NAME");
                tvNickname.setText(nickname);
                break;
            case INTRODUCTION_CODE:
                if (data == null){
                    return;
                }
                String introduction = data.getStringExtra("NICK_NAME");
                tvIntroduction.setText(introduction);
        }
    }

    private void startImageZoom(Uri uri) {
        // The Uri travels as a Parcelable extra "URI"; the cropped bitmap returns under CROP_CODE.
        Intent intent = new Intent(this, AvatarCropActivity.class);
        intent.putExtra("URI", uri);
        startActivityForResult(intent, CROP_CODE);
    }

    public void showLoading() {
        // Showing a dialog on a closing window would fail, so the dialog is skipped once finishing
        // has begun.
        if (isFinishing())
            return;
        if (loadingDialog == null)
            loadingDialog = new TimaLoadingDialog(this, null);

        loadingDialog.show();
    }

    public void hideLoading() {
        if (isFinishing())
            return;
        // Each callback may call this more than once (in onSuccess or onFailed and again in
        // onStop); the isShowing check makes repeated calls harmless.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    public void upload() {
        Log.d(TAG, "upload()");
        // The token comes from the community host's uploadToken endpoint, requested with the
        // user's token and the "USER" scope.
        String url = TimaConfig.hosts().HOST_COMMUNITY + "/topicApi/uploadToken";

        ApiManager.getInstance().uploadToken(url, UserManage.getInstance().getUserToken(), "USER", new ApiCallback<ResUploadToken>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(final ResUploadToken rsp, boolean cached) {
                Log.d(TAG, "upload onSuccess");
                // The Handler is bound to the Looper of the thread that runs onSuccess, and the
                // upload thread posts its results back through it.
                final Handler handler = new Handler();

                if (isFinishing()) {
                    return;
                }

                if (rsp != null && rsp.uploadToken != null && !rsp.equals("")) {
                    final UploadItem item = new UploadItem();
                    item.local = path;
                    final String uploadToken = rsp.uploadToken;

                    // Uploader.startSync blocks until the upload ends, so it runs on its own
                    // thread instead of the callback thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Uploader uploader = new Uploader(item, uploadToken);
                            ResponseInfo ret = uploader.startSync();
                            Log.d(TAG, "uploader:" + ret.response + ",ResponseInfo:" + ret);
                            String key = "";
                            boolean success = false;
                            // The do-while(false) lets break skip key parsing; success requires
                            // both an OK response and a non-empty "key" field in the response
                            // JSON.
                            do {
                                if (!ret.isOK()) {
                                    break;
                                }
                                if (ret.response != null) {
                                    key = ret.response.optString("key");
                                    if (!TextUtils.isEmpty(key)) {
                                        success = true;
                                    }
                                }
                            } while (false);
                            if (!success) {
                                // On failure the loading dialog is hidden and a server_error toast
                                // is shown on the Handler's thread, unless the activity is
                                // finishing.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isFinishing()) {
                                            return;
                                        }
                                        hideLoading();
                                        Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                            // The key is copied into a final local so the posted Runnable can pass
                            // it to uploadApi on the Handler's thread.
                            final String finalkey = key;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    uploadApi(finalkey);
                                }
                            });
                        }
                    }).start();
                }
            }

            @Override
            public void onFailed(Response resp) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                ApiErrorCodeChecker.check(UserProfileActivity.this, resp, resp.returnErrMsg);
            }

            @Override
            public void onStop() {
                hideLoading();
            }
        });
    }

    /**
     * Registers the uploaded file's key as the user's logo. The server returns the resulting URL
     * in userInfo.logoUrl, which is saved to UserManage and drawn into the avatar as a circle with
     * icon_login_star as placeholder.
     */
    public void uploadApi(String key) {
        Log.d(TAG, "uploadApi");
        ReqLogoUrl req = new ReqLogoUrl();
        req.userToken = UserManage.getInstance().getUserToken();
        req.logoUrl = key;

        ApiManager.getInstance().logoUrl(req, new ApiCallback<ResLogoUrl>() {
            @Override
            public void onStart() {
                showLoading();

            }

            @Override
            public void onSuccess(ResLogoUrl rsp, boolean cached) {
                Log.d(TAG, "uploadApi onSuccess");
                hideLoading();

                Toast.makeText(UserProfileActivity.this, getString(R.string.upload_photo_success), Toast.LENGTH_LONG).show();

                String url = rsp.userInfo.logoUrl;
                UserManage.getInstance().setUserLogo(url);
                if (!TextUtils.isEmpty(url)) {
                    if (!isFinishing()) {
                        Glide.with(UserProfileActivity.this)
                                .load(Utils.buildGlideUrl(url))
                                .transform(new GlideCircleTransform(UserProfileActivity.this))
                                .placeholder(R.drawable.icon_login_star)
                                .error(R.drawable.icon_login_star)
                                .into(ivAvatar);
                    }
                }
            }

            @Override
            public void onFailed(Response resp) {
                Log.d(TAG, "uploadApi onFailed");
                // The server's own message is preferred when present and non-empty; otherwise the
                // generic server_error text is shown.
                if (resp != null && resp.returnErrMsg != null && !resp.returnErrMsg.equals("")) {
                    Toast.makeText(UserProfileActivity.this, resp.returnErrMsg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
                hideLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }
        });
    }
}
