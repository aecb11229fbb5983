/*
 * Runs the settings screen for a connected camera: each row opens a radio dialog or a confirm
 * prompt, and the chosen value goes to the device through one SettingProxy. When the device
 * reports success, the matching field in the shared DeviceKit.settings cache is updated. Labels
 * are never set by the dialogs themselves: every path ends in onRefresh, which redraws all rows
 * from DeviceKit's cached values and the storageStatus string. onResume reloads all settings on a
 * background thread and then refreshes on the UI thread, while updateSDStatus queries the card on
 * its own. SettingCallback carries each device reply back to the UI thread and runs afterCallAPI,
 * an optional hook, onRefresh and a toast, in that order.
 */
package com.dc.app.dr.hisilicon.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.dc.app.dr.hisilicon.R;
import com.dc.app.dr.hisilicon.device.DeviceKit;
import com.dc.app.dr.hisilicon.eyes.setting.proxy.SettingProxy;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.util.StorageUtil;
import com.dc.lib.dr.res.DRApplication;
import com.dc.lib.dr.res.SettingsBaseActivity;
import com.dc.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.AllSettingsResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.SDStatusResponse;
import com.dc.lib.dr.res.setting.config.DynamicConfig;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.dc.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

/**
 * Option lists (getTexts, getIds, idToText), the dialogs, preCallAPI/afterCallAPI, toast,
 * setClickListener and defaultConfig all come from SettingsBaseActivity. This subclass only
 * connects them to device commands and to the DeviceKit cache.
 */
public class SettingsActivity extends SettingsBaseActivity {
    private static final String TAG = "SettingsActivity";
    /**
     * These TextViews are bound once in initViews and written only by onRefresh. The radio dialogs
     * also read a row's current text back to choose the preselected option, so preselection works
     * only when that text equals one of the getTexts labels.
     */
    private TextView wifiSsidText;
    private TextView videoResolutionText;
    private TextView videoCodecText;
    private TextView gSensorText;
    private TextView loopingVideoText;
    private TextView movieParkText;
    private TextView timeLapseText;
    private TextView lapseIntervalText;
    private TextView lowPowerProtectText;
    private TextView timeWatermarkText;
    private TextView antiFlickerText;
    private TextView screenOffText;
    private TextView soundIndicatorText;
    private TextView soundVolumeText;
    private TextView bootSoundText;
    private TextView speechText;
    private TextView flipText;
    private TextView mirrorText;
    private TextView crossLinesText;
    private TextView storageInfoText;
    private TextView versionText;
    /**
     * A single proxy per activity sends every setting request. Its results come back through
     * callbacks, and this class reposts those to the UI thread before it touches any view.
     */
    private SettingProxy settingProxy = new SettingProxy();
    /**
     * Text for the storage row. It starts as a placeholder and changes only when updateSDStatus
     * gets an answer, because that method's failure branch does nothing. onRefresh copies it into
     * storageInfoText.
     */
    private String storageStatus = "获取中";

