/*
 * setUrlList rebuilds one RatioImageView child per URL and loads the pictures at once when there
 * are two or more. For a single picture it only sets oneImagePending, because that picture's size
 * depends on the width. onLayout then calls displayOneImage, and a true result makes the grid
 * resize the child to a square of the content width. onMeasure sizes the children: the lone child
 * from its own LayoutParams, or every child as an equal square cell. onLayout places the children
 * by index in rows of two or three columns, using their measured sizes.
 */
package com.dc.app.main.sns.view.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out up to nine pictures: one picture at the size the subclass gives it through
 * setOneImageLayoutParams, four in two columns, any other count in rows of three square cells.
 * The subclass loads the pictures and handles taps.
 */
public abstract class NineGridView extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;

    /**
     * Index-aligned with the child views. Each click listener reads it at tap time, so it always
     * sees the list as last set.
     */
    private final List<String> urlList = new ArrayList<>();
    /**
     * Gap between cells, 3 dp converted to pixels: at density 2.0 this is 6 px.
     */
    private final int spacing;
    /**
     * True only between a setUrlList call with exactly one URL and the onLayout pass that loads
     * that picture, so the single picture loads once per setUrlList.
     */
    private boolean oneImagePending;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows these pictures (the first nine), replacing the ones shown before.
     */
    public void setUrlList(List<String> urls) {
        urlList.clear();
        // urls must not be null. addAll copies the first nine elements, so later changes to the
        // caller's list do not reach the grid.
        urlList.addAll(urls.subList(0, Math.min(MAX_COUNT, urls.size())));
        // Old children are dropped before rebuilding, so child i always matches urlList.get(i).
        removeAllViews();
        for (int i = 0; i < urlList.size(); i++) {
            // Copied per loop pass so each listener reports its own position rather than the
            // loop's final value.
            final int index = i;
            RatioImageView imageView = new RatioImageView(getContext());
            imageView.setScaleType(RatioImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickImage(index, urlList.get(index), urlList);
                }
            });
            addView(imageView);
            // A lone picture is not loaded here; onLayout loads it once the width is known.
            if (urlList.size() > 1) {
                displayImage(imageView, urlList.get(i));
            }
        }
        oneImagePending = urlList.size() == 1;
        requestLayout();
    }

    protected void setOneImageLayoutParams(RatioImageView imageView, int width, int height) {
        imageView.setLayoutParams(new LayoutParams(width, height));
        requestLayout();
    }

    private int cellSize(int width) {
        // Three equal cells and two gaps fill the content width, with integer division. For
        // example, width 1080, no padding and spacing 6 give (1080 - 12) / 3 = 356 px.
        return (width - getPaddingLeft() - getPaddingRight() - (COLUMNS - 1) * spacing) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = 0;
        if (count == 1) {
            View child = getChildAt(0);
            LayoutParams lp = child.getLayoutParams();
            // Children added by addView get default wrap-content params, which are negative and so
            // fall back to one cell. Only positive sizes, as set by setOneImageLayoutParams, are
            // used.
            int w = lp != null && lp.width > 0 ? lp.width : cellSize(width);
            // With no positive height, the picture becomes a square of its width.
            int h = lp != null && lp.height > 0 ? lp.height : w;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            height = h;
        } else if (count > 1) {
            int cell = cellSize(width);
            // Four pictures use two columns, giving a 2×2 block. Five use three columns: rows = (5
            // + 2) / 3 = 2, so the height is 2 × 356 + 6 = 718 px.
            int columns = count == 4 ? 2 : COLUMNS;
            int rows = (count + columns - 1) / columns;
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
            }
            height = rows * cell + (rows - 1) * spacing;
        }
        // The width is taken from the spec size whatever its mode; the height is only what the
        // rows need.
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int columns = count == 4 ? 2 : COLUMNS;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The column is i % columns and the row is i / columns. The single child (i = 0)
            // therefore sits at the padding origin.
            int left = getPaddingLeft() + (i % columns) * (child.getMeasuredWidth() + spacing);
            int top = getPaddingTop() + (i / columns) * (child.getMeasuredHeight() + spacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // The one picture is loaded once the width it may take is known.
        if (oneImagePending && r - l > 0) {
            oneImagePending = false;
            RatioImageView imageView = (RatioImageView) getChildAt(0);
            // The content width, excluding padding, is the most the single picture may take.
            int parentWidth = r - l - getPaddingLeft() - getPaddingRight();
            if (displayOneImage(imageView, urlList.get(0), parentWidth)) {
                // setOneImageLayoutParams requests another layout. Because oneImagePending was
                // cleared first, that pass does not load the picture again.
                setOneImageLayoutParams(imageView, parentWidth, parentWidth);
            }
        }
    }

    /**
     * Called when the picture at index i is tapped.
     */
    public abstract void onClickImage(int i, String url, List<String> urlList);

    /**
     * Loads a picture into one cell of the grid.
     */
    public abstract void displayImage(RatioImageView imageView, String url);

    /**
     * Loads the only picture; the subclass sizes it through setOneImageLayoutParams. True asks
     * the grid to give it the whole width instead.
     */
    public abstract boolean displayOneImage(RatioImageView imageView, String url, int parentWidth);

    /**
     * Loads the only picture when its own size is known ahead.
     */
    public abstract void displayOneImage(RatioImageView imageView, String url, int parentWidth, int oW, int oH);
}
