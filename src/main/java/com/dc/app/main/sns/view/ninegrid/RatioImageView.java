/*
 * An ImageView that can force its height from its width by a set ratio, and that scales itself
 * while pressed. onMeasure applies the ratio, and onTouchEvent applies a press scale before
 * passing the event on.
 */
package com.dc.app.main.sns.view.ninegrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * <p>
 * desc：带宽高比的ImageView
 */

@SuppressLint("AppCompatCustomView")
public class RatioImageView extends ImageView {
    /**
     * Width over height; 0 leaves the incoming height spec unchanged.
     */
    private float ratio = 0;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureSpec1 = heightMeasureSpec;
        if (ratio != 0) {
            // E.g. width 300 with ratio 1.5 gives an exact height of 200.
            int heightSize = (int) (width / ratio);
            heightMeasureSpec1 = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec1);
    }

    public void setRatio(float ratio) {
        // No layout is requested here, so the new ratio takes effect at the next measure.
        this.ratio = ratio;
    }

    /**
     * Scale applied on press; 0 keeps the view at normal size while pressed.
     */
    private float touchDownScale = 0;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchDownScale != 0) {
                    setScaleX(touchDownScale);
                    setScaleY(touchDownScale);
                } else {
                    setScaleX(1f);
                    setScaleY(1f);
                }
                break;
            case MotionEvent.ACTION_UP:
            // Both release and cancel restore full size, so an interrupted press does not leave
            // the view scaled.
            case MotionEvent.ACTION_CANCEL:
                setScaleX(1f);
                setScaleY(1f);
                break;
        }
        // The event still goes to ImageView, so click handling is unaffected by the scaling.
        return super.onTouchEvent(event);
    }

    public void setTouchDownScale(float touchDownScale) {
        this.touchDownScale = touchDownScale;
    }
}