    /**
     * Every show…Dialog method follows this pattern. getTexts(key) supplies the radio labels, the
     * row's current label picks the preselected entry, and on confirm the chosen position is
     * looked up in getIds(key) at the same index. Example: with key "watermark", labels [L0, L1]
     * and ids [I0, I1], choosing the second entry sends I1 to the device.
     */
    private void showTimeWatermarkDialog() {
        List<String> list = getTexts("watermark");
        // With no labels for this key, the click does nothing and no dialog opens.
        if (list.size() == 0) {
            return;
        }
        // indexOf returns -1 when the shown text matches none of the labels, for example before
        // settings have loaded. That -1 is passed to the dialog unchanged.
        int index = list.indexOf(timeWatermarkText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_time_watermark), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                // The ids are fetched at confirm time. If the list is null, no request is sent,
                // but the dialog is still dismissed below. Position radioGroupIndex must exist in
                // this list, so the id list has to be at least as long as the label list.
                List<String> ids = getIds("watermark");
                if (ids != null) {
                    // This is paired with the afterCallAPI that SettingCallback runs on the UI
                    // thread once the device replies, whether the reply is success or failure.
                    preCallAPI();
                    final String s = ids.get(radioGroupIndex);
                    settingProxy.setTimeWatermark(s, new SettingCallback() {
                        @Override
                        public void onSuccessHook() {
                            // The cache changes only on success. On failure, onRefresh redraws the
                            // unchanged cached value, so the row shows the old choice again.
                            DeviceKit.settings.watermark = s;
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow as the watermark dialog, using key "video_codec". The chosen id is stored in
     * DeviceKit.settings.videoCodec.
     */
    private void showVideoCodecDialog() {
        List<String> list = getTexts("video_codec");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(videoCodecText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video_codec), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("video_codec");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setVideoCodec(ids.get(radioGroupIndex), new SettingCallback() {
                        @Override
                        public void onSuccessHook() {
                            // ids is final so this hook can index it after the reply arrives; it
                            // reads the same list captured at confirm time.
                            DeviceKit.settings.videoCodec = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow for key "video_resolution". The chosen id goes to setVideoRes and, on success,
     * into DeviceKit.settings.videoRes.
     */
    private void showVideoResolutionDialog() {
        List<String> list = getTexts("video_resolution");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(videoResolutionText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("video_resolution");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setVideoRes(ids.get(radioGroupIndex), new SettingCallback() {
                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.videoRes = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Password-only change. It logs an analytics event, shows the reconnect warning, and only
     * after OK asks for the new password, which is then sent to the device.
     */
    private void changeWifiPassword() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showReconnectWifi(new Runnable() {
            @Override
            public void run() {
                showPwdInput(SettingsActivity.this, getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new WifiInputListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String text) {
                        dialog.dismiss();
                        preCallAPI();
                        // SettingCallback(false) turns off the success and failure toasts. Both
                        // hooks end in DeviceKit.disConnect, so the app drops its link to the
                        // device whether or not the change was accepted.
                        settingProxy.setWifiPwd(text, new SettingCallback(false) {

                            @Override
                            public void onFailureHook() {
                                afterCallAPI();
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void onSuccessHook() {
                                afterCallAPI();
                                DeviceKit.disConnect();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * SSID-only change. The input starts with the SSID currently shown in wifiSsidText and follows
     * the same warn, input, send and disconnect sequence as the password change.
     */
    private void changeWifiSsid() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        showReconnectWifi(new Runnable() {
            @Override
            public void run() {
                showWifiInput(SettingsActivity.this, getString(R.string.setting_wifi_ssid_novatek), getWifiSsidText(SettingsActivity.this).getText().toString(), getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String text) {
                        dialog.dismiss();
                        preCallAPI();
                        settingProxy.setWifiSSID(text, new SettingCallback(false) {

                            @Override
                            public void onFailureHook() {
                                afterCallAPI();
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void onSuccessHook() {
                                afterCallAPI();
                                DeviceKit.disConnect();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The SSID row routes here from onClick. Both analytics events are logged because one dialog
     * collects the SSID and the password together.
     */
    private void changeWifiSsidAndPassword() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showReconnectWifi(new Runnable() {
            @Override
            public void run() {
                showWifiAndPswInput(SettingsActivity.this, getString(R.string.setting_wifi_ssid_novatek), getWifiSsidText(SettingsActivity.this).getText().toString(), getString(R.string.setting_wifi_ssid_hit), null, getString(R.string.setting_input_new_pwd), new WifiAndPswInputListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String text1, String text2) {
                        dialog.dismiss();
                        preCallAPI();
                        // The two strings from onConfirm are forwarded in the same order to
                        // setWifiSSIDAndPsw. As with the single-field changes, both outcomes
                        // disconnect.
                        settingProxy.setWifiSSIDAndPsw(text1, text2, new SettingCallback(false) {

                            @Override
                            public void onFailureHook() {
                                afterCallAPI();
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void onSuccessHook() {
                                afterCallAPI();
                                DeviceKit.disConnect();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Seven rows are always hidden. The watermark, anti-flicker and boot-sound rows appear only
     * when the cached settings hold a non-empty value for them, so a device that leaves such a
     * field empty loses that row. onRefresh calls this on every redraw, so visibility follows the
     * latest settings.
     */
    private void updateItemVisibility() {
        findViewById(R.id.rl_video_codec).setVisibility(View.GONE);
        findViewById(R.id.rl_flip).setVisibility(View.GONE);
        findViewById(R.id.rl_mirror).setVisibility(View.GONE);

        findViewById(R.id.rl_wifi_ssid).setVisibility(View.GONE);
        findViewById(R.id.rl_wifi_pwd).setVisibility(View.GONE);
        findViewById(R.id.rl_movie_park).setVisibility(View.GONE);
        findViewById(R.id.rl_time_lapse).setVisibility(View.GONE);
        // 8 and 0 are View.GONE and View.VISIBLE. TextUtils.isEmpty treats null and "" the same
        // way.
        findViewById(R.id.rl_time_watermark).setVisibility(TextUtils.isEmpty(DeviceKit.settings.watermark) ? 8 : 0);
        findViewById(R.id.rl_anti_flicker).setVisibility(TextUtils.isEmpty(DeviceKit.settings.antiFlicker) ? 8 : 0);
        findViewById(R.id.rl_boot_sound).setVisibility(TextUtils.isEmpty(DeviceKit.settings.bootSound) ? 8 : 0);
    }

    private boolean isTimeLapseNormal() {
        // True when no time-lapse value is cached, when the value contains the Chinese word in the
        // check, or when it contains "normal" in any letter case. Example: "Normal" lowercases to
        // "normal" and returns true, while a value of "30s" returns false.
        return TextUtils.isEmpty(DeviceKit.settings.timeLapse) || DeviceKit.settings.timeLapse.contains("普通") || DeviceKit.settings.timeLapse.toLowerCase().contains("normal");
    }

    /**
     * Static helpers that take the activity explicitly and forward to its fields or inherited
     * methods. The anonymous listeners in this class call several of them with
     * SettingsActivity.this.
     */
    public static TextView getWifiSsidText(SettingsActivity settingsActivity) {
        return settingsActivity.wifiSsidText;
    }

    public static SettingProxy getSettingProxy(SettingsActivity settingsActivity) {
        return settingsActivity.settingProxy;
    }

    /**
     * Forwards its arguments in order to the inherited two-field dialog. The listener receives
     * both entered strings.
     */
    public static void showWifiAndPswInput(SettingsActivity settingsActivity, String title, String ssid, String ssidHint, String password, String passwordHint, WifiAndPswInputListener wifiAndPswInputListener) {
        settingsActivity.showWifiAndPswInputDialog(title, ssid, ssidHint, password, passwordHint, wifiAndPswInputListener);
    }

    public static void showWifiInput(SettingsActivity settingsActivity, String title, String ssid, String hint, WifiInputListener wifiInputListener) {
        settingsActivity.showWifiInputDialog(title, ssid, hint, wifiInputListener);
    }

    public static void showPwdInput(SettingsActivity settingsActivity, String title, String hint, WifiInputListener wifiInputListener) {
        settingsActivity.showPwdInputDialog(title, hint, wifiInputListener);
    }

    /**
     * Runs updateSDStatus again, which re-queries the card and then refreshes the screen. Both
     * format flows call this after a successful format.
     */
    public static void refreshSdStatus(SettingsActivity settingsActivity) {
        settingsActivity.updateSDStatus();
    }

    /**
     * Factory reset is confirmed first, and the analytics event is logged even if the user
     * cancels. After OK, the reset request is sent with toasts off, and the confirm dialog stays
     * open until the device answers.
     */
    private void handleFactoryReset() {
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_reset_message).setNegativeButton(R.string.dialog_cancel, null).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                preCallAPI();
                settingProxy.setFactoryReset(new SettingCallback(false) {

                    @Override
                    public void onFailureHook() {
                        dialog.dismiss();
                        DeviceKit.disConnect();
                    }

                    @Override
                    public void onSuccessHook() {
                        dialog.dismiss();
                        DeviceKit.disConnect();
                    }
                });
            }
        }).show();
    }

    /**
     * Format from the dedicated row. Here the confirm dialog closes before the request is sent,
     * and the default callback shows a success or failure toast. On success the SD status is
     * queried again so the storage row reflects the format.
     */
    private void handleFormat() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_format_message).setNegativeButton(R.string.dialog_cancel, null).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                preCallAPI();
                settingProxy.setFormat(new SettingCallback() {

                    @Override
                    public void onSuccessHook() {
                        refreshSdStatus(SettingsActivity.this);
                    }
                });
            }
        }).show();
    }

    /**
     * Only stores the text. Nothing appears on screen until the next onRefresh copies
     * storageStatus into storageInfoText. The argument is returned unchanged.
     */
    public static String setStorageInfoText(SettingsActivity settingsActivity, String str) {
        settingsActivity.storageStatus = str;
        return str;
    }

    private void initViews() {
        // Passes every row to setClickListener, so their clicks reach onClick below. This must run
        // after setContentView, because findViewById searches the inflated layout and would find
        // none of these views before it.
        setClickListener(findViewById(R.id.rl_switch_device), findViewById(R.id.rl_sync_time), findViewById(R.id.rl_wifi_ssid), findViewById(R.id.rl_wifi_pwd), findViewById(R.id.rl_video_Resolution), findViewById(R.id.rl_video_codec), findViewById(R.id.rl_record_loop), findViewById(R.id.rl_gsensor), findViewById(R.id.rl_movie_park), findViewById(R.id.rl_time_lapse), findViewById(R.id.rl_lapse_interval), findViewById(R.id.rl_low_power_protect), findViewById(R.id.rl_time_watermark), findViewById(R.id.rl_anti_flicker), findViewById(R.id.rl_screen_off), findViewById(R.id.rl_sound_indicator), findViewById(R.id.rl_sound_volume), findViewById(R.id.rl_boot_sound), findViewById(R.id.rl_speech), findViewById(R.id.rl_flip), findViewById(R.id.rl_mirror), findViewById(R.id.rl_cross_lines), findViewById(R.id.rl_storage_info), findViewById(R.id.rl_format), findViewById(R.id.rl_factory_reset));
        this.wifiSsidText = findViewById(R.id.tv_wifi_ssid_now);
        this.videoResolutionText = findViewById(R.id.tv_video_Resolution);
        this.videoCodecText = findViewById(R.id.tv_video_codec);
        this.gSensorText = findViewById(R.id.tv_gsensor);
        this.loopingVideoText = findViewById(R.id.tv_record_loop);
        this.movieParkText = findViewById(R.id.tv_movie_park);
        this.timeLapseText = findViewById(R.id.tv_time_lapse);
        this.lapseIntervalText = findViewById(R.id.tv_lapse_interval);
        this.lowPowerProtectText = findViewById(R.id.tv_low_power_protect);
        this.timeWatermarkText = findViewById(R.id.tv_time_watermark);
        this.antiFlickerText = findViewById(R.id.tv_anti_flicker);
        this.screenOffText = findViewById(R.id.tv_screen_off);
        this.soundIndicatorText = findViewById(R.id.tv_sound_indicator);
        this.soundVolumeText = findViewById(R.id.tv_sound_volume);
        this.bootSoundText = findViewById(R.id.tv_boot_sound);
        this.speechText = findViewById(R.id.tv_speech);
        this.flipText = findViewById(R.id.tv_flip);
        this.mirrorText = findViewById(R.id.tv_mirror);
        this.crossLinesText = findViewById(R.id.tv_cross_lines);
        this.storageInfoText = findViewById(R.id.tv_storage_info);
        this.versionText = findViewById(R.id.tv_version);
    }

    /**
     * Same flow for key "antiFlicker". On success the chosen id is cached in
     * DeviceKit.settings.antiFlicker, which also decides whether updateItemVisibility shows this
     * row.
     */
    private void showAntiFlickerDialog() {
        List<String> list = getTexts("antiFlicker");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(antiFlickerText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_anti_flicker), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                List<String> ids = getIds("antiFlicker");
                if (ids != null) {
                    preCallAPI();
                    final String s = ids.get(radioGroupIndex);
                    settingProxy.setAntiFlicker(s, new SettingCallback() {
                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.antiFlicker = s;
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow for key "bootSound". The cached bootSound value also controls this row's
     * visibility, so an empty id from the device would hide the row on the next refresh.
     */
    private void showBootSoundDialog() {
        List<String> list = getTexts("bootSound");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(bootSoundText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_boot_sound_hs), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("bootSound");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setBootSound(ids.get(radioGroupIndex), new SettingCallback() {
                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.bootSound = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow for key "cross_lines". This value is cached in DeviceKit.crossLines rather than in
     * DeviceKit.settings, and onRefresh reads it from that same field.
     */
    private void showCrossLinesDialog() {
        List<String> list = getTexts("cross_lines");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(crossLinesText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_cross_lines_hs), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("cross_lines");
                if (ids != null) {
                    preCallAPI();
                    final String s = ids.get(radioGroupIndex);
                    settingProxy.setCrossLine(s, new SettingCallback() {
                        @Override
                        public void onSuccessHook() {
                            DeviceKit.crossLines = s;
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow for key "flip". On success the chosen id is stored in DeviceKit.settings.flip.
     */
    private void showFlipDialog() {
        List<String> list = getTexts("flip");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(flipText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_flip_hs), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("flip");
                if (ids != null) {
                    preCallAPI();
                    final String s = ids.get(radioGroupIndex);
                    settingProxy.setFlip(s, new SettingCallback() {
                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.flip = s;
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow for key "gsensor". On success the chosen id is stored in
     * DeviceKit.settings.gSensor.
     */
    private void showGSensorDialog() {
        List<String> list = getTexts("gsensor");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(gSensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("gsensor");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setGSensor(ids.get(radioGroupIndex), new SettingCallback() {
                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.gSensor = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow for key "lowFpsRec". onRefresh uses the same key with idToText, and the key must
     * match across getTexts, getIds and idToText for the label and the stored id to line up.
     */
    private void showLapseIntervalDialog() {
        List<String> list = getTexts("lowFpsRec");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(lapseIntervalText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_lapse_interval), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("lowFpsRec");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setLapseInterval(ids.get(radioGroupIndex), new SettingCallback() {

                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.lapseInterval = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow for key "low_power_protect". On success the chosen id is stored in
     * DeviceKit.settings.lowPowerProtect.
     */
    private void showLowPowerProtectDialog() {
        List<String> list = getTexts("low_power_protect");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(lowPowerProtectText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_low_power_protect_hs), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("low_power_protect");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setLowPowerProtect(ids.get(radioGroupIndex), new SettingCallback() {
                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.lowPowerProtect = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow for key "mirror". On success the chosen id is stored in DeviceKit.settings.mirror.
     */
    private void showMirrorDialog() {
        List<String> list = getTexts("mirror");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(mirrorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_mirror_hs), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("mirror");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setMirror(ids.get(radioGroupIndex), new SettingCallback() {
                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.mirror = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow for key "movie_park". On success the chosen id is stored in
     * DeviceKit.settings.moviePark.
     */
    private void showMovieParkDialog() {
        List<String> list = getTexts("movie_park");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(movieParkText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_movie_park), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("movie_park");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setMoviePark(ids.get(radioGroupIndex), new SettingCallback() {

                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.moviePark = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow for key "looping_video". On success the chosen id is stored in
     * DeviceKit.settings.loopingVideo.
     */
    private void showLoopingVideoDialog() {
        List<String> list = getTexts("looping_video");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(loopingVideoText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video_loop), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("looping_video");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setLoopingVideo(ids.get(radioGroupIndex), new SettingCallback() {

                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.loopingVideo = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Warns that the Wi-Fi change needs a reconnect. Cancel has no listener, so action runs only
     * from OK, after this dialog is dismissed.
     */
    private void showReconnectWifi(final Runnable action) {
        Dialog dialog = new TimaMsgDialog.Builder(this).setMsg(R.string.setting_wifi_reconnect_notice).setNegativeButton(R.string.dialog_cancel, null).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                action.run();
            }
        }).create();
        // setCancelable(false) stops the back key and outside touches from closing the warning, so
        // the user must press one of its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same flow for key "screen_off". On success the chosen id is stored in
     * DeviceKit.settings.screenOff.
     */
    private void showScreenOffDialog() {
        List<String> list = getTexts("screen_off");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(screenOffText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_screen_off), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("screen_off");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setScreenOff(ids.get(radioGroupIndex), new SettingCallback() {

                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.screenOff = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow for key "sound_indicator". On success the chosen id is stored in
     * DeviceKit.settings.soundIndicator.
     */
    private void showSoundIndicatorDialog() {
        List<String> list = getTexts("sound_indicator");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("sound_indicator");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setSoundIndicator(ids.get(radioGroupIndex), new SettingCallback() {

                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.soundIndicator = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Queries the card and builds the storage row's text as "free/total". onCreate and
     * refreshSdStatus call it. On failure nothing changes, so the row keeps its previous text.
     */
    private void updateSDStatus() {
        this.settingProxy.getSDStatus(new ApiCallback<SDStatusResponse>() {

            @Override
            public void onSuccess(SDStatusResponse data) {
                // The status is stored before the isSDReady check below, so that check runs with
                // the new value already in place.
                DeviceKit.sdcardStatus = data.sdstatus;
                // free/total space as reported by the device in MB
                String storageInfo = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(data.sdfreespace) * 1024.0d * 1024.0d) + "/" + StorageUtil.getFormatSize(StorageUtil.safeParseDouble(data.sdtotalspace) * 1024.0d * 1024.0d);
                // When the card is not ready, the computed sizes are discarded and replaced by a
                // fixed message.
                if (!DeviceKit.isSDReady()) {
                    storageInfo = "无存储卡或存储卡异常";
                }
                SettingsActivity.setStorageInfoText(SettingsActivity.this, storageInfo);
                // The view update is posted to the UI thread, because this callback does not touch
                // views directly and onRefresh writes to TextViews.
                SettingsActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SettingsActivity.this.onRefresh();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Same flow for key "sound_volume". On success the chosen id is stored in
     * DeviceKit.settings.soundVolume.
     */
    private void showSoundVolumeDialog() {
        List<String> list = getTexts("sound_volume");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(soundVolumeText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_volume), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("sound_volume");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setSoundVolume(ids.get(radioGroupIndex), new SettingCallback() {
                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.soundVolume = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow for key "speech". On success the chosen id is stored in DeviceKit.settings.speech.
     */
    private void showSpeechDialog() {
        List<String> list = getTexts("speech");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(speechText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_speech_hs), list, index, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("speech");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setSpeech(ids.get(radioGroupIndex), new SettingCallback() {
                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.speech = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Opened from the storage info row. It sends the same format request as handleFormat, but with
     * toasts off, shows its own failure toast, and shows no success toast. A successful format
     * queries the SD status again.
     */
    private void showFormatStorageConfirm() {
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg("校准存储空间将格式化，并清除所有录制数据").setNegativeButton(R.string.dialog_cancel, null).setPositiveButton("格式化", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                preCallAPI();
                dialog.dismiss();
                settingProxy.setFormat(new SettingCallback(false) {

                    @Override
                    public void onFailureHook() {
                        toast("格式化失败");
                    }

                    @Override
                    public void onSuccessHook() {
                        refreshSdStatus(SettingsActivity.this);
                    }
                });
            }
        }).show();
    }

    /**
     * Uses the plain SettingCallback with no hooks, so the only visible effects are the
     * afterCallAPI call, a refresh and the success or failure toast.
     */
    private void syncTime() {
        preCallAPI();
        this.settingProxy.syncTime(new SettingCallback());
    }

    private void showTimeLapseDialog() {
        List<String> list = getTexts("timeLapse");
        if (list.size() == 0) {
            return;
        }
        int index = list.indexOf(timeLapseText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_lapse_time), list, index, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int radioGroupIndex) {
                final List<String> ids = getIds("timeLapse");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setTimeLapse(ids.get(radioGroupIndex), new SettingCallback() {

                        @Override
                        public void onSuccessHook() {
                            DeviceKit.settings.timeLapse = ids.get(radioGroupIndex);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    public void clickBack(View view) {
        finish();
    }

    /**
     * Dispatches row clicks by view id. Clicks that TimaUtil.isQuickClick flags are dropped, the
     * switch-device row does nothing, and an unknown id falls through all branches without effect.
     */
    @Override
    public void onClick(View view) {
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.rl_switch_device) {
            return;
        }
        if (id == R.id.rl_sync_time) {
            syncTime();
        } else if (id == R.id.rl_wifi_ssid) {
            // The SSID row opens the combined SSID-and-password dialog, not the SSID-only one.
            changeWifiSsidAndPassword();
        } else if (id == R.id.rl_wifi_pwd) {
            changeWifiPassword();
        } else if (id == R.id.rl_video_Resolution) {
            showVideoResolutionDialog();
        } else if (id == R.id.rl_video_codec) {
            showVideoCodecDialog();
        } else if (id == R.id.rl_record_loop) {
            showLoopingVideoDialog();
        } else if (id == R.id.rl_gsensor) {
            showGSensorDialog();
        } else if (id == R.id.rl_movie_park) {
            showMovieParkDialog();
        } else if (id == R.id.rl_time_lapse) {
            showTimeLapseDialog();
        } else if (id == R.id.rl_lapse_interval) {
            showLapseIntervalDialog();
        } else if (id == R.id.rl_low_power_protect) {
            showLowPowerProtectDialog();
        } else if (id == R.id.rl_time_watermark) {
            showTimeWatermarkDialog();
        } else if (id == R.id.rl_anti_flicker) {
            showAntiFlickerDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_sound_volume) {
            showSoundVolumeDialog();
        } else if (id == R.id.rl_boot_sound) {
            showBootSoundDialog();
        } else if (id == R.id.rl_speech) {
            showSpeechDialog();
        } else if (id == R.id.rl_flip) {
            showFlipDialog();
        } else if (id == R.id.rl_mirror) {
            showMirrorDialog();
        } else if (id == R.id.rl_cross_lines) {
            showCrossLinesDialog();
        } else if (id == R.id.rl_storage_info) {
            // The storage info row leads to a format confirmation rather than a plain information
            // display.
            showFormatStorageConfirm();
        } else if (id == R.id.rl_format) {
            handleFormat();
        } else if (id == R.id.rl_factory_reset) {
            handleFactoryReset();
        } else if (id == R.id.rl_screen_off) {
            showScreenOffDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated, the views are bound and the SD query is started before the base
        // class's onCreate runs. The SD result comes back later through its callback.
        setContentView(R.layout.settings_activity_hisilicon);
        initViews();
        updateSDStatus();
        super.onCreate(savedInstanceState);
    }

    /**
     * Redraws every row from the DeviceKit cache. It runs after each device reply, after
     * onResume's reload and after the SD query. It returns early while the activity is finishing
     * or before any settings have been cached.
     */
    @Override
    public void onRefresh() {
        if (isFinishing()) {
            return;
        }
        AllSettingsResponse allSettingsResponse = DeviceKit.settings;
        if (allSettingsResponse == null) {
            return;
        }
        DynamicConfig dynamicConfig = allSettingsResponse.dynamicConfig;
        if (dynamicConfig != null) {
            // The device's DynamicConfig is merged into defaultConfig before visibility and labels
            // are computed in the lines below.
            this.defaultConfig.mix(dynamicConfig);
        }
        updateItemVisibility();
        this.wifiSsidText.setText(DeviceKit.wifiSSID);
        // idToText maps each cached device id back to a label using the same key as the dialogs.
        // This keeps the label in step with what indexOf looks for when the dialog opens.
        this.videoResolutionText.setText(idToText("video_resolution", DeviceKit.settings.videoRes));
        this.videoCodecText.setText(idToText("video_codec", DeviceKit.settings.videoCodec));
        this.gSensorText.setText(idToText("gsensor", DeviceKit.settings.gSensor));
        this.loopingVideoText.setText(idToText("looping_video", DeviceKit.settings.loopingVideo));
        this.movieParkText.setText(idToText("movie_park", DeviceKit.settings.moviePark));
        this.timeLapseText.setText(idToText("timeLapse", DeviceKit.settings.timeLapse));
        this.lapseIntervalText.setText(idToText("lowFpsRec", DeviceKit.settings.lapseInterval));
        this.lowPowerProtectText.setText(idToText("low_power_protect", DeviceKit.settings.lowPowerProtect));
        this.timeWatermarkText.setText(idToText("watermark", DeviceKit.settings.watermark));
        this.antiFlickerText.setText(idToText("antiFlicker", DeviceKit.settings.antiFlicker));
        this.screenOffText.setText(idToText("screen_off", DeviceKit.settings.screenOff));
        this.soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.settings.soundIndicator));
        this.soundVolumeText.setText(idToText("sound_volume", DeviceKit.settings.soundVolume));
        this.bootSoundText.setText(idToText("bootSound", DeviceKit.settings.bootSound));
        this.speechText.setText(idToText("speech", DeviceKit.settings.speech));
        this.flipText.setText(idToText("flip", DeviceKit.settings.flip));
        this.mirrorText.setText(idToText("mirror", DeviceKit.settings.mirror));
        this.crossLinesText.setText(idToText("cross_lines", DeviceKit.crossLines));
        // Shows whatever updateSDStatus last stored, or the initial placeholder if the SD query
        // has not yet succeeded.
        this.storageInfoText.setText(this.storageStatus);
        this.versionText.setText(DeviceKit.fwVersion);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload runs on a new thread, and the refresh is posted to the UI thread only after
        // DeviceKit.getAllSettings returns. This happens on every resume.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("设置界面重新请求最新设置项的值.");
                DeviceKit.getAllSettings();
                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onRefresh();
                    }
                });
            }
        }).start();
    }

    /**
     * Result handler for one setting request. Device replies are moved to the UI thread, where
     * afterCallAPI, the hook, onRefresh and the optional toast run in that order. Subclasses
     * override onSuccessHook and onFailureHook to update the cache or disconnect.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        public boolean toastEnabled;
        /**
         * The hook runs before onRefresh so that a value written to DeviceKit.settings in the hook
         * is already on screen after the refresh.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSuccessHook();
                onRefresh();
                if (toastEnabled) {
                    toast(getString(R.string.set_success));
                }
            }
        };
        /**
         * Failure mirrors success: the hook can react, and onRefresh redraws from the unchanged
         * cache so the UI goes back to the device's last known value.
         */
        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailureHook();
                onRefresh();
                if (toastEnabled) {
                    toast(getString(R.string.set_fail));
                }
            }
        };


        /**
         * The default constructor shows the success or failure toast.
         */
        public SettingCallback() {
            this.toastEnabled = true;
        }

        /**
         * The argument decides whether toasts are shown. The Wi-Fi, factory reset and
         * storage-calibration flows pass false.
         */
        public SettingCallback(boolean showToast) {
            this.toastEnabled = true;
            this.toastEnabled = showToast;
        }

        /**
         * Runs on the UI thread through successRunnable. It does nothing by default.
         */
        public void onSuccessHook() {
        }

        public void onFailureHook() {
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // Activity.runOnUiThread runs the runnable at once when called on the UI thread, and
            // otherwise posts it there.
            SettingsActivity.this.runOnUiThread(this.failureRunnable);
        }

        @Override
        public void onSuccess(DeviceResponse response) {
            SettingsActivity.this.runOnUiThread(this.successRunnable);
        }
    }
}
