/*
 * Inflates the floating ad layout into a draggable frame. A tap on the body goes to the events'
 * onClick, and the close button goes to its own listener. Android's view and window visibility
 * callbacks become onVisible/onInvisible transitions. These are reported only after shown() has
 * run, and only when the combined state actually flips.
 */
package com.xyz.newad.hudong.widgets.floating;

import android.content.Context;
import android.view.View;

import app.ad.floating.FloatAdCloseClickListener;

import com.dc.heijian.m.main.R;

/**
 * The floating ad's view (layout ad_float): the ad's icon and title with a close button. Once
 * shown, it tells its events when it goes out of sight (it, a parent or its window hidden) and
 * when it comes back.
 */
public class EnFloatingView extends FloatingMagnetView {
    public FloatAdEvents events;
    private boolean shown;
    /**
     * Starts true, and shown() resets it to true, so the first change reported after showing is
     * always onInvisible.
     */
    private boolean visible = true;
    /**
     * Kept from the last window callback and combined with isShown() in updateVisible.
     */
    private int windowVisibility = VISIBLE;

    public EnFloatingView(Context context) {
        super(context);
        inflate(context, R.layout.ad_float, this);
        findViewById(R.id.ad_close).setOnClickListener(new FloatAdCloseClickListener(this));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (events != null) {
                    events.onClick();
                }
            }
        });
    }

    void shown() {
        shown = true;
        visible = true;
        if (events != null) {
            events.onShow();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisibility = visibility;
        updateVisible();
    }

    private void updateVisible() {
        // Visible means the view and every ancestor are VISIBLE and the window is VISIBLE too; a
        // repeat of the same state reports nothing.
        boolean now = isShown() && windowVisibility == VISIBLE;
        if (shown && events != null && now != visible) {
            visible = now;
            if (now) {
                events.onVisible();
            } else {
                events.onInvisible();
            }
        }
    }
}
