/*
 * Wraps a platform toast so that a BadTokenException thrown while its window is added is caught
 * and reported instead of reaching system code. makeText builds the real toast, and on API 25
 * swaps its view's context for a ToastContextWrapper. That wrapper's getApplicationContext yields
 * a WindowContextWrapper. Its window service is a WindowManagerWrapper whose addView catches the
 * exception and calls the BadTokenListener. Every other Toast method forwards to the wrapped
 * toast. Intended order: makeText, optionally setView, then setBadTokenListener, then show.
 */
package com.dc.heijian.m.main.kit;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.lang.reflect.Field;

/**
 * Toast wrapper that catches the {@link android.view.WindowManager.BadTokenException}
 * thrown while the toast window is added.
 */
public class Toast extends android.widget.Toast {

    /**
     * Invoked from WindowManagerWrapper.addView after it has swallowed a BadTokenException, with
     * the toast held by the context wrapper.
     */
    public interface BadTokenListener {
        void onBadTokenCaught(@NonNull android.widget.Toast toast);
    }

    /**
     * The real platform toast; every overridden getter, setter, show and cancel forwards here, so
     * these methods never consult the state that super(context) set up.
     */
    @NonNull
    private final android.widget.Toast wrappedToast;

    private Toast(Context context, @NonNull android.widget.Toast toast) {
        super(context);
        wrappedToast = toast;
    }

