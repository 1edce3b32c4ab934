/*
 * Decodes the source's video track over a time range, draws each decoded frame with
 * SurfaceRenderer onto the H.264 encoder's input surface through an EGL window surface, and muxes
 * the encoded stream into an mp4, then appends the audio samples of the same range without
 * re-encoding them. encode opens the video extractor on the caller's thread and starts a worker
 * thread that runs transcode and then release. cancel sets a volatile flag that every loop checks
 * and interrupts that thread. Codec, EGL, muxer and extractor handles are kept in fields so
 * release can free whatever transcode created before it returned or threw. Output timestamps are
 * shifted so the range starts at zero.
 */
package com.elvaren.quickly.ins.render2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import com.elvaren.quickly.ins.bean.Dimensions;
import com.elvaren.quickly.ins.util.AppConfig;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Re-encodes the source video's frames through SurfaceRenderer (which adds the watermark) into an
 * H.264 mp4 of AppConfig.videoWidth x AppConfig.videoHeight, copying the audio track unchanged.
 */
public class VideoEncoder {

    private static final String TAG = "VideoEncoder";
    /**
     * Dequeue wait in microseconds (10 ms), used for decoder input and output and for the encoder
     * once it is draining to its end.
     */
    private static final long TIMEOUT_US = 10000;

    private String sourcePath, outputPath;
    private OnEncodeListener onEncodeListener;
    /**
     * Volatile because cancel writes it on the caller's thread while the encoding thread reads it
     * in every loop.
     */
    private volatile boolean cancelled;
    private Thread thread;
    // Set up and released on the encoding thread, except videoExtractor (opened by encode).
    private MediaExtractor videoExtractor, audioExtractor;
    private MediaFormat videoFormat;
    private MediaCodec decoder, encoder;
    private MediaMuxer muxer;
    private Surface inputSurface;
    private SurfaceRenderer renderer;
    /**
     * The EGL handles start as the EGL_NO_* values, so release can tell whether setUpEgl got as
     * far as obtaining a display.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int videoTrack;
    /**
     * Stays -1 unless the source has an audio track and the muxer was started with it; copyAudio
     * runs only when it is 0 or more.
     */
    private int audioTrack = -1;
    /**
     * Set only when the encoder reports its output format; if it is never set, transcode returns
     * false without stopping the muxer.
     */
    private boolean muxerStarted;

    public interface OnEncodeListener {
        void onEncoded();
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setOnEncodeListener(OnEncodeListener onEncodeListener) {
        this.onEncodeListener = onEncodeListener;
    }

