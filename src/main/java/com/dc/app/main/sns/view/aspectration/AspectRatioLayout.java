/*
 * A FrameLayout that holds a fixed width-to-height ratio, sized the same way as the image view
 * beside it. The ratio is read from the layout's own styleable or set in code. The layout params
 * choose whether width or height is the given side, and the other side is derived from it.
 * FrameLayout then lays out its children inside the resulting exact bounds. A ratio of zero or
 * below means ordinary FrameLayout measuring.
 */
package com.dc.app.main.sns.view.aspectration;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dc.heijian.m.main.R;

/**
 * A layout to keep its aspect ratio
 * <p>
 * you should set a exact value to width or height, both wrap_content is not allowed,
 * otherwise IllegalArgumentException will be thrown
 */
public class AspectRatioLayout extends FrameLayout {

    private static final int MODE_UNSET = -1;
    private static final int MODE_FIXED_WIDTH = 0;
    private static final int MODE_FIXED_HEIGHT = 1;

    /**
     * Width over height, e.g. 2 for a box twice as wide as it is tall.
     */
    private float widthHeightRatio = 0;
    /**
     * Stays MODE_UNSET until setLayoutParams sees a valid combination.
     */
    private int measureMode = MODE_UNSET;

    public AspectRatioLayout(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout);
            // Reads the first attribute of the styleable, falling back to 0 so an absent attribute
            // disables the ratio.
            widthHeightRatio = array.getFloat(0, 0);
            array.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // width & height ratio is unset, just use default implement
        if (widthHeightRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Fixed width: e.g. width 400 with ratio 2 gives height 200.
        if (measureMode == MODE_FIXED_WIDTH) {
            int newHeight;
            if (width == 0) {
                newHeight = 0;
            } else {
                // Any fractional part is truncated by the int cast.
                newHeight = (int) (width / widthHeightRatio);
            }
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY));
        } else if (measureMode == MODE_FIXED_HEIGHT) {
            // Fixed height: e.g. height 150 with ratio 2 gives width 300.
            int newWidth = (int) (height * widthHeightRatio);
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Exactly one side must be WRAP_CONTENT; both or neither reach the exception below.
        if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            measureMode = MODE_FIXED_WIDTH;
        } else if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT && params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            measureMode = MODE_FIXED_HEIGHT;
        } else {
            throw new IllegalArgumentException("You must set a exact value to width/height, and set WRAP_CONTENT to another");
        }

        // The superclass only receives params that passed the check.
        super.setLayoutParams(params);
    }

    public void setWidthHeightRatio(float widthHeightRatio) {
        this.widthHeightRatio = widthHeightRatio;
        // Passing 0 or a negative value restores default measuring on the next layout.
        requestLayout();
    }
}
