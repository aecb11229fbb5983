/*
 * Settings screen for the connected device. On creation it loads the current setting values, then
 * the dynamic settings menu, stores both in DeviceKit, and refreshes the list and the Wi-Fi row.
 * Taps on four rows trigger time sync, a Wi-Fi choice dialog, card format or factory reset. Each
 * request starts with preCallAPI, and the matching afterCallAPI runs on the UI thread in the
 * result callback. SettingCallback does that and then runs a success or failure hook, refreshes
 * the screen and shows a toast. Factory reset and Wi-Fi reconnect both end by disconnecting from
 * the device.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.R;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceApi;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.AllSettingsResponse;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.NewAllSettingsMenuResponse;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.adapter.SettingsAdapter;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.proxy.SettingProxy;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.lib.dr.res.SettingsBaseActivity;
import com.dc.lib.dr.res.devices.mstar.device.ApiCallback;
import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.TimaUtil;

public class NewSettingsActivity extends SettingsBaseActivity {

    private RelativeLayout wifiSwitchLayout;
    private TextView wifiSwitchTitle;
    private TextView wifiSwitchText;
    private TextView storageInfoView;
    private TextView versionText;

    private BroadcastReceiver receiver;
    private String pendingValue;

    private SettingProxy settingProxy = new SettingProxy();
    private ListView settingsList;
    private SettingsAdapter settingsAdapter;

    /**
     * Static accessor so WifiRadioListener, a separate class, can reach this activity's private
     * proxy.
     */
    public static SettingProxy getSettingProxy(NewSettingsActivity activity) {
        return activity.settingProxy;
    }

    /**
     * Lets callbacks outside the activity's own methods open the reconnect dialog; true picks the
     * factory-reset wording.
     */
    public static void showReconnectWifiFor(NewSettingsActivity activity, boolean showFactoryReset) {
        activity.showReconnectWifi(showFactoryReset);
    }

    /**
     * Cancel only closes the dialog. OK closes it, starts the wait state and sends the format
     * request with a default SettingCallback, which shows a success or failure toast.
     */
    private void confirmFormat() {
        Dialog msgDialog = new TimaMsgDialog.Builder(this)
                .setMsg("确认要格式化存储卡？")
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        getSettingProxy(NewSettingsActivity.this).setFormat(new SettingCallback());
                    }
                })
                .create();
        msgDialog.show();
    }

    private void syncTime() {
        preCallAPI();
        settingProxy.syncTime(new SettingCallback());
    }

    private void showWifiSwitchDialog() {
        NewAllSettingsMenuResponse.SettingMenu settingMenu = DeviceKit.newSettings.unchangedSettings.get("WIFI");
        // The row is shown only when publicRefresh finds a WIFI menu entry with a selection, so
        // the menu is normally present when this runs.
        showRadioGroupDialog(settingMenu.translate, settingMenu.getItemTranslates(), settingMenu.getSelectItemPosition(), new WifiRadioListener(this, settingMenu));
    }

    private void handleFactoryReset() {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_reset_message)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preCallAPI();
                        // showResultToast is false, so no toast appears. Both outcomes lead to the
                        // reconnect dialog with the factory-reset notice. afterCallAPI still runs
                        // because the base onSuccess/onFailure tasks are left intact.
                        getSettingProxy(NewSettingsActivity.this).setFactoryReset(new SettingCallback(false) {
                            @Override
                            public void onFailed() {
                                super.onFailed();
                                showReconnectWifiFor(NewSettingsActivity.this, true);
                            }

                            @Override
                            public void onSucceeded() {
                                showReconnectWifiFor(NewSettingsActivity.this, true);
                            }
                        });
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Inner, non-static class, so every instance is bound to an activity; WifiSelectCallback
     * supplies one with listener.activity.super().
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {

        public boolean showResultToast = true;
        /**
         * When false, every failure shows the generic set_fail text. When true, known status codes
         * get a specific message.
         */
        public boolean useExtendedMessage = false;

        /**
         * Last toast this callback showed, kept so the next message can cancel it first.
         */
        private Toast toast;

        /**
         * 默认显示操作结果的Toast，可传入false来屏蔽
         */
        public SettingCallback() {}
        public SettingCallback(boolean showResultToast) { this.showResultToast = showResultToast; }
        public SettingCallback(boolean showResultToast, boolean useExtendedMessage) {
            this.showResultToast = showResultToast;
            this.useExtendedMessage = useExtendedMessage;
        }

        /**
         * Hook run on the UI thread after afterCallAPI and before the screen refresh; subclasses
         * put their state changes here.
         */
        public void onSucceeded() {    //操作返回成功
        }

        public void onFailed() {    //操作返回失败
        }

        @Override
        public void onFailure(int statusCode, String result) {
            if (!useExtendedMessage) {  //使用统一的失败错误提示

                // Generic path: afterCallAPI, onFailed, refresh, then the set_fail toast if
                // showResultToast is set.
                runOnUiThread(onFailureTask);

                return;
            }

            // One-element array lets the switch fill a value that the Runnable below reads.
            final String[] hint = new String[1];   //错误提示
            // Codes -109 to -112 map to conflicts between 3840*2160 P30 resolution and H264
            // encoding or ADAS. For example, -111 shows the ADAS-enabled message, and any other
            // code falls back to set_fail.
            switch (statusCode) {
                case -112:
                    hint[0] = "编码为H264时，无法设置分辨率为3840*2160 P30";
                    break;
                case -111:
                    hint[0] = "ADAS开启时，无法设置分辨率为3840*2160 P30";
                    break;
                case -110:
                    hint[0] = "分辨率为3840*2160 P30时无法使用H264编码";
                    break;
                case -109:
                    hint[0] = "分辨率为3840*2160 P30时无法开启ADAS";
                    break;
                default:
                    hint[0] = NewSettingsActivity.this.getString(R.string.set_fail);
                    break;
            }
            NewSettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    afterCallAPI();
                    onFailed();
                    NewSettingsActivity.this.onRefresh();
                    // On this extended path the toast is shown whether or not showResultToast is
                    // set.
                    SettingCallback.this.showToastMessage(hint[0]);
                }
            });
        }

        @Override
        public void onSuccess(DeviceResponse response) {
            NewSettingsActivity.this.runOnUiThread(onSuccessTask);
        }

        /**
         * Order matters: afterCallAPI ends the wait state, onSucceeded updates local state, and
         * onRefresh then redraws from that state. This is how a new Wi-Fi sel becomes visible in
         * the row text.
         */
        public Runnable onSuccessTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSucceeded();
                NewSettingsActivity.this.onRefresh();
                if (showResultToast) toast(getString(R.string.set_success));
            }
        };

        public Runnable onFailureTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailed();
                NewSettingsActivity.this.onRefresh();
                if (showResultToast) toast(getString(R.string.set_fail));
            }
        };

        /**
         * 显示Toast
         * @param message 提示信息
         */
        private void showToastMessage(String message) {
            displayMessage(message);
        }

        /**
         * 显示Toast，先取消上一个
         * @param message 提示信息
         */
        private void displayMessage(String message) {
            // Cancelling first means a fresh message replaces the old one instead of queuing
            // behind it.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(NewSettingsActivity.this, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void initViews() {
        // All four rows route their clicks to this activity's onClick.
        View[] clickViews = new View[4];
        clickViews[0] = findViewById(R.id.rl_sync_time);
        clickViews[1] = findViewById(R.id.rl_wifiSwitch);
        clickViews[2] = findViewById(R.id.rl_format);
        clickViews[3] = findViewById(R.id.rl_factory_reset);
        setClickListener(clickViews);

        settingsList = findViewById(R.id.lv);
        settingsAdapter = new SettingsAdapter(this);
        settingsList.setAdapter(settingsAdapter);

        // Same view as clickViews[1]; kept as a field so publicRefresh can hide or show it.
        wifiSwitchLayout = findViewById(R.id.rl_wifiSwitch);
        wifiSwitchText = findViewById(R.id.tv_wifiSwitch);
        wifiSwitchTitle = findViewById(R.id.tv_wifiSwitch_title);
        storageInfoView = findViewById(R.id.tv_storage_info);
        versionText = findViewById(R.id.tv_version);
    }

    /**
     * Dialog with only an OK button. OK sends the reconnect request and disconnects from the
     * device whether that request succeeds or fails.
     */
    private void showReconnectWifi(boolean showFactoryReset) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(showFactoryReset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        getSettingProxy(NewSettingsActivity.this).reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onFailure(int statusCode, String result) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }

                            @Override
                            public void onSuccess(DeviceResponse response) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }
                        });
                    }
                })
                .create();
        // Not cancelable, so the user can leave only through OK, which always leads to the
        // disconnect.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void clickBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive too soon after the previous one are dropped, so a double tap does not
        // send two requests.
        if (TimaUtil.isQuickClick()) return; // 快速点击判断

        int id = v.getId();
        if (id == R.id.rl_sync_time) {
            syncTime();
        } else if (id == R.id.rl_wifiSwitch) {
            showWifiSwitchDialog();
        } else if (id == R.id.rl_format) {
            confirmFormat();
        } else if (id == R.id.rl_factory_reset) {
            handleFactoryReset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout and view fields are set before super.onCreate runs, so they are non-null by then.
        setContentView(R.layout.activity_new_settings);
        initViews();
        super.onCreate(savedInstanceState);

        // Loads device settings as soon as the screen opens.
        updateAllSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the waiting dialog in case a request is still pending when the activity goes away.
        hideWaitingDialog();
    }

    @Override
    public void onRefresh() {
        publicRefresh();
    }

    public void publicRefresh() {
        // Skips work when the activity is closing or when the menu has not loaded yet, for example
        // a refresh before updateAllSettings finishes.
        if (isFinishing()) {
            return;
        }

        if (DeviceKit.newSettings == null) {
            return;
        }

        if (settingsAdapter != null) {
            settingsAdapter.notifyDataSetChanged();
        }


        NewAllSettingsMenuResponse.SettingMenu settingMenu = DeviceKit.newSettings.unchangedSettings.get("WIFI");
        // The row needs both a WIFI entry and a selected id. Its text is the translation of the
        // item whose id equals sel.
        if (settingMenu != null && settingMenu.sel != null) {
            wifiSwitchLayout.setVisibility(View.VISIBLE);
            wifiSwitchTitle.setText(settingMenu.translate);
            wifiSwitchText.setText(settingMenu.getItemTranslateById(settingMenu.sel));
        } else {
            wifiSwitchLayout.setVisibility(View.GONE);
        }

        versionText.setText(DeviceKit.newSettings.version);
    }

    /**
     * Two requests in sequence: current values first, then the settings menu. The second starts
     * only after the first succeeds. afterCallAPI runs once, either on a failure of either request
     * or after the final refresh. If the first request fails, nothing is stored.
     */
    public void updateAllSettings() {
        preCallAPI();
        settingProxy.getAllSettings(new ApiCallback<AllSettingsResponse>() {
            @Override
            public void onFailure(int statusCode, String result) {
                afterCallAPI();
            }

            @Override
            public void onSuccess(final AllSettingsResponse settings) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored on the UI thread, before the menu request is sent.
                        DeviceKit.settings = settings;
                        DrHelper.addConnectLog("获取设备设置项的当前值完成：" + DeviceKit.settings.isOK());

                        DeviceApi.getAllSettingsMenu(new ApiCallback<NewAllSettingsMenuResponse>() {
                            @Override
                            public void onFailure(int statusCode, String result) {
                                afterCallAPI();
                            }

                            @Override
                            public void onSuccess(final NewAllSettingsMenuResponse response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceKit.newSettings = response;

                                        DrHelper.addConnectLog("获取设备动态设置项：" + DeviceKit.newSettings.isOK());

                                        LogUtils.d("获取设备动态设置项:", GsonUtils.toJson(DeviceKit.newSettings));

                                        // Refresh runs after newSettings is set, because
                                        // publicRefresh returns early while it is null.
                                        NewSettingsActivity.this.onRefresh();

                                        afterCallAPI();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
}
