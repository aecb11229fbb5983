/*
 * Adds a clear icon to the end compound drawable slot. It is shown or hidden by updateClearIcon
 * whenever the text or the focus changes, and a touch release over the icon's area empties the
 * field. The other three compound drawables are left as the layout set them.
 */
package com.dc.heijian.m.main.lib.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.dc.lib.main.common.R;

/**
 * EditText with a clear icon at its end. The icon shows while the field has focus and text; a tap
 * on it empties the field.
 */
public class ClearAllEditText extends AppCompatEditText {

    /**
     * Null until init runs; onFocusChanged relies on that to skip updates during the super
     * constructor.
     */
    private Drawable clearIcon;

    public ClearAllEditText(Context context) {
        super(context);
        init();
    }

    public ClearAllEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearAllEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.clear_all_edit_text_icon);
        // The icon is a square 1.2 times the text size in pixels, so text of 40 px gives a 48 by
        // 48 icon.
        int size = (int) (getTextSize() * 1.2f);
        clearIcon.setBounds(0, 0, size, size);
        // afterTextChanged fires for typing and for setText alike, so clearing the field through
        // the icon also hides the icon.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Sets the starting state; a field built without focus starts with no icon.
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // The icon needs both focus and at least one character; losing focus hides it even when
        // text remains.
        boolean show = hasFocus() && length() > 0;
        // Index 2 is the right slot; the left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Called from the super constructor too, before init has run.
        if (clearIcon != null) {
            updateClearIcon();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This hit test counts from the right edge only. With width 600, right padding 20 and a 48
        // px icon, a release at x of 532 or more clears the text. Down and move events still go to
        // the super class.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            // The release is consumed, so it does not also move the cursor.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
