/*
 * Freehand drawing over a photo. A FrameLayout stacks an ImageView with the base bitmap under a
 * DrawOverlayView whose own bitmap, the same pixel size as the base, receives the strokes. Touches
 * on the overlay build currentLine. When the finger lifts, that line and the current colour are
 * appended to two parallel lists guarded by lock. redraw wipes the overlay bitmap and replays
 * every stored stroke plus the line in progress, which is how undo and clearing take effect.
 * setBitmap must run before the overlay is sized, touched or redrawn, because it creates
 * overlayBitmap and overlayCanvas.
 */
package com.dc.app.main.sns.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dc.app.main.sns.utils.SnsUtils;

import java.util.LinkedList;

public class PhotoEditorView extends FrameLayout {
    /**
     * Monitor for strokes, strokeColors and currentLine.
     */
    private final byte[] lock = new byte[0];
    private LinkedList<PointF> currentLine;
    /**
     * Completed strokes; entry i was drawn in strokeColors entry i, so both lists must grow and
     * shrink together.
     */
    private LinkedList<LinkedList<PointF>> strokes;
    private final LinkedList<Integer> strokeColors = new LinkedList<>();
    private int color = Color.RED;
    private ImageView baseView;
    private DrawOverlayView overlayView;
    private Bitmap baseBitmap;
    private Bitmap overlayBitmap;
    private Canvas overlayCanvas;

    // view size
    private int viewWidth;
    private int viewHeight;
    // scale rate of real image to virtual view  //真实图像到虚拟视图的比例
    private float scaleX = 1f;
    private float scaleY = 1f;

    private Paint strokePaint;

    public PhotoEditorView(Context context) {
        super(context);
        initViews(context);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Joins consecutive points with straight segments. A stroke with a single point therefore
     * draws nothing, and an empty one is skipped.
     */
    private void drawStroke(Canvas canvas, LinkedList<PointF> stroke) {
        int n = stroke.size();
        if (n > 0) {
            PointF pre = stroke.get(0);
            for (int j = 1; j < n; j++) {
                PointF curr = stroke.get(j);
                canvas.drawLine(pre.x, pre.y, curr.x, curr.y, strokePaint);
                pre = curr;
            }
        }
    }

    private void initViews(Context context) {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.RED);
        // The stroke width is in overlay bitmap pixels, because strokes are drawn on overlayCanvas
        // and not on the screen.
        strokePaint.setStrokeWidth(30);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        strokes = new LinkedList<>();
        baseView = new ImageView(context);
        overlayView = new DrawOverlayView(context);

        // Both children use the same scale type and centred gravity, so the overlay bitmap is laid
        // exactly over the base image.
        baseView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        overlayView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        lp.gravity = Gravity.CENTER;
        addView(baseView, lp);

        LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.gravity = Gravity.CENTER;
        addView(overlayView, lp2);
    }

    private void clearStrokes() {
        synchronized (lock) {
            strokes.clear();
            strokeColors.clear();
        }
        redraw();
        overlayView.invalidate();
    }

    private void redraw() {
        // In CLEAR mode the colour is ignored and every pixel becomes transparent, so replayed
        // strokes never pile up on stale ones.
        overlayCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        synchronized (lock) {
            for (int i = 0; i < strokes.size(); i++) {
                // Each stored stroke is replayed in its own colour. The paint is then reset to the
                // current colour for the line still being drawn.
                strokePaint.setColor(strokeColors.get(i));
                drawStroke(overlayCanvas, strokes.get(i));
            }
            strokePaint.setColor(color);
            if (currentLine != null)
                drawStroke(overlayCanvas, currentLine);
        }
    }

    //获取最初的图像
    public Bitmap getBitmap() {
        return baseBitmap;
    }

