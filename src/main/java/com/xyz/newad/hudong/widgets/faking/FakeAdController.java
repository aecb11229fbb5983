/*
 * Inflates the notification-styled view and turns its taps into events for one
 * FakeAdEventListener. A tap on the body is a click. The close button and the auto-dismiss timer
 * both end the ad through the done flag, so close and dismiss are each reported at most once and
 * never both. The timer starts only when shown is called after the slide-in.
 */
package com.xyz.newad.hudong.widgets.faking;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dc.heijian.m.main.R;

/**
 * The native-notification ad's view (layout ad_fake_notification) and its events: a tap on it is
 * a click, its close button a close; once it has slid in it is shown, and it is dismissed
 * SHOW_MILLIS later unless closed before.
 */
public final class FakeAdController {
    /**
     * Milliseconds between the shown event and the automatic dismiss.
     */
    static final long SHOW_MILLIS = 5000;
    private final View view;
    private FakeAdEventListener listener;
    /**
     * Set by close or dismiss; after that, every event is ignored.
     */
    private boolean done;
    /**
     * A single instance, so removeCallbacks can cancel the pending dismiss.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public FakeAdController(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Passing the content view with false gives the view layout params from the content view
        // without attaching it; display adds it later.
        view = LayoutInflater.from(activity).inflate(R.layout.ad_fake_notification, content, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does not set done, so repeated taps each report a click until the ad
                // closes.
                if (!done && listener != null) {
                    listener.onClick();
                }
            }
        });
        view.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!done && listener != null) {
                    done = true;
                    // Cancelling the pending dismiss means no onDismiss follows a close.
                    view.removeCallbacks(dismissTask);
                    listener.onClose();
                }
            }
        });
    }

    public void setListener(FakeAdEventListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    void shown() {
        if (!done && listener != null) {
            listener.onShow();
            // The dismiss timer starts only once the view has been shown, never at inflation.
            view.postDelayed(dismissTask, SHOW_MILLIS);
        }
    }

    void dismiss() {
        // Reached from the timer or from a release, whichever comes first; the done flag keeps the
        // second one from reporting.
        if (!done && listener != null) {
            done = true;
            view.removeCallbacks(dismissTask);
            listener.onDismiss();
        }
    }
}
