/*
 * Plain holder in which several accessor names share a field: id goes through setId, setCode,
 * getId and getCode; amount through setAmount, setInvitePoints, getAmount and getRewardCoins; and
 * points through setPoints, setCheckinPoints, getPoints and getExtraCoins. A value written through
 * one name is read through the others.
 */
package com.elvaren.quickly.ins.lucky.model;

/**
 * Invite campaign config. The title, subtitle and icon getters return "" when unset, so callers never
 * get null strings.
 */
public class RewardDetail {
    private int id;
    private String title;
    private int amount;
    private String subtitle;
    private int points;
    private String icon;
    private String startTime;
    private String deadline;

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

    public void setCode(int id0) {
        id = id0;
    }

    public int getCode() {
        return id;
    }

    /**
     * Another name for getTitle, with the same result.
     */
    public String getContent() {
        return getTitle();
    }

    public void setStartTime(String startTime0) {
        startTime = startTime0;
    }

    /**
     * Unlike title, subtitle and icon, startTime and deadline have no fallback, so this getter and
     * getEndTime may return null.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setDeadline(String deadline0) {
        deadline = deadline0;
    }

    /**
     * Reads deadline, the field that setDeadline writes.
     */
    public String getEndTime() {
        return deadline;
    }

    public void setInvitePoints(int amount0) {
        amount = amount0;
    }

    public int getRewardCoins() {
        return amount;
    }

    public void setCheckinPoints(int points0) {
        points = points0;
    }

    public int getExtraCoins() {
        return points;
    }
}
