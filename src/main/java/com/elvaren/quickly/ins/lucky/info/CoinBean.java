/*
 * Holds one record of price, texts, count and index, set once by the constructor with no setters,
 * and exposes each value under two getter names so it can be read either as an item or as a redeem
 * record. Every String getter returns an empty string in place of null.
 */
package com.elvaren.quickly.ins.lucky.info;

public class CoinBean {

    private double price;
    private String name;
    private String title;
    private String subtitle;
    private int count;
    private String createTime;
    private String doneTime;
    private String tag;
    private int index;

    /**
     * Arguments do not follow the field order: count and index come after tag, as the eighth and
     * ninth parameters.
     */
    public CoinBean(double price, String name, String title, String subtitle, String createTime, String doneTime, String tag, int count, int index) {
        super();
        this.price = price;
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.count = count;
        this.createTime = createTime;
        this.doneTime = doneTime;
        this.tag = tag;
        this.index = index;
    }

    public double getPrice() {
        return price;
    }

    public String getTitle() {
        if (title == null) {
            return "";
        }
        return title;
    }

    public String getSubtitle() {
        if (subtitle == null) {
            return "";
        }
        return subtitle;
    }


    /**
     * Returns the createTime field; getCreatetime reads the same value through this getter.
     */
    public String getImageUrl() {
        if (createTime == null) {
            return "";
        }
        return createTime;
    }

    /**
     * Returns the doneTime field; getArrivetime reads the same value through this getter.
     */
    public String getLinkUrl() {
        if (doneTime == null) {
            return "";
        }
        return doneTime;
    }

    public String getTag() {
        if(tag == null){
            return "";
        }
        return tag;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The aliases below delegate to the getters above, so the String ones keep their empty-string
     * fallback.
     */
    public String getAccount() {
        return getTitle();
    }

    public double getMoney() {
        return price;
    }

    public String getArrivetime() {
        return getLinkUrl();
    }

    public String getCreatetime() {
        return getImageUrl();
    }

    public String getStatus() {
        return getSubtitle();
    }

    public String getReason() {
        return getTag();
    }

    public int getRedeemProgress() {
        return count;
    }

    public int getRedeemId() {
        return index;
    }
}
