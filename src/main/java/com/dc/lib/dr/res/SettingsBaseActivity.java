/*
 * Abstract base for recorder settings screens. onCreate sets up a handler, a loading dialog and
 * the DefaultConfig, then calls onRefresh. The id/text helpers map setting items through
 * defaultConfig, and getTexts and the String idToText pass results through SettingsKit
 * translation. The dialog helpers check the entered text before calling the caller's listener.
 * Subclasses bracket a device call with preCallAPI and afterCallAPI so the loading dialog shows
 * during the call.
 */
package com.dc.lib.dr.res;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.dialog.DrWifiAndPswSettingDialog;
import com.dc.heijian.m.main.lib.common.dialog.DrWifiSettingDialog;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.m.main.lib.common.dialog.TimaRadioGroupDialog;
import com.dc.heijian.util.ToastUtils;
import com.dc.lib.dr.res.setting.config.DefaultConfig;
import com.dc.lib.dr.res.utils.SettingsKit;
import com.dc.lib.main.common.R;

import java.util.List;

public abstract class SettingsBaseActivity extends BaseDRActivity implements View.OnClickListener {

	private static final String TAG = "SettingsBaseActivity";

	/**
	 * Set to this in onCreate; null before onCreate runs.
	 */
	public Activity act;

	/**
	 * Created in onCreate, so it posts to the thread that created the activity, and the delayed
	 * hide in afterCallAPI runs there.
	 */
	private Handler mHandler;

	private TimaLoadingDialog loadingDialog;

	public DefaultConfig defaultConfig;

	public abstract static class RadioGroupListener {
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
		}

