/*
 * The view's height is split into 27 equal rows, one per entry of LETTERS. onDraw paints each
 * letter centred in its row, and onTouchEvent maps the touch's y to the same row. chosen is set
 * from outside to highlight a letter. touched remembers the row under the finger, so a drag
 * reports each new letter once, and lifting reports false with the last row.
 */
package com.dc.app.vt.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The index bar beside the contacts list: "#" and A to Z from top to bottom. Touching it reports
 * the letter under the finger, and the chosen letter is drawn highlighted.
 */
public class SlideBar extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * isTouched is true while the finger is down and false on release or cancel.
     */
    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(boolean isTouched, String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListenner listener;
    /**
     * Index into LETTERS of the highlighted letter; -1 means none.
     */
    private int chosen = -1;
    /**
     * The row last reported during the current touch; -1 when no finger is down.
     */
    private int touched = -1;

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listener) {
        this.listener = listener;
    }

    /**
     * Highlights the given letter; one that is not on the bar clears the highlight.
     */
    public void setCurrentIndexChoosed(String letter) {
        chosen = -1;
        for (int i = 0; i < LETTERS.length; i++) {
            // equalsIgnoreCase lets "a" highlight "A". A null letter matches nothing and so clears
            // the highlight.
            if (LETTERS[i].equalsIgnoreCase(letter)) {
                chosen = i;
            }
        }
        invalidate();
    }

    public void setNoneIndexChoosed() {
        chosen = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a height of 540 px gives rows of 20 px.
        float cell = getHeight() / (float) LETTERS.length;
        // The text size is the smaller of 80% of the row height and 60% of the width, so letters
        // fit a narrow bar.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.6f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#31C27C") : Color.LTGRAY);
            // The baseline sits at 0.8 of the row: with 20 px rows, "#" is drawn at y 16 and "A"
            // at y 36.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a height of 540, y 100 gives 100 / 540 × 27 = 5, which is "E". A y above the top or
        // below the bottom is clamped to "#" or "Z".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != touched) {
                    touched = index;
                    if (listener != null) {
                        listener.onTouchLetterChange(true, LETTERS[index]);
                    }
                }
                // Returning true on DOWN keeps MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset so the next touch reports its first letter even when it is the same as
                // last time.
                touched = -1;
                if (listener != null) {
                    listener.onTouchLetterChange(false, LETTERS[index]);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
