/*
 * Draws a speed dial from a background bitmap, a grey 270-degree track arc, a blue progress arc
 * and a pointer bitmap rotated about the view's centre. setSpeed clamps the request to 0..240 and
 * calls animateStep. animateStep moves the shown speed one unit toward the target and posts a
 * Handler message 50 ms later that calls it again, until the two match. onSizeChanged scales the
 * paints and the arc rectangle to the view and then calls setSpeed(0), so any speed set before the
 * first layout is replaced by 0.
 */
package com.dc.app.common.dr.medialist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dc.app.common.dr.R;

/**
 * 速度表盘
 */
public class SpeedDashboard extends View {
    private static final int MAX_SPEED = 240; // 最大速度
    private Bitmap backgroundBitmap, pointerBitmap;
    /**
     * 270 degrees of sweep are spread over 240 units, which is 1.125 degrees per unit: 120 maps to
     * 135 degrees and 240 to the full 270.
     */
    private static final float DEGREES_PER_SPEED = 270.0f / 240;
    private String speedText = "0";
    private float textWidth;
    /**
     * Starts at -1 so the first setSpeed(0) still differs from the shown value: target 0 is above
     * -1, so currentSpeed becomes 0 and progress -1+2=1 is clamped to 0.
     */
    private int currentSpeed = -1; // 当前显示的速度
    private int targetSpeed; // 目标速度
    /**
     * Moves 2 per tick but is clamped to the target, so it can reach the target before the pointer
     * does.
     */
    private int currentProgress = -1; // 当前进度
    private int viewWidth;
    private TextPaint textPaint;
    private Paint imagePaint, scalePaint, progressPaint;
    private static final int MSG_ANIMATE = 1;
    private float pointerDegree, progressDegree;
    private float ringRadius;
    private Rect dialBounds;
    private RectF arcBounds;

    private void initView(AttributeSet attrs, int defStyle) {
        // A Handler built without a Looper binds to the constructing thread's looper, so every
        // animation tick runs on that thread.
        animHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_ANIMATE) {
                    onAnimationTick(SpeedDashboard.this);
                }
                return true;
            }
        });

        dialBounds = new Rect();
        arcBounds = new RectF();

        // Both bitmaps are drawn stretched into the whole view rectangle, so the pointer image has
        // to share the background's frame, with its pivot at the centre.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.db_speed_bg);
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.db_speed_pointer);

        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);

        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setColor(Color.parseColor("#545450"));
        scalePaint.setStrokeWidth(9);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.parseColor("#76D3FD"));
        progressPaint.setStrokeWidth(8);

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(30);
        textPaint.setColor(0xFFFFFFFF);
    }
    private Handler animHandler;
    public SpeedDashboard(Context context) {
        super(context);
        initView(null, 0);
    }
    public SpeedDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }
    public SpeedDashboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }
    /**
     * Reschedules itself only while target and current differ, so the chain ends when they meet;
     * the last call schedules nothing but still refreshes the text and angles.
     */
    private void animateStep() {
        if (targetSpeed > currentSpeed) {
            currentSpeed++;
            currentSpeed = Math.min(currentSpeed, targetSpeed);

            currentProgress += 2;
            currentProgress = Math.min(currentProgress, targetSpeed);

            animHandler.sendEmptyMessageDelayed(MSG_ANIMATE, 50);
        } else if (targetSpeed < currentSpeed) {
            currentSpeed--;
            currentSpeed = Math.max(currentSpeed, targetSpeed);

            currentProgress -= 2;
            currentProgress = Math.max(currentProgress, targetSpeed);

            animHandler.sendEmptyMessageDelayed(MSG_ANIMATE, 50);
        }

        speedText = String.valueOf(currentSpeed);
        textWidth = textPaint.measureText(speedText);

        pointerDegree = currentSpeed * DEGREES_PER_SPEED;
        progressDegree = currentProgress * DEGREES_PER_SPEED;
        Log.d("Vkrun", "pointerDegree:" + pointerDegree + "currentSpeed:" + currentSpeed + ", targetSpeed:" + targetSpeed);

        // Redraws only when the shown integer changes; the pointer angle comes from the same
        // currentSpeed, so nothing visible is lost by skipping.
        if (speedText.equals(lastSpeedText))
            return;
        lastSpeedText = speedText;
        invalidate();
    }
    private String lastSpeedText = null;
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(backgroundBitmap, null, dialBounds, imagePaint);
        // Android measures arc angles clockwise from 3 o'clock, so the track starts at the lower
        // left and a 270-degree sweep ends at the lower right.
        canvas.drawArc(arcBounds, 135, 270, false, scalePaint);
        canvas.drawArc(arcBounds, 135, pointerDegree, false, progressPaint);
        // save/restore keeps the rotation to the pointer only, so the next frame's background and
        // arcs are not rotated.
        canvas.save();
        canvas.rotate(pointerDegree, dialBounds.centerX(), dialBounds.centerY());
        canvas.drawBitmap(pointerBitmap, null, dialBounds, imagePaint);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        dialBounds.set(0, 0, w, h);
        viewWidth = w;

        float height = h;
        // Sizes follow the height: h=300 gives text size 60 and arc strokes of 6 px.
        textPaint.setTextSize(height / 5);
        scalePaint.setStrokeWidth(height / 50);
        progressPaint.setStrokeWidth(height / 50);
        ringRadius = 0.6127f * height;

        // The arc is inset by 20.318% of width and height on each side: for a 300x300 view the
        // rect runs from about 60.95 to 239.05.
        arcBounds.set(w * 0.20318f, h * 0.20318f, w - w * 0.20318f, h - h * 0.20318f);

        setSpeed(0);
    }

    /**
     * Clamps, then truncates: 250.7 becomes 240, -3 becomes 0, and 59.9 becomes 59.
     */
    public void setSpeed(float speed) {
        if (speed < 0) {
            speed = 0;
        } else if (speed > MAX_SPEED) {
            speed = MAX_SPEED;
        }

        int intSpeed = (int) speed;

        targetSpeed = intSpeed;
        // 速度跳变过大时直接跳到目标值
        if (intSpeed - currentSpeed > 50) {
            currentSpeed = intSpeed;
            currentProgress = intSpeed;
        }
        animateStep();
    }

    /**
     * Static, so the Handler callback reaches the view only through the instance it is passed.
     */
    private static void onAnimationTick(SpeedDashboard speedDashboard) {
        speedDashboard.animateStep();
    }
}
