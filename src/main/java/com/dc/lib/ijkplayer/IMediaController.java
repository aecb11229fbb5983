/*
 * IjkVideoView reads isShowing on each tap to choose between hide and show.
 */
package com.dc.lib.ijkplayer;

/**
 * The control panel over an IjkVideoView; a tap on a touchable view shows or hides it.
 */
public interface IMediaController {
    void hide();

    void show();

    boolean isShowing();
}
