/*
 * The callbacks a host implements for a floating ad: show, click, close, visibility changes and
 * dismiss.
 */
package com.xyz.newad.hudong.widgets;

/**
 * The host's listener of a floating ad (FloatAD).
 */
public interface FloatListener {
    void onShow();

    void onClick();

    void onClose();

    void onVisible();

    void onInvisible();

    void onDismiss();
}
