/*
 * Keeps one shared com.a.a.f instance, created on the first getCache call with a VideoFileNamer,
 * the audio-cache directory and the value 20. Every getCache call resets the shared namer's id to
 * the given code before returning the same instance, so the latest code wins.
 */
package com.elvaren.quickly.ins.util;

import android.content.Context;

import com.elvaren.quickly.ins.MyApplication;

import java.io.File;

public class AudioCache {

    private static com.a.a.f cache;
    private static VideoFileNamer videoFileNamer;

    public static com.a.a.f getCache(String code) {
        if (videoFileNamer == null) {
            videoFileNamer = new VideoFileNamer();
        }
        videoFileNamer.setVideoId(code);
        if(cache == null) {
            cache =  new com.a.a.f.a_2(MyApplication.getInstance())
                    .a(videoFileNamer)
                    .a(getAudioCacheDir(MyApplication.getInstance()))
                    .a(20)
                    .a();
        }
        return cache;
    }

    /**
     * Resolves to "audio-cache" under the app's external "video" files directory; MediaRepository
     * builds its video file paths from it.
     */
    public static File getAudioCacheDir(Context context) {
        return new File(context.getExternalFilesDir("video"), "audio-cache");
    }
}
