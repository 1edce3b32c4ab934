/*
 * Names every file videoId plus ".mp4", whatever url is passed, with the id supplied through
 * setVideoId.
 */
package com.elvaren.quickly.ins.util;

public class VideoFileNamer implements com.a.a.a.c_2 {

    private String videoId;

    @Override
    public String a(String url) {
        return videoId + ".mp4";
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
