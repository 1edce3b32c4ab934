/*
 * Stores one saved media post as a LitePal row. Extending LitePalSupport lets LitePal map each
 * field to a column and gives the object its save and delete calls. Unlike the InsItem getters,
 * these getters return stored values unchanged, including null for any string that was never set.
 */
package com.elvaren.quickly.ins.bean;

import org.litepal.crud.LitePalSupport;

public class Media extends LitePalSupport {
    /**
     * LitePal fills this in as the row's primary key when the object is saved. There is no setter,
     * so callers cannot assign it.
     */
    private int id;
    private String shortCode;
    private String mediaId;
    private String authorName;
    private String title;
    private boolean isVideo;
    private String thumbnailUrl;
    private String displayUrl;
    /**
     * Holds whatever long value the caller passes to setCurrentTime; nothing here reads the clock.
     */
    private long currentTime;
    private boolean isReposted;
    private boolean repostedReward;
    private String videoUrl;
    private int itemStatus;
    /**
     * LitePal stores this field under this spelling.
     */
    private String avatorUrl;
    public String getAuthorName() {
        return authorName;
    }

    public String getAvatorUrl() {
        return avatorUrl;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public int getId() {
        return id;
    }

    public int getItemStatus() {
        return itemStatus;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isRepostedReward() {
        return repostedReward;
    }

    public boolean isReposted() {
        return isReposted;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAvatorUrl(String avatorUrl) {
        this.avatorUrl = avatorUrl;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public void setItemStatus(int itemStatus) {
        this.itemStatus = itemStatus;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setRepostedReward(boolean repostedReward) {
        this.repostedReward = repostedReward;
    }

    /**
     * The field is named isReposted while the accessor pair is isReposted/setReposted. The
     * parameter name differs from the field, so the assignment needs no this prefix.
     */
    public void setReposted(boolean reposted) {
        isReposted = reposted;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same pattern as setReposted: the parameter name differs from the isVideo field, so no this
     * prefix is needed.
     */
    public void setVideo(boolean video) {
        isVideo = video;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
