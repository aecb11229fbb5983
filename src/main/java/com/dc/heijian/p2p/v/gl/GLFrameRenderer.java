/*
 * Shows decoded I420 video through OpenGL ES 2.0. The producing thread calls update with the frame
 * size and then copyFrom with each frame; both hold the renderer's lock and fill three direct
 * buffers, one per plane. The GL thread takes the same lock in onDrawFrame, uploads the buffers as
 * luminance textures on units 0 to 2, and draws a full-view strip whose fragment shader converts
 * YUV to RGB. The surface redraws only when copyFrom asks it to, so frames are drawn at the rate
 * they arrive.
 */
package com.dc.heijian.p2p.v.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 frames: update sets the frame size, copyFrom copies a frame's three planes and asks the
 * surface for a redraw; on the GL thread the planes become luminance textures that a shader turns
 * into RGB (BT.601) over the whole view.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
    /**
     * Passes each corner's position and texture coordinate through unchanged; the fragment shader
     * then gets vTexCoord interpolated across the quad.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPosition; attribute vec2 aTexCoord;"
            + " varying vec2 vTexCoord; void main() { gl_Position = aPosition; vTexCoord = aTexCoord; }";
    /**
     * Video-range conversion: luma is shifted by 0.0625 and scaled by 1.164, and chroma is centred
     * on 0.5. E.g. a Y byte of 235 with neutral chroma gives 1.164 * (0.9216 - 0.0625) ≈ 1.0, full
     * white.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float; varying vec2 vTexCoord;"
            + " uniform sampler2D tex_y; uniform sampler2D tex_u; uniform sampler2D tex_v;"
            + " void main() { float y = 1.164 * (texture2D(tex_y, vTexCoord).r - 0.0625);"
            + " float u = texture2D(tex_u, vTexCoord).r - 0.5; float v = texture2D(tex_v, vTexCoord).r - 0.5;"
            + " gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0); }";
    /** x, y, s, t of a strip covering the view */
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};
    /**
     * Uniform names in plane order, so index i is bound to texture unit i in onDrawFrame.
     */
    private static final String[] SAMPLERS = {"tex_y", "tex_u", "tex_v"};

    private final GLFrameSurface surface;
    /**
     * A direct, native-order buffer, as glVertexAttribPointer needs. put leaves the position at
     * the end, so onDrawFrame sets it before each use.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    /**
     * GL texture names for Y, U and V. They are valid only in the context created in
     * onSurfaceCreated.
     */
    private final int[] textures = new int[3];
    /**
     * Planes of the latest frame, shared by copyFrom and onDrawFrame under this object's lock.
     * They stay null until the first update.
     */
    private final ByteBuffer[] planes = new ByteBuffer[3];
    /**
     * Linked in onSurfaceCreated; 0 until then.
     */
    private int program;
    /**
     * The size the planes were allocated for. copyFrom drops frames of any other size.
     */
    private int frameWidth;
    private int frameHeight;

    /**
     * @param context not used for drawing; LivePlayer passes null
     */
    public GLFrameRenderer(Context context, GLFrameSurface surface) {
        this.surface = surface;
    }

    /**
     * Reallocates only when the size changes, so calling it before every frame is cheap. Each
     * chroma plane is a quarter of luma: 1280x720 gives 921600 bytes of Y and 230400 each of U and
     * V.
     */
    public synchronized void update(int width, int height) {
        if (width == frameWidth && height == frameHeight && planes[0] != null) {
            return;
        }
        frameWidth = width;
        frameHeight = height;
        planes[0] = ByteBuffer.allocateDirect(width * height);
        planes[1] = ByteBuffer.allocateDirect(width * height / 4);
        planes[2] = ByteBuffer.allocateDirect(width * height / 4);
    }

    /**
     * Frames whose size differs from the last update, or that come before any update, are dropped
     * silently. yuv must hold at least width*height*3/2 bytes, Y then U then V, or put throws
     * IndexOutOfBoundsException.
     */
    public synchronized void copyFrom(byte[] yuv, int width, int height) {
        if (width != frameWidth || height != frameHeight || planes[0] == null) {
            return;
        }
        int offset = 0;
        for (ByteBuffer plane : planes) {
            // clear resets position and limit so that put fills from 0 to capacity. position(0)
            // afterwards lets glTexImage2D read from the start.
            plane.clear();
            plane.put(yuv, offset, plane.capacity());
            plane.position(0);
            // Offsets walk the planes in order: for 1280x720, U starts at 921600 and V at 1152000.
            offset += plane.capacity();
        }
        // Only this call makes the surface draw, since it renders only when dirty.
        surface.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread each time a new EGL context is created. Program and textures
        // belong to that context, so both are rebuilt here.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        // Linear filtering and edge clamping let the view scale the frame. Under ES 2.0, clamping
        // is also required for textures whose size is not a power of two.
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad fills the whole viewport, so the picture is stretched to the view without
        // keeping its aspect ratio.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clearing first leaves a black view until the first frame has been copied.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        // The lock keeps copyFrom from rewriting the planes while they are being uploaded.
        synchronized (this) {
            if (planes[0] == null) {
                return;
            }
            // Plane rows are tightly packed, so an alignment of 1 keeps widths that are not a
            // multiple of 4 from being misread.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            for (int i = 0; i < 3; i++) {
                // Chroma planes are half size in both directions: a 1280x720 frame uploads
                // 1280x720 of Y and 640x360 each of U and V.
                int w = i == 0 ? frameWidth : frameWidth / 2;
                int h = i == 0 ? frameHeight : frameHeight / 2;
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
                // Binds sampler i to unit i, matching the SAMPLERS order.
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, SAMPLERS[i]), i);
            }
        }
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // Both attributes read one buffer with a 16-byte stride (four floats): position from float
        // 0 of each vertex, texture coordinate from float 2.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        // Four vertices as a strip make the two triangles of the quad. t runs opposite to y, so
        // row 0 of the frame appears at the top.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Returns the new shader name for onSurfaceCreated to attach.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
