/*
 * Shows short toasts through the app's Toast class. Text overloads skip null or empty text, while
 * resource-id overloads pass the id through unchecked. The "Safe" variants post to a main-looper
 * Handler so they can be called from any thread; the rest call Toast on the caller's thread.
 */
package com.dc.heijian.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.m.main.kit.Toast;

public class ToastUtils {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showShort(@NonNull final CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(ContextForever.get(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShortSafe(@NonNull final CharSequence text) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // The empty check runs later on the main thread, so an empty text is still posted
                // but shows nothing.
                if (!TextUtils.isEmpty(text)) {
                    Toast.makeText(ContextForever.get(), text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void showToast(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShortSafe(final @NonNull int textId) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ContextForever.get(), textId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShort(final @StringRes int resId) {
        Toast.makeText(ContextForever.get(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the caller's context rather than ContextForever.get().
     */
    public static void showToast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

}
