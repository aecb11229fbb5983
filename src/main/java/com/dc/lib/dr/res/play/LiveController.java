/*
 * Holds the visibility flag of the live view's control panel. show() takes effect only while
 * landscape is set, and switching orientation shows the panel in landscape and hides it in
 * portrait.
 */
package com.dc.lib.dr.res.play;

import com.dc.lib.ijkplayer.IMediaController;

/**
 * Control panel of the live view. Its controls lie over the video only in landscape, so it shows
 * only there; in portrait the screen's own buttons stay below the video.
 */
public class LiveController implements IMediaController {
    private boolean land;
    private boolean showing;

    public void setLandOrientation(boolean land) {
        this.land = land;
        showing = land;
    }

    @Override
    public void hide() {
        showing = false;
    }

    @Override
    public void show() {
        showing = land;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }
}
