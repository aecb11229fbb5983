/*
 * Closes the activity when the recorder connection drops. onCreate registers a local broadcast
 * receiver for the DrHelper state-changed action. On each broadcast the receiver asks DrHelper
 * whether the link is disconnecting or disconnected; if so, it calls the onDisconnected hook and
 * then finishes. onDestroy unregisters the receiver. Subclasses route clicks to their own onClick
 * through setClickListener.
 */
package com.dc.lib.dr.res;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.lib.dr.res.utils.DrHelper;

@SuppressLint("Registered")
public class BaseDRActivity extends BaseActivity implements View.OnClickListener {

	private BroadcastReceiver deviceStateReceiver;

	private void deviceStateOff() {
		if (null != deviceStateReceiver) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceStateReceiver);
			deviceStateReceiver = null;
		}
	}

	private void deviceStateOn() {
		// Returns early if a receiver already exists, so a second call cannot register a
		// duplicate.
		if (null != deviceStateReceiver) return;

		deviceStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (DrHelper.get().isDisconnecting() || DrHelper.get().isDisconnected()) {
					onDisconnected();
					// finish runs after the hook, so subclasses only need to clean up there, not
					// close the screen.
					finish();
				}
			}
		};

		IntentFilter filter = new IntentFilter("com.dc.lib.dr.res.utils.DrHelper.STATE_CHANGED");
		LocalBroadcastManager.getInstance(this).registerReceiver(deviceStateReceiver, filter);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		deviceStateOn();
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops a late broadcast from reaching an activity
		// that is being torn down.
		deviceStateOff();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	public void onDisconnected() {
	}

	public void setClickListener(View... views) {
		for (View view : views) {
			// Null entries in the varargs array are skipped, so callers can pass optional views.
			if (null != view) {
				view.setOnClickListener(this);
			}
		}
	}
}
