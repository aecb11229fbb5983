/*
 * Seek bar for trimming video. It paints a black band across the padded track and, when showRect
 * is set, grey blocks over the parts outside start..end; the normal seek bar is drawn on top.
 * start and end are in progress units, the same scale as getMax, and are turned into pixels with
 * unitScale.
 */
package com.dc.app.main.sns.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VideoEditorSeekBar extends AppCompatSeekBar {

    private float start;                    //开始时间
    private float end;              //结束时间
    private Paint overlayPaint;             //选择范围以外区域的颜色
    private Paint backgroundPaint;          //根布局的颜色
    private int viewWidth;                  //布局的宽
    private int viewHeight;                 //布局的高
    private float unitScale;                //单位比例
    private boolean showRect = false;

    public VideoEditorSeekBar(Context context) {
        super(context);
        initPaints();
    }

    public VideoEditorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public VideoEditorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawRect(
                getPaddingLeft(),
                0,
                viewWidth - getPaddingRight(),
                viewHeight,
                backgroundPaint
        );
    }

    private void drawRange(Canvas canvas) {
        // Turns progress units into x offsets from the left padding. With unitScale 9.6 and a left
        // padding of 20, start 25 maps to x = 260.
        final float startX = start * unitScale;
        final float endX = end * unitScale;

        int drawStartPos = getPaddingLeft();
        int drawEndPos = getPaddingRight();

        // The left block starts at 0, so it also covers the left padding. The right block runs to
        // the full view width.
        canvas.drawRect(
                0,
                0,
                startX + drawStartPos,
                viewHeight,
                overlayPaint
        );

        canvas.drawRect(
                endX + drawStartPos,
                0,
                viewWidth,
                viewHeight,
                overlayPaint
        );

    }

    private void initPaints() {
        overlayPaint = new Paint();
        backgroundPaint = new Paint();

        overlayPaint.setColor(Color.parseColor("#747474"));
        backgroundPaint.setColor(Color.parseColor("#000000"));
    }

    public float getEnd() {
        return end;
    }

    public float getStart() {
        return start;
    }

    public boolean isShowRect() {
        return showRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawBackground(canvas);
        if (showRect) {
            drawRange(canvas);
        }
        // Called after the custom fills so that the track and thumb are drawn over them.
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        int drawStartPos = getPaddingLeft();
        int drawEndPos = getPaddingRight();

        // Pixels per progress unit across the padded width. For example, width 1000 with 20 px
        // padding on each side and max 100 gives 9.6. It is only recomputed on a size change, so a
        // later setMax takes effect at the next resize.
        unitScale = ((float) viewWidth - drawStartPos - drawEndPos) / getMax();

    }

    /**
     * Unlike updateRectRange, this does not invalidate, so the new value shows only on the next
     * redraw.
     */
    public void setEnd(float end) {
        this.end = end;
    }

    public void setShowRect(boolean showRect) {
        this.showRect = showRect;
        invalidate();
    }

    public void setStart(float start) {
        this.start = start;
    }

    /**
     * Sets both ends and repaints in one call; the values are in the same units as the progress.
     */
    public void updateRectRange(float startPos, float endPos) {
        this.start = startPos;
        this.end = endPos;
        invalidate();
    }

}
