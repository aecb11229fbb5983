/*
 * Carries one integer failure code from the connection to its listener.
 */
package com.dc.heijian.p2p.b;

/**
 * A P2P failure during streaming: 1 session closed by the device, 2 device timed out, 3 invalid
 * session.
 */
public class P2PError {
    /**
     * P2PPresenter reports this code negated, so 2 reaches its listener as state -2.
     */
    public int mCode;

    public P2PError(int code) {
        mCode = code;
    }
}
