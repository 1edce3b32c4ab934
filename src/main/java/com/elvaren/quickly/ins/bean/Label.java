/*
 * Holds a name with two counters, count and total; getName returns an empty string in place of
 * null.
 */
package com.elvaren.quickly.ins.bean;

public class Label {
    public Label() {
    }

    /**
     * Arguments map in order to name, count and total, e.g. new Label("a", 3, 10) gives count 3
     * and total 10.
     */
    public Label(String name, int count, int total) {
        this.name = name;
        this.count = count;
        this.total = total;
    }

    private String name;
    private int count;
    private int total;

    public String getName() {
        return name == null ? "" : name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }
}
