/*
 * Plain holder of id, amount, points, type and title, each with one setter and one getter.
 */
package com.elvaren.quickly.ins.lucky.model;

/**
 * The /points/checkin reply. getTitle never returns null; it returns "" when no title is set.
 */
public class RewardItem {

    private int id;
    private int amount;
    private int points;
    private int type;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * amount and points are separate ints with no rule linking them, and type is returned without
     * a range check.
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * 获取类型
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 获得名称
     */
    public String getTitle() {
        if (title == null) {
            return "";
        } else {
            return title;
        }
    }
}
