/*
 * Callbacks from a player for state changes, saved snapshots and saved recordings.
 */
package com.dc.heijian.p2p.m;

import com.dc.heijian.p2p.b.PlayState;

public interface IPlayListener {
    void onStateChanged(PlayState state);

    void onSnapshot(String filepath);

    void onRecord(String filepath);
}
