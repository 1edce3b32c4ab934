package com.elvaren.quickly.ins.bean;

/**
 * One cell of the lucky wheel: its reward type ("gift", "points" or "money") and its label.
 */
public class LuckyItem {
    private String type;
    private String text;

    public LuckyItem(String type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return type + ":" + text;
    }
}
