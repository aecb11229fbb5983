/*
 * Draws one row of dots, one per adapter page, and redraws whenever the attached pager selects a
 * page. Without a pager or adapter it draws nothing, so it can be laid out before setViewPager is
 * called.
 */
package com.dc.heijian.m.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, centred in a row; the current page's dot is blue, the others
 * grey, which reads on light and dark pages alike.
 */
public class CircleIndicator extends View {

    private static final int COLOR_CURRENT = 0xFF2F80ED;
    private static final int COLOR_OTHER = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and turned into pixels once here.
        float density = getResources().getDisplayMetrics().density;
        // At density 3 this gives a 12 px radius and a 36 px gap between dots.
        radius = 4 * density;
        spacing = 12 * density;
    }

    /**
     * Call after the pager has its adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The listener is added on every call, so attaching the same pager twice registers two
        // listeners.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // Redraws at once so the dots appear for the current page without waiting for a page
        // change.
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the pager has an adapter, which is why setViewPager should follow
        // setAdapter.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        int current = viewPager.getCurrentItem();
        float step = radius * 2 + spacing;
        // This centres the whole row. With three pages at density 1, radius is 4, spacing 12, step
        // 20 and the row 48 px wide, so in a 100 px view the dot centres fall at 30, 50 and 70.
        float x = (getWidth() - (count * step - spacing)) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? COLOR_CURRENT : COLOR_OTHER);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
