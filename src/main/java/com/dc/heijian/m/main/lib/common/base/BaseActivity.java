/*
 * Common base of AppCompatActivity screens. onCreate sets mContext and alive, and onDestroy clears
 * alive and dismisses the loading dialog. The helpers colour the status bar and show or hide one
 * TimaLoadingDialog per activity, created on first use. Subclasses must call super.onCreate and
 * super.onDestroy for these fields and the dialog cleanup to hold.
 */
package com.dc.heijian.m.main.lib.common.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowInsetsControllerCompat;

import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;

/**
 * Base of the app's screens: mContext is the activity itself, alive is true from onCreate to
 * onDestroy, and one shared loading dialog can be shown and hidden.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    /**
     * Lets code that runs after a delay check whether the activity has been destroyed.
     */
    protected boolean alive;

    /**
     * Owned by this activity and null until the first showLoadingDialog.
     */
    private TimaLoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        alive = true;
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so anything running during teardown already sees false.
        alive = false;
        // The dialog's window would leak once the activity is gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Sets the layout and paints the status bar in statusBarColor, e.g. Color.BLACK for the media
     * players or -1 (Color.WHITE) for the map screens. On a light colour the status bar icons turn
     * dark so they stay readable.
     */
    public void setContentView(@LayoutRes int layoutResID, int statusBarColor) {
        setContentView(layoutResID);
        setStatusBarColor(statusBarColor);
    }

    public void setStatusBarColor(int statusBarColor) {
        getWindow().setStatusBarColor(statusBarColor);
        // A luminance above 0.5 counts as light. White (1.0) gets dark icons, and black (0.0)
        // keeps light icons.
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(ColorUtils.calculateLuminance(statusBarColor) > 0.5);
    }

    /**
     * Created on first use, then reused. Does nothing once the activity is finishing.
     */
    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this);
        }
        // Repeated calls while the dialog is shown do nothing. Shows are not counted, so one hide
        // closes the dialog for every caller.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
