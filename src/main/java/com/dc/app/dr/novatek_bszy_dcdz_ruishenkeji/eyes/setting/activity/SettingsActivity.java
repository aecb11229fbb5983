/*
 * Runs the settings screen for a connected device. It reads every setting through SettingProxy
 * into the shared DeviceKit.settings, then onRefresh paints titles and current values from that
 * object. Each row opens a radio, text-input or confirm dialog, and confirming sends the chosen
 * value through the proxy with a SettingCallback. On success the callback moves to the UI thread,
 * releases the pending state begun by preCallAPI, writes the value into DeviceKit.settings and
 * repaints. Changing the Wi-Fi name or password, and factory reset, end in a reconnect prompt that
 * disconnects the device.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.R;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.AllSettingsResponse;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.proxy.SettingProxy;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.lib.dr.res.SettingsBaseActivity;
import com.dc.lib.dr.res.devices.mstar.device.ApiCallback;
import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.TimaUtil;

import java.util.List;

/**
 * Builds on the shared settings base class; the inherited helpers defaultConfig, getTexts, getIds,
 * idToText, showRadioGroupDialog, preCallAPI and afterCallAPI are only wired here to this layout
 * and to SettingProxy.
 */
public class SettingsActivity extends SettingsBaseActivity {
    private static final String TAG = "SettingsActivity";

    /**
     * One proxy per activity instance carries every request on this screen; getProxy hands the
     * same instance to outside callers.
     */
    private SettingProxy proxy = new SettingProxy();
    /**
     * Bound once in initViews and rewritten on each onRefresh; the radio dialogs also read them
     * back to find which option is current, so their text must match the option texts from
     * getTexts.
     */
    private TextView wifiSsidText, videoResolutionText, photoResolutionText, wifiSwitchText,
            recordLoopText, gsensorText, detectBatteryText, parkingModeText,
            wdrText, crossLinesText, timeWatermarkText, soundIndicatorText,
            versionText;
    /**
     * Filled from defaultConfig on each onRefresh and null before the first one, in which case
     * each dialog falls back to its own string resource for the title.
     */
    private String videoResolutionTitle, photoResolutionTitle, wifiSwitchTitle, gsensorTitle;
    private String parkingModeTitle, loopingVideoTitle, detectBatteryTitle, soundIndicatorTitle;
    private String wdrTitle, crossLinesTitle, timeWatermarkTitle;

    /**
     * Keeps the title the layout already shows when the config gives null or an empty string, so a
     * missing config label never blanks the row.
     */
    private void setTextIfNotEmpty(int layoutId, String str) {
        if (!TextUtils.isEmpty(str)) {
            TextView textView = findViewById(layoutId);
            textView.setText(str);
        }
    }

