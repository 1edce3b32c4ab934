/*
 * Carries one list entry between Android components as a Parcelable, with string getters that turn
 * null into an empty string. writeToParcel and the Parcel constructor must handle the same sixteen
 * fields in the same order, because a Parcel stores no field names. CREATOR rebuilds instances
 * through that constructor. Several fields, such as sortKey, priority, caption and note, have no
 * accessors here but still travel through the parcel.
 */
package com.elvaren.quickly.ins.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InsItem implements Parcelable {

    private String title;
    private double ratio;
    private int count;
    private int index;
    private int sortKey;
    private int flags;
    private int priority;
    private String description;
    private String imageUrl;
    private String link;
    private boolean enabled;
    private int total;
    private String caption;
    private String tag;
    private String author;
    private String note;

    /**
     * The no-arg constructor leaves every string null, so the string getters return an empty
     * string until a setter runs.
     */
    public InsItem() {
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAuthor() {
        return author == null ? "" : author;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl == null ? "" : imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns 0 because no file descriptors are among the written fields.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getLink() {
        return link == null ? "" : link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * The flags parameter shadows the field of the same name, so this.flags writes the stored
     * field and not the caller's write flags. Strings may be null here, so nulls survive the round
     * trip even though the getters hide them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.sortKey);
        dest.writeInt(this.flags);
        dest.writeInt(this.priority);
        dest.writeString(this.author);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeString(this.link);
        dest.writeString(this.caption);
        // A boolean goes as one byte, 1 for true and 0 for false; the reader maps any nonzero byte
        // back to true.
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeString(this.tag);
        dest.writeString(this.note);
        dest.writeInt(this.total);
        dest.writeDouble(this.ratio);
        dest.writeInt(this.count);
        dest.writeInt(this.index);
    }

    /**
     * Reads in exactly the write order. Swapping two int reads, say sortKey and flags, would
     * silently exchange their values, and putting a string read where an int was written would
     * misread every later field.
     */
    protected InsItem(Parcel in) {
        this.title = in.readString();
        this.sortKey = in.readInt();
        this.flags = in.readInt();
        this.priority = in.readInt();
        this.author = in.readString();
        this.description = in.readString();
        this.imageUrl = in.readString();
        this.link = in.readString();
        this.caption = in.readString();
        this.enabled = in.readByte() != 0;
        this.tag = in.readString();
        this.note = in.readString();
        this.total = in.readInt();
        this.ratio = in.readDouble();
        this.count = in.readInt();
        this.index = in.readInt();
    }

    /**
     * Both framework callbacks delegate to the public helper methods, so calling create or
     * createArray directly gives the same result.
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

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public double getRatio() {
        return ratio;
    }

}
