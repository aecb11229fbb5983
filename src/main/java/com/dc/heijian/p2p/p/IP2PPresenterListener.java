/*
 * Callbacks to the screen for snapshots, recordings and numeric states.
 */
package com.dc.heijian.p2p.p;

/**
 * Called on the main thread. States: 1 starting, 2 playing, 3 stopped; -1 closed by the device,
 * -2 device timed out, -3 invalid session, -4 wrong account or password, -5 other connect failure.
 */
public interface IP2PPresenterListener {
    void onSnapshot(String filepath);

    void onRecord(String filepath);

    void onStateChanged(int state);
}
