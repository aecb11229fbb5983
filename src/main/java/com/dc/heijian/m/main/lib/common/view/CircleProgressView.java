/*
 * Draws a pie-style progress indicator: a translucent grey disc with a lighter wedge that starts
 * at twelve o'clock and sweeps clockwise in proportion to progress, from 0 to 100. onSizeChanged
 * fits the disc to the view, setProgress stores the value and requests a redraw, and onDraw paints
 * both layers from the shared centre, radius and progress fields.
 */
package com.dc.heijian.m.main.lib.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private Paint paint = new Paint();
    private RectF arcBounds = new RectF();

    private static final int MAX_PROGRESS = 100;
    private static final int MIN_PROGRESS = 0;

    private float progress;
    private float centerX;
    private float centerY;
    /**
     * 50 px is used only until the first onSizeChanged replaces it with the real size.
     */
    private float radius = 50f;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#665F5E5E"));
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setColor(Color.parseColor("#CCFFFFFF"));
        paint.setAntiAlias(true);
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // 270 degrees is the top of the circle, and 3.6 degrees per unit maps 100 to a full 360.
        // For example, 25 gives a 90-degree quarter wedge. useCenter set to true joins the arc to
        // the centre, which makes a filled wedge.
        canvas.drawArc(arcBounds, 270f, 3.6f * progress, true, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // The largest circle that fits the view. A 200x120 view gives centre (100, 60) and radius
        // 60.
        radius = Math.min(w, h) / 2f;
    }

    /**
     *  设置进度值
     */
    public synchronized void setProgress(float progress) {
        // A negative value is rejected with an exception and leaves the current progress
        // unchanged.
        if (progress < MIN_PROGRESS) {
            throw new IllegalArgumentException("progress should larger than " + MIN_PROGRESS);
        }
        // Values above 100 are stored as 100.
        if (progress > MAX_PROGRESS) {
            this.progress = MAX_PROGRESS;
        }
        // postInvalidate rather than invalidate, so progress can be set from a background thread.
        if (progress <= MAX_PROGRESS) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
