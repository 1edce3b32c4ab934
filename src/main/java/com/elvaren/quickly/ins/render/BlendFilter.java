/*
 * An offscreen filter. Each draw clears its framebuffer texture to transparent black, then draws
 * the input with blending on. Blending is switched off again so that later filters draw opaque.
 */
package com.elvaren.quickly.ins.render;

import android.content.res.Resources;
import android.opengl.GLES20;

/** Composites its (premultiplied) input over a cleared, transparent texture of its own. */
public class BlendFilter extends TextureFilter {

    public BlendFilter(Resources resources) {
        super(FRAGMENT_SHADER, GLES20.GL_TEXTURE_2D, COORDS, true);
    }

    @Override
    protected void onDraw() {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.onDraw();
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
