/*
 * Stand-in for the WheelPicker library (not served): a View that shows a list as a vertical wheel of
 * text rows, with the selected row in the middle. Dragging or flinging vertically moves the
 * selection (wrapping when cyclic) and reports it to the OnItemSelectedListener.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final int itemHeight;
    private List data = new ArrayList();
    private int selectedPosition;
    private int touchStartPosition;
    private float dragOffset;
    private boolean cyclic;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (paint.getTextSize() * 2);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragOffset += distanceY;
                int steps = (int) (dragOffset / itemHeight);
                dragOffset -= steps * itemHeight;
                moveBy(steps);
                return true;
            }

            // A fling here moves the selection at once by whole rows with no inertial scroll,
            // unlike the library, which animates the wheel and settles on a row.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // roughly the rows that a tenth of a second at this speed would pass
                moveBy(Math.round(-velocityY / 10f / itemHeight));
                return true;
            }
        });
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        selectedPosition = clamp(selectedPosition);
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * animated is ignored in this stub, so the selection always jumps; the library scrolls the
     * wheel to the row when it is true.
     */
    public void setSelectedItemPosition(int position, boolean animated) {
        selectedPosition = clamp(position);
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private void moveBy(int steps) {
        int size = data.size();
        if (steps == 0 || size == 0) {
            return;
        }
        selectedPosition = cyclic ? ((selectedPosition + steps) % size + size) % size : clamp(selectedPosition + steps);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchStartPosition = selectedPosition;
            dragOffset = 0;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragOffset = 0;
            invalidate();
            if (selectedPosition != touchStartPosition && listener != null && !data.isEmpty()) {
                listener.onItemSelected(this, data.get(selectedPosition), selectedPosition);
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = data.size();
        if (size == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f - dragOffset;
        float baseline = -(paint.ascent() + paint.descent()) / 2;
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = selectedPosition + i;
            if (cyclic) {
                position = (position % size + size) % size;
            } else if (position < 0 || position >= size) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(data.get(position)), centerX, centerY + i * itemHeight + baseline, paint);
        }
    }
}
