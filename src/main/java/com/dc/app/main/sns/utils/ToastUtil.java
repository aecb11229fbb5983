/*
 * Keeps one shared Toast that is reused by changing its text, and uses a Handler to control
 * timing. showToast schedules a cancel after the chosen delay. showLongToast shows the toast and
 * re-shows it once after 3000 ms to keep it up longer. Each call first removes pending runnables
 * so an older timer cannot cut off or repeat a newer message. The Handler is created without a
 * Looper argument, so the class must first be loaded on a thread that has one.
 */
package com.dc.app.main.sns.utils;

import android.content.Context;
import android.os.Handler;

import com.dc.heijian.m.main.kit.Toast;

public class ToastUtil {
    private static Handler handler = new Handler();
    public static final int LENGTH_LONG = 3000;
    public static final int LENGTH_SHORT = 2000;
    private static Toast toast;

    public static Toast getToast() {
        return toast;
    }

    private static Runnable longRepeatRunnable;

    private static Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            // The toast is non-null here because this runnable is posted only after the toast has
            // been created.
            getToast().cancel();// 取消
        }
    };

    public static void showLongToast(Context mContext,String text) {
        if (toast != null) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        }
        toast.show();

        // 再出发一次展示命令
        handler.removeCallbacks(longRepeatRunnable);
        // Replaces any pending repeat, so only the latest text is re-shown after 3000 ms.
        longRepeatRunnable = new Runnable() {
            public void run() {
                getToast().setText(text);
                getToast().show();
            }
        };
        handler.postDelayed(longRepeatRunnable, LENGTH_LONG);
    }

    /**
     * 显示Toast
     *
     * @param mContext
     *            上下文对象
     * @param text
     *            Toast文本内容
     * @param duration
     *            Toast持续时间
     */
    public static void showToast(Context mContext, String text, int duration) {
        handler.removeCallbacks(cancelRunnable);
        handler.removeCallbacks(longRepeatRunnable);
        if (toast != null) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        }
        // A duration of 0 maps to 2000 ms and 1 maps to 3000 ms; any other value is used as
        // milliseconds. The one-argument overloads pass LENGTH_SHORT, which is 2000 ms directly.
        long delay = duration;
        if (delay == 0) {
            delay = LENGTH_SHORT;
        } else if (delay == 1) {
            delay = LENGTH_LONG;
        }
        handler.postDelayed(cancelRunnable, delay);
        toast.show();
    }

    /**
     * 显示Toast
     *
     * @param context
     *            上下文对象
     * @param res
     *            Toast文本内容
     * @param duration
     *            Toast持续时间
     */
    public static void showToast(Context context, int res, int duration) {
        showToast(context, context.getResources().getString(res), duration);
    }

    /**
     * 显示Toast
     *
     * @param context
     *            上下文对象
     * @param text
     *            Toast文本内容
     */
    public static void showToast(Context context, String text) {

        showToast(context, text, LENGTH_SHORT);
    }

    /**
     * 显示Toast
     *
     * @param context
     *            上下文对象
     * @param res
     *            Toast文本内容
     */
    public static void showToast(Context context, int res) {
        showToast(context, context.getResources().getString(res),
                LENGTH_SHORT);
    }

}