    // On API 25 only, replaces the view's context so its window manager is wrapped.
    private static void patchViewContext(@NonNull View view, @NonNull Context context) {
        // On any other API level the view keeps its own context, so no wrapper is installed and
        // setBadTokenListener finds nothing to attach to.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                Class<?> viewClazz = View.class;
                // Sets View's private mContext by reflection; any failure, including a null view,
                // is printed and the toast stays unpatched.
                Field mContext = viewClazz.getDeclaredField("mContext");
                mContext.setAccessible(true);
                mContext.set(view, context);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    /**
     * Make a standard toast that just contains a text view.
     *
     * @param context  The context to use.
     * @param text     The text to show.  Can be formatted text.
     * @param duration How long to display the message.  Either {@link #LENGTH_SHORT} or
     *                 {@link #LENGTH_LONG}
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        android.widget.Toast originToast = android.widget.Toast.makeText(context, text, duration);
        // The context wrapper holds originToast, so a listener later receives this platform toast
        // rather than the returned wrapper.
        patchViewContext(originToast.getView(), new ToastContextWrapper(context, originToast));
        return new com.dc.heijian.m.main.kit.Toast(context, originToast);
    }

    @Override
    public void cancel() {
        wrappedToast.cancel();
    }

    /**
     * Get base wrapped/delegated toast.
     *
     * @return the wrapped delegate toast
     */
    @NonNull
    public android.widget.Toast getBaseToast() {
        return wrappedToast;
    }

    @Override
    public int getDuration() {
        return wrappedToast.getDuration();
    }

    @Override
    public int getGravity() {
        return wrappedToast.getGravity();
    }

    @Override
    public float getHorizontalMargin() {
        return wrappedToast.getHorizontalMargin();
    }

    @Override
    public float getVerticalMargin() {
        return wrappedToast.getVerticalMargin();
    }

    @Override
    public View getView() {
        return wrappedToast.getView();
    }

    @Override
    public int getXOffset() {
        return wrappedToast.getXOffset();
    }

    @Override
    public int getYOffset() {
        return wrappedToast.getYOffset();
    }

    /**
     * @param listener listener which is called when the {@link android.view.WindowManager.BadTokenException}
     *                 is caught
     */
    @NonNull
    public Toast setBadTokenListener(@NonNull BadTokenListener listener) {
        final View view = this.getView();
        // Works only while the current view's context is a wrapper installed by patchViewContext;
        // otherwise the listener is dropped silently. Because setView installs a fresh wrapper,
        // call this after any setView.
        final Context final4SureContext = view != null ? view.getContext() : null;
        if (final4SureContext instanceof ToastContextWrapper) {
            ((ToastContextWrapper) final4SureContext).setBadTokenListener2(listener);
        }
        return this;
    }

    @Override
    public void setDuration(int duration) {
        wrappedToast.setDuration(duration);
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        wrappedToast.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public void setMargin(float horizontalMargin, float verticalMargin) {
        wrappedToast.setMargin(horizontalMargin, verticalMargin);
    }

    @Override
    public void setText(int resId) {
        wrappedToast.setText(resId);
    }

    @Override
    public void setView(View view) {
        wrappedToast.setView(view);
        // Installs a new wrapper around the new view's context that holds this wrapper object as
        // its toast; a listener set before this call stays on the old view's wrapper.
        patchViewContext(view, new ToastContextWrapper(view.getContext(), this));
    }

    @Override
    public void show() {
        wrappedToast.show();
    }

    @Override
    public void setText(CharSequence s) {
        wrappedToast.setText(s);
    }

    public static Toast makeText(Context context, @StringRes int resId, int duration) throws Resources.NotFoundException {
        // Resolves the text first, so an unknown resId throws before any toast is built.
        return makeText(context, context.getResources().getText(resId), duration);
    }

    /**
     * Context handed to the toast's view. The inner WindowManagerWrapper reads badTokenListener
     * and toast from it, which is why the inner classes are not static.
     */
    public static class ToastContextWrapper extends ContextWrapper {

        @Nullable
        private BadTokenListener badTokenListener;

        @NonNull
        private android.widget.Toast toast;

        public ToastContextWrapper(@NonNull Context base, @NonNull android.widget.Toast toast) {
            super(base);
            this.toast = toast;
        }

        public void setBadTokenListener2(@NonNull BadTokenListener badTokenListener2) {
            this.badTokenListener = badTokenListener2;
        }

        @Override
        public Context getApplicationContext() {
            // Routes lookups made through getApplicationContext into WindowContextWrapper,
            // building a new one on every call.
            return new WindowContextWrapper(getBaseContext().getApplicationContext());
        }

        public final class WindowContextWrapper extends ContextWrapper {

            private WindowContextWrapper(@NonNull Context base) {
                super(base);
            }

            @Override
            public Object getSystemService(@NonNull String name) {
                return Context.WINDOW_SERVICE.equals(name)
                        // let's create a wrapper for window manager to catch exceptions
                        ? new WindowManagerWrapper((WindowManager) getBaseContext().getSystemService(name))
                        : super.getSystemService(name);
            }
        }

        /**
         * Only addView adds behaviour; every other method passes straight to the real window
         * manager.
         */
        public final class WindowManagerWrapper implements WindowManager {

            private static final String TAG = "WindowManagerWrapper";

            @NonNull
            private final WindowManager delegate;

            private WindowManagerWrapper(@NonNull WindowManager delegate) {
                this.delegate = delegate;
            }

            @Override
            public Display getDefaultDisplay() {
                return delegate.getDefaultDisplay();
            }

            @Override
            public void removeView(View view) {
                delegate.removeView(view);
            }

            @Override
            public void updateViewLayout(View view, ViewGroup.LayoutParams layoutParams) {
                delegate.updateViewLayout(view, layoutParams);
            }

            @Override
            public void addView(View view, ViewGroup.LayoutParams layoutParams) {
                // A BadTokenException is logged at info level and passed to the listener if one is
                // set; any other throwable is logged as an error. Either way the toast does not
                // appear and nothing propagates to the caller of addView.
                try {
                    Log.d(TAG, "WindowManager's addView(view, params) has been hooked.");
                    delegate.addView(view, layoutParams);
                } catch (BadTokenException ex) {
                    Log.i(TAG, ex.getMessage());
                    if (badTokenListener != null) {
                        badTokenListener.onBadTokenCaught(toast);
                    }
                } catch (Throwable err) {
                    Log.e(TAG, "[addView]", err);
                }
            }

            @Override
            public void removeViewImmediate(View view) {
                delegate.removeViewImmediate(view);
            }

            // Abstract in the platform's WindowManager (hidden API); delegated like the rest.
            public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
                delegate.requestAppKeyboardShortcuts(receiver, deviceId);
            }

            public android.graphics.Region getCurrentImeTouchRegion() {
                return delegate.getCurrentImeTouchRegion();
            }
        }
    }

}
