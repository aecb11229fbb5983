/*
 * Wraps ViewPager with a single flag that both touch entry points check. While the flag is false,
 * the pager neither intercepts touches from its pages nor handles its own, so swiping stops, while
 * setCurrentItem still works.
 */
package com.dc.heijian.m.main.lib.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off (setScrollable(false)), e.g. while a list is in
 * multi-select mode. Pages can still be changed in code.
 */
public class HViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes normally until setScrollable(false) is called.
     */
    private boolean scrollable = true;

    public HViewPager(Context context) {
        super(context);
    }

    public HViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch with the child page, so a page's own scrolling keeps
        // working while paging is off.
        if (!scrollable) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A pinch on a zoomable page (photo viewer) can hand the pager a pointer index it no
            // longer tracks; the gesture then stays with the page.
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When not scrollable this returns false without calling super, so the pager ignores the
        // touch and it passes back up to the parent.
        return scrollable && super.onTouchEvent(ev);
    }
}
