package com.dc.lib.ijkplayer;

/**
 * The player's next and previous buttons.
 */
public interface PlayerActionListener {
    void onNextClicked();

    void onPreviousClicked();
}
