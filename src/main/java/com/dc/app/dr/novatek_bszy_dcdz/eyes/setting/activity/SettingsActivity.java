/*
 * Shows a settings screen whose rows mirror device values cached in DeviceKit, and sends changes
 * to the device through one SettingProxy. onRefresh redraws every row from DeviceKit, using
 * defaultConfig (merged with the device's dynamic config when asked) to turn stored ids into
 * option texts, set row titles and hide rows the device lacks. Tapping a row opens a radio or
 * input dialog; confirming calls preCallAPI, then a proxy setter with a SettingCallback. That
 * callback, posted to the UI thread, calls afterCallAPI, runs the onSucceeded hook that writes the
 * chosen id into DeviceKit, and then calls onRefresh, so the row shows the new value.
 */
package com.dc.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dc.app.dr.novatek_bszy_dcdz.R;
import com.dc.app.dr.novatek_bszy_dcdz.device.DeviceKit;
import com.dc.app.dr.novatek_bszy_dcdz.eyes.setting.proxy.SettingProxy;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.lib.dr.res.SettingsBaseActivity;
import com.dc.lib.dr.res.devices.novatek.device.ApiCallback;
import com.dc.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.TimaUtil;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {

    private static final String TAG = "SettingsActivity";

    /**
     * Row titles taken from the config during onRefresh. Each dialog uses the matching name as its
     * title and falls back to a string resource while the name is still null.
     */
    private String detectBatteryName;
    private String soundIndicatorName;
    private String wdrName;
    private String adasName;
    private String voiceName;
    private String eventVideoName;
    private String crossLinesName;
    private String watermarkName;
    private String videoEncodeName;
    /**
     * Value views bound once in initViews and rewritten on every onRefresh. The dialogs read their
     * current text to find which option to preselect.
     */
    private TextView wifiSsidNowText;
    private TextView videoResolutionText;
    private TextView photoResolutionText;
    private TextView gSensorText;
    private TextView parkGSensorText;
    private TextView parkingModeText;
    private TextView recordLoopText;
    private TextView detectBatteryText;
    private TextView wdrText;
    private TextView adasText;
    private TextView voiceText;
    private TextView eventVideoText;
    private TextView crossLinesText;
    private TextView autoRecordText;
    private TextView moveObserveText;
    private TextView videoEncodeText;
    private TextView watermarkText;
    private TextView soundIndicatorText;
    private TextView versionText;
    /**
     * More config titles filled by onRefresh. They follow the same null fallback in their dialogs
     * as the names above.
     */
    private String videoResolutionName;
    private String photoResolutionName;
    private String gSensorName;
    private String parkGSensorName;
    private String parkingModeName;
    private String recordLoopName;
    /**
     * The one proxy used for every device request on this screen. The top-level listener and
     * callback classes reach it through getProxy because the field is private.
     */
    private SettingProxy settingProxy = new SettingProxy();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and view fields are set before the base onCreate runs, so they are already
        // bound if that call leads to onRefresh.
        setContentView(R.layout.settings_activity_novatek_bszy_dcdz);
        initViews();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        // The rows registered here are the ids that onClick dispatches on.
        setClickListener(findViewById(R.id.rl_sync_time), findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_photo_Resolution), findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_parking_mode), findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_detect_battery), findViewById(R.id.rl_sound_indicator), findViewById(R.id.rl_wdr),
                findViewById(R.id.rl_time_watermark), findViewById(R.id.rl_adas), findViewById(R.id.rl_voice),
                findViewById(R.id.rl_event_video), findViewById(R.id.rl_cross_lines),
                findViewById(R.id.rl_video_encode), findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_wifi_ssid), findViewById(R.id.rl_wifi_pwd), findViewById(R.id.rl_park_gsensor),
                findViewById(R.id.rl_auto_record), findViewById(R.id.rl_move_observe), findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));
        wifiSsidNowText = findViewById(R.id.tv_wifi_ssid_now);
        videoResolutionText = findViewById(R.id.tv_video_Resolution);
        photoResolutionText = findViewById(R.id.tv_photo_Resolution);
        recordLoopText = findViewById(R.id.tv_record_loop);
        gSensorText = findViewById(R.id.tv_gsensor);
        videoEncodeText = findViewById(R.id.tv_video_encode);
        detectBatteryText = findViewById(R.id.tv_detect_battery);
        parkingModeText = findViewById(R.id.tv_parking_mode);
        parkGSensorText = findViewById(R.id.tv_park_gsensor);
        soundIndicatorText = findViewById(R.id.tv_sound_indicator);
        wdrText = findViewById(R.id.tv_wdr);
        adasText = findViewById(R.id.tv_adas);
        voiceText = findViewById(R.id.tv_voice);
        eventVideoText = findViewById(R.id.tv_event_video);
        crossLinesText = findViewById(R.id.tv_cross_lines);
        autoRecordText = findViewById(R.id.tv_auto_record);
        moveObserveText = findViewById(R.id.tv_move_observe);
        watermarkText = findViewById(R.id.tv_time_watermark);
        versionText = findViewById(R.id.tv_version);
    }

    @Override
    public void onRefresh() {
        // onRefresh is also called from every request callback, so it can run while the screen is
        // closing. Nothing is drawn until DeviceKit.settings exists.
        if (isFinishing()) {
            return;
        }

        if (DeviceKit.settings == null) {
            return;
        }

        // The device-provided config is merged into defaultConfig only when DeviceKit asks for it.
        // After the merge, the titles and id-to-text lookups below use the merged data.
        if (DeviceKit.needToMix && DeviceKit.settings.dynamicConfig != null) {
            defaultConfig.mix(DeviceKit.settings.dynamicConfig);
        }

        hideUnsupportedItems();

        wifiSsidNowText.setText(DeviceKit.wifiSSID);

        // Each block below follows one pattern. It fetches the item's display name, uses it as the
        // row title when it is not empty, keeps it for the dialog title, and turns the id cached
        // in DeviceKit into its option text.
        videoResolutionName = defaultConfig.getItemWrapperName("video_resolution");
        setTextIfNotEmpty(R.id.tv_video_resolution_title, videoResolutionName);
        videoResolutionText.setText(idToText("video_resolution", DeviceKit.videoRes));

        photoResolutionName = defaultConfig.getItemWrapperName("photo_resolution");
        setTextIfNotEmpty(R.id.tv_photo_resolution_title, photoResolutionName);
        photoResolutionText.setText(idToText("photo_resolution", DeviceKit.imageRes));

        gSensorName = defaultConfig.getItemWrapperName("gsensor");
        setTextIfNotEmpty(R.id.tv_gsensor_title, gSensorName);
        gSensorText.setText(idToText("gsensor", DeviceKit.gSensor));

        parkGSensorName = defaultConfig.getItemWrapperName("park_gsensor");
        setTextIfNotEmpty(R.id.tv_park_gsensor_title, parkGSensorName);
        parkGSensorText.setText(idToText("park_gsensor", DeviceKit.parkGSensor));

        parkingModeName = defaultConfig.getItemWrapperName("parking_mode");
        setTextIfNotEmpty(R.id.tv_parking_mode_title, parkingModeName);
        parkingModeText.setText(idToText("parking_mode", DeviceKit.parkingMode));

        recordLoopName = defaultConfig.getItemWrapperName("looping_video");
        setTextIfNotEmpty(R.id.tv_record_loop_label, recordLoopName);
        recordLoopText.setText(idToText("looping_video", DeviceKit.loopingVideo));

        detectBatteryName = defaultConfig.getItemWrapperName("detect_battery");
        setTextIfNotEmpty(R.id.tv_detect_battery_label, detectBatteryName);
        detectBatteryText.setText(idToText("detect_battery", DeviceKit.dectedBattery));

        soundIndicatorName = defaultConfig.getItemWrapperName("sound_indicator");
        setTextIfNotEmpty(R.id.tv_sound_indicator_label, soundIndicatorName);
        soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.soundIndicator));

        wdrName = defaultConfig.getItemWrapperName("wdr");
        setTextIfNotEmpty(R.id.tv_wdr_title, wdrName);
        wdrText.setText(idToText("wdr", DeviceKit.wDR));

        adasName = defaultConfig.getItemWrapperName("adas");
        setTextIfNotEmpty(R.id.tv_adas_title, adasName);
        adasText.setText(idToText("adas", DeviceKit.aDAS));

        voiceName = defaultConfig.getItemWrapperName("voice");
        setTextIfNotEmpty(R.id.tv_voice_title, voiceName);
        voiceText.setText(idToText("voice", DeviceKit.voice));

        eventVideoName = defaultConfig.getItemWrapperName("auto_event_video");
        setTextIfNotEmpty(R.id.tv_event_video_title, eventVideoName);
        eventVideoText.setText(idToText("auto_event_video", DeviceKit.autoEventVideo));

        crossLinesName = defaultConfig.getItemWrapperName("cross_lines");
        setTextIfNotEmpty(R.id.tv_cross_lines_title, crossLinesName);
        crossLinesText.setText(idToText("cross_lines", DeviceKit.crossLines));

        watermarkName = defaultConfig.getItemWrapperName("timestamp");
        setTextIfNotEmpty(R.id.tv_time_watermark_title, watermarkName);
        watermarkText.setText(idToText("timestamp", DeviceKit.watermark));

        videoEncodeName = defaultConfig.getItemWrapperName("video_encode");
        setTextIfNotEmpty(R.id.tv_video_encode_title, videoEncodeName);
        videoEncodeText.setText(idToText("video_encode", DeviceKit.videoEncode));

        // The firmware version is shown as cached, with no config lookup.
        versionText.setText(DeviceKit.fwVersion);

        // These two rows keep their layout titles and store no name, which is why their dialogs
        // use fixed string resources.
        autoRecordText.setText(idToText("record_mode", DeviceKit.recordMode));

        moveObserveText.setText(idToText("move_observe", DeviceKit.moveObserve));
    }

    /**
     * Only these seven rows are checked against the device's dynamic config.
     */
    private void hideUnsupportedItems() {
        hideIfUnsupported(R.id.rl_parking_mode, "parking_mode");
        hideIfUnsupported(R.id.rl_detect_battery, "detect_battery");
        hideIfUnsupported(R.id.rl_adas, "adas");
        hideIfUnsupported(R.id.rl_voice, "voice");
        hideIfUnsupported(R.id.rl_auto_record, "record_mode");
        hideIfUnsupported(R.id.rl_video_encode, "video_encode");
        hideIfUnsupported(R.id.rl_event_video, "auto_event_video");
    }

    /**
     * The check reads the device's dynamic config rather than the merged defaultConfig. An item
     * the device does not list hides its row even if the default config has it; GONE also frees
     * the row's layout space.
     */
    private void hideIfUnsupported(int viewId, String configItemKey) {
        if (!DeviceKit.settings.dynamicConfig.hasItem(configItemKey)) {
            findViewById(viewId).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the layout's own title when the config gives a null or empty name.
     */
    private void setTextIfNotEmpty(int viewId, String text){
        if(!TextUtils.isEmpty(text)){
            ((TextView)findViewById(viewId)).setText(text);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Takes a View so it can serve as a layout click handler, and leads to the same path as the
     * system back key.
     */
    public void clickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Drops taps that TimaUtil reports as too quick, so a repeated tap does not open a second
        // dialog or send a second request.
        if (TimaUtil.isQuickClick()) {
            return;
        }

        int id = v.getId();

        if (id == R.id.rl_switch_device) {
            showSwitchDeviceDialog();
            return;
        }

        if (id == R.id.rl_sync_time) {
            syncTime();

        } else if (id == R.id.rl_wifi_ssid) {
            showWifiSsidDialog();

        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPwdDialog();

        } else if (id == R.id.rl_video_Resolution) {
            showVideoResolutionDialog();

        } else if (id == R.id.rl_photo_Resolution) {
            showPhotoResolutionDialog();

        } else if (id == R.id.rl_gsensor) {
            showGSensorDialog();

        } else if (id == R.id.rl_park_gsensor) {
            showParkGSensorDialog();

        } else if (id == R.id.rl_parking_mode) {
            showParkingModeDialog();

        } else if (id == R.id.rl_record_loop) {
            showRecordLoopDialog();

        } else if (id == R.id.rl_detect_battery) {
            showDetectBatteryDialog();

        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();

        } else if (id == R.id.rl_wdr) {
            showWdrDialog();

        } else if (id == R.id.rl_adas) {
            showAdasDialog();

        } else if (id == R.id.rl_voice) {
            showVoiceDialog();

        } else if (id == R.id.rl_event_video) {
            showEventVideoDialog();

        } else if (id == R.id.rl_cross_lines) {
            showCrossLinesDialog();

        } else if (id == R.id.rl_auto_record) {
            showAutoRecordDialog();

        } else if (id == R.id.rl_move_observe) {
            showMoveObserveDialog();

        } else if (id == R.id.rl_time_watermark) {
            showWatermarkDialog();

        } else if (id == R.id.rl_video_encode) {
            showVideoEncodeDialog();

        } else if (id == R.id.rl_format) {
            handleFormat();

        } else if (id == R.id.rl_factory_reset) {
            handleFactoryReset();
        }
    }

    /**
     * Asks for confirmation first. On OK it sends the reset with SettingCallback(false), so no
     * generic success or failure toast appears. On success it opens the reconnect notice with the
     * reset wording.
     */
    private void handleFactoryReset() {
        new TimaMsgDialog.Builder(this)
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
                        // Every preCallAPI in this class is paired with an afterCallAPI in the
                        // callback runnables, which ends the busy state whatever the outcome.
                        preCallAPI();
                        getProxy(SettingsActivity.this).setFactoryReset(new SettingCallback(false) {

                            @Override
                            public void onSucceeded() {
                                showReconnectWifiFrom(SettingsActivity.this, true);
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();

    }

    private void handleFormat() {
        // When storage can be switched, the user picks a target and the list position becomes the
        // device argument: "SD卡" sends "0", "eMMC" sends "1" and "SD卡+eMMC" sends "2". Otherwise
        // "1" goes straight to the confirmation step.
        if(DrHelper.get().switchStorage()){

            final String[] options = {"SD卡", "eMMC", "SD卡+eMMC"};
            new AlertDialog.Builder(this)
                    .setTitle("选择需要格式化的存储卡")
                    .setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The pick passes through the static helper into confirmFormat, so the
                            // chosen target still needs a second confirmation before anything is
                            // sent.
                            formatStorage(SettingsActivity.this, String.valueOf(which));
                        }
                    }).setCancelable(true).show();

        }else {
            confirmFormat("1");
        }

    }

    /**
     * Final confirmation for formatting. The device string is passed to setFormat unchanged, and a
     * default SettingCallback gives the generic success or failure toast.
     */
    private void confirmFormat(final String device) {
        new TimaMsgDialog.Builder(this)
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
                        getProxy(SettingsActivity.this).setFormat(device,new SettingCallback());
                    }
                }).create().show();

    }

    /**
     * Pattern shared by the option dialogs below. Nothing opens when the config lists no options.
     * The preselected index is the position of the row's current text, or -1 if it matches no
     * option. On confirm, the chosen position indexes a parallel id list, so texts and ids must
     * line up one to one.
     */
    private void showAdasDialog() {
        List<String> texts = getTexts("adas");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(adasText.getText().toString());

        // Uses SettingCallback(true, true), so a refusal with code -109 or -111 shows its specific
        // text instead of the generic failure. The refresh afterwards puts the row back to the
        // cached value.
        showRadioGroupDialog(adasName == null ? getString(R.string.setting_item_adas_dcdz) : adasName, texts, selection, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                List<String> ids = getIds("adas");
                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                // Taken from the list before the asynchronous call, so onSucceeded caches exactly
                // the id that was sent.
                final String selected = ids.get(which);
                getProxy(SettingsActivity.this).setADAS(selected, new SettingCallback(true, true) {
                    @Override
                    public void onSucceeded() {
                        DeviceKit.aDAS = selected;
                    }
                });

                // The dialog closes at once; the device result arrives later through the callback.
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private void showEventVideoDialog() {
        List<String> texts = getTexts("auto_event_video");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(eventVideoText.getText().toString());
        showRadioGroupDialog(eventVideoName == null ? getString(R.string.setting_item_event_video_dcdz) : eventVideoName, texts, selection, new RadioGroupListener() {

            @Override
            public void onConfirm(final DialogInterface dialog, int which) {
                List<String> ids = getIds("auto_event_video");
                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                final String selected = ids.get(which);
                // Default callback: generic toasts, no code-specific failure text.
                getProxy(SettingsActivity.this).setEventVidoe(selected, new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        DeviceKit.autoEventVideo = selected;
                    }
                });

                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private void showPhotoResolutionDialog() {
        List<String> texts = getTexts("photo_resolution");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(photoResolutionText.getText().toString());

        showRadioGroupDialog(photoResolutionName == null ? getString(R.string.setting_photo_novatek) : photoResolutionName, texts, selection, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("photo_resolution");
                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                // Here onSucceeded reads ids.get(which) again from the captured final list and
                // index, which gives the same id as the one sent.
                getProxy(SettingsActivity.this).setPhotoRes(ids.get(which), new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        DeviceKit.imageRes = ids.get(which);
                    }
                });
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Blocking notice that cannot be cancelled, so OK is the only way out. Confirming asks the
     * device to reconnect its Wi-Fi; reset picks the factory-reset wording over the Wi-Fi-change
     * wording.
     */
    private void showReconnectWifi(final boolean reset) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(reset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        getProxy(SettingsActivity.this).reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onFailure(int code, String msg) {
                                // Both outcomes disconnect locally and end the busy state. Neither
                                // one refreshes the rows or shows a toast.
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
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showRecordLoopDialog() {
        List<String> texts = getTexts("looping_video");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(recordLoopText.getText().toString());

        showRadioGroupDialog(recordLoopName == null ? getString(R.string.setting_record_loop_novatek) : recordLoopName, texts, selection, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("looping_video");
                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                // Same flow as the photo dialog; the looping id is re-read from the captured list
                // on success.
                getProxy(SettingsActivity.this).setLoopingVideo(ids.get(which), new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        DeviceKit.loopingVideo = ids.get(which);
                    }
                });
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private void showCrossLinesDialog() {
        List<String> texts = getTexts("cross_lines");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(crossLinesText.getText().toString());

        showRadioGroupDialog(crossLinesName == null ? getString(R.string.setting_item_cross_lines_dcdz) : crossLinesName, texts, selection, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                List<String> ids = getIds("cross_lines");

                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                final String selected = ids.get(which);
                // Default callback; on success the cross-lines id is cached, and the following
                // onRefresh redraws the row from it.
                getProxy(SettingsActivity.this).setCrossLine(selected, new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        DeviceKit.crossLines = selected;
                    }
                });
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

            }
        });
    }

    private void showVoiceDialog() {
        List<String> texts = getTexts("voice");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(voiceText.getText().toString());

        showRadioGroupDialog(voiceName == null ? getString(R.string.setting_item_voice_dcdz) : voiceName, texts, selection, new RadioGroupListener() {

            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                List<String> ids = getIds("voice");

                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                final String selected = ids.get(which);
                // On success the voice id is cached before onRefresh runs, so the row shows the
                // new text together with the success toast.
                getProxy(SettingsActivity.this).setVoice(selected, new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        DeviceKit.voice = selected;
                    }
                });
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private void showAutoRecordDialog() {
        List<String> texts = getTexts("record_mode");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(autoRecordText.getText().toString());

        // The title is a fixed string because onRefresh stores no config name for record_mode.
        showRadioGroupDialog(getString(R.string.setting_auto_record), texts, selection, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("record_mode");
                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                final String selected = ids.get(which);
                getProxy(SettingsActivity.this).setAutoRecord(selected, new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        DeviceKit.recordMode = selected;
                    }
                });
                dialog.dismiss();
            }
        });
    }

    private void showMoveObserveDialog() {
        List<String> texts = getTexts("move_observe");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(moveObserveText.getText().toString());

        // Fixed title for the same reason as the auto-record dialog: no config name is kept for
        // move_observe.
        showRadioGroupDialog(getString(R.string.setting_motion_detect), texts, selection, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("move_observe");
                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                final String selected = ids.get(which);
                getProxy(SettingsActivity.this).setMoveObserve(selected, new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        DeviceKit.moveObserve = selected;
                    }
                });

                dialog.dismiss();
            }
        });
    }

    private void showVideoEncodeDialog() {
        List<String> texts = getTexts("video_encode");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(videoEncodeText.getText().toString());

        // Confirmation goes to VideoEncodeListener, which may show an extra note dialog before
        // anything is sent.
        showRadioGroupDialog(videoEncodeName == null ? getString(R.string.setting_video_encode_dcdz) : videoEncodeName, texts, selection, new VideoEncodeListener(this));
    }

    private void showDetectBatteryDialog() {
        List<String> texts = getTexts("detect_battery");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(detectBatteryText.getText().toString());

        showRadioGroupDialog(detectBatteryName == null ? getString(R.string.setting_detect_battery) : detectBatteryName, texts, selection, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("detect_battery");
                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                // On success the id is stored in DeviceKit.dectedBattery, the same field onRefresh
                // reads for this row.
                getProxy(SettingsActivity.this).setDetectBattery(ids.get(which), new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        DeviceKit.dectedBattery = ids.get(which);
                    }
                });
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private void showSoundIndicatorDialog() {
        List<String> texts = getTexts("sound_indicator");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(soundIndicatorText.getText().toString());

        showRadioGroupDialog(soundIndicatorName == null ? getString(R.string.setting_sound_indicator) : soundIndicatorName, texts, selection, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                List<String> ids = getIds("sound_indicator");

                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                final String selected = ids.get(which);
                // Default callback; the sound-indicator id is cached only after the device reports
                // success, so a failed request leaves the row unchanged after refresh.
                getProxy(SettingsActivity.this).setSoundIndicator(selected, new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        DeviceKit.soundIndicator = selected;
                    }
                });
                dialog.dismiss();
            }
        });
    }

    private void showWdrDialog() {
        List<String> texts = getTexts("wdr");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(wdrText.getText().toString());

        showRadioGroupDialog(wdrName == null ? getString(R.string.setting_wdr) : wdrName, texts, selection, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(final DialogInterface dialog, int which) {
                List<String> ids = getIds("wdr");

                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                final String selected = ids.get(which);
                // On success the WDR id is cached; on failure the refresh shows the previous value
                // again.
                getProxy(SettingsActivity.this).setWDR(selected, new SettingCallback() {

                    @Override
                    public void onSucceeded() {
                        DeviceKit.wDR = selected;
                    }
                });

                dialog.dismiss();
            }
        });
    }

    private void showParkingModeDialog() {
        List<String> texts = getTexts("parking_mode");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(parkingModeText.getText().toString());

        showRadioGroupDialog(parkingModeName == null ? getString(R.string.setting_parking_mode) : parkingModeName, texts, selection, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("parking_mode");
                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                // The parking-mode id is re-read from the captured list on success and written to
                // DeviceKit.parkingMode.
                getProxy(SettingsActivity.this).setParkingMode(ids.get(which), new SettingCallback() {

                    @Override
                    public void onSucceeded() {
                        DeviceKit.parkingMode = ids.get(which);
                    }
                });
                dialog.dismiss();
            }
        });
    }

    private void showParkGSensorDialog() {
        List<String> texts = getTexts("park_gsensor");

        if (texts == null) {
            return;
        }

        // Preselects the option that matches the row's current text, or -1 when it matches none.
        int selection = texts.indexOf(parkGSensorText.getText().toString());
        showRadioGroupDialog(parkGSensorName == null ? getString(R.string.setting_park_gsensor_novatek) : parkGSensorName, texts, selection, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("park_gsensor");
                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                // Sends the chosen id with a default callback and caches it on success.
                getProxy(SettingsActivity.this).setParkGSensor(ids.get(which), new SettingCallback() {

                    @Override
                    public void onSucceeded() {
                        DeviceKit.parkGSensor = ids.get(which);
                    }
                });
                dialog.dismiss();
            }
        });
    }

    private void showGSensorDialog() {
        List<String> texts = getTexts("gsensor");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(gSensorText.getText().toString());

        showRadioGroupDialog(gSensorName == null ? getString(R.string.setting_gsensor_novatek) : gSensorName, texts, selection, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("gsensor");
                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                // Same flow as the parking G-sensor dialog, but the result goes into
                // DeviceKit.gSensor.
                getProxy(SettingsActivity.this).setGSensor(ids.get(which), new SettingCallback() {

                    @Override
                    public void onSucceeded() {
                        DeviceKit.gSensor = ids.get(which);
                    }
                });
                dialog.dismiss();
            }
        });
    }

    private void showVideoResolutionDialog() {
        List<String> texts = getTexts("video_resolution");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(videoResolutionText.getText().toString());

        showRadioGroupDialog(videoResolutionName == null ? getString(R.string.setting_video) : videoResolutionName, texts, selection, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

            }

            @Override
            public void onConfirm(final DialogInterface dialog, final int which) {
                final List<String> ids = getIds("video_resolution");
                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                // Uses code-specific failure texts, so -111 and -112, whose messages concern
                // setting this resolution, are shown instead of the generic failure.
                getProxy(SettingsActivity.this).setVideoRes(ids.get(which), new SettingCallback(true, true) {

                    @Override
                    public void onSucceeded() {
                        DeviceKit.videoRes = ids.get(which);
                    }
                });
                dialog.dismiss();
            }
        });
    }

    private void showWifiPwdDialog() {
        // Nothing here checks the entered password before sending; the text goes to setWifiPwd as
        // typed.
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new WifiInputListener() {

            @Override
            public void onConfirm(DialogInterface dialog, String text) {
                dialog.dismiss();

                preCallAPI();
                getProxy(SettingsActivity.this).setWifiPwd(text, new SettingCallback() {

                    @Override
                    public void onSucceeded() {
                        // Success opens the reconnect notice that cannot be cancelled, alongside
                        // the default success toast from the same runnable.
                        showReconnectWifiFrom(SettingsActivity.this, false);
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

            }
        });
    }

    private void showWifiSsidDialog() {
        // Prefills the input with the SSID currently shown in the row.
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek), wifiSsidNowText.getText().toString(), getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {

            @Override
            public void onConfirm(DialogInterface dialog, String text) {
                dialog.dismiss();

                preCallAPI();
                getProxy(SettingsActivity.this).setWifiSSID(text, new SettingCallback() {

                    @Override
                    public void onSucceeded() {
                        // As with the password, a successful SSID change leads into the reconnect
                        // notice with the Wi-Fi wording.
                        showReconnectWifiFrom(SettingsActivity.this, false);
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

    }

    private void showWatermarkDialog() {
        List<String> texts = getTexts("timestamp");

        if (texts.size() == 0) {
            return;
        }

        int selection = texts.indexOf(watermarkText.getText().toString());

        showRadioGroupDialog(watermarkName == null ? getString(R.string.setting_time_watermark) : watermarkName, texts, selection, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

            }

            @Override
            public void onConfirm(final DialogInterface dialog, int which) {
                List<String> ids = getIds("timestamp");

                if (ids == null) {
                    dialog.dismiss();
                    return;
                }

                preCallAPI();
                final String selected = ids.get(which);
                // On success the timestamp id is cached in DeviceKit.watermark, the field
                // onRefresh reads for this row.
                getProxy(SettingsActivity.this).setWatermark(selected, new SettingCallback() {

                    @Override
                    public void onSucceeded() {
                        DeviceKit.watermark = selected;
                    }
                });
                dialog.dismiss();
            }
        });
    }

    private void syncTime() {
        preCallAPI();
        // Uses the field directly, which is the same proxy getProxy(this) returns; the default
        // callback gives the generic toasts.
        settingProxy.syncTime(new SettingCallback());
    }

    /**
     * Base callback for every device request on this screen. It is an inner class, so each
     * instance is bound to a SettingsActivity, and subclasses outside this file must supply one
     * through a qualified super call. Subclasses override the onSucceeded and onFailed hooks,
     * which run on the UI thread between afterCallAPI and onRefresh.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {

        /**
         * Controls only the generic toasts. The code-specific failure path ignores it and always
         * toasts.
         */
        public boolean showResultToast = true;

        /**
         * When true, a failure shows a message chosen by the device code instead of the generic
         * path.
         */
        public boolean showExtendedMsg = false;

        /**
         * Last code-specific toast shown by this instance; it is cancelled before the next one so
         * they do not stack.
         */
        private Toast toast;

        public SettingCallback() {

        }

        /**
         * Success hook. It runs before onRefresh, so a value written to DeviceKit here appears in
         * the redrawn row.
         */
        public void onSucceeded() {

        }

        /**
         * Failure hook. It runs before onRefresh on both failure paths.
         */
        public void onFailed() {

        }

        public SettingCallback(boolean showResultToast) {
            this.showResultToast = showResultToast;
        }

        public SettingCallback(boolean showResultToast, boolean showExtendedMsg) {
            this.showResultToast = showResultToast;
            this.showExtendedMsg = showExtendedMsg;
        }

        @Override
        public void onFailure(int code, String msg) {
            if (!showExtendedMsg) {
                runOnUiThread(failureRunnable);
            } else {
                // The one-element holder lets the switch fill in the message after the reference
                // is fixed as final, so the Runnable below can read it.
                final String[] text = new String[1];

                // Device error codes for conflicting resolution / encoding / ADAS settings
                switch (code) {
                    case -109:
                        text[0] = "分辨率为3840*2160 P30时无法开启ADAS";
                        break;
                    case -110:
                        text[0] = "分辨率为3840*2160 P30时无法使用H264编码";
                        break;
                    case -111:
                        text[0] = "ADAS开启时，无法设置分辨率为3840*2160 P30";
                        break;
                    case -112:
                        text[0] = "编码为H264时，无法设置分辨率为3840*2160 P30";
                        break;
                    default:
                        text[0] = getString(R.string.set_fail);
                        break;
                }

                // Repeats the failureRunnable steps in the same order, but always shows the chosen
                // text through showToast with a long duration.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        afterCallAPI();
                        onFailed();
                        onRefresh();
                        showToast(text[0]);
                    }
                });
            }
        }

        @Override
        public void onSuccess(DeviceResponse response) {
            // Posts to the UI thread because the views and the hooks may not be touched from the
            // thread that delivers the response.
            runOnUiThread(successRunnable);
        }

        /**
         * Created along with each callback instance. The order matters: afterCallAPI ends the busy
         * state, onSucceeded updates DeviceKit, onRefresh redraws from it, and then the optional
         * success toast appears.
         */
        public Runnable successRunnable = new Runnable() {

            @Override
            public void run() {
                afterCallAPI();
                onSucceeded();
                onRefresh();

                if (showResultToast) {
                    toast(getString(R.string.set_success));
                }
            }
        };

        /**
         * Failure counterpart of successRunnable. DeviceKit is not changed, so onRefresh draws the
         * previous values again.
         */
        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailed();
                onRefresh();

                if (showResultToast) {
                    toast(getString(R.string.set_fail));
                }
            }
        };

        /**
         * Cancels only the toast this same instance showed before; a toast from another callback
         * is left alone.
         */
        private void showToast(String text) {
            if (toast != null) {
                toast.cancel();
            }

            toast = Toast.makeText(SettingsActivity.this, text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Gives the top-level listener and callback classes access to the private proxy.
     */
    public static SettingProxy getProxy(SettingsActivity activity) {
        return activity.settingProxy;
    }

    /**
     * Lets code outside this class, or in anonymous classes, reach the private format
     * confirmation.
     */
    public static void formatStorage(SettingsActivity settingsActivity, String device) {
        settingsActivity.confirmFormat(device);
    }

    /**
     * Static entry point to the private reconnect notice. The factory-reset flow passes true and
     * the Wi-Fi changes pass false.
     */
    public static void showReconnectWifiFrom(SettingsActivity settingsActivity, boolean reset) {
        settingsActivity.showReconnectWifi(reset);
    }
}
