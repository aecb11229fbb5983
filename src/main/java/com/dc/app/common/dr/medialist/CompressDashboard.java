/*
 * Compass-style dial view that turns its ring artwork toward a requested angle in 5-degree steps.
 * setAngle reduces the request to one turn and picks the shorter way round. updateAngle then moves
 * currentAngle one step, posts itself again through the handler every 50 ms until it reaches
 * targetAngle, and invalidates each time. onDraw stacks four decoded drawables and, inside an
 * offscreen layer, erases part of the line artwork with a mask that rotates with currentAngle.
 * Every constructor calls init, which builds the bitmaps, paint and rects, and onSizeChanged sizes
 * the rects and resets the angle to 0.
 */
package com.dc.app.common.dr.medialist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dc.app.common.dr.R;

public class CompressDashboard extends View {
    private static final int MSG_UPDATE_ANGLE = 1;
    private static final int FULL_CIRCLE_DEGREES = 360;

    private Bitmap backgroundBitmap;
    private Bitmap lineBitmap;
    private Bitmap lineMaskBitmap;
    private Bitmap eswnBitmap;
    private Paint paint;
    private PorterDuffXfermode xfermode;

    private Rect bounds;
    private RectF layerRect;

    private int viewWidth;

    /**
     * Can go below 0 after setAngle shifts it by a full turn to take the shorter way round, e.g.
     * 350 becomes -10.
     */
    private int currentAngle;
    /**
     * Can also be negative, down to -180, when setAngle wraps the target so the ring turns
     * backwards.
     */
    private int targetAngle;

    private Handler handler;

    /**
     * Static bridge that the handler callback uses to run one animation step.
     */
    public static void tick(CompressDashboard element) {
        element.updateAngle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(backgroundBitmap, null, bounds, paint);
        // The offscreen layer keeps the DST_OUT erase below confined to the line bitmap, so the
        // background drawn just before stays intact; restore() later composites the layer back.
        canvas.saveLayer(layerRect, paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(lineBitmap, null, bounds, paint);
        // Rotation applies only to the draws after it, the mask and the direction letters, while
        // the line bitmap stays fixed.
        canvas.rotate(-currentAngle,bounds.centerX(),bounds.centerY());
        paint.setXfermode(xfermode);
        // DST_OUT keeps line pixels only where the mask is transparent, so the visible part of the
        // line follows the rotated mask.
        canvas.drawBitmap(lineMaskBitmap, null, bounds, paint);
        // The paint is shared across every draw, so the mode is cleared before the letters and the
        // next frame's background.
        paint.setXfermode(null);
        canvas.drawBitmap(eswnBitmap, null, bounds, paint);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each bitmap is drawn with a null source rect into these bounds, so all four are scaled
        // to fill the whole view.
        bounds.set(0, 0, w, h);
        layerRect.set(0, 0, w, h);
        viewWidth = w;
        setAngle(0);
    }

    public void setAngle(float newAngle) {
        // The cast drops the fraction and % keeps the sign, giving -359..359; e.g. 725.9 becomes
        // 725, then 5.
        targetAngle = ((int) newAngle) % FULL_CIRCLE_DEGREES;

        // Negative results are clamped to 0 rather than wrapped, so -90 shows as 0, not 270.
        if (targetAngle < 0) {
            targetAngle = 0;
        } else if (targetAngle > FULL_CIRCLE_DEGREES) {
            targetAngle = FULL_CIRCLE_DEGREES;
        }

        // Chooses the shorter path: current 10, new 350 gives a difference of 340, so the target
        // becomes -10 and the ring steps down 10, 5, 0, -5, -10.
        if (targetAngle - currentAngle > (FULL_CIRCLE_DEGREES/2)) {
            targetAngle -= FULL_CIRCLE_DEGREES;
        } else if (targetAngle - currentAngle < -(FULL_CIRCLE_DEGREES/2)) {
            // The other way, current 350 and new 10 gives -340, so current becomes -10 and the
            // ring steps up four times to 10.
            currentAngle -= FULL_CIRCLE_DEGREES;
        }
        updateAngle();
    }

    /**
     * Moves at most one step of 5 per call and clamps so it never overshoots; it posts the next
     * step only while the two angles differ, so at rest it just redraws.
     */
    private void updateAngle() {
        final int step = 5;
        if (targetAngle > currentAngle) {
            currentAngle += step;
            currentAngle = Math.min(currentAngle, targetAngle);
            // At 50 ms per 5-degree step, a half turn of 180 degrees takes 36 steps, about 1.8 s.
            handler.sendEmptyMessageDelayed(MSG_UPDATE_ANGLE, 50);
        } else if (targetAngle < currentAngle) {
            currentAngle -= step;
            currentAngle = Math.max(currentAngle, targetAngle);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_ANGLE, 50);
        }
        Log.d("Vkrun", "currentAngle:" + currentAngle + ", targetAngle:" + targetAngle);
        invalidate();
    }

    public CompressDashboard(Context context) {
        super(context);
        init(null, 0);
    }

    public CompressDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CompressDashboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Created without an explicit looper, so messages run on the thread that built the view.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_UPDATE_ANGLE) {
                    tick(CompressDashboard.this);
                }
                return true;
            }
        });
        bounds = new Rect();
        layerRect = new RectF();

        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.db_compass_bg);
        lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.db_compass_line);
        lineMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.db_compass_line_mask);
        eswnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.db_compass_line_eswn);
        // 使用PorterDuff混合模式
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        // 创建画笔
        paint = new Paint();
        paint.setAntiAlias(true);  // 抗锯齿
    }
}
