/*
 * Six callbacks that the floating view raises, from appearing, through visibility changes, to
 * dismissal.
 */
package com.xyz.newad.hudong.widgets.floating;

/**
 * The events of a floating ad's view (EnFloatingView).
 */
public interface FloatAdEvents {
    void onShow();

    void onClick();

    void onClose();

    void onVisible();

    void onInvisible();

    void onDismiss();
}
