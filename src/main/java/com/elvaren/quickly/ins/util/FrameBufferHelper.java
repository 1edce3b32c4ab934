/*
 * Static OpenGL ES 2.0 helpers for rendering into textures. createTextures allocates empty
 * textures, bindFrameBuffer makes a framebuffer current with one of those textures as colour
 * attachment 0, and unbindFrameBuffer returns drawing to the default framebuffer, id 0. Every call
 * needs a GL context that is current on the calling thread.
 */
package com.elvaren.quickly.ins.util;

import android.opengl.GLES20;

public class FrameBufferHelper {

    /** Binds the framebuffer and attaches the texture as its colour buffer. */
    public static void bindFrameBuffer(int frameBufferId, int textureId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        // Mip level 0 is the only level that createTextures allocates, so it is the level
        // attached.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
    }

    public static void unbindFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Generates n empty width x height textures into ids, with linear filtering and edge clamping. */
    public static void createTextures(int n, int[] ids, int offset, int glFormat, int width, int height) {
        // ids must hold at least offset + n entries, because names are written from index offset;
        // that is also why the loop runs from offset rather than from 0.
        GLES20.glGenTextures(n, ids, offset);
        for (int i = offset; i < offset + n; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[i]);
            // A null pixel buffer only reserves storage. glFormat serves as both the internal and
            // the pixel format, which GLES 2.0 requires to match.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, glFormat, width, height, 0, glFormat,
                    GLES20.GL_UNSIGNED_BYTE, null);
            // No mipmaps are generated, so the minifying filter must stay a non-mipmap mode or the
            // texture would be incomplete.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Leaving GL_TEXTURE_2D unbound stops later parameter calls from changing the last texture
        // created here.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
