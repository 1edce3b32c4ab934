package com.elvaren.quickly.ins.bean;

import java.util.List;

/**
 * A user who joined with this user's invite code: the coins earned through them and their
 * progress on each invite task.
 */
public class Friend {
    private int userId;
    private int points;
    private List<Label> progressList;

    public Friend(int userId, int points, List<Label> progressList) {
        this.userId = userId;
        this.points = points;
        this.progressList = progressList;
    }

    public int getUserId() {
        return userId;
    }

    public int getPoints() {
        return points;
    }

    public List<Label> getProgressList() {
        return progressList;
    }
}
