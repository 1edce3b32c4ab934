package com.elvaren.quickly.ins.lucky.model;

/**
 * Reward detail model. The title, subtitle and icon getters return "" when unset, so callers never
 * get null strings.
 */
public class RewardDetail {
    private int id;
    private String title;
    private int amount;
    private String subtitle;
    private int points;
    private String icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        if (title == null) {
            return "";
        } else {
            return title;
        }
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        if (subtitle == null) {
            return "";
        } else {
            return subtitle;
        }
    }

    /**
     * Points and amount are plain ints with no range check.
     */
    public void setPoints(int points) {
        this.points = points;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        if (icon == null) {
            return "";
        } else {
            return icon;
        }
    }

    public int getAmount() {
        return amount;
    }

    public int getPoints() {
        return points;
    }
}
