package com.elvaren.quickly.ins.lucky.info;

/**
 * Mutable holder filled through setters; unset strings stay null and count stays zero.
 */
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
}
