/*
 * Holds one feed item's display data and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the sixteen fields in the same order and
 * with the same types, because the Parcel stream carries no field names. CREATOR is how the
 * framework rebuilds an item from that stream. The string getters turn null into an empty string,
 * so callers can use them without null checks. The number and boolean getters return the stored
 * value as is.
 */
package com.elvaren.quickly.ins.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InsItem implements Parcelable {

    private String shortCode;
    private double likeCount;
    private int displayWidth;
    private int displayHeight;
    private int sortKey;
    /**
     * Written and read only through the Parcel. Inside writeToParcel the flags parameter shadows
     * this field, so this.flags there means the field and not the argument.
     */
    private int flags;
    private int priority;
    private String authorName;
    private String captionText;
    private String avatarUrl;
    private boolean enabled;
    private int total;
    private String caption;
    private String tag;
    private String displayUrl;
    private String note;

    public InsItem() {
    }

    public String getShortCode() {
        return shortCode == null ? "" : shortCode;
    }

    public void setLikeCount(double likeCount) {
        this.likeCount = likeCount;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDisplayUrl() {
        return displayUrl == null ? "" : displayUrl;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public String getAuthorName() {
        return authorName == null ? "" : authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getCaptionText() {
        return captionText == null ? "" : captionText;
    }

    public void setCaptionText(String captionText) {
        this.captionText = captionText;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public String getAvatarUrl() {
        return avatarUrl == null ? "" : avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shortCode);
        dest.writeInt(this.sortKey);
        dest.writeInt(this.flags);
        dest.writeInt(this.priority);
        dest.writeString(this.displayUrl);
        dest.writeString(this.authorName);
        dest.writeString(this.captionText);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.caption);
        // enabled travels as one byte, 1 for true and 0 for false. The constructor treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeString(this.tag);
        dest.writeString(this.note);
        dest.writeInt(this.total);
        dest.writeDouble(this.likeCount);
        dest.writeInt(this.displayWidth);
        dest.writeInt(this.displayHeight);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A string written as
     * null comes back as null, and the getters then map it to an empty string.
     */
    protected InsItem(Parcel in) {
        this.shortCode = in.readString();
        this.sortKey = in.readInt();
        this.flags = in.readInt();
        this.priority = in.readInt();
        this.displayUrl = in.readString();
        this.authorName = in.readString();
        this.captionText = in.readString();
        this.avatarUrl = in.readString();
        this.caption = in.readString();
        this.enabled = in.readByte() != 0;
        this.tag = in.readString();
        this.note = in.readString();
        this.total = in.readInt();
        this.likeCount = in.readDouble();
        this.displayWidth = in.readInt();
        this.displayHeight = in.readInt();
    }

    /**
     * Used by the framework to rebuild single items and arrays. createFromParcel and newArray only
     * delegate to create and createArray.
     */
    public static final Creator<InsItem> CREATOR = new Creator<InsItem>() {
        @Override
        public InsItem createFromParcel(Parcel source) {return create(source);}

        public InsItem create(Parcel source) {return new InsItem(source);}

        @Override
        public InsItem[] newArray(int size) {return createArray(size);}

        public InsItem[] createArray(int size) {return new InsItem[size];}
    };

    public boolean isEnabled() {
        return enabled;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public double getLikeCount() {
        return likeCount;
    }

}