		public abstract void onConfirm(DialogInterface dialog, int radioId);
	}

	public interface WifiInputListener {
		void onCancel(DialogInterface dialog);

		void onConfirm(DialogInterface dialog, String result);
	}

	public interface WifiAndPswInputListener {
		void onCancel(DialogInterface dialog);

		void onConfirm(DialogInterface dialog, String wifiName, String wifiPsw);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		act = this;

		mHandler = new Handler();

		loadingDialog = new TimaLoadingDialog(this);

		defaultConfig = DefaultConfig.load(this);

		// onRefresh runs last, after defaultConfig is loaded, so subclass refresh code can read
		// settings; moving it earlier would expose a null config.
		onRefresh();
	}

	@Override
	public void onDisconnected() {
		finish();
	}

	public abstract void onRefresh();

	public void preCallAPI() {
		showWaitingDialog();
	}

	public void afterCallAPI() {
		// Hides the dialog 500 ms later, not at once, so a quick call still shows the spinner
		// briefly; hideWaitingDialog skips the dismiss once the activity is finishing.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideWaitingDialog();
			}
		}, 500);
	}

	public List<String> getIds(String key) {
		return defaultConfig.getIds(key);
	}

	public List<String> getTexts(String key) {
		return SettingsKit.translateItems(defaultConfig.getTexts(key));
	}

	public boolean hasItem(String key) {
		return defaultConfig.hasItem(key);
	}

	public void hideWaitingDialog() {
		if (!isFinishing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Unlike the String overload, this returns the config text untranslated.
	 */
	public String idToText(String key, int id) {
		return defaultConfig.idToText(key, String.valueOf(id));
	}

	public String idToText(String key, String id) {
		return SettingsKit.translateItem(defaultConfig.idToText(key, String.valueOf(id)));
	}

	public int indexId(String key, String id) {
		return defaultConfig.indexId(key, id);
	}

	/**
	 * Matches against the translated texts, so the argument must be in translated form;
	 * List.indexOf gives -1 when the text is absent.
	 */
	public int indexText(String key, String text) {
		return getTexts(key).indexOf(text);
	}

	/**
	 * Confirm accepts only non-empty input of at least 8 characters. For example, "abc1234" (7
	 * chars) shows the not-enough toast, and the listener is not called. Neither branch dismisses
	 * the dialog here; dismissing is left to the listener.
	 */
	public void showPwdInputDialog(
					String title,
					String inputTextHint,
					final WifiInputListener inputListener
	) {

		DrWifiSettingDialog dialog = new DrWifiSettingDialog(this, title, null, inputTextHint, null,
						getString(R.string.dialog_cancel),
						new DrWifiSettingDialog.DialogClickListener() {
							@Override
							public void onClick(DialogInterface dialog, String text) {
								if (null != inputListener) {
									inputListener.onCancel(dialog);
								}
							}
						}, getString(R.string.dialog_modify),
						new DrWifiSettingDialog.DialogClickListener() {
							@Override
							public void onClick(DialogInterface dialog, String text) {
								if (TextUtils.isEmpty(text)) {
									toast(getString(R.string.setting_wifi_pwd_empty_note));
								} else if (text.length() < 8) {
									toast(getString(R.string.setting_input_new_pwd_not_enough));
								} else {
									if (null != inputListener) {
										inputListener.onConfirm(dialog, text);
									}
								}
							}
						});
		dialog.setEditAcceptedByCharNum();
		dialog.show();
	}

	public void showRadioGroupDialog(
					String title, List<String> radioTitles, int checkedId,
					final RadioGroupListener listener) {

		// A null listener is not checked here, unlike the input dialogs, so callers must pass one.
		final TimaRadioGroupDialog dialog = new TimaRadioGroupDialog(this, title, radioTitles, checkedId);

		dialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int radioId) {
				// Fires on every checked change, so selecting a radio acts as the confirmation;
				// there is no separate OK step.
				listener.onConfirm(dialog, radioId);
			}
		});

		dialog.show();
	}

	public void showSwitchDeviceDialog() {
		new TimaMsgDialog.Builder(this)
						.setMsg("\u5207\u6362\u8bbe\u5907\u5c06\u65ad\u5f00\u5f53\u524d\u8bbe\u5907\u8fde\u63a5")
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
								// Sends the switch-device action through the local broadcast
								// manager before finishing, so receivers see the request even as
								// this screen closes.
								LocalBroadcastManager.getInstance(SettingsBaseActivity.this).sendBroadcast(new Intent("com.dc.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE"));
								finish();
							}
						})
						.create()
						.show();
	}

	private void showWaitingDialog() {
		// The isShowing check keeps repeated preCallAPI calls from showing the dialog twice.
		if (!isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void showWifiAndPswInputDialog(
					String title,
					String contentOfWifiName,
					String hintOfWifiName,
					String contentOfWifiPsw,
					String hintOfWifiPsw,
					final WifiAndPswInputListener inputListener
	) {
		DrWifiAndPswSettingDialog dialog = new DrWifiAndPswSettingDialog(this, title,
						contentOfWifiName, null, hintOfWifiName,
						contentOfWifiPsw, null, hintOfWifiPsw,
						getString(R.string.dialog_cancel),
						new DrWifiAndPswSettingDialog.DialogClickListener() {
							@Override
							public void onClick(DialogInterface dialog, String wifi_name, String wifi_psw) {
								if (null != inputListener) {
									inputListener.onCancel(dialog);
								}
							}
						}, getString(R.string.dialog_modify),
						new DrWifiAndPswSettingDialog.DialogClickListener() {
							@Override
							public void onClick(DialogInterface dialog, String wifi_name, String wifi_psw) {
								// Checks run in order: empty name, then empty password, then a
								// password under 8 characters. Only the first failing check shows
								// a toast, and the listener runs only when all three pass.
								if (TextUtils.isEmpty(wifi_name)) {
									toast(getString(R.string.setting_wifi_ssid_empty_note));
								} else if (TextUtils.isEmpty(wifi_psw)) {
									toast(getString(R.string.setting_wifi_pwd_empty_note));
								} else if (wifi_psw.length() < 8) {
									toast(getString(R.string.setting_input_new_pwd_not_enough));
								} else {
									if (null != inputListener) {
										inputListener.onConfirm(dialog, wifi_name, wifi_psw);
									}
								}
							}
						});
		dialog.setEditAcceptedByCharNum();
		dialog.show();
	}

	public void showWifiInputDialog(
					String title,
					String content,
					String hint,
					final WifiInputListener inputListener
	) {

		DrWifiSettingDialog dialog = new DrWifiSettingDialog(this, title, content, null, hint,
						getString(R.string.dialog_cancel),
						new DrWifiSettingDialog.DialogClickListener() {
							@Override
							public void onClick(DialogInterface dialog, String text) {
								if (null != inputListener) {
									inputListener.onCancel(dialog);
								}
							}
						}, getString(R.string.dialog_modify),
						new DrWifiSettingDialog.DialogClickListener() {
							@Override
							public void onClick(DialogInterface dialog, String text) {
								// Only emptiness is checked here, with no length rule, because
								// this dialog edits the network name.
								if (TextUtils.isEmpty(text)) {
									toast(getString(R.string.setting_wifi_ssid_empty_note));
								} else {
									if (null != inputListener) {
										inputListener.onConfirm(dialog, text);
									}
								}
							}
						});
		dialog.setEditAcceptedByCharNum();
		dialog.show();
	}

	public String textToId(String key, String text) {
		return defaultConfig.textToId(key, text);
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void toastOnUI(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs through runOnUiThread so callers on background threads, such as network
				// callbacks, can toast.
				ToastUtils.showShortSafe(text);
			}
		});
	}
}
