/*
 * Consumes touches itself. On down it records the start; on move it drags, once past the slop,
 * clamped to the parent; on up it either snaps to an edge or performs a click. A configuration
 * change also snaps, without animation, after the new layout.
 */
package com.xyz.newad.hudong.widgets.floating;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.ad.floating.FloatingMagnetMoveTask;

/**
 * A view the user drags around its parent; let go, or after a rotation, it snaps to the nearer
 * side edge. A tap without a drag is a click.
 */
public class FloatingMagnetView extends FrameLayout {
    /**
     * How far a finger may move, in pixels, before the gesture counts as a drag.
     */
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragging;

    public FloatingMagnetView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View parent = (View) getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a snap still in progress, so the drag starts from where the view is now.
                cancelAnimation();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // The view's position at touch-down; each move adds the finger's raw delta to it.
                downX = getX();
                downY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are screen-based, so they stay steady while the view moves under
                // the finger.
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once past the slop, the gesture stays a drag even if the finger returns near its
                // start.
                dragging |= Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                if (dragging && parent != null) {
                    // Clamped so the whole view stays inside the parent: with a 1080 px parent and
                    // a 200 px view, x stays within 0..880.
                    setX(Math.max(0, Math.min(downX + dx, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(downY + dy, parent.getHeight() - getHeight())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // A drag snaps after this event is handled; a touch that never passed the slop
                    // becomes a click instead.
                    post(new FloatingMagnetMoveTask(this, true));
                } else {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        post(new FloatingMagnetMoveTask(this, false));
    }

    public void cancelAnimation() {
        animate().cancel();
    }

    /** Moves the view, now at x, to the side edge nearer its centre. */
    public void moveToEdge(float x, boolean animate) {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // A centre left of the parent's middle goes to 0, otherwise to the right edge. For
        // example, a 200 px view at x 300 in a 1080 px parent has its centre at 400, which is less
        // than 540, so it goes to 0.
        float target = x + getWidth() / 2f < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
        if (animate) {
            animate().x(target).setDuration(200).start();
        } else {
            setX(target);
        }
    }

    public static float getCurrentX(FloatingMagnetView view) {
        return view.getX();
    }
}
