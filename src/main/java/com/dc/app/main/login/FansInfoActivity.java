/*
 * Lets a user pick a vehicle brand and an optional series, then save that choice to their account.
 * The picking happens in VehiclePickerActivity, started for a result. onActivityResult stores the
 * chosen ids and names, shows them, and unlocks the complete button that onCreate disabled. The
 * complete button sends updateVehicle with the user token, with a loading dialog shown while the
 * call runs. On success it caches the names in UserManage and closes the screen.
 */
package com.dc.app.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dc.app.common.dr.R;
import com.dc.app.main.login.net.ApiCallback;
import com.dc.app.main.login.net.ApiManager;
import com.dc.app.main.login.net.request.ReqVehicleBrand;
import com.dc.app.main.login.net.response.Response;
import com.dc.app.main.login.utils.ApiErrorCodeChecker;
import com.dc.app.main.login.vehicle.VehiclePickerActivity;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.user.UserManage;

public class FansInfoActivity extends BaseActivity {

    /**
     * Request code that tags the picker launch, so onActivityResult reacts only to the picker's
     * reply.
     */
    private static final int REQUEST_VEHICLE_PICKER = 101;

    private TextView tvBrandInfo;

    private Button btnComplete;

    /**
     * Filled from the picker result; ids stay 0 until a pick arrives, and a seriesId of 0 means no
     * series was chosen.
     */
    private long brandId;
    private long seriesId;
    private String brandText;
    private String seriesText;

    private TimaLoadingDialog loadingDialog;

    private void hideLoading() {
        // Skips dialog work once the activity is finishing, so a late network callback does not
        // touch a dialog whose window is going away.
        if (isFinishing()) return;
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    private void showLoading() {
        if (isFinishing()) return;
        // Created lazily on the first show and reused by later requests.
        if (loadingDialog == null)
            loadingDialog = new TimaLoadingDialog(this, null);
        loadingDialog.show();
    }

    private void updateVehicleInfo() {
        ReqVehicleBrand reqVehicleBrand = new ReqVehicleBrand();
        reqVehicleBrand.userToken = UserManage.getInstance().getUserToken();
        reqVehicleBrand.vehicleBrandId = brandId;
        reqVehicleBrand.vehicleSeriesId = seriesId;
        // onStart and onStop bracket the call to show and hide the dialog, while success and
        // failure decide whether the screen closes.
        ApiManager.getInstance().updateVehicle(reqVehicleBrand, new ApiCallback<Response>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(Response rs, boolean isCache) {
                // Names are cached only after the server accepted the ids, so UserManage never
                // holds a choice that failed to save.
                UserManage.getInstance().setBrandName(brandText);
                UserManage.getInstance().setSeriesName(seriesText);
                finish();
            }

            @Override
            public void onFailed(Response rs) {
                if (isFinishing()) return;
                hideLoading();
                ApiErrorCodeChecker.check(FansInfoActivity.this, rs, rs.returnErrMsg);
            }
        });
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickBrandChoose(View view) {
        Intent intent = new Intent(this, VehiclePickerActivity.class);
        startActivityForResult(intent, REQUEST_VEHICLE_PICKER);
    }

    public void clickComplete(View view) {
        updateVehicleInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VEHICLE_PICKER) {
            if (resultCode == RESULT_OK) {
                // A missing id extra reads as 0, which the series check below treats as no series.
                brandId = data.getLongExtra("brand_id", 0);
                brandText = data.getStringExtra("brand_text");
                seriesId = data.getLongExtra("series_id", 0);
                seriesText = data.getStringExtra("series_text");
                // Clears the series name when there is no series, so the success handler later
                // stores null rather than picker text.
                if (seriesId == 0) seriesText = null;
                String brandInfo = brandText;
                // Example: brand "A" with series 7 named "B" shows "A - B"; with series 0 it shows
                // just "A".
                if (seriesId != 0)
                    brandInfo += (" - " + seriesText);
                tvBrandInfo.setText(brandInfo);

                // Enabled only once a pick exists, so the UI cannot send the initial 0 ids through
                // clickComplete.
                btnComplete.setEnabled(true);
                btnComplete.setBackground(ContextCompat.getDrawable(this, R.drawable.black_gradient_bg));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dc.heijian.m.main.R.layout.activity_fans_info);

        tvBrandInfo = findViewById(com.dc.heijian.m.main.R.id.tv_brand_info);
        btnComplete = findViewById(com.dc.heijian.m.main.R.id.btn_complete);
        // Stays disabled until onActivityResult receives a pick.
        btnComplete.setEnabled(false);

        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
    }
}
