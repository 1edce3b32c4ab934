/*
 * Base of the GL filter chain. A filter is built from a fragment shader, a texture target, texture
 * coordinates and an offscreen flag. create() compiles and links the program. setSize() records
 * the target size and, for an offscreen filter, rebuilds its framebuffer and output texture.
 * draw() renders the texture given by setTextureId() through onDraw(), which subclasses extend
 * with blending or extra drawing around drawQuad(). The calls must come on the GL thread in the
 * order create, setSize, draw, because create() resets the framebuffer ids that setSize() fills
 * in.
 */
package com.elvaren.quickly.ins.render;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.elvaren.quickly.ins.util.FrameBufferHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws its input texture on a full-screen quad. An offscreen filter renders into its own
 * framebuffer texture (made by setSize, read with getOutputTexture); others draw to the bound target.
 */
public class TextureFilter {

    /**
     * Passes each position through unchanged and hands its texture coordinate to the fragment
     * stage.
     */
    static final String VERTEX_SHADER = "attribute vec4 aPosition;\nattribute vec2 aCoord;\n"
            + "varying vec2 vCoord;\nvoid main() {\n  gl_Position = aPosition;\n  vCoord = aCoord;\n}\n";
    static final String FRAGMENT_SHADER = "precision mediump float;\nvarying vec2 vCoord;\n"
            + "uniform sampler2D uTexture;\nvoid main() {\n  gl_FragColor = texture2D(uTexture, vCoord);\n}\n";
    /**
     * One (s, t) pair per vertex, in POSITIONS order: bottom-left (0,0), bottom-right (1,0),
     * top-left (0,1), top-right (1,1).
     */
    static final float[] COORDS = {0, 0, 1, 0, 0, 1, 1, 1};
    /** For images stored top row first (bitmaps, SurfaceTexture buffers). */
    static final float[] FLIPPED_COORDS = {0, 1, 1, 1, 0, 0, 1, 0};
    /**
     * The four corners of clip space in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right. The two triangles cover the whole target.
     */
    private static final float[] POSITIONS = {-1, -1, 1, -1, -1, 1, 1, 1};

    private final String fragmentShader;
    private final int textureTarget;
    private final boolean offscreen;
    /**
     * Direct buffers in native byte order, because GL reads them outside the Java heap.
     */
    private final FloatBuffer positionBuffer = toBuffer(POSITIONS);
    private final FloatBuffer coordBuffer;
    private int program;
    private int positionHandle;
    private int coordHandle;
    private int textureHandle;
    private final int[] frameBuffer = new int[1];
    private final int[] outputTexture = new int[1];
    /**
     * The input texture, and the size of the target that subclasses such as BitmapRenderer read to
     * place their drawing.
     */
    protected int textureId;
    protected int width;
    protected int height;

    /**
     * A plain copy: 2D sampler, unflipped coordinates, drawing to whatever target is bound.
     */
    public TextureFilter(Resources resources) {
        this(FRAGMENT_SHADER, GLES20.GL_TEXTURE_2D, COORDS, false);
    }

    TextureFilter(String fragmentShader, int textureTarget, float[] coords, boolean offscreen) {
        this.fragmentShader = fragmentShader;
        this.textureTarget = textureTarget;
        this.offscreen = offscreen;
        coordBuffer = toBuffer(coords);
    }

    public void create() {
        program = createProgram(VERTEX_SHADER, fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "aCoord");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        // Ids from a lost context must not be deleted in this one.
        frameBuffer[0] = 0;
        outputTexture[0] = 0;
    }

    /** Size of the target drawn into; an offscreen filter (re)creates its framebuffer texture. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // A filter that is not offscreen only records the size, which its subclasses use for their
        // viewports.
        if (!offscreen) {
            return;
        }
        // GL ignores the name 0 in glDelete*, so the first call after create() deletes nothing. A
        // later resize frees the previous pair before making a new one.
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        GLES20.glDeleteTextures(1, outputTexture, 0);
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        FrameBufferHelper.createTextures(1, outputTexture, 0, GLES20.GL_RGBA, width, height);
        FrameBufferHelper.bindFrameBuffer(frameBuffer[0], outputTexture[0]);
        // Checked while the new framebuffer is bound, then unbound before any throw, so the
        // default target is left bound either way.
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        FrameBufferHelper.unbindFrameBuffer();
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Returns 0 until setSize() has run on an offscreen filter. A non-zero value can be passed to
     * the next filter's setTextureId().
     */
    public int getOutputTexture() {
        return outputTexture[0];
    }

    public void draw() {
        if (offscreen) {
            FrameBufferHelper.bindFrameBuffer(frameBuffer[0], outputTexture[0]);
            // Set to this filter's own size, since an earlier step may have left a different
            // viewport. A filter that is not offscreen keeps the viewport its caller set.
            GLES20.glViewport(0, 0, width, height);
        }
        onDraw();
        if (offscreen) {
            FrameBufferHelper.unbindFrameBuffer();
        }
    }

    protected void onDraw() {
        drawQuad(textureId);
    }

    protected void drawQuad(int texture) {
        GLES20.glUseProgram(program);
        // Unit 0 matches the value 0 given to the sampler uniform below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Two floats per vertex. A stride of 0 means tightly packed.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);
        // Four strip vertices make two triangles, covering the target once.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
        // Unbound so that later texture calls cannot change this input.
        GLES20.glBindTexture(textureTarget, 0);
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float: 8 values take 32 bytes. The position is reset to 0 so GL reads
        // from the start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Flagged for deletion; they go with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On a failed link, the program is deleted and the exception carries GL's info log.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("Program link failed: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // On a failed compile, the shader is deleted and its log goes into the exception.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("Shader compile failed: " + log);
        }
        return shader;
    }
}