    /**
     * Opens the source on the caller's thread (an unreadable one throws here), then encodes the
     * part from startUs to endUs on a new thread and calls onEncoded there once the file is done.
     */
    public void encode(final long startUs, final long endUs) throws IOException {
        // The extractor is opened here, on the caller's thread, so a bad path or a file without
        // video throws IOException from encode instead of failing silently on the worker thread.
        videoExtractor = new MediaExtractor();
        try {
            videoExtractor.setDataSource(sourcePath);
            videoFormat = selectTrack(videoExtractor, "video/");
            if (videoFormat == null) throw new IOException("No video track in " + sourcePath);
        } catch (IOException e) {
            // No thread has started yet, so its release() will never free this extractor; it must
            // be freed here before rethrowing.
            videoExtractor.release();
            throw e;
        }
        // Cleared so an encoder whose last run was cancelled can be used again.
        cancelled = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    // Any exception is only logged; done stays false, so the listener is not
                    // called for a failed run.
                    done = transcode(startUs, endUs);
                } catch (Exception e) {
                    Log.e(TAG, "encode failed", e);
                } finally {
                    // release runs before the listener, so by the time onEncoded fires the muxer
                    // was stopped in transcode and every codec and EGL resource is freed.
                    release();
                }
                // The listener runs on the encoding thread, not the thread that called encode.
                if (done && !cancelled && onEncodeListener != null) onEncodeListener.onEncoded();
            }
        }, TAG);
        thread.start();
    }

    /** Stops a running encode; its thread releases everything and onEncoded is not called. */
    public void cancel() {
        cancelled = true;
        // Also ends a wait in SurfaceRenderer.awaitFrame().
        if (thread != null) thread.interrupt();
    }

    /**
     * Builds encoder, EGL, renderer, decoder and muxer in that order, then runs the
     * decode/render/encode loop; returns true only if the encoder reached its end of stream, the
     * muxer started, and no cancel happened.
     */
    private boolean transcode(long startUs, long endUs) throws IOException {
        audioExtractor = new MediaExtractor();
        audioExtractor.setDataSource(sourcePath);
        // Null when the source has no audio track; then no audio track is added to the muxer and
        // no audio is copied.
        MediaFormat audioFormat = selectTrack(audioExtractor, "audio/");
        int width = AppConfig.videoWidth;
        int height = AppConfig.videoHeight;
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Roughly 4 bits per pixel per second with a 1 Mbps floor: 720 x 1280 gives 3,686,400 bps,
        // while 320 x 240 gives 307,200 and is raised to 1,000,000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, Math.max(width * height * 4, 1000000));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // A key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType("video/avc");
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created after configure and before start.
        inputSurface = encoder.createInputSurface();
        encoder.start();
        // SurfaceRenderer issues GL calls when built, so its context must be current first.
        setUpEgl();
        Dimensions dimensions = new Dimensions();
        dimensions.width = width;
        dimensions.height = height;
        renderer = new SurfaceRenderer(dimensions);
        decoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
        // Decoded frames go to the renderer's surface instead of output ByteBuffers, so
        // releaseOutputBuffer(index, true) hands a frame to the renderer.
        decoder.configure(videoFormat, renderer.getSurface(), null, 0);
        decoder.start();
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Decoding starts at the sync frame at or before startUs; frames between it and startUs
        // are decoded but not rendered.
        videoExtractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        ByteBuffer[] decoderInputs = decoder.getInputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false, decoderDone = false;
        // Each pass feeds at most one sample to the decoder, drains whatever the encoder has, then
        // handles at most one decoder output.
        while (!cancelled) {
            if (!inputDone) {
                int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    int size = videoExtractor.readSampleData(decoderInputs[index], 0);
                    long time = videoExtractor.getSampleTime();
                    // Input ends when the extractor runs out (negative size) or the next sample
                    // lies past endUs; an empty buffer carries the end-of-stream flag.
                    if (size < 0 || time > endUs) {
                        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(index, 0, size, time, 0);
                        videoExtractor.advance();
                    }
                }
            }
            // Non-blocking until the decoder is done, then it waits for the encoder's end of
            // stream; a true result means the file is complete.
            if (drainEncoder(decoderDone, audioFormat)) break;
            // After the decoder's last output nothing more is dequeued from it; -1 sends the loop
            // straight back so only the encoder is drained.
            int index = decoderDone ? -1 : decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // Negative codes such as try-again-later or output-format changes carry no frame and
            // are skipped.
            if (index < 0) continue;
            // Example with startUs 2,000,000: a frame at 1,500,000 decoded from the earlier sync
            // frame is dropped, while one at 2,033,333 is rendered at output time 33,333 us.
            boolean render = info.size != 0 && info.presentationTimeUs >= startUs;
            long time = info.presentationTimeUs - startUs;
            decoderDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            decoder.releaseOutputBuffer(index, render);
            if (render) {
                // Waits until the released frame has arrived on the renderer's surface before
                // drawing it; the interrupt from cancel ends this wait.
                renderer.awaitFrame();
                renderer.drawFrame();
                // EGL takes nanoseconds, so 33,333 us becomes 33,333,000 ns.
                EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, time * 1000);
                EGL14.eglSwapBuffers(eglDisplay, eglSurface);
            }
            // Signalled after the decoder's last output, so the encoder then emits its own end of
            // stream, which the next drainEncoder(true) waits for.
            if (decoderDone) encoder.signalEndOfInputStream();
        }
        // When cancelled, or when the encoder never produced a format, the muxer is left for
        // release instead of being stopped here.
        if (cancelled || !muxerStarted) return false;
        // Audio is written only after every video sample is in the muxer.
        if (audioTrack >= 0) copyAudio(audioFormat, startUs, endUs);
        muxer.stop();
        // A cancel during copyAudio still reports failure.
        return !cancelled;
    }

    /** Writes the encoder's pending output; returns true at its end of stream. */
    private boolean drainEncoder(boolean waitForEnd, MediaFormat audioFormat) {
        ByteBuffer[] outputs = encoder.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!cancelled) {
            int index = encoder.dequeueOutputBuffer(info, waitForEnd ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!waitForEnd) return false;
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputs = encoder.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Every track must be added before muxer.start, and the encoder reports its format
                // before its first data buffer, so both tracks are added here once.
                videoTrack = muxer.addTrack(encoder.getOutputFormat());
                if (audioFormat != null) audioTrack = muxer.addTrack(audioFormat);
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                // Codec config data already went to the muxer with the output format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxerStarted) {
                    muxer.writeSampleData(videoTrack, outputs[index], info);
                }
                encoder.releaseOutputBuffer(index, false);
                // The end-of-stream buffer is released before returning.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return true;
            }
        }
        return false;
    }

    private void copyAudio(MediaFormat audioFormat, long startUs, long endUs) {
        // Sized by the track's maximum input size, or 1 << 20 = 1,048,576 bytes when the format
        // does not give one.
        ByteBuffer buffer = ByteBuffer.allocate(audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Starts at the sync sample at or before startUs; earlier samples are read and skipped by
        // the time check below.
        audioExtractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        while (!cancelled) {
            int size = audioExtractor.readSampleData(buffer, 0);
            long time = audioExtractor.getSampleTime();
            if (size < 0 || time > endUs) return;
            if (time >= startUs) {
                // Audio times are shifted by startUs just like video, so both tracks start at
                // zero.
                info.set(0, size, time - startUs, audioExtractor.getSampleFlags());
                muxer.writeSampleData(audioTrack, buffer, info);
            }
            audioExtractor.advance();
        }
    }

    /**
     * Creates an OpenGL ES 2 context with a recordable RGBA8888 config and a window surface on the
     * encoder's input surface, then makes them current on the encoding thread, where all later GL
     * calls and swaps happen.
     */
    private void setUpEgl() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // Reused: eglInitialize writes the major and minor version into slots 0 and 1, and
        // eglChooseConfig later writes the matching config count into slot 0.
        int[] values = new int[2];
        checkEgl(EGL14.eglInitialize(eglDisplay, values, 0, values, 1), "eglInitialize");
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        checkEgl(EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, values, 0)
                && values[0] > 0, "eglChooseConfig");
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        checkEgl(!EGL14.EGL_NO_CONTEXT.equals(eglContext), "eglCreateContext");
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        checkEgl(!EGL14.EGL_NO_SURFACE.equals(eglSurface), "eglCreateWindowSurface");
        checkEgl(EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext), "eglMakeCurrent");
    }

    private static void checkEgl(boolean ok, String call) {
        // The message carries the EGL error code in hex.
        if (!ok) throw new IllegalStateException(call + " failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
    }

    /** Selects the first track whose mime type starts with prefix and returns its format. */
    private static MediaFormat selectTrack(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                // Each extractor selects one track, so the video and audio extractors read the
                // same file independently.
                extractor.selectTrack(i);
                return format;
            }
        }
        return null;
    }

    /**
     * Frees in order: decoder before the renderer it draws into, EGL surface and context before
     * the encoder's input surface, then the encoder, muxer and extractors.
     */
    private void release() {
        // Runs once, at the end of the encoding thread.
        if (decoder != null) decoder.release();
        if (renderer != null) renderer.release();
        if (!EGL14.EGL_NO_DISPLAY.equals(eglDisplay)) {
            // The context is unbound from this thread before the surface and context are
            // destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
        }
        if (inputSurface != null) inputSurface.release();
        if (encoder != null) encoder.release();
        try {
            // Also stops a muxer left started, which throws when nothing was written.
            if (muxer != null) muxer.release();
        } catch (IllegalStateException e) {
            Log.w(TAG, e);
        }
        // Never null here, since encode creates it before starting the thread.
        videoExtractor.release();
        if (audioExtractor != null) audioExtractor.release();
    }
}