    /**
     * A null layout is ignored; an empty or null value hides the row with GONE, so it takes no
     * space, and any other value shows it again on a later refresh.
     */
    private void setVisibleIfNotEmpty(View layout, String target) {
        if (layout != null) {
            if (TextUtils.isEmpty(target)) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must run after setContentView, because every lookup here is by id in the inflated layout;
     * the listed rows all route their clicks to onClick below.
     */
    private void initViews() {
        setClickListener(
                findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_wifiSwitch),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_parking_mode),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_detect_battery),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_wdr),
                findViewById(R.id.rl_time_watermark),
                findViewById(R.id.rl_cross_lines),
                findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset)
        );
        // The generic findViewById infers TextView from the field type, so this line needs no
        // cast; the casts on the following lines do the same job.
        wifiSsidText = findViewById(R.id.tv_wifi_ssid_now);
        videoResolutionText = (TextView) findViewById(R.id.tv_video_Resolution);
        photoResolutionText = (TextView) findViewById(R.id.tv_photo_Resolution);
        wifiSwitchText = (TextView) findViewById(R.id.tv_wifiSwitch);
        recordLoopText = (TextView) findViewById(R.id.tv_record_loop);
        gsensorText = (TextView) findViewById(R.id.tv_gsensor);
        detectBatteryText = (TextView) findViewById(R.id.tv_detect_battery);
        parkingModeText = (TextView) findViewById(R.id.tv_parking_mode);
        soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
        wdrText = (TextView) findViewById(R.id.tv_wdr);
        crossLinesText = (TextView) findViewById(R.id.tv_cross_lines);
        timeWatermarkText = (TextView) findViewById(R.id.tv_time_watermark);
        versionText = (TextView) findViewById(R.id.tv_version);
    }

    /**
     * Public and taking a View, so it can serve as a click handler; it leads to the plain base
     * back behaviour.
     */
    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Drops taps that come too soon after the previous one, so a double tap cannot open two
        // dialogs or send the same request twice.
        if (TimaUtil.isQuickClick()) return;
        int id = view.getId();
        // Device switching is checked and returned from first; every other row id goes through the
        // chain below, and an id matching none of them does nothing.
        if (id == R.id.rl_switch_device) {
            showSwitchDeviceDialog();
            return;
        }
        if (id == R.id.rl_sync_time) {
            syncTimeWithDevice();
        } else if (id == R.id.rl_wifiSwitch) {
            showWifiSwitchDialog();
        } else if (id == R.id.rl_wifi_ssid) {
            showWifiSsidDialog();
        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPwdDialog();
        } else if (id == R.id.rl_video_Resolution) {
            showVideoResolutionDialog();
        } else if (id == R.id.rl_photo_Resolution) {
            showPhotoResolutionDialog();
        } else if (id == R.id.rl_gsensor) {
            showGsensorDialog();
        } else if (id == R.id.rl_parking_mode) {
            showParkingModeDialog();
        } else if (id == R.id.rl_record_loop) {
            showLoopingVideoDialog();
        } else if (id == R.id.rl_detect_battery) {
            showDetectBatteryDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_wdr) {
            showWdrDialog();
        } else if (id == R.id.rl_cross_lines) {
            showCrossLinesDialog();
        } else if (id == R.id.rl_time_watermark) {
            showTimeWatermarkDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        } else if (id == R.id.rl_factory_reset) {
            handleFactoryReset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and views bound before the base onCreate runs, and updateAllSettings
        // comes last so its onRefresh finds every text field already assigned.
        setContentView(R.layout.settings_activity_novatek_bszy_dcdz_ruishenkeji);
        initViews();
        super.onCreate(savedInstanceState);
        updateAllSettings();
    }

    @Override
    public void onRefresh() {
        // Callbacks can arrive after the user has left; a finishing activity skips all view
        // updates.
        if (isFinishing()) {
            return;
        }
        // Nothing is painted while no settings have been fetched; the labels keep their layout
        // text until updateAllSettings succeeds.
        AllSettingsResponse settings = DeviceKit.settings;
        if (settings != null) {
            // The SSID row shows the raw value from the device; every other row turns the stored
            // id into display text with idToText and its item key.
            wifiSsidText.setText(settings.ssid);

            // Each block below repeats one pattern: fetch the config title for a key, show it if
            // present, keep it for the dialog, then show the current value for the same key.
            wifiSwitchTitle = defaultConfig.getItemWrapperName("wifiswitch");
            setTextIfNotEmpty(R.id.tv_wifiSwitch_title, wifiSwitchTitle);
            wifiSwitchText.setText(
                    idToText("wifiswitch", DeviceKit.settings.wifiSwitch));
            // Only the Wi-Fi switch row hides itself: when the device reports no wifiSwitch value,
            // the row is gone and its dialog cannot be opened.
            setVisibleIfNotEmpty(findViewById(R.id.rl_wifiSwitch), DeviceKit.settings.wifiSwitch);

            videoResolutionTitle = defaultConfig.getItemWrapperName("video_resolution");
            setTextIfNotEmpty(R.id.tv_video_resolution_title, videoResolutionTitle);
            videoResolutionText.setText(
                    idToText("video_resolution", DeviceKit.settings.videoRes));

            photoResolutionTitle = defaultConfig.getItemWrapperName("photo_resolution");
            setTextIfNotEmpty(R.id.tv_photo_resolution_title, photoResolutionTitle);
            photoResolutionText.setText(
                    idToText("photo_resolution", DeviceKit.settings.imageRes));

            gsensorTitle = defaultConfig.getItemWrapperName("gsensor");
            setTextIfNotEmpty(R.id.tv_gsensor_title, gsensorTitle);
            gsensorText.setText(
                    idToText("gsensor", DeviceKit.settings.gSensor));

            parkingModeTitle = defaultConfig.getItemWrapperName("parking_mode");
            setTextIfNotEmpty(R.id.tv_parking_mode_title, parkingModeTitle);
            parkingModeText.setText(
                    idToText("parking_mode", DeviceKit.settings.parkingGuard));

            loopingVideoTitle = defaultConfig.getItemWrapperName("looping_video");
            setTextIfNotEmpty(R.id.tv_record_loop_label, loopingVideoTitle);
            recordLoopText.setText(
                    idToText("looping_video", DeviceKit.settings.loopingVideo));

            detectBatteryTitle = defaultConfig.getItemWrapperName("detect_battery");
            setTextIfNotEmpty(R.id.tv_detect_battery_label, detectBatteryTitle);
            detectBatteryText.setText(
                    idToText("detect_battery", DeviceKit.settings.voltageDetect));

            soundIndicatorTitle = defaultConfig.getItemWrapperName("sound_indicator");
            setTextIfNotEmpty(R.id.tv_sound_indicator_label, soundIndicatorTitle);
            soundIndicatorText.setText(
                    idToText("sound_indicator", DeviceKit.settings.soundRecord));

            wdrTitle = defaultConfig.getItemWrapperName("wdr");
            setTextIfNotEmpty(R.id.tv_wdr_title, wdrTitle);
            wdrText.setText(
                    idToText("wdr", DeviceKit.settings.wDR));

            crossLinesTitle = defaultConfig.getItemWrapperName("cross_lines");
            setTextIfNotEmpty(R.id.tv_cross_lines_title, crossLinesTitle);
            crossLinesText.setText(
                    idToText("cross_lines", DeviceKit.settings.horizon));

            timeWatermarkTitle = defaultConfig.getItemWrapperName("timestamp");
            setTextIfNotEmpty(R.id.tv_time_watermark_title, timeWatermarkTitle);
            timeWatermarkText.setText(
                    idToText("timestamp", DeviceKit.settings.recStamp));

            // Firmware version is shown as reported, with no id-to-text mapping.
            versionText.setText(DeviceKit.settings.fwVersion);
        }
    }

    /**
     * preCallAPI starts a pending request, and both callback paths below end it with afterCallAPI.
     */
    public void updateAllSettings() {
        preCallAPI();
        // The response arrives in a callback; the success path moves to the UI thread before
        // touching views or the shared settings.
        proxy.getAllSettings(new ApiCallback<AllSettingsResponse>() {
            @Override
            public void onSuccess(final AllSettingsResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("所有设置项:", GsonUtils.toJson(response));
                        // Replaces the shared object for the whole app, so the field writes in
                        // later onSucceeded hooks change this same instance.
                        DeviceKit.settings = response;
                        DrHelper.addConnectLog("获取设备设置完成：" + DeviceKit.settings.isOK());
                        onRefresh();
                        afterCallAPI();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed fetch leaves DeviceKit.settings and the labels as they were and only
                // ends the pending state.
                afterCallAPI();
            }
        });
    }

    /**
     * Uses the default callback, so the result shows only as a success or failure toast, and the
     * labels are repainted from settings that this call does not change.
     */
    private void syncTimeWithDevice() {
        preCallAPI();
        proxy.syncTime(new SettingCallback());
    }

    /**
     * wifi开关
     */
    private void showWifiSwitchDialog() {
        // An empty option list for the key means the dialog is never shown and the tap has no
        // effect.
        List<String> data = getTexts("wifiswitch");
        if (data.size() == 0) {
            return;
        }

        // Preselects the option matching the label on screen: with options ["On", "Off"] and the
        // label showing "Off", the position is 1; a label not in the list gives -1.
        int defaultPosition = data.indexOf(wifiSwitchText.getText().toString());
        // Uses the config title kept by onRefresh, or the string resource if no refresh has stored
        // one yet.
        showRadioGroupDialog(
                wifiSwitchTitle == null ?
                        getString(R.string.setting_item_wifiSwitch_dcdz) : wifiSwitchTitle,
                data, defaultPosition,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedPosition) {
                        // The confirmed position indexes this id list directly, so getTexts and
                        // getIds for a key must list the same options in the same order; with a
                        // null id list, nothing is sent.
                        final List<String> ids = getIds("wifiswitch");
                        if (ids != null) {
                            preCallAPI();
                            // The id, not the display text, is what the device receives.
                            proxy.setWifiSwitch(
                                    ids.get(checkedPosition),
                                    new SettingCallback() {
                                        @Override
                                        public void onSucceeded() {
                                            // Runs on the UI thread before onRefresh in the
                                            // success runnable, so the repaint already shows the
                                            // new value; on failure this field stays unchanged and
                                            // the repaint reverts the row.
                                            DeviceKit.settings.wifiSwitch = ids.get(checkedPosition);
                                        }
                                    });
                        }
                        // The dialog closes right away; the outcome is reported later by the
                        // callback's toast and repaint.
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 修改wifi ssid
     */
    private void showWifiSsidDialog() {
        // Pre-fills the input with the SSID currently shown, which came from the last fetch.
        showWifiInputDialog(
                getString(R.string.setting_wifi_ssid_novatek),
                wifiSsidText.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit),
                new WifiInputListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, String str) {
                        // Closed before the request so the wait shows only as the preCallAPI
                        // pending state.
                        dialog.dismiss();

                        preCallAPI();
                        proxy.setWifiSSID(str,
                                new SettingCallback() {
                                    @Override
                                    public void onSucceeded() {
                                        // After a new name is accepted the current link is no
                                        // longer valid, so the reconnect prompt follows; false
                                        // picks the Wi-Fi notice rather than the reset notice.
                                        showReconnectWifi(false);
                                    }
                                });
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 修改wifi 密码
     */
    private void showWifiPwdDialog() {
        // Unlike the SSID dialog, nothing is pre-filled, since the current password is not held in
        // DeviceKit.settings.
        showPwdInputDialog(
                getString(R.string.setting_wifi_pwd_novatek),
                getString(R.string.setting_input_new_pwd),
                new WifiInputListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, String str) {
                        dialog.dismiss();

                        preCallAPI();
                        proxy.setWifiPwd(str,
                                new SettingCallback() {
                                    @Override
                                    public void onSucceeded() {
                                        // Same reconnect flow as an SSID change: the user
                                        // confirms, then the device link is dropped.
                                        showReconnectWifi(false);
                                    }
                                });
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 设置视频分辨率
     */
    private void showVideoResolutionDialog() {
        // Same radio-dialog pattern as the Wi-Fi switch, keyed by video_resolution and stored in
        // videoRes.
        List<String> data = getTexts("video_resolution");
        if (data.size() == 0) {
            return;
        }

        int defaultPosition = data.indexOf(videoResolutionText.getText().toString());
        showRadioGroupDialog(
                videoResolutionTitle == null ?
                        getString(R.string.setting_video) : videoResolutionTitle,
                data, defaultPosition,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedPosition) {
                        final List<String> ids = getIds("video_resolution");
                        if (ids != null) {
                            preCallAPI();
                            proxy.setVideoRes(
                                    ids.get(checkedPosition),
                                    new SettingCallback(true, true) {
                                        @Override
                                        public void onSucceeded() {
                                            // Only reached on success; a refused resolution leaves
                                            // videoRes as it was, and the failure repaint puts the
                                            // old label back.
                                            DeviceKit.settings.videoRes =
                                                    ids.get(checkedPosition);
                                        }
                                    });
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 设置照片分辨率
     */
    private void showPhotoResolutionDialog() {
        // Radio-dialog pattern for photo_resolution; the confirmed id is stored in imageRes.
        List<String> data = getTexts("photo_resolution");
        if (data.size() == 0) {
            return;
        }

        int defaultPosition = data.indexOf(photoResolutionText.getText().toString());
        showRadioGroupDialog(
                photoResolutionTitle == null ?
                        getString(R.string.setting_photo_novatek) : photoResolutionTitle,
                data, defaultPosition,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedPosition) {
                        final List<String> ids = getIds("photo_resolution");
                        if (ids != null) {
                            preCallAPI();
                            proxy.setPhotoRes(
                                    ids.get(checkedPosition),
                                    new SettingCallback() {
                                        @Override
                                        public void onSucceeded() {
                                            DeviceKit.settings.imageRes = ids.get(checkedPosition);
                                        }
                                    });
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 设置循环录影
     */
    private void showLoopingVideoDialog() {
        // Radio-dialog pattern for looping_video; the confirmed id is stored in loopingVideo and
        // shown in recordLoopText.
        List<String> data = getTexts("looping_video");
        if (data.size() == 0) {
            return;
        }

        int defaultPosition = data.indexOf(recordLoopText.getText().toString());
        showRadioGroupDialog(
                loopingVideoTitle == null ?
                        getString(R.string.setting_record_loop_novatek_dcdz_ruishenkeji) : loopingVideoTitle,
                data, defaultPosition,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedPosition) {
                        final List<String> ids = getIds("looping_video");
                        if (ids != null) {
                            preCallAPI();
                            proxy.setLoopingVideo(
                                    ids.get(checkedPosition),
                                    new SettingCallback() {
                                        @Override
                                        public void onSucceeded() {
                                            DeviceKit.settings.loopingVideo = ids.get(checkedPosition);
                                        }
                                    });
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 重力感应
     */
    private void showGsensorDialog() {
        // Radio-dialog pattern for gsensor; the confirmed id is stored in gSensor.
        List<String> data = getTexts("gsensor");
        if (data.size() == 0) {
            return;
        }

        int defaultPosition = data.indexOf(gsensorText.getText().toString());
        showRadioGroupDialog(
                gsensorTitle == null ?
                        getString(R.string.setting_gsensor_novatek_ruishenkeji) : gsensorTitle,
                data, defaultPosition,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedPosition) {
                        final List<String> ids = getIds("gsensor");
                        if (ids != null) {
                            preCallAPI();
                            proxy.setGSensor(
                                    ids.get(checkedPosition),
                                    new SettingCallback() {
                                        @Override
                                        public void onSucceeded() {
                                            DeviceKit.settings.gSensor = ids.get(checkedPosition);
                                        }
                                    });
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 停车监控
     */
    private void showParkingModeDialog() {
        // Radio-dialog pattern for parking_mode; the confirmed id goes through setParkingGuard and
        // is stored in parkingGuard.
        List<String> data = getTexts("parking_mode");
        if (data.size() == 0) {
            return;
        }

        int defaultPosition = data.indexOf(parkingModeText.getText().toString());
        showRadioGroupDialog(
                parkingModeTitle == null ?
                        getString(R.string.setting_parking_mode) : parkingModeTitle,
                data, defaultPosition,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedPosition) {
                        final List<String> ids = getIds("parking_mode");
                        if (ids != null) {
                            preCallAPI();
                            proxy.setParkingGuard(
                                    ids.get(checkedPosition),
                                    new SettingCallback() {
                                        @Override
                                        public void onSucceeded() {
                                            DeviceKit.settings.parkingGuard = ids.get(checkedPosition);
                                        }
                                    });
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 电池电压检测
     */
    private void showDetectBatteryDialog() {
        // Radio-dialog pattern for detect_battery; the confirmed id is stored in voltageDetect.
        List<String> data = getTexts("detect_battery");
        if (data.size() == 0) {
            return;
        }

        int defaultPosition = data.indexOf(detectBatteryText.getText().toString());
        showRadioGroupDialog(
                detectBatteryTitle == null ?
                        getString(R.string.setting_detect_battery) : detectBatteryTitle,
                data, defaultPosition,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedPosition) {
                        final List<String> ids = getIds("detect_battery");
                        if (ids != null) {
                            preCallAPI();
                            proxy.setDetectBattery(
                                    ids.get(checkedPosition),
                                    new SettingCallback() {
                                        @Override
                                        public void onSucceeded() {
                                            DeviceKit.settings.voltageDetect = ids.get(checkedPosition);
                                        }
                                    });
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 声音提示
     */
    private void showSoundIndicatorDialog() {
        // Radio-dialog pattern for sound_indicator; the confirmed id goes through
        // setSoundIndicator and is stored in soundRecord.
        List<String> data = getTexts("sound_indicator");
        if (data.size() == 0) {
            return;
        }

        int defaultPosition = data.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(
                soundIndicatorTitle == null ?
                        getString(R.string.setting_sound_indicator) : soundIndicatorTitle,
                data, defaultPosition,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedPosition) {
                        final List<String> ids = getIds("sound_indicator");
                        if (ids != null) {
                            preCallAPI();
                            proxy.setSoundIndicator(
                                    ids.get(checkedPosition),
                                    new SettingCallback() {
                                        @Override
                                        public void onSucceeded() {
                                            DeviceKit.settings.soundRecord = ids.get(checkedPosition);
                                        }
                                    });
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * WDR
     */
    private void showWdrDialog() {
        // Radio-dialog pattern for wdr; the confirmed id is stored in wDR.
        List<String> data = getTexts("wdr");
        if (data.size() == 0) {
            return;
        }

        int defaultPosition = data.indexOf(wdrText.getText().toString());
        showRadioGroupDialog(
                wdrTitle == null ?
                        getString(R.string.setting_wdr) : wdrTitle,
                data, defaultPosition,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedPosition) {
                        final List<String> ids = getIds("wdr");
                        if (ids != null) {
                            preCallAPI();
                            proxy.setWdr(
                                    ids.get(checkedPosition),
                                    new SettingCallback() {
                                        @Override
                                        public void onSucceeded() {
                                            DeviceKit.settings.wDR = ids.get(checkedPosition);
                                        }
                                    });
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 辅助线
     */
    private void showCrossLinesDialog() {
        // Radio-dialog pattern for cross_lines; the confirmed id goes through setCrossLine and is
        // stored in horizon.
        List<String> data = getTexts("cross_lines");
        if (data.size() == 0) {
            return;
        }

        int defaultPosition = data.indexOf(crossLinesText.getText().toString());
        showRadioGroupDialog(
                crossLinesTitle == null ?
                        getString(R.string.setting_item_cross_lines_dcdz) : crossLinesTitle,
                data, defaultPosition,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedPosition) {
                        final List<String> ids = getIds("cross_lines");
                        if (ids != null) {
                            preCallAPI();
                            proxy.setCrossLine(
                                    ids.get(checkedPosition),
                                    new SettingCallback() {
                                        @Override
                                        public void onSucceeded() {
                                            DeviceKit.settings.horizon = ids.get(checkedPosition);
                                        }
                                    });
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 时间水印
     */
    private void showTimeWatermarkDialog() {
        // Radio-dialog pattern for the timestamp key; the confirmed id goes through setWatermark
        // and is stored in recStamp.
        List<String> data = getTexts("timestamp");
        if (data.size() == 0) {
            return;
        }

        int defaultPosition = data.indexOf(timeWatermarkText.getText().toString());
        showRadioGroupDialog(
                timeWatermarkTitle == null ?
                        getString(R.string.setting_time_watermark_ruishenkeji) : timeWatermarkTitle,
                data, defaultPosition,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedPosition) {
                        final List<String> ids = getIds("timestamp");
                        if (ids != null) {
                            preCallAPI();
                            proxy.setWatermark(
                                    ids.get(checkedPosition),
                                    new SettingCallback() {
                                        @Override
                                        public void onSucceeded() {
                                            DeviceKit.settings.recStamp = ids.get(checkedPosition);
                                        }
                                    });
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 格式化
     */
    private void showFormatDialog() {
        // The storage card is formatted only after this confirmation; cancel closes the dialog and
        // sends nothing.
        Dialog dialog = new TimaMsgDialog.Builder(this)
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
                        // The default callback gives a success or failure toast; no settings field
                        // changes, so the repaint shows the same values.
                        proxy.setFormat(new SettingCallback());
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 恢复出厂设置
     */
    private void handleFactoryReset() {
        // Confirmation before factory reset; cancel sends nothing.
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
                        // Unlike format, the request is sent before this dialog is dismissed.
                        preCallAPI();
                        proxy.setFactoryReset(
                                new SettingCallback(false) {
                                    @Override
                                    public void onFailed() {
                                        // The prompt opens even when the reset call fails, so the
                                        // reset path always ends in a disconnect once the user
                                        // confirms.
                                        super.onFailed();
                                        showReconnectWifi(true);
                                    }

                                    @Override
                                    public void onSucceeded() {
                                        // No settings field is updated here; the connection is
                                        // dropped after the prompt, so the reset values are never
                                        // shown on this screen.
                                        showReconnectWifi(true);
                                    }
                                });
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * 修改SSID、密码或恢复出厂设置后的通用重连wifi对话框
     *
     * @param factoryReset 是否为恢复出厂设置
     */
    private void showReconnectWifi(final boolean factoryReset) {
        // Shared by SSID change, password change, reset, and outside callers via
        // promptReconnectWifi.
        Dialog dialog = new TimaMsgDialog.Builder(SettingsActivity.this)
                .setMsg(factoryReset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        // The reconnect request is started with a second pending state, separate
                        // from the request that led here.
                        proxy.reconnectWifi(
                                new ApiCallback<DeviceResponse>() {
                                    @Override
                                    public void onSuccess(DeviceResponse response) {
                                        // Both outcomes disconnect, so the app drops the device
                                        // link even if the reconnect request itself fails.
                                        DeviceKit.disConnect();
                                        afterCallAPI();
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        DeviceKit.disConnect();
                                        afterCallAPI();
                                    }
                                });
                    }
                })
                .create();

        // Made non-cancelable and given only an OK button, so back or an outside tap cannot skip
        // the reconnect and disconnect.
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * 返回SettingProxy实例
     */
    public static SettingProxy getProxy(SettingsActivity ctx) {
        // Gives code outside this class the activity's private proxy, so requests made elsewhere
        // use the same instance.
        return ctx.proxy;
    }

    /**
     * Lets outside code open the same reconnect prompt; the boolean has the same meaning as in
     * showReconnectWifi.
     */
    public static void promptReconnectWifi(SettingsActivity ctx, boolean factoryReset) {
        ctx.showReconnectWifi(factoryReset);
    }

    /**
     * 设置请求结果回调，主要用于显示请求结果
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * Per-callback handle; a new message from this callback cancels its earlier toast, while
         * toasts from other callback instances are untouched.
         */
        private Toast lastToast;

        /**
         * Controls only the generic success and failure toasts in the two runnables below.
         */
        public boolean toastEnabled = true;
        /**
         * When true, failures go through the error-code branch of onFailure instead of
         * failureRunnable.
         */
        public boolean extMsgEnabled = false;

        /**
         * Defaults: generic toasts on, error-code messages off.
         */
        public SettingCallback() {
        }

        /**
         * Used with false by factory reset, which reports its outcome through the reconnect prompt
         * instead.
         */
        public SettingCallback(boolean toastEnabled) {
            this.toastEnabled = toastEnabled;
        }

        /**
         * Used with true, true by video resolution so refusals get specific messages.
         */
        public SettingCallback(boolean toastEnabled, boolean extMsgEnabled) {
            this.toastEnabled = toastEnabled;
            this.extMsgEnabled = extMsgEnabled;
        }

        /**
         * Cancelling first stops repeated failures from this callback stacking long toasts on
         * screen.
         */
        private void showToast(String msg) {
            if (lastToast != null) {
                lastToast.cancel();
            }
            lastToast = Toast.makeText(SettingsActivity.this, msg, Toast.LENGTH_LONG);
            lastToast.show();
        }

        /**
         * Hook for subclasses; the dialogs override it to copy the sent id into
         * DeviceKit.settings, and it runs on the UI thread before the repaint.
         */
        public void onSucceeded() {
        }

        /**
         * Hook called on the UI thread on every failure path, before the repaint; the factory
         * reset callback uses it to open the reconnect prompt.
         */
        public void onFailed() {
        }

        @Override
        public void onSuccess(DeviceResponse response) {
            // Posts the shared runnable, so the response body is not inspected; any call reported
            // as a success counts as one.
            runOnUiThread(successRunnable);
        }

        @Override
        public void onFailure(final int code, String msg) {
            // Without extMsgEnabled, every failure code gets the same generic handling.
            if (!extMsgEnabled) {
                runOnUiThread(failureRunnable);
            } else {
                // Codes -109 to -112 each map to a message about a 3840*2160 P30 resolution
                // conflicting with H264 encoding or ADAS; any other code uses the generic failure
                // text.
                String tip = "";
                switch (code) {
                    case -112:
                        tip = "编码为H264时，无法设置分辨率为3840*2160 P30";
                        break;
                    case -111:
                        tip = "ADAS开启时，无法设置分辨率为3840*2160 P30";
                        break;
                    case -110:
                        tip = "分辨率为3840*2160 P30时无法使用H264编码";
                        break;
                    case -109:
                        tip = "分辨率为3840*2160 P30时无法开启ADAS";
                        break;
                    default:
                        tip = getString(R.string.set_fail);
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final String finalTip = tip;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same order as failureRunnable: end the pending state, run the hook,
                        // repaint from unchanged settings, and show the tip; here showToast runs
                        // whatever toastEnabled says.
                        afterCallAPI();
                        onFailed();
                        onRefresh();
                        showToast(finalTip);
                    }
                });
            }
        }

        /**
         * Order matters: afterCallAPI first, then onSucceeded updates DeviceKit.settings, then
         * onRefresh paints that value, so the row shows what the device accepted.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSucceeded();
                onRefresh();
                // Uses the inherited toast, not showToast, so these messages do not pass through
                // lastToast.
                if (toastEnabled) {
                    toast(getString(R.string.set_success));
                }
            }
        };

        /**
         * Nothing in DeviceKit.settings has changed here, so onRefresh puts the last known value
         * back on any row the user tried to change.
         */
        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailed();
                onRefresh();
                if (toastEnabled) {
                    toast(getString(R.string.set_fail));
                }
            }
        };

        /**
         * Gives package code holding only the callback a way to reach the activity that created
         * it.
         */
        final SettingsActivity outerActivity() {
            return SettingsActivity.this;
        }
    }
}
