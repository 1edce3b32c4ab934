package com.elvaren.quickly.ins.lucky.model;

/**
 * The /user/verifyInvite reply. The label has only a setter. current is not checked against total.
 */
public class RedeemProgress {

    private int id;
    private int total;
    private int current;
    private String label;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setMessage(String label0) {
        label = label0;
    }
}
