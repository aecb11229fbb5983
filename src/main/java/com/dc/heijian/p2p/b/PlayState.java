/*
 * Holds one integer state, written by a player thread and read elsewhere.
 */
package com.dc.heijian.p2p.b;

/**
 * A player's state: 1 starting, 2 playing (a first frame was shown), 3 stopped; 0 before start.
 */
public class PlayState {
    /**
     * volatile so a state set on one thread is seen at once by the others.
     */
    private volatile int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
