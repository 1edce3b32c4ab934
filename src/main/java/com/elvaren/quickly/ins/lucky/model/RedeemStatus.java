package com.elvaren.quickly.ins.lucky.model;

/**
 * The /points/update reply; /user/update fills it too, without rewards. The name has only a
 * setter. Values are stored as plain ints without a range check.
 */
public class RedeemStatus {
    private int id;
    private int points;
    private int rewards;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getRewards() {
        return rewards;
    }

    public void setRewards(int rewards) {
        this.rewards = rewards;
    }

    public void setMessage(String name0) {
        name = name0;
    }
}
