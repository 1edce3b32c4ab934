/*
 * Mutable record of a time, a reason and a count, each reachable through two getter and setter
 * names: name aliases time, label aliases reason, and points aliases count. Both names of a pair
 * share one field, so whichever setter runs last wins.
 */
package com.elvaren.quickly.ins.lucky.info;

public class PointsLogBean {
    private String time;
    private String reason;
    private int count;

    /**
     * Unset strings come back as null here, and an unset count as 0.
     */
    public String getName() {
        return time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String time) {
        this.time = time;
    }

    public String getLabel() {
        return reason;
    }

    public void setLabel(String reason) {
        this.reason = reason;
    }

    public int getCount() {
        return count;
    }

    public void setTime(String time0) {
        time = time0;
    }

    public void setReason(String reason0) {
        reason = reason0;
    }

    public void setPoints(int count0) {
        count = count0;
    }

    public String getTime() {
        return time;
    }

    public String getReason() {
        return reason;
    }

    public int getPoints() {
        return count;
    }
}
