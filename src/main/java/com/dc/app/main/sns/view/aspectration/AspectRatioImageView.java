/*
 * An ImageView that keeps a width-to-height ratio by computing one measured side from the other.
 * The ratio comes from the first attribute of its styleable or from setWidthHeightRatio.
 * setLayoutParams decides which side is fixed: the side not set to WRAP_CONTENT is kept, and
 * onMeasure derives the WRAP_CONTENT side. Both sides then go to ImageView as EXACTLY specs. While
 * the ratio is zero or negative, measuring is left entirely to ImageView.
 */
package com.dc.app.main.sns.view.aspectration;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dc.heijian.m.main.R;

/**
 * A image view to keep image's aspect ratio
 * <p>
 * you should set a exact value to width or height, both wrap_content is not allowed,
 * otherwise IllegalArgumentException will be thrown
 */
@SuppressLint("AppCompatCustomView")
public class AspectRatioImageView extends ImageView {

    private static final int MODE_UNSET = -1;
    private static final int MODE_FIXED_WIDTH = 0;
    private static final int MODE_FIXED_HEIGHT = 1;

    /**
     * Width divided by height; any value of zero or below turns the ratio logic off.
     */
    private float widthHeightRatio = 0;
    /**
     * Only setLayoutParams changes this.
     */
    private int measureMode = MODE_UNSET;

    public AspectRatioImageView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
            // Index 0 is the first attribute in the styleable; when it is absent the default 0
            // keeps plain ImageView measuring.
            widthHeightRatio = array.getFloat(0, 0);
            array.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are read and the incoming modes are dropped, so the fixed side's size is
        // taken as given.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // width & height ratio is unset, just use default implement
        if (widthHeightRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (measureMode == MODE_FIXED_WIDTH) {
            int newHeight;
            // A zero width gives a zero height without going through the division.
            if (width == 0) {
                newHeight = 0;
            } else {
                // The cast truncates, e.g. width 301 with ratio 1.5 gives 200.67, so the height is
                // 200.
                newHeight = (int) (width / widthHeightRatio);
            }
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY));
        } else if (measureMode == MODE_FIXED_HEIGHT) {
            // E.g. height 200 with ratio 1.5 gives width 300.
            int newWidth = (int) (height * widthHeightRatio);
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // MATCH_PARENT and exact sizes both count as fixed here; only WRAP_CONTENT marks the
        // derived side.
        if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            measureMode = MODE_FIXED_WIDTH;
        } else if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT && params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            measureMode = MODE_FIXED_HEIGHT;
        } else {
            throw new IllegalArgumentException("You must set a exact value to width/height, and set WRAP_CONTENT to another");
        }

        // This is reached only after a mode is chosen, so rejected params are never applied.
        super.setLayoutParams(params);
    }

    public void setWidthHeightRatio(float widthHeightRatio) {
        this.widthHeightRatio = widthHeightRatio;
        // The new ratio is used only on the next measure pass, which this call schedules.
        requestLayout();
    }
}
