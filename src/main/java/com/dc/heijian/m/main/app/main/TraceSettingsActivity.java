/*
 * Lets the user view and edit two GPS track-recording settings and reach the app's
 * background-running controls. The settings are the minimum distance between recorded points and
 * the worst accepted fix accuracy, stored as MIN_DISTANCE and MAX_ACCURACY in the "TRACE_SP"
 * preferences. onCreate must run first: it opens the preferences, binds the two value labels and
 * builds the KeepAlive helper that the click handlers and onActivityResult rely on. Each edit goes
 * through a RenameTraceDialog whose save listener range-checks the number, updates the label and
 * writes it with apply(). Background-location permission results come back through LitePermissions
 * in onRequestPermissionsResult.
 */
package com.dc.heijian.m.main.app.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.utils.KeepAlive;
import com.dc.heijian.m.main.app.main.utils.RenameTraceDialog;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.lib.litepermissions.LitePermissions;
import com.dc.trace.TraceKit;

import java.util.List;

public class TraceSettingsActivity extends BaseActivity {

    /**
     * Name of the private SharedPreferences file holding MIN_DISTANCE and MAX_ACCURACY.
     */
    public static final String TRACE_SP = "TRACE_SP";
    public static final boolean ENABLE_TRACE_SETTINGS = true;
    /**
     * Used whenever MIN_DISTANCE is absent and written back by clickDefault.
     */
    private static final float DEFAULT_MIN_DISTANCE = 2.0f;      //默认定位最小距离间隙 2米
    private static final float DEFAULT_MAX_ACCURACY = 200.0f;  //默认定位最低精度 200米

    private SharedPreferences tracePreferences;
    private View traceSettingsView;
    private TextView distanceText;
    private TextView accuracyText;

