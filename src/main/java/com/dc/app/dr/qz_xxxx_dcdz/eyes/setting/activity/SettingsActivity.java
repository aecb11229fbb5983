/*
 * Device settings screen: a list of device settings, rows for time sync, SD format and factory
 * reset, plus SD free/capacity text and firmware version. A click goes to onClick, then an
 * optional confirmation dialog, then preCallAPI, then a SettingProxy request. SettingsCallBack
 * posts the result to the UI thread, where afterCallAPI, a per-call hook and publicRefresh run.
 * sdInfoText is written by the SD status callbacks and read by publicRefresh. A local broadcast
 * receiver, registered in onResume and removed in onPause, re-queries SD status on refresh
 * notifications.
 */
package com.dc.app.dr.qz_xxxx_dcdz.eyes.setting.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.app.dr.qz_xxxx_dcdz.R;
import com.dc.app.dr.qz_xxxx_dcdz.device.ApiCallback;
import com.dc.app.dr.qz_xxxx_dcdz.device.DeviceApi;
import com.dc.app.dr.qz_xxxx_dcdz.device.DeviceKit;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.SDInfoResponse;
import com.dc.app.dr.qz_xxxx_dcdz.eyes.setting.adapter.SettingsAdapter;
import com.dc.app.dr.qz_xxxx_dcdz.eyes.setting.proxy.SettingProxy;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.util.StorageUtil;
import com.dc.lib.dr.res.SettingsBaseActivity;
import com.dc.lib.dr.res.setting.config.DynamicConfig;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.xiaomi.mipush.sdk.help.HelpActivity;

public class SettingsActivity extends SettingsBaseActivity {

    private static final String TAG = "SettingsActivity";

    private ListView mLv;
    private TextView tvStorageInfo;
    private TextView tvVersion;
    /**
     * Null exactly when no receiver is registered; socketStatusOn and socketStatusOff test and
     * reset it.
     */
    private BroadcastReceiver socketListenerReceiver;
    /**
     * Free/capacity text or an error string, set by updateSDStatus and shown only when
     * publicRefresh runs.
     */
    private String sdInfoText;
    private SettingsAdapter mLvAdapter;
    private SettingProxy mSettingProxy = new SettingProxy();

    /**
     * Both outcomes run the same sequence on the UI thread: afterCallAPI, the no-argument hook,
     * onRefresh, then the optional toast. Subclasses override the no-argument onSuccess/onFailure,
     * not the network-facing two-argument ones.
     */
    public class SettingsCallBack extends ApiCallback<DeviceResponse> {
        /**
         * 是否toast
         */
        public boolean toast = true;

        public SettingsCallBack() {
        }

        /**
         * Pass false when the caller shows its own message, so the generic set success/fail toast
         * is not shown as well.
         */
        public SettingsCallBack(boolean toast) {
            this.toast = toast;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // Posting the runnable moves all UI work to the main thread, whichever thread delivers
            // the result.
            runOnUiThread(failureRunnable);
        }

        @Override
        public void onSuccess(DeviceResponse deviceResponse) {
            runOnUiThread(successRunnable);
        }

        /**
         * Created per callback instance as field initializers, so each runnable reads that
         * instance's toast flag and overridden hooks.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                // Ends the waiting state opened by the preCallAPI call made before each request,
                // before the hooks run.
                afterCallAPI();
                onSuccess();
                onRefresh();
                if (toast) {
                    toast(getString(R.string.set_success));
                }
            }
        };

        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailure();
                onRefresh();
                if (toast) {
                    toast(getString(R.string.set_fail));
                }
            }
        };

        /**
         * 设置成功时的回调
         */
        public void onSuccess() {

        }

        /**
         * 设置失败时的回调
         */
        public void onFailure() {

        }
    }

