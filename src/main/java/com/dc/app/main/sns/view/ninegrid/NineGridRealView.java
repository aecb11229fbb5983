/*
 * Fills the inherited nine-grid with images loaded through Glide and sizes a lone image's cell
 * from the image's proportions. displayImage loads a center-cropped image straight into a cell.
 * For a single image, displayOneImage takes one of two paths. With known dimensions it sizes the
 * cell first and then loads. Without them it loads into a CustomTarget and sizes the cell from the
 * drawable before showing it. Loads start only when the context is an Activity that is not
 * finishing, and image clicks are passed to the registered listener.
 */
package com.dc.app.main.sns.view.ninegrid;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dc.app.main.sns.utils.SnsUtils;

import java.util.List;

/**
 * <p>
 * desc： 图片控件图片展示gridLayout
 */

public class NineGridRealView extends NineGridView {

    /**
     * Despite its name, this is used as a height-to-width limit: an image more than twice as tall
     * as it is wide counts as tall.
     */
    public static final float MAX_W_H_RATIO = 2f;

    public NineGridRealView(Context context) {
        super(context);
        initContext(context);
    }

    public NineGridRealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);

    }

    /**
     * Kept for Glide requests and for the Activity finishing checks.
     */
    private Context context;

    private void initContext(Context context) {
        this.context = context;
    }

    /**
     * Worked with maxWidth 600: a 100x300 image is tall, giving 300x500; a 400x300 image is wide,
     * giving 600x337; a 300x450 image gives 300x450; a square gives 300x300.
     */
    private void layoutOneImage(final RatioImageView imageView, int maxWidth, final int iw, final int ih) {
        int w;
        int h;

        if (ih > iw * MAX_W_H_RATIO) {//h:w = 5:3
            w = maxWidth / 2;
            h = w * 5 / 3;
        } else if (ih < iw) {//h:w = 9:16
            w = maxWidth;
            h = w * 9 / 16;
        } else {
            w = maxWidth / 2;
            // Keeps the image's own proportions at half width, for images from square up to twice
            // as tall as wide.
            h = w * ih / iw;
        }

        setOneImageLayoutParams(imageView, w, h);
    }

    @Override
    public void onClickImage(int i, String url, List<String> urlList) {
        if (listener != null) {
            // The clicked url is not passed on; the listener gets the index and the full list.
            listener.onClick(i, urlList);
        }
    }

    private clickImageListener listener;

    public void setClickImageListener(clickImageListener listener) {
        this.listener = listener;
    }

    public interface clickImageListener {
        void onClick(int i, List<String> paths);
    }

    @Override
    public void displayImage(RatioImageView imageView, String url) {
        try {
            // Exceptions from building the request are caught and printed, so a load problem does
            // not propagate out of the grid.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                Glide.with(context).load(SnsUtils.buildGlideUrl(url)).diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop().into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean displayOneImage(RatioImageView imageView, String url, final int parentWidth) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            final RatioImageView finalImageView = imageView;
            // A custom target is used because the cell's size must be set from the decoded image
            // before it is shown.
            Glide.with(context).load(SnsUtils.buildGlideUrl(url)).diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop().into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The Activity may have started finishing while the load was in flight.
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                    layoutOneImage(finalImageView, parentWidth, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                    finalImageView.setImageDrawable(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
        // Returns false on every path, whether or not a load was started.
        return false;
    }

    @Override
    public void displayOneImage(RatioImageView imageView, String url, int parentWidth, int oW, int oH) {
        // With the original size known, the cell is sized at once and the normal load follows,
        // with no wait for decoding.
        layoutOneImage(imageView, parentWidth, oW, oH);
        displayImage(imageView, url);
    }
}