    //获取最终的图像
    public Bitmap getResult() {
        // Because the overlay bitmap matches the base's dimensions, drawing both at the origin
        // gives the photo with the strokes burned in, at full resolution.
        Bitmap output = Bitmap.createBitmap(
                baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        canvas.drawBitmap(overlayBitmap, 0, 0, null);
        return output;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;

        // After transform, the size of image is as follows.
        if (baseBitmap == null) return;
        // Both children get the same fitted size, so the overlay covers the displayed image
        // exactly. Nothing happens until a bitmap is set.
        float[] wh = SnsUtils.fitImageSize(baseBitmap.getWidth(), baseBitmap.getHeight(), viewWidth, viewHeight);

        int width = (int) wh[0];
        int height = (int) wh[1];
        //fit view
        post(new Runnable() {
            @Override
            public void run() {
                LayoutParams lp = (LayoutParams) baseView.getLayoutParams();
                lp.width = width;
                lp.height = height;
                baseView.setLayoutParams(lp);

                lp = (LayoutParams) overlayView.getLayoutParams();
                lp.width = width;
                lp.height = height;
                overlayView.setLayoutParams(lp);
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;

        baseView.setImageBitmap(bitmap);
        // A blank overlay of the same size as the photo, with a canvas kept for redraw; setting a
        // new bitmap discards earlier strokes from view.
        overlayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        overlayView.setImageBitmap(overlayBitmap);

        overlayCanvas = new Canvas(overlayBitmap);
    }

    public void setColor(int color) {
        // Each finished stroke keeps the colour it was drawn in; the new one applies from the
        // next stroke.
        this.color = color;
        strokePaint.setColor(color);
    }

    /**
     * Removes the newest stroke and its colour together, then repaints. With no strokes it only
     * repaints.
     */
    public void undo() {
        synchronized (lock) {
            if (strokes.size() > 0) {
                strokes.removeLast();
                strokeColors.removeLast();
            }
        }
        redraw();
        overlayView.invalidate();
    }

    /**
     * The touch surface: it records points in bitmap coordinates and shows overlayBitmap scaled to
     * its own size.
     */
    public class DrawOverlayView extends AppCompatImageView {
        public DrawOverlayView(Context context) {
            super(context);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // virtual view size 虚拟视图尺寸
            int vw = overlayBitmap.getWidth();
            int vh = overlayBitmap.getHeight();

            if (vw <= 0 || vh <= 0) {
                scaleX = scaleY = 1;
                return;
            }

            // For example, a 540 px wide view over a 1080 px wide bitmap gives scaleX 0.5.
            scaleX = (w + 0.f) / vw;
            scaleY = (h + 0.f) / vh;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            //放大的尺寸
            if (scaleX < 1) {
                // Only a shrunken image is corrected: with scaleX 0.5, a touch at x 100 becomes
                // bitmap x 200. A scale of 1 or more leaves the coordinate as it is.
                x = x / scaleX;
            }
            if (scaleY < 1) {
                y = y / scaleY;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    synchronized (lock) {
                        // Each press starts a new list. The list is committed only on UP or
                        // CANCEL, so until then it is drawn only as currentLine.
                        currentLine = new LinkedList<>();
                    }
                    PointF p0 = new PointF(x, y);
                    currentLine.add(p0);
                    redraw();
                    overlayView.invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    PointF p = new PointF(x, y);
                    currentLine.add(p);
                    redraw();
                    overlayView.invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    PointF p2 = new PointF(x, y);
                    currentLine.add(p2);

                    synchronized (lock) {
                        strokes.add(currentLine);
                        // Stores the colour in force at commit time, so a later setColor does not
                        // repaint this stroke.
                        strokeColors.add(color);
                        currentLine = null;
                    }

                    redraw();
                    overlayView.invalidate();
                    break;
                default:
                    redraw();
                    overlayView.invalidate();
                    break;
            }
            // Consuming every event, including DOWN, keeps the following MOVE and UP events coming
            // to this view.
            return true;
        }
    }

    public class StrokeData {
        public int color;
        public LinkedList<PointF> points;
    }
}
