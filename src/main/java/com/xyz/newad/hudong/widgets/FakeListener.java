/*
 * The callbacks a host implements to hear a native-notification ad being shown, clicked, closed or
 * dismissed.
 */
package com.xyz.newad.hudong.widgets;

/**
 * The host's listener of a native-notification ad (FakeAD).
 */
public interface FakeListener {
    void onShow();

    void onClick();

    void onClose();

    void onDismiss();
}
