/*
 * Owns the floating view and forwards shown and dismiss to it. setListener attaches the events
 * object that both the view and dismiss() report to.
 */
package com.xyz.newad.hudong.widgets.floating;

import android.content.Context;
import android.view.View;

/**
 * The floating ad's view and where its events go.
 */
public final class FloatAdController {
    private final EnFloatingView view;

    public FloatAdController(Context context) {
        view = new EnFloatingView(context);
    }

    public void setListener(FloatAdEvents listener) {
        view.events = listener;
    }

    public View getView() {
        return view;
    }

    void shown() {
        view.shown();
    }

    void dismiss() {
        if (view.events != null) {
            view.events.onDismiss();
        }
    }
}
