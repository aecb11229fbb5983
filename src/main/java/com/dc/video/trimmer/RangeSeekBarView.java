package com.dc.video.trimmer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.dc.lib.main.common.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 类似微信朋友圈 视频裁剪的拖动滑块
 */
public class RangeSeekBarView extends View {


    /**
     * Two-thumb range selector. Drawing uses normalizedMin/normalizedMax, fractions of the padded
     * width. The reported values use normalizedMinTime/normalizedMaxTime, fractions of the width
     * minus both thumbs.
     */
    private static final String TAG = RangeSeekBarView.class.getSimpleName();
    public static final int ACTION_POINTER_INDEX_MASK = 0xff00;
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;
    public static final int INVALID_POINTER_ID = 255;

    private final float minGap = 0;
    // 选择截取视频的最小时间
    private long minShootTime = 5 * 1000L;

    // Bitmap for the thumbs
    private Bitmap leftThumbBitmap;
    private Bitmap rightThumbBitmap;

    private Bitmap pressedThumbBitmap;

    /**
     * These hold whole seconds and are used only for the labels; setStartEndTime sets them.
     */
    private long startSeconds = 0;
    private long endSeconds = 0;

    private float barOffsetY = 0;
    // 起点 start of the range which can be selected by the user
    private double absMinValue;
    // end of the range which can be selected by the user
    private double absMaxValue;

    /**
     * The minimum selection width in pixels. It is recomputed on every drag from minShootTime and
     * the current width.
     */
    private double minShootPixels = 1.0;

    /**
     * 截取范围的百分比
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private double normalizedMinTime = 0d;
    private double normalizedMaxTime = 1d;

    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener listener;

    private final Paint minTimePaint = new Paint();
    private final Paint maxTimePaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private Paint bitmapPaint;
    private Paint highlightPaint;
    private int thumbOffsetY;
    private int textOffset;
    private int touchSlop;
    private int thumbWidth;
    private float thumbHalfWidth;
    private int highlightColor = getContext().getResources().getColor(R.color.white);
    private float touchDownX;
    private boolean hitBoundary;
    private Thumb pressedThumb;

    /**
     * Only this constructor sets the value range.
     */
    public RangeSeekBarView(Context context, long absoluteMinValuePrim,
                            long absoluteMaxValuePrim) {
        super(context);
        //初始化准备资源
        absMinValue = absoluteMinValuePrim;
        absMaxValue = absoluteMaxValuePrim;

        setFocusable(true);
        setFocusableInTouchMode(true);
        initResources();
    }

    public RangeSeekBarView(Context context) {
        super(context);
        highlightColor = getContext().getResources().getColor(R.color.white);
        initResources();
    }

