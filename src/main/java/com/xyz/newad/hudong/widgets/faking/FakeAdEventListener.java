/*
 * Four callbacks a listener implements to follow the ad's life, one per event.
 */
package com.xyz.newad.hudong.widgets.faking;

/**
 * The events of a native-notification ad's view (FakeAdController).
 */
public interface FakeAdEventListener {
    void onShow();

    void onClick();

    void onClose();

    void onDismiss();
}
