package com.elvaren.quickly.ins.lucky.model;

/**
 * Holds an id, points, a state and a name. The name is written by setName or setMessage and has no
 * getter here.
 */
public class RedeemStatus {
    private int id;
    private int points;
    private int state;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMessage(String name0) {
        name = name0;
    }
}
