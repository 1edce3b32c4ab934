/*
 * Feeds frames written to a Surface into a TextureRenderer for drawing. A producer writes into
 * getSurface, and the SurfaceTexture behind it calls onFrameAvailable, which sets a flag under the
 * lock. The consumer calls awaitFrame to block until that flag is set and clear it, then calls
 * drawFrame to render. Each awaitFrame must be matched by one delivered frame, because a second
 * frame arriving before the flag is cleared throws. After release the renderer fields are null, so
 * no other method may be called.
 */
package com.elvaren.quickly.ins.render2;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.elvaren.quickly.ins.MyApplication;
import com.elvaren.quickly.ins.bean.Dimensions;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.TextureRenderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class SurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener {

    private SurfaceTexture surfaceTexture;
    private boolean frameAvailable;
    private TextureRenderer renderer;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private EGL10 egl;
    private Object lock = new Object();
    private Surface surface;

    public SurfaceRenderer(Dimensions dimensions) {
        // Zero or negative sizes are rejected before any renderer or texture is created.
        if (dimensions.width <= 0 || dimensions.height <= 0) {
            throw new IllegalArgumentException();
        }
        setup(dimensions);
    }

    private void setup(Dimensions dimensions) {

        // 取出静态Bitmap的引用，并将其赋null
        Bitmap bitmap = AppConfig.stampBitmap;
        // Clearing the static reference hands the stamp bitmap to this renderer alone. A renderer
        // built later gets null unless AppConfig.stampBitmap is set again.
        AppConfig.stampBitmap = null;
        
        renderer = new TextureRenderer(MyApplication.getInstance(), MyApplication.getInstance().getResources(), bitmap);
        // The renderer callbacks are driven by hand with null arguments, created before changed.
        // getSurfaceTexture is read only after both have run.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, dimensions.width, dimensions.height);
        surfaceTexture = renderer.getSurfaceTexture();
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    public void release() {
        if (egl != null) {
            if (egl.eglGetCurrentContext().equals(eglContext)) {
                egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            }
            egl.eglDestroySurface(eglDisplay, eglSurface);
            egl.eglDestroyContext(eglDisplay, eglContext);
        }
        surface.release();
        eglDisplay = null;
        eglContext = null;
        eglSurface = null;
        egl = null;
        renderer = null;
        surface = null;
        surfaceTexture = null;
    }

    public void setFlipped(boolean isFlipped) {
        renderer.setFlipped(isFlipped);
    }

    public Surface getSurface() {
        return surface;
    }

    public void awaitFrame() {
        synchronized (lock) {
            while (!frameAvailable) {
                try {
                    // The 500 ms timeout only re-checks the flag, so the loop keeps waiting until
                    // a frame arrives. An interrupt ends the wait as a RuntimeException.
                    lock.wait(500);
                    if (!frameAvailable)
                        ;
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
            frameAvailable = false;
        }
    }

    public void drawFrame() {
        renderer.onDrawFrame(null);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized(lock) {
            if (frameAvailable) {
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            lock.notifyAll();
        }
    }
}
