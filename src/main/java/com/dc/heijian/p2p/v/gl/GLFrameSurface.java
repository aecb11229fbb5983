/*
 * A GLSurfaceView that switches itself to on-demand drawing whenever a renderer is set.
 */
package com.dc.heijian.p2p.v.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The surface of the software-decoding live player. It draws only when its GLFrameRenderer has a
 * new frame.
 */
public class GLFrameSurface extends GLSurfaceView {

    public GLFrameSurface(Context context) {
        super(context);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // Must come after super.setRenderer, because GLSurfaceView accepts a render mode only once
        // its render thread exists. After this, GLFrameRenderer.copyFrom triggers each draw
        // through requestRender.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