    /**
     * Prefills the dialog with the stored accuracy, or 200.0 if unset, and also passes the default
     * as a separate string.
     */
    public void clickAccuracy(View v) {
        float maxAccuracy = tracePreferences.getFloat("MAX_ACCURACY", DEFAULT_MAX_ACCURACY);
        RenameTraceDialog dialog = new RenameTraceDialog(TraceSettingsActivity.this,
                "定位最低精度", String.valueOf(maxAccuracy), String.valueOf(DEFAULT_MAX_ACCURACY),
                "GPS打点最低精度（2米-500米）",
                "取消", new RenameTraceDialog.DialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, String content) {
                dialog.dismiss();
            }
        }, "保存", new RenameTraceDialog.DialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, String content) {
                try {
                    float value = Float.parseFloat(content);
                    // The range is inclusive, 2 to 500. For example "1.5" parses but is rejected,
                    // and the early return skips dismiss(), so the dialog stays open for another
                    // try.
                    if (value < 2 || value > 500) {
                        Toast.makeText(TraceSettingsActivity.this, "输入无效，范围（2米-500米）", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The label shows the raw input rather than the parsed float, so "050" is
                    // displayed as "050米" while 50.0 is stored.
                    accuracyText.setText(content + "米");
                    dialog.dismiss();
                    // Reached only after parsing and range checks pass; apply() writes
                    // asynchronously.
                    tracePreferences
                            .edit()
                            .putFloat("MAX_ACCURACY", value)
                            .apply();
                    Toast.makeText(TraceSettingsActivity.this, "已保存，下次记录足迹时生效", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TraceSettingsActivity.this, "输入错误，请检查", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A decimal keypad without TYPE_NUMBER_FLAG_SIGNED, so no minus sign is offered.
        dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        dialog.show();
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    public void clickBackground(View v) {
        keepAlive.checkBackgroundRunning();
    }

    public void clickBackgroundLocation(View v) {
        String permission = ACCESS_BACKGROUND_LOCATION;
        // A confirmation toast appears only when hasPermissions returns true. The request code 201
        // is what the permission result handler later receives.
        if (LitePermissions.hasPermissions(this, REQUEST_CODE_BACKGROUND_LOCATION, new String[]{permission})) {
            Toast.makeText(TraceSettingsActivity.this, "后台定位权限已开启", Toast.LENGTH_SHORT).show();
        }
    }

    public void clickBattery(View v) {
        // Toasts only when checkBatteryOptmize returns true; any other outcome is left to
        // KeepAlive and its listener.
        if (keepAlive.checkBatteryOptmize()) {
            Toast.makeText(TraceSettingsActivity.this, "已添加到电池优化白名单", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets both settings in one editor commit. String.valueOf on the floats makes the labels
     * read "2.0米" and "200.0米".
     */
    public void clickDefault(View v) {
        distanceText.setText(String.valueOf(DEFAULT_MIN_DISTANCE) + "米");
        accuracyText.setText(String.valueOf(DEFAULT_MAX_ACCURACY) + "米");
        tracePreferences
                .edit()
                .putFloat("MIN_DISTANCE", DEFAULT_MIN_DISTANCE)
                .putFloat("MAX_ACCURACY", DEFAULT_MAX_ACCURACY)
                .apply();
        Toast.makeText(TraceSettingsActivity.this, "已恢复默认", Toast.LENGTH_SHORT).show();
    }

    public void clickDistance(View v) {
        // Same flow as clickAccuracy, but the lower bound here is 0, so a zero gap is accepted.
        float minDistance = tracePreferences.getFloat("MIN_DISTANCE", DEFAULT_MIN_DISTANCE);
        RenameTraceDialog dialog = new RenameTraceDialog(TraceSettingsActivity.this,
                "打点距离间隔", String.valueOf(minDistance), String.valueOf(DEFAULT_MIN_DISTANCE),
                "GPS打点最小距离间隔（0米-500米）",
                "取消", new RenameTraceDialog.DialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, String content) {
                dialog.dismiss();
            }
        }, "保存", new RenameTraceDialog.DialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, String content) {
                try {
                    float value = Float.parseFloat(content);
                    if (value < 0 || value > 500) {
                        Toast.makeText(TraceSettingsActivity.this, "输入无效，范围（0米-500米）", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    distanceText.setText(content + "米");
                    dialog.dismiss();
                    tracePreferences
                            .edit()
                            .putFloat("MIN_DISTANCE", value)
                            .apply();
                    Toast.makeText(TraceSettingsActivity.this, "已保存，下次记录足迹时生效", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TraceSettingsActivity.this, "输入错误，请检查", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        dialog.show();
    }

    public void clickIntro(View v) {
        // Intro dialog whose body text comes from TraceKit.getIntroMsg(); the single button just
        // dismisses it.
        new TimaMsgDialog.Builder(this)
                .setMsg("足迹介绍")
                .setSubMsg(TraceKit.getIntroMsg())
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void clickPowerSave(View v) {
        keepAlive.checkPowerSave();
    }

    /**
     * Assigned in onCreate and null before that, which is why onDestroy checks it.
     */
    private KeepAlive keepAlive;
    public static final String ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    private static final int REQUEST_CODE_BACKGROUND_LOCATION = 201;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to KeepAlive whatever its request code.
        keepAlive.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_settings);

        // MODE_PRIVATE keeps this preferences file readable only by this app.
        tracePreferences = getSharedPreferences(TRACE_SP, MODE_PRIVATE);

        traceSettingsView = findViewById(R.id.trace_settings);
        traceSettingsView.setVisibility(View.VISIBLE);
        // The accuracy row is hidden, though its label is still filled in below.
        findViewById(R.id.rl_accuracy).setVisibility(View.GONE);

        distanceText = findViewById(R.id.distance);
        accuracyText = findViewById(R.id.accuracy);
        // Labels show the stored float with a "米" suffix, e.g. a stored 5 appears as "5.0米".
        distanceText.setText(String.valueOf(tracePreferences.getFloat("MIN_DISTANCE", DEFAULT_MIN_DISTANCE)) + "米");
        accuracyText.setText(String.valueOf(tracePreferences.getFloat("MAX_ACCURACY", DEFAULT_MAX_ACCURACY)) + "米");
        // The listener reports the battery-whitelist outcome: onAllowed shows a success toast and
        // onRejected a failure toast.
        keepAlive = new KeepAlive(TraceSettingsActivity.this, new KeepAlive.KeepAliveListener() {
            @Override
            public void onAllowed() {
                //已将App加入到电池优化白名单
                Toast.makeText(TraceSettingsActivity.this, "已添加到电池优化白名单", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRejected(final String packageName) {
                //未将App加入到电池优化白名单
                Toast.makeText(TraceSettingsActivity.this, "未添加到电池优化白名单", Toast.LENGTH_SHORT).show();
            }
        });

        View backgroundLocationView = findViewById(R.id.background_location);
        // ACCESS_BACKGROUND_LOCATION exists only from API 29 (Android 10), so the row is hidden on
        // older systems.
        if (Build.VERSION.SDK_INT < 29) {
            backgroundLocationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guards against destruction before onCreate assigned keepAlive.
        if (null != keepAlive) {
            keepAlive.hideCheckBatteryDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The callback does not check requestCode; the denied flag alone chooses between the
        // "rejected, enable in system settings" and "enabled" toasts.
        LitePermissions.processResult(TraceSettingsActivity.this, null, requestCode, permissions, grantResults,
                new LitePermissions.PermissionCallbacks() {
                    @Override
                    public void onPermissionCallback(int requestCode, List<String> list, boolean denied) {
                        if (denied) {
                            Toast.makeText(TraceSettingsActivity.this, "后台定位已拒绝，请通过系统设置开启", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TraceSettingsActivity.this, "后台定位权限已开启", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
