/*
 * Lets the player reach the SurfaceView it draws into without knowing which kind of view backs it.
 */
package com.dc.heijian.p2p.v;

import android.view.SurfaceView;

/**
 * The view that shows a live P2P stream: a plain SurfaceView for the hardware decoder, a
 * GLFrameSurface for the software decoder.
 */
public interface IP2PView {
    SurfaceView getSurfaceView();
}
