/*
 * A pull-to-refresh layout that stops intercepting a gesture once its sideways travel from the
 * down point exceeds the touch slop, so horizontal drags go to its children.
 */
package com.dc.app.main.sns2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 仅允许上下滑动的下拉刷新控件
 *
 */

public class OnlyVerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private float startX;
    private boolean blocked;
    private int touchSlop;

    public OnlyVerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = MotionEvent.obtain(ev).getX();
                blocked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float eventX = ev.getX();
                float xDiff = Math.abs(eventX - startX);
                // After the slop is crossed, blocked stays true for the rest of the gesture until
                // the next ACTION_DOWN. Example: with a 24 px slop, 30 px of sideways travel
                // blocks interception.
                if (blocked || xDiff > touchSlop) {
                    blocked = true;
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