    /**
     * After confirmation the dialog stays open during the request and is dismissed in whichever
     * hook fires. Both outcomes disconnect the device, and the generic toast is suppressed.
     */
    private void handleFactoryReset() {
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_reset_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        preCallAPI();
                        mSettingProxy.setFactoryReset(new SettingsCallBack(false) {
                            @Override
                            public void onSuccess() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void onFailure() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Unlike reset, the dialog is dismissed before the request. The hooks show format-specific
     * messages instead of the generic toast.
     */
    private void handleFormat() {
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_format_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        mSettingProxy.setFormat(new SettingsCallBack(false) {
                            @Override
                            public void onSuccess() {
                                toast(getString(R.string.format_succeed));
                            }

                            @Override
                            public void onFailure() {
                                toast(getString(R.string.format_failed));
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * reset picks which notice is shown. With no negative button and cancelling disabled, OK is
     * the only way out, and the device is disconnected whether the reconnect request succeeds or
     * fails.
     */
    private void showReconnectWifi(boolean reset) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(reset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        mSettingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                DeviceKit.disConnect();
                                // This plain ApiCallback calls afterCallAPI directly rather than
                                // through runOnUiThread.
                                afterCallAPI();
                            }

                            @Override
                            public void onSuccess(DeviceResponse deviceResponse) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }
                        });
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void handleHelp() {//帮助
        // Opens the help screen.
        startActivity(new Intent(SettingsActivity.this, HelpActivity.class));

    }

    private void handleWiFiInfo() {//WiFi信息
    }

    /**
     * Each of the three rows routes its clicks to onClick. The list content is redrawn through
     * mLvAdapter in publicRefresh.
     */
    private void initViews() {
        setClickListener(findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));
        mLv = findViewById(R.id.lv);
        mLvAdapter = new SettingsAdapter(this);
        mLv.setAdapter(mLvAdapter);
        tvStorageInfo = findViewById(R.id.tv_storage_info);
        tvVersion = findViewById(R.id.tv_version);
    }

    private void socketStatusOff() {
        if (socketListenerReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(socketListenerReceiver);
            socketListenerReceiver = null;
        }
    }

    /**
     * Returns early if a receiver is already registered, so repeated onResume calls never register
     * twice.
     */
    private void socketStatusOn() {
        if (socketListenerReceiver != null) {
            return;
        }
        socketListenerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only notifications carrying notify_refresh=true trigger a new SD status query;
                // others are ignored.
                boolean isRefresh = intent.getBooleanExtra("notify_refresh", false);
                if (isRefresh) {
                    updateSDStatus();
                }
            }
        };
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(socketListenerReceiver,
                        new IntentFilter("com.dc.lib.dr.res.utils.DrHelper.ACTION_DR_NOTIFY"));
    }

    /**
     * With no ready SD card the error text is set synchronously and no refresh is posted, so it
     * appears on the next publicRefresh. Otherwise the text is set on the callback thread and a
     * refresh is posted to the UI thread.
     */
    private void updateSDStatus() {
        if (DeviceKit.isSDReady()) {
            DeviceApi.getSDStatus(new ApiCallback<SDInfoResponse>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    sdInfoText = getString(R.string.can_not_read_sdcard_info);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            onRefresh();
                        }
                    });
                }

                @Override
                public void onSuccess(SDInfoResponse sdInfoResponse) {
                    // The reported values are scaled by 1024 × 1024 in long arithmetic. A capacity
                    // of 30000 becomes 31,457,280,000, which is beyond int range.
                    long free = sdInfoResponse.free_space * 1024L * 1024L;
                    long capacity = sdInfoResponse.capacity * 1024L * 1024L;
                    String freeFormat = StorageUtil.getFormatSize(free);
                    String capacityFormat = StorageUtil.getFormatSize(capacity);
                    // Shown as "free/capacity" in the two formatted sizes.
                    sdInfoText = freeFormat + "/" + capacityFormat;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            onRefresh();
                        }
                    });
                }
            });
        } else {
            sdInfoText = getString(R.string.no_sdcard_or_error);
        }
    }

    //点击事件
    public void clickBack(View view) {
        finish();
    }

    //重写
    @Override
    public void onClick(View v) {
        // Drops taps that come too soon after the previous one.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_sync_time:
                preCallAPI();
                // Time sync ends the waiting state on both outcomes but shows a toast only on
                // success.
                mSettingProxy.syncTime(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                        afterCallAPI();
                    }

                    @Override
                    public void onSuccess(DeviceResponse deviceResponse) {
                        super.onSuccess(deviceResponse);
                        afterCallAPI();
                        ToastUtils.showShort("同步成功");
                    }
                });
                break;
            case R.id.rl_format:
                handleFormat();
                break;
            case R.id.rl_factory_reset:
                handleFactoryReset();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views. The SD query is started
        // here, before the base onCreate runs.
        super.setContentView(R.layout.settings_qz_activity);
        initViews();
        updateSDStatus();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any waiting dialog still showing when the screen is destroyed.
        hideWaitingDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        socketStatusOff();
    }

    @Override
    public void onRefresh() {
        publicRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        socketStatusOn();
    }

    /**
     * Returns without touching the views once the screen is finishing or before device settings
     * exist. The dynamic config is merged into defaultConfig and the list redrawn only when
     * present. Storage text and firmware version are updated either way.
     */
    public void publicRefresh() {
        if (isFinishing()) {
            return;
        }
        if (DeviceKit.settings == null) {
            return;
        }
        DynamicConfig dc = DeviceKit.settings.dynamicConfig;
        if (dc != null) {
            defaultConfig.mix(dc);
            LogUtils.d("动态获取的设置项:", DeviceKit.settings);
            mLvAdapter.notifyDataSetChanged();
        }
        tvStorageInfo.setText(sdInfoText);
        tvVersion.setText(DeviceKit.fwVersion);
    }

    /**
     * Runs r only when OK is pressed; cancel just closes the dialog.
     */
    private void showReconnectWifi(final Runnable r) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_wifi_reconnect_notice)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        r.run();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
