/*
 * A TextView that always claims focus, so a marquee set in its layout keeps scrolling even while
 * another view holds the real focus.
 */
package com.dc.app.vt.plugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that keeps scrolling: the marquee of a TextView runs only while it reports
 * focus.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
