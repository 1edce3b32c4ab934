/*
 * Mutable holder of a name, a label and a count, each reachable through two setter names and two
 * getter names that share one field.
 */
package com.elvaren.quickly.ins.lucky.info;

public class PointsLogBean {
    private String name;
    private String label;
    private int count;

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    /**
     * setTime, setReason and setPoints write name, label and count; no null check is made, so the
     * getters can return null.
     */
    public void setTime(String name0) {
        name = name0;
    }

    public void setReason(String label0) {
        label = label0;
    }

    public void setPoints(int count0) {
        count = count0;
    }

    public String getTitle() {
        return name;
    }

    public String getSubtitle() {
        return label;
    }

    public int getPoints() {
        return count;
    }
}
