/*
 * An offscreen filter that first copies its input into its framebuffer, then blends each added
 * BitmapRenderer over it, in the order they were added. create() and setSize() are passed on to
 * every renderer already added, so they share this filter's GL context and target size.
 */
package com.elvaren.quickly.ins.render;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

/** Copies its input into its own texture, then blends each added bitmap on top of it. */
public class OverlayFilter extends TextureFilter {

    /**
     * Drawn in insertion order, so a later bitmap covers an earlier one where they overlap.
     */
    private final List<BitmapRenderer> filters = new ArrayList<>();

    public OverlayFilter(Resources resources) {
        super(FRAGMENT_SHADER, GLES20.GL_TEXTURE_2D, COORDS, true);
    }

    public void addFilter(BitmapRenderer filter) {
        filters.add(filter);
    }

    @Override
    public void create() {
        super.create();
        for (BitmapRenderer filter : filters) {
            filter.create();
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        for (BitmapRenderer filter : filters) {
            // Each renderer needs the target height to turn its top-left y into GL's bottom-left
            // viewport.
            filter.setSize(width, height);
        }
    }

    @Override
    protected void onDraw() {
        super.onDraw();
        // Bitmaps uploaded by GLUtils are premultiplied.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (BitmapRenderer filter : filters) {
            // Each one draws into this filter's framebuffer. It is still bound because draw()
            // unbinds only after onDraw() returns.
            filter.draw();
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
