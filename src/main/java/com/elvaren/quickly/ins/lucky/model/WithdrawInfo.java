/*
 * Plain holder in which several fields have two names: id through setId, setCode, getId and
 * getCode; account through setAccount and setMessage; enabled through setEnabled and setFirstPlay;
 * and points through setPoints, read back by getCoins and getTotalCoins.
 */
package com.elvaren.quickly.ins.lucky.model;

/**
 * The /user/new login reply. The account has only a setter. The minimum and maximum are stored as
 * given, with no check that minAmount ≤ maxAmount.
 */
public class WithdrawInfo {
    private int id;
    private String account;
    private int minAmount;
    private int maxAmount;
    private boolean enabled;
    private int userId;
    private int points;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCode(int id0) {
        id = id0;
    }

    public int getCode() {
        return id;
    }

    public void setMessage(String account0) {
        account = account0;
    }

    /**
     * userId is separate from id, so setCode changes id and leaves userId alone.
     */
    public void setUserId(int userId0) {
        userId = userId0;
    }

    public int getUserId() {
        return userId;
    }

    public void setPoints(int points0) {
        points = points0;
    }

    public int getCoins() {
        return points;
    }

    public int getTotalCoins() {
        return points;
    }

    /**
     * Writes the enabled flag, so isEnabled reflects whichever of this and setEnabled ran last.
     */
    public void setFirstPlay(boolean enabled0) {
        enabled = enabled0;
    }
}
