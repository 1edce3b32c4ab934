package com.elvaren.quickly.ins.bean;

/**
 * A gift card that coins can be redeemed for: its brand, its face value in dollars and its cost
 * in coins.
 */
public class GiftCardBean {
    private String brand;
    private String amount;
    private int points;
    private boolean selected;

    public GiftCardBean(String brand, String amount, int points) {
        this(brand, amount, points, false);
    }

    public GiftCardBean(String brand, String amount, int points, boolean selected) {
        this.brand = brand;
        this.amount = amount;
        this.points = points;
        this.selected = selected;
    }

    public String getBrand() {
        return brand;
    }

    public String getAmount() {
        return amount;
    }

    public int getPoints() {
        return points;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
