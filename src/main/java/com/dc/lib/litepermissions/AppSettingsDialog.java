/*
 * Builds a permission dialog whose message explains why access is needed and whose confirm button
 * opens the system app-details settings page for this package. Builder collects the host (an
 * Activity, support Fragment or framework Fragment), a Context, texts, a cancel listener, a
 * request code and optional permissions, and create() passes them all to the private constructor,
 * which inflates the layout and wires both buttons. The settings screen is started through the
 * host with startActivityForResult, so its return reaches that host's onActivityResult under the
 * chosen request code.
 */
package com.dc.lib.litepermissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dc.lib.main.common.R;

public class AppSettingsDialog {
	/**
	 * Used for the settings screen whenever the builder's request code is not positive, such as
	 * the default -1 or an explicit 0.
	 */
	public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

	private AlertDialog alertDialog;

	/**
	 * Lets the anonymous click listener in the constructor reach the private host-dispatch method.
	 */
	public static void startSettingsActivity(AppSettingsDialog dialog, Object host, Intent intent, int requstCode) {
		dialog.startActivityForResult2(host, intent, requstCode);
	}

	public static class Builder {
		private Object host;
		private Context context;
		private String rationale;
		private String positiveButton;
		private String negativeButton;
		private OnClickListener negativeListener;
		private int requestCode = -1;
		private boolean cancelable;
		private String[] perms;

		/**
		 * Takes permissions instead of a rationale; if the rationale stays empty, getRationaleText
		 * builds the message from these permissions.
		 */
		public Builder(@NonNull Activity activity, @NonNull String... perms) {
			this.host = activity;
			this.context = activity;
			this.perms = perms;
		}

		public Builder(@NonNull Activity activity, @NonNull String rationale) {
			this.host = activity;
			this.context = activity;
			this.rationale = rationale;
		}

		public Builder(@NonNull Fragment fragment, @NonNull String rationale) {
			this.host = fragment;
			this.context = fragment.getContext();
			this.rationale = rationale;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public Builder(@NonNull android.app.Fragment fragment, @NonNull String rationale) {
			this.host = fragment;
			this.context = fragment.getActivity();
			this.rationale = rationale;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setNegativeButton(String negativeButton, OnClickListener negativeListener) {
			this.negativeButton = negativeButton;
			this.negativeListener = negativeListener;
			return this;
		}

		public Builder setPositiveButton(String positiveButton) {
			this.positiveButton = positiveButton;
			return this;
		}

		public Builder setRationale(String rationale) {
			this.rationale = rationale;
			return this;
		}

		public Builder setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public AppSettingsDialog create() {
			return new AppSettingsDialog(host, context, rationale, cancelable, positiveButton, negativeButton, negativeListener, requestCode, perms);
		}
	}

	public void dismiss() {
		alertDialog.dismiss();
	}

	public void show() {
		alertDialog.show();
	}

	/**
	 * Returns the rationale unchanged unless it is null or empty. Otherwise, for exactly one
	 * permission it finds that permission's index in dangerous_permissions and formats the entry
	 * at the same index of dangerous_permissions_prompt into format_rationale_one; any other count
	 * uses format_rationale_other as is. The two arrays must stay aligned by index.
	 */
	private String getRationaleText(@NonNull Context context, @Nullable String rationale, @NonNull String... perms) {
		String newRationale = rationale;
		if (TextUtils.isEmpty(rationale)) {
			final Resources resources = context.getResources();
			final String[] permissionsArray = resources.getStringArray(R.array.dangerous_permissions);
			final String[] permissionsPromptArray = resources.getStringArray(R.array.dangerous_permissions_prompt);
			if (perms.length == 1) {
				// With no match the prompt stays empty; the loop does not stop early, so the last
				// matching index wins.
				rationale = "";
				for (int i = 0; i < permissionsArray.length; i++) {
					if (permissionsArray[i].equals(perms[0])) {
						rationale = permissionsPromptArray[i];
					}
				}
				newRationale = String.format(resources.getString(R.string.format_rationale_one), rationale);
			} else {
				newRationale = resources.getString(R.string.format_rationale_other);
			}
		}
		return newRationale;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startActivityForResult2(Object host, Intent intent, int requestCode) {
		if (host instanceof Activity) {
			((Activity) host).startActivityForResult(intent, requestCode);
		} else if (host instanceof Fragment) {
			((Fragment) host).startActivityForResult(intent, requestCode);
		} else if (host instanceof android.app.Fragment) {
			((android.app.Fragment) host).startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * The buttons are plain TextViews in a custom layout, so each listener dismisses the dialog
	 * itself; dismiss() relies on alertDialog, which is only assigned at the end of this
	 * constructor, before any click can happen.
	 */
	private AppSettingsDialog(@NonNull final Object host, @NonNull final Context context, @Nullable String rationale, @Nullable boolean cancelable,
			@Nullable String positiveButton, @Nullable String negativeButton, @Nullable final OnClickListener negativeListener, @NonNull int requestCode, @NonNull String... perms) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.liteTheme);

		// 创建主体布局对应的VIEW
		View tipsLayout = LayoutInflater.from(context).inflate(R.layout.permisson_dialog, null);

		// 用来显示提示内容
		final TextView tvContent = tipsLayout.findViewById(R.id.tv_rational_message);
		tvContent.setText(getRationaleText(context, rationale, perms));

		// 取消按钮
		final TextView negativeBtn = tipsLayout.findViewById(R.id.permission_btn_cancel);
		negativeBtn.setText(negativeButton);
		negativeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener runs.
				dismiss();
				// 回调监听
				if (negativeListener != null) {
					negativeListener.onClick(v);
				}
			}

		});

		// 确定按钮（弹出应用程序信息界面前往设置中行权限设置）
		final TextView positiveBtn = tipsLayout.findViewById(R.id.permission_btn_go_settings);
		positiveBtn.setText(positiveButton);
		// Captured once for the click listener: requestCode 5 stays 5, while -1 or 0 becomes
		// 16061.
		final int settingsRequestCode = requestCode > 0 ? requestCode : DEFAULT_SETTINGS_REQ_CODE;
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// A package URI naming this app makes the details action open this app's own
				// settings page.
				Uri uri = Uri.fromParts("package", context.getPackageName(), null);
				intent.setData(uri);
				startSettingsActivity(AppSettingsDialog.this, host, intent, settingsRequestCode);

				dismiss();
			}
		});

		builder.setView(tipsLayout);
		// When false, back presses and outside touches do not close the dialog, leaving the two
		// buttons as the only way out.
		builder.setCancelable(cancelable);
		alertDialog = builder.create();
	}
}
