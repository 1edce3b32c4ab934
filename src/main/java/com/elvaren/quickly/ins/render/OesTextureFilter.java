package com.elvaren.quickly.ins.render;

import android.content.res.Resources;
import android.opengl.GLES11Ext;

/**
 * Draws a SurfaceTexture's external (OES) texture to the bound target. Its buffers are stored top
 * row first, so the texture is sampled flipped vertically.
 */
public class OesTextureFilter extends TextureFilter {

    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vCoord;\nuniform samplerExternalOES uTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(uTexture, vCoord);\n}\n";

    public OesTextureFilter(Resources resources) {
        super(FRAGMENT_SHADER, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, FLIPPED_COORDS, false);
    }
}
