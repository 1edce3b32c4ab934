package com.elvaren.quickly.ins.render;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Draws a bitmap into a rectangle of the bound target. setViewport takes x, y from the top-left
 * of the target (its size comes from setSize); a width and height of 0 mean the bitmap's own size.
 */
public class BitmapRenderer extends TextureFilter {

    private Bitmap bitmap;
    private boolean uploaded;
    private final int[] texture = new int[1];
    private int x;
    private int y;
    private int viewWidth;
    private int viewHeight;

    public BitmapRenderer(Resources resources) {
        super(FRAGMENT_SHADER, GLES20.GL_TEXTURE_2D, FLIPPED_COORDS, false);
    }

    /** Kept until create() or draw() uploads it on the GL thread. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        uploaded = false;
    }

    public void setViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void create() {
        super.create();
        // A new GL context holds none of the old texture.
        texture[0] = 0;
        uploaded = false;
        upload();
    }

    @Override
    protected void onDraw() {
        upload();
        if (bitmap == null) {
            return;
        }
        int w = viewWidth > 0 ? viewWidth : bitmap.getWidth();
        int h = viewHeight > 0 ? viewHeight : bitmap.getHeight();
        // GL's viewport origin is the bottom-left corner.
        GLES20.glViewport(x, height - y - h, w, h);
        drawQuad(texture[0]);
    }

    private void upload() {
        if (uploaded || bitmap == null) {
            return;
        }
        if (texture[0] == 0) {
            GLES20.glGenTextures(1, texture, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        uploaded = true;
    }
}
