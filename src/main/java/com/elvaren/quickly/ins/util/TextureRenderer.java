package com.elvaren.quickly.ins.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import com.elvaren.quickly.ins.render.BaseRenderer;
import com.elvaren.quickly.ins.render.BitmapRenderer;
import com.elvaren.quickly.ins.render.BlendFilter;
import com.elvaren.quickly.ins.render.OesTextureFilter;
import com.elvaren.quickly.ins.render.OverlayFilter;
import com.elvaren.quickly.ins.render.TextureFilter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws SurfaceTexture frames in four passes: the OES pass into an offscreen texture, then
 * overlay, blend, and finally the output pass to the view.
 */
public class TextureRenderer implements GLSurfaceView.Renderer {
  private final OverlayFilter overlayPass;
  private TextureFilter blendPass;
  private OesTextureFilter firstPass;
  private TextureFilter outputPass;
  private SurfaceTexture surfaceTexture;
  private int[] framebufferId = new int[1];
  private int[] textureId = new int[1];

  private int viewWidth;
  private int viewHeight;

  private float[] transformMatrix = new float[16];
  private float[] watermarkMatrix;

  public TextureRenderer(Context context, Resources resources, Bitmap bitmap) {
    firstPass = new OesTextureFilter(resources);
    outputPass = new BaseRenderer(resources);
    overlayPass = new OverlayFilter(resources);
    blendPass = new BlendFilter(resources);
    watermarkMatrix = GlUtils.getOriginalMatrix();
    GlUtils.flip(watermarkMatrix, false, true);
    // 1x1 transparent placeholder used when no watermark bitmap is given
    Bitmap tempBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    tempBitmap.eraseColor(Color.parseColor("#00000000"));
    Bitmap placeholderBitmap = Bitmap.createScaledBitmap(tempBitmap, 1, 1, true);
    if (bitmap != null) {
      BitmapRenderer bitmapRenderer = new BitmapRenderer(resources);
      // Scales the watermark so its width becomes AppConfig.videoWidth / 2, using integer
      // division. For example, width 400 with videoWidth 720 gives a factor of 400/360, and the
      // height uses the same factor.
      float scaleFactor = (float) bitmap.getWidth() / (AppConfig.videoWidth / 2);
      Bitmap newBitmap = BitmapScaler.scaleBitmap(bitmap, (int) (bitmap.getWidth() / scaleFactor), (int) (bitmap.getHeight() / scaleFactor));
      bitmapRenderer.setBitmap(newBitmap);
      if (TextUtils.equals(AppConfig.watermarkPosition, "bottom_left")) {
        // videoWidth serves as the right edge and videoHeight as the bottom edge when the scaled
        // watermark is placed.
        bitmapRenderer.setViewport(0, AppConfig.videoHeight - newBitmap.getHeight(), 0, 0);
      } else if (TextUtils.equals(AppConfig.watermarkPosition, "bottom_right")) {
        bitmapRenderer.setViewport(AppConfig.videoWidth - newBitmap.getWidth(), AppConfig.videoHeight - newBitmap.getHeight(), 0, 0);
      } else if (TextUtils.equals(AppConfig.watermarkPosition, "top_left")) {
        bitmapRenderer.setViewport(0, 0, 0, 0);
      } else {
        // "top_right" and any other value
        bitmapRenderer.setViewport(AppConfig.videoWidth - newBitmap.getWidth(), 0, 0, 0);
      }
      overlayPass.addFilter(bitmapRenderer);
    } else {
      BitmapRenderer bitmapRenderer = new BitmapRenderer(resources);
      bitmapRenderer.setBitmap(placeholderBitmap);
      // The transparent 1x1 placeholder is placed at x = videoWidth. This way the overlay pass
      // still has exactly one filter when no bitmap is given.
      bitmapRenderer.setViewport(AppConfig.videoWidth, 0, 0, 0);
      overlayPass.addFilter(bitmapRenderer);
    }
  }

  public SurfaceTexture getSurfaceTexture() {
    return surfaceTexture;
  }

  public void setFlipped(boolean isFlippedVertically) {
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    // Latches the newest frame into the OES texture. This must run on the GL thread before the
    // first pass samples it.
    surfaceTexture.updateTexImage();
    // The first pass renders into textureId, so the later filters read a regular 2D texture
    // instead of the external one.
    FrameBufferHelper.bindFrameBuffer(framebufferId[0], textureId[0]);
    GLES20.glViewport(0, 0, viewWidth, viewHeight);
    firstPass.draw();
    FrameBufferHelper.unbindFrameBuffer();
    overlayPass.setTextureId(textureId[0]);
    overlayPass.draw();
    blendPass.setTextureId(overlayPass.getOutputTexture());
    blendPass.draw();
    // Resets the viewport to the full view before the final pass draws to the screen.
    GLES20.glViewport(0, 0, viewWidth, viewHeight);
    outputPass.setTextureId(blendPass.getOutputTexture());
    outputPass.draw();
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    viewWidth = width;
    viewHeight = height;
    // The old framebuffer and texture are deleted before new ones are made at the new size. On the
    // first call the ids are 0, which GL ignores.
    GLES20.glDeleteFramebuffers(1, framebufferId, 0);
    GLES20.glDeleteTextures(1, textureId, 0);
    GLES20.glGenFramebuffers(1, framebufferId, 0);
    FrameBufferHelper.createTextures(
        1, textureId, 0, GLES20.GL_RGBA, viewWidth, viewHeight);
    overlayPass.setSize(viewWidth, viewHeight);
    blendPass.setSize(viewWidth, viewHeight);
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    // This external OES texture receives SurfaceTexture frames, with linear filtering for both
    // minification and magnification.
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
    GLES20.glTexParameterf(
        GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
    GLES20.glTexParameterf(
        GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

    // surfaceTexture stays null until this runs, so getSurfaceTexture and onDrawFrame depend on
    // the surface having been created. A recreated surface releases the previous one first.
    if (surfaceTexture != null) {
      surfaceTexture.release();
    }
    surfaceTexture = new SurfaceTexture(textures[0]);
    firstPass.create();
    firstPass.setTextureId(textures[0]);
    overlayPass.create();
    blendPass.create();
    outputPass.create();
  }
}
