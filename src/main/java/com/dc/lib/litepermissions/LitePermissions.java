/*
 * Checks, requests and evaluates Android runtime permissions for a host that is an Activity, a
 * support Fragment or a framework Fragment. The three-argument hasPermissions checks each
 * permission and, on the first one missing, asks the system for the whole set through
 * dispatchPermissionRequest; the answer arrives later in the host's permission-result callback.
 * From there the caller hands the result to processResult or processResultNoRationale, which
 * re-check each permission with getDeniedPermissions and report to a PermissionCallbacks.
 * processResult also shows an AppSettingsDialog while anything is still denied. Below Android M
 * both hasPermissions overloads report everything as granted.
 */
package com.dc.lib.litepermissions;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.lib.main.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LitePermissions {
	private final static String logTag = "LitePermissions";

	public interface PermissionCallbacks {
		void onPermissionCallback(int requestCode, List<String> permissions, boolean denied);
	}

	/**
	 * Throws for a null or unsupported host; a framework Fragment is accepted only from API 23 on,
	 * where its requestPermissions exists.
	 */
	private static void checkCaller(@Nullable Object caller) {
		Objects.requireNonNull(caller, "Activity or Fragment should not be null");

		final boolean isActivity = caller instanceof Activity;
		final boolean isSupportFragment = caller instanceof Fragment;
		final boolean isAppFragment = caller instanceof android.app.Fragment;
		final boolean isMinSdkM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

		if (!(isSupportFragment || isActivity || (isAppFragment && isMinSdkM))) {
			if (isAppFragment) {
				throw new IllegalArgumentException("Target SDK needs to be greater than 23 if caller is android.app.Fragment");
			} else {
				throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
			}
		}
	}
	
	/**
	 * 处理权限请求结果
	 * 
	 * @param caller 调用者（Activity、Fragment）
	 * @param rationale 提示内容
	 * @param requestCode requestPermissions中传入的随机数，方便区别设别请求
	 * @param permissions 请求的权限列表
	 * @param grantResults 响应码数组
	 * @param callback 回调接口
	 */
	public static void processResult(@NonNull Object caller, String rationale, @NonNull final int requestCode, @NonNull String[] permissions, @NonNull int[]grantResults, @NonNull final PermissionCallbacks callback) {
		// Each permission is checked again against the current grant state.
		final List<String> deniedPermissions = getDeniedPermissions(caller, permissions);
		if (!deniedPermissions.isEmpty()) {
			Activity activity = getActivity(caller);
			// A fragment no longer attached yields no activity, so only a generic toast is shown
			// and the callback is not called.
			if(activity == null){
				Toast.makeText(ContextForever.get(), R.string.format_rationale_other, Toast.LENGTH_SHORT).show();
				return;
			}
			// Passing the array selects the varargs Builder, so an empty rationale is generated
			// from these permissions. The dialog cannot be cancelled; only its cancel button
			// reports back, with denied true, while the settings button starts the settings screen
			// under requestCode and sends no callback.
			new AppSettingsDialog.Builder(activity, permissions).setRationale(rationale).setCancelable(false)
			.setPositiveButton(activity.getString(R.string.permission_btn_settings))
			.setNegativeButton(activity.getString(R.string.permission_btn_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onPermissionCallback(requestCode, deniedPermissions, true);
				}
			})
			.setRequestCode(requestCode)
			.create().show();
		} else {
			// The list is empty here, so the flag is false: two requested permissions both granted
			// give (requestCode, [], false).
			callback.onPermissionCallback(requestCode, deniedPermissions, deniedPermissions.size() != 0);
		}
	}

	public static void processResultNoRationale(@NonNull Object caller, @NonNull final int requestCode, @NonNull String[] permissions, @NonNull int[]grantResults, @NonNull final PermissionCallbacks receiver) {
		final List<String> deniedPermissions = getDeniedPermissions(caller, permissions);
		// No dialog: one permission granted and another refused gives (requestCode, [the refused
		// one], true).
		receiver.onPermissionCallback(requestCode, deniedPermissions, deniedPermissions.size() != 0);
	}

	/**
	 * 判断权限集合
	 *
	 * @param host host
	 * @param perms 权限
	 * @return 是否已全部允许
	 */
	public static boolean hasPermissions(@NonNull Object host, @NonNull String... perms) {
		// Always return true for SDK < M, let the system deal with the permissions
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Log.w(logTag, "hasPermissions: API version < M, returning true by default");
			return true;
		}

		// Stops at the first permission not granted; an empty perms list yields true.
		final Context context = getContext(host);
		if (context != null) {
			for (String perm : perms) {
				//检查权限
				boolean hasPerm = (PermissionChecker.checkPermission(context, perm, Process.myPid(), Process.myUid(), context.getPackageName()) ==
						PermissionChecker.PERMISSION_GRANTED);

				if (!hasPerm) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 检查权限，未全部允许时发起权限请求
	 *
	 * @param host 可以是{@link Activity}、{@link android.app.Fragment}或者是{@link Fragment}
	 * @param requestCode 请求码
	 * @param perms 权限
	 *
	 * @return 是否已全部允许
	 */
	public static boolean hasPermissions(@NonNull Object host, final int requestCode, @NonNull String... perms) {
			// Always return true for SDK < M, let the system deal with the permissions
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				Log.w(logTag, "hasPermissions: API version < M, returning true by default");
				return true;
			}

			final Context context = getContext(host);

			for (String perm : perms) {
				//检查权限
				boolean hasPerm = (PermissionChecker.checkPermission(context, perm, Process.myPid(), Process.myUid(), context.getPackageName()) == PermissionChecker.PERMISSION_GRANTED);
				if (!hasPerm) {
					// The whole perms array is requested again, including entries already granted;
					// false here means the request is pending, not refused.
					requestPermissions(host, requestCode, perms);
					return false;
				}
			}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Activity getActivity(@NonNull Object host) {
		if (host instanceof Activity) {
			return ((Activity) host);
		} else if (host instanceof Fragment) {
			return ((Fragment) host).getActivity();
		} else if (host instanceof android.app.Fragment) {
			return ((android.app.Fragment) host).getActivity();
		}
		return null;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private static Context getContext(@NonNull Object host) {
		if (host instanceof Activity) {
			return ((Activity) host);
		} else if (host instanceof Fragment) {
			return ((Fragment) host).getContext();
		}
		// api23才引入，其他使用support的兼容
		else if (host instanceof android.app.Fragment) {
			return ((android.app.Fragment) host).getContext();
		}
		return null;
	}

	/**
	 * Validates the host first, so an unsupported one throws IllegalArgumentException instead of
	 * silently requesting nothing.
	 */
	@SuppressLint("NewApi")
	private static void requestPermissions(@NonNull final Object host, final int requestCode, @NonNull final String... perms) {
		// 检查调用者（Activity、Fragment）
		checkCaller(host);

		// 请求权限
		dispatchPermissionRequest(host, perms, requestCode);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private static void dispatchPermissionRequest(@NonNull Object caller, @NonNull String[] perms, int requestCode) {
		checkCaller(caller);
		// Activities go through ActivityCompat; fragments call their own requestPermissions so the
		// result is delivered to the fragment's callback.
		if (caller instanceof Activity) {
			ActivityCompat.requestPermissions(((Activity) caller), perms, requestCode);
		} else if (caller instanceof Fragment) {
			((Fragment) caller).requestPermissions(perms, requestCode);
		} else if (caller instanceof android.app.Fragment) {
			((android.app.Fragment) caller).requestPermissions(perms, requestCode);
		}
	}

	/**
	 * 取出未允许的权限
	 *
	 * @param caller 调用者（Activity、Fragment）
	 * @param permissions 权限列表
	 * @return 返回未全部允许的权限数组
	 */
	private static List<String> getDeniedPermissions(@NonNull Object caller, @NonNull String... permissions) {
		// Keeps input order and duplicates; each permission is checked alone through
		// hasPermissions with the host's Context.
		List<String> permList = new ArrayList<>(1);
		for (String perm : permissions) {
			if (!hasPermissions(getContext(caller), perm)) {
				permList.add(perm);
			}
		}
		return permList;
	}

}
