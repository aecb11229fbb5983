/*
 * Glide transformation that crops the middle square of a bitmap, masks it to a circle and, with
 * the three-argument constructor, strokes a coloured ring on its edge. The border settings also go
 * into the disk-cache key, so images with different borders are cached apart.
 */
package com.dc.app.main.sns.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import org.jetbrains.annotations.NotNull;

public class GlideCircleTransform extends BitmapTransformation {
    /**
     * Each instance holds its own border; the no-border constructor leaves it unset.
     */
    private float borderWidth;
    private Paint borderPaint = null;

    public GlideCircleTransform(Context context, int borderWidth, int borderColor) {
        // Converts dp to pixels with the system display density; for example, 2 at density 3 gives
        // a 6 px stroke.
        this.borderWidth = borderWidth * Resources.getSystem().getDisplayMetrics().density;//dp转px

        borderPaint = new Paint();
        borderPaint.setDither(true);//防止抖动
        borderPaint.setAntiAlias(true);//抗锯齿
        borderPaint.setColor(borderColor);//画笔颜色
        borderPaint.setStyle(Paint.Style.STROKE);//画笔样式，空心圆
        borderPaint.setStrokeWidth(this.borderWidth);//画笔宽度
    }

    public GlideCircleTransform(Context context) {
        borderPaint = null;
    }

    /**
     * Returns null for a null source. Otherwise the output is a size×size bitmap, where size is
     * the shorter side of the source.
     */
    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        int size = Math.min(source.getWidth(), source.getHeight());
        // Centres the square crop: a 200×100 source gives size 100, x = 50, y = 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // Reuses a pooled bitmap when one is available, and creates a new one when the pool
        // returns null.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // With the bitmap shader in the paint, drawing a circle fills it with the square's pixels,
        // and the corners stay empty.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderPaint != null) {
            // The stroke is centred on its path, so a radius shrunk by half the stroke width keeps
            // the ring inside the bitmap. With size 100 and a 6 px border, the radius is 47 and
            // the ring spans 44 to 50.
            canvas.drawCircle(r, r, r - borderWidth / 2, borderPaint);
        }
        return result;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(@NonNull @NotNull MessageDigest messageDigest) {
        // The cache key is the class name plus the border width and colour, when a border is set.
        String id = getClass().getName();
        if (borderPaint != null) {
            id = id + ":" + borderWidth + ":" + borderPaint.getColor();
        }
        messageDigest.update(id.getBytes());
    }
}
