/*
 * Plain holder whose fields are filled and read through accessors, several of which share one
 * field under different names. id is reached through setId, setCode, getId and getCode; rewards
 * through setTotal, setRewards and getTotal; and wheelConfig through setItems, setCfg, getItems
 * and getLuckyWheelConfig. A write through any one of these names is seen through the others.
 */
package com.elvaren.quickly.ins.lucky.model;

import org.json.JSONArray;

/**
 * The /lucky/play reply. Unlike the other models, getMessage and getItems may return null when
 * unset.
 */
public class RedeemDetail {
    private int id;
    private int rewards;
    private int status;
    private JSONArray wheelConfig;
    private int balance;
    private int points;
    private int progress;
    private String message;
    private String account;
    private String rewardIndex;
    private int redeemRate;
    private int redeemMin;
    private int redeemMax;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The account has a setter only; nothing in this class reads it back. Points are read by getCoins.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setItems(JSONArray wheelConfig) {
        this.wheelConfig = wheelConfig;
    }

    public int getBalance() {
        return balance;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * rewards and progress are stored independently, with no check relating them.
     */
    public int getTotal() {
        return rewards;
    }

    public void setTotal(int rewards) {
        this.rewards = rewards;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONArray getItems() {
        return wheelConfig;
    }

    /**
     * Writes the same id field as setId, so whichever of the two is called last wins.
     */
    public void setCode(int id0) {
        id = id0;
    }

    public int getCode() {
        return id;
    }

    public void setRewards(int rewards0) {
        rewards = rewards0;
    }

    public int getCoins() {
        return points;
    }

    /**
     * rewardIndex is kept as a String and is not parsed here.
     */
    public void setIndex(String rewardIndex0) {
        rewardIndex = rewardIndex0;
    }

    public String getRewardIndex() {
        return rewardIndex;
    }

    /**
     * setPointsPerCost, setRewardsNewUser and setUsdRedeemLimit fill redeemRate, redeemMin and
     * redeemMax, which getRedeemRate, getRedeemMin and getRedeemMax read back without any range
     * check.
     */
    public void setPointsPerCost(int redeemRate0) {
        redeemRate = redeemRate0;
    }

    public int getRedeemRate() {
        return redeemRate;
    }

    public void setRewardsNewUser(int redeemMin0) {
        redeemMin = redeemMin0;
    }

    public int getRedeemMin() {
        return redeemMin;
    }

    public void setUsdRedeemLimit(int redeemMax0) {
        redeemMax = redeemMax0;
    }

    public int getRedeemMax() {
        return redeemMax;
    }

    public void setCfg(JSONArray wheelConfig0) {
        wheelConfig = wheelConfig0;
    }

    public JSONArray getLuckyWheelConfig() {
        return wheelConfig;
    }
}