    public RangeSeekBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        highlightColor = getContext().getResources().getColor(R.color.white);
        initResources();
    }

    public RangeSeekBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        highlightColor = getContext().getResources().getColor(R.color.white);
        initResources();
    }

    /**
     * 长度格式为00:00
     *
     * @param secondLength
     * @return
     */
    private String formatTime(long secondLength) {
        // For example, 75 becomes "01:15" and 3725 becomes "01:02:05". Anything of 100 hours or
        // more is capped at "99:59:59".
        if (secondLength <= 0) {
            return "00:00";
        }
        int time = (int) secondLength;
        if (time / 60 < 60) {
            return twoDigits(time / 60) + ":" + twoDigits(time % 60);
        } else {
            int hour = time / 60 / 60;
            if (hour > 99) {
                return "99:59:59";
            }
            int minute = time / 60 % 60;
            int second = (int) (secondLength - hour * 3600 - minute * 60);
            return twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second);
        }
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // The +0.5 rounds to the nearest pixel instead of truncating.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Draws the "normal" resp. "pressed" thumb image on specified x-coordinate.
     *
     * @param screenCoord The x-coordinate in screen space where to draw the image.
     * @param pressed     Is the thumb currently in "pressed" state?
     * @param canvas      The canvas to draw upon.
     * @param isLeft      是否为左侧滑块
     */
    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas, boolean isLeft) {
        // The left thumb starts at x and the right thumb ends at x, so both sit inside the
        // selected range.
        canvas.drawBitmap(pressed ? (pressedThumbBitmap) : (isLeft ? (leftThumbBitmap) : (rightThumbBitmap)),
                screenCoord - (isLeft ? (0) : (thumbWidth)), thumbOffsetY, bitmapPaint);

    }

    /**
     * 绘制左右时间
     *
     * @param canvas
     */

    private void drawTimeLabels(Canvas canvas) {
        String minLabel = formatTime(startSeconds);
        String maxLabel = formatTime(endSeconds);
        // The min label is left-aligned and the max label right-aligned through their paints, so
        // both labels stay between the thumbs.
        canvas.drawText(minLabel, normalizedToPixel(normalizedMin), textOffset, minTimePaint);
        canvas.drawText(maxLabel, normalizedToPixel(normalizedMax), textOffset, maxTimePaint);

    }


    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     *
     * @param touchX The x-coordinate of a touch event in screen space.
     * @return The pressed thumb or null if none has been touched.
     */
    private Thumb getThumbAt(float touchX) {
        // Each hit zone reaches one full thumb width either side of the thumb's position.
        boolean touchNearMin = isTouchNearMin(touchX, normalizedMin, 2);
        boolean touchNearMax = isTouchNearMin(touchX, normalizedMax, 2);
        if (touchNearMin && touchNearMax) {
            // When the thumbs overlap, a touch on the right half picks MIN and a touch on the left
            // half picks MAX, so the thumb that still has room to move is chosen.
            return (touchX / getWidth()) > 0.5F ? Thumb.MIN : Thumb.MAX;
        } else {
            return touchNearMin ? Thumb.MIN : (touchNearMax ? Thumb.MAX : null);
        }
    }


    /**
     * Initializes Resources.
     */
    private void initResources() {
        textOffset = dpToPx(7);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        //滑块图片

        leftThumbBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_video_thumb_handle);

        int leftWidth = leftThumbBitmap.getWidth();
        int leftHeight = leftThumbBitmap.getHeight();

        // The drawable is scaled to 15x60 dp whatever its own size. The three thumb bitmaps share
        // this one scaled image.
        int thumbWidth = dpToPx(15);
        int thumbHeight = dpToPx(60);

        Matrix thumbMatrix = new Matrix();
        // 计算缩放比例
        float scaleWidth = ((float) thumbWidth) / leftWidth;
        float scaleHeight = ((float) thumbHeight) / leftHeight;
        // 取得想要缩放的matrix参数
        thumbMatrix.postScale(scaleWidth, scaleHeight);
        leftThumbBitmap = Bitmap.createBitmap(leftThumbBitmap, 0, 0, leftWidth, leftHeight, thumbMatrix, true);

        rightThumbBitmap = leftThumbBitmap;

        pressedThumbBitmap = rightThumbBitmap;

        this.thumbWidth = thumbWidth;
        // Integer division happens before the conversion to float. For example, a 45 px thumb
        // gives a half width of 22.
        thumbHalfWidth = thumbWidth / 2;

        //阴影
        int shadowColor = getContext().getResources().getColor(R.color.shadow_color);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(highlightColor);

        minTimePaint.setStrokeWidth(3);
        minTimePaint.setARGB(255, 51, 51, 51);
        minTimePaint.setTextSize(28);
        minTimePaint.setAntiAlias(true);
        minTimePaint.setColor(highlightColor);
        minTimePaint.setTextAlign(Paint.Align.LEFT);

        maxTimePaint.setStrokeWidth(3);
        maxTimePaint.setARGB(255, 51, 51, 51);
        maxTimePaint.setTextSize(28);
        maxTimePaint.setAntiAlias(true);
        maxTimePaint.setColor(highlightColor);
        maxTimePaint.setTextAlign(Paint.Align.RIGHT);


    }

    private boolean isTouchNearMin(float touchX, double thumbValue, double coordinate) {
        float thumbLeft = normalizedToPixel(thumbValue);
        return (Math.abs(touchX - thumbLeft) <= thumbHalfWidth * coordinate);
    }

    /**
     * 总长度减去两个滑块的长度
     *
     * @return
     */
    private int getValueLength() {
        // For example, a width of 1080 with 45 px thumbs gives 990.
        return getWidth() - thumbWidth * 2;
    }

    private boolean isTouchNearMax(float touchX, double thumbValue, double coordinate) {
        float thumbLeft = normalizedToPixel(thumbValue) + thumbWidth;
        return (Math.abs(touchX - thumbLeft) <= thumbHalfWidth * coordinate);
    }

    /**
     * 转换成像素点，因为界面布局都是基于像素点
     *
     * @param normalizedCoord
     * @return
     */
    private float normalizedToPixel(double normalizedCoord) {
        // Padding-aware: 0 maps to paddingLeft and 1 maps to width minus paddingRight.
        return (float) (getPaddingLeft() + normalizedCoord
                * (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private long normalizedToValue(double normalized) {
        // A linear map. For example, a range of 0..60000 with 0.25 gives 15000.
        return (long) (absMinValue + normalized * (absMaxValue - absMinValue));
    }

    /**
     * Converts a pixel coordinate to a normalized value.
     *
     * @param screenCoord The pixel coordinate to convert.
     * @param position    0为左边 1为右边
     * @return The normalized value.
     */
    private double pixelToNormalized(float screenCoord, int position) {
        // Returns the drawing fraction of the full width, and also updates the time fraction and
        // hitBoundary for the thumb being dragged. Before layout, with width 0, it returns 0 and
        // changes nothing.
        int width = getWidth();
        if (width <= 0) {
            return 0;
        }
        hitBoundary = false;

        double coord = screenCoord;
        final float min = normalizedToPixel(normalizedMin);
        final float max = normalizedToPixel(normalizedMax);

        // Converts minShootTime into pixels. For example, 5000 over a range of 60000 on 990 px
        // gives 82.5.
        double valueLength = ((double) minShootTime / (double) (absMaxValue - absMinValue))
                * ((double) getValueLength());

        // Above five minutes the value keeps four decimals. Locale.US forces a '.' separator, so
        // parseDouble can read the formatted text back.
        if (absMaxValue > 5.0 * 60.0 * 1000.0) {
            valueLength = Double.parseDouble(new DecimalFormat("0.0000",
                    DecimalFormatSymbols.getInstance(Locale.US)).format(valueLength));
            minShootPixels = valueLength;
        } else {
            // Adding 0.5 before rounding pushes the value up. For example, 82.5 becomes 83.
            minShootPixels = Math.round(valueLength + 0.5);
            valueLength =  minShootPixels;
        }

        //选择左边
        if (position == 0) {
            // The left thumb's x is capped at getValueLength minus the space right of the max
            // thumb minus the minimum gap. For example, 990 - 0 - 83 gives 907.
            float maxEdge = getWidth() - max >= 0 ? getWidth() - max : 0;
            double maxEdgeValue = maxEdge + valueLength;
            double maxValue = getValueLength() - maxEdgeValue;


            if (coord > min) {
                coord = min + (coord - min);
            } else if (coord <= min) {
                coord = min - (min - coord);
            }

            if (coord > maxValue) {
                coord = maxValue;
                hitBoundary = true;
            }

            double nZero = coord - 0;

            // For example, 907 / 990 is about 0.916 as a time fraction, while the drawn fraction
            // returned below is 907 / 1080, about 0.84.
            normalizedMinTime = Math.min(1d, Math.max(0d, nZero / (width - thumbWidth * 2)));

            return Math.min(1d, Math.max(0d, nZero / (width - 0)));
        } else {
            // The space right of the right thumb may not exceed getValueLength minus the left
            // thumb's x and the minimum gap.
            double minEdgeValue = min + valueLength;
            double maxEdge = getValueLength() - minEdgeValue;

            if (coord > max) {
                coord = max + (coord - max);
            } else if (coord <= max) {
                coord = max - (max - coord);
            }

            double maxValue = getWidth() - coord;

            if (maxValue > maxEdge) {
                hitBoundary = true;
                coord = getWidth() - maxEdge;
                maxValue = maxEdge;
            }
            double nZero = coord - 0;
            // This time fraction counts back from the right: one minus the right gap over the
            // width minus both thumbs.
            normalizedMaxTime = Math.min(1d, Math.max(0d, 1 - (maxValue - 0) / (width - thumbWidth * 2)));
            return Math.min(1d, Math.max(0d, nZero / (width - 0)));
        }
    }

    /**
     * 双指操作不用响应
     *
     * @param event
     */
    private void trackTouchEvent(MotionEvent event) {
        // Multi-touch moves are ignored, so a second finger cannot move a thumb.
        if (event.getPointerCount() > 1) {
            return;
        }
        Log.e(TAG, "trackTouchEvent: " + event.getAction() + " x: " + event.getX());
        float x = event.getX();
        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(pixelToNormalized(x, 0));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(pixelToNormalized(x, 1));
        }
    }

    /**
     * 不足两位时补0
     *
     * @param i
     * @return
     */
    private String twoDigits(int i) {
        return (i >= 0 && i < 10) ? (("0") + (Integer.toString(i))) : (i + "");
    }

    private double valueToNormalized(long value) {
        // absMinValue and absMaxValue are doubles, so this division does not truncate. Equal
        // bounds return 0 instead of dividing by zero.
        if (0 == absMaxValue - absMinValue) {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        return (value - absMinValue) / (absMaxValue - absMinValue);
    }

    /**
     * Returns the currently selected max value.
     *
     * @return max value duration
     */
    public long getSelectedMaxValue() {
        // Reads the time fraction, which only a drag or a state restore updates.
        // setSelectedMaxValue moves the drawn thumb but not this value.
        return normalizedToValue(normalizedMaxTime);
    }

    /**
     * Returns the currently selected min value.
     *
     * @return min value duration
     */
    public long getSelectedMinValue() {
        return normalizedToValue(normalizedMinTime);
    }

    /**
     * Should the widget notify the listener callback while the user is still dragging a thumb?
     * Default is false.
     *
     * @return
     */
    public boolean isNotifyWhileDragging() {
        return notifyWhileDragging;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //左右的背景

        // draw seek bar background line
        float width = (getWidth() - getPaddingRight());
        final float min = normalizedToPixel(normalizedMin);
        final float max = normalizedToPixel(normalizedMax);

        // The areas outside the selection are shaded, and 2 dp bars mark the top and bottom
        // between the thumbs.
        canvas.drawRect(0, 0, min, getHeight(), shadowPaint);
        canvas.drawRect(max, 0, width, getHeight(), shadowPaint);

        canvas.drawRect(min, barOffsetY + thumbOffsetY, max, barOffsetY + dpToPx(2) + thumbOffsetY, highlightPaint);
        canvas.drawRect(min, getHeight() - dpToPx(2), max, getHeight(), highlightPaint);

        drawThumb(min, false, canvas, true);
        drawThumb(max, false, canvas, false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int defaultWidth = 300;
        int defaultHeight = 120;
        // An UNSPECIFIED mode falls back to 300x120 px.
        int width = widthMode == MeasureSpec.UNSPECIFIED
                ? (defaultWidth) : (MeasureSpec.getSize(widthMeasureSpec));
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = heightMode == MeasureSpec.UNSPECIFIED
                ? (defaultHeight) : (MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, height);
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcel) {
        // The cast relies on the Bundle built by onSaveInstanceState below. Both the drawn
        // fractions and the time fractions are restored.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
        normalizedMinTime = bundle.getDouble("MIN_TIME");
        normalizedMaxTime = bundle.getDouble("MAX_TIME");
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        bundle.putDouble("MIN_TIME", normalizedMinTime);
        bundle.putDouble("MAX_TIME", normalizedMaxTime);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Multi-touch goes to super. A disabled view consumes nothing.
        if (ev.getPointerCount() > 1) {
            return super.onTouchEvent(ev);
        }

        if (!isEnabled())
            return false;

        // A range no longer than minShootTime cannot be trimmed, so dragging is turned off.
        if (absMaxValue <= minShootTime) {
            return super.onTouchEvent(ev);
        }

        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                // Remember where the motion event started
                touchDownX = ev.getX();
                // 判断滑动的是左右中的哪个滑块
                pressedThumb = getThumbAt(touchDownX);
                // A touch away from both thumbs is not consumed, so it does not start a drag.
                if (pressedThumb == null)
                    return super.onTouchEvent(ev);

                // The pressed thumb jumps to the touch x at once, before the first move.
                trackTouchEvent(ev);

                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), MotionEvent.ACTION_DOWN, pressedThumb);
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == null)
                    return super.onTouchEvent(ev);
                trackTouchEvent(ev);

                // Moves are reported only when notifyWhileDragging is on; UP always reports.
                if (notifyWhileDragging && listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), MotionEvent.ACTION_MOVE, pressedThumb);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is also reported as ACTION_UP. pressedThumb is cleared only after the
                // listener has seen which thumb was released.
                invalidate();
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), MotionEvent.ACTION_UP, pressedThumb);
                }
                pressedThumb = null;
                break;
        }
        return true;
    }


    /**
     * Sets the minimum thumbs value.
     *
     * @param min_cut_time
     */
    public void setMinShootTime(long min_cut_time) {
        // The value is in milliseconds. It takes effect at the next touch, for both the drag gate
        // and the minimum gap.
        this.minShootTime = min_cut_time;
    }

    /**
     * Sets the max value of this range seek bar.
     *
     * @param value The new normalized max value to set.
     */
    public void setNormalizedMaxValue(double value) {
        // The max is clamped to the range normalizedMin..1, and the min below to 0..normalizedMax,
        // so the drawn thumbs never cross.
        final double normalizedValue = Math.max(0d, Math.min(1d, Math.max((value), normalizedMin)));
        normalizedMax = normalizedValue;
        invalidate();
    }

    /**
     * Sets the min value of this range seek bar.
     *
     * @param value The new normalized min value to set.
     */
    public void setNormalizedMinValue(double value) {
        final double normalizedValue = Math.max(0d, Math.min(1d, Math.min((value), normalizedMax)));
        normalizedMin = normalizedValue;
        invalidate();
    }

    /**
     * Should the widget notify the listener callback while the user is still dragging a thumb?
     * Default is false.
     *
     * @param flag
     */
    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * Registers given listener callback to notify about changed selected values.
     *
     * @param listener The listener to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the max value to. Will be clamped to given absolute
     *              minimum/maximum range.
     */
    public void setSelectedMaxValue(long value) {
        if (0 == (absMaxValue - absMinValue)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    /**
     * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the min value to. Will be clamped to given absolute
     *              minimum/maximum range.
     */
    public void setSelectedMinValue(long value) {
        if (0 == (absMaxValue - absMinValue)) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(valueToNormalized(value));
        }
    }


    /**
     * 设置起止时间，单位毫秒
     *
     * @param start
     * @param end
     */
    public void setStartEndTime(long start, long end) {
        // Integer division drops the milliseconds. For example, 65999 ms becomes 65 s.
        startSeconds = (start / 1000);
        endSeconds = (end / 1000);
    }

    /**
     * Thumb constants (min and max).
     */
    public enum Thumb {
        MIN, MAX
    }

    /**
     * Callback listener interface to notify about changed range values.
     */
    public interface OnRangeSeekBarChangeListener {
        /**
         * Called when the user has changed the selected value by dragging one of the thumbs around.
         *
         * @param bar      Reference to the calling widget.
         * @param minValue The new minimum value.
         * @param maxValue The new maximum value.
         * @param action   触摸动作
         * @param thumb    Which thumb has been pressed.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBarView bar, long minValue, long maxValue, int action, Thumb thumb);
    }

}
