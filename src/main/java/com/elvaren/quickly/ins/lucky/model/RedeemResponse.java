/*
 * Result of a redeem request as used by WithDrawActivity. The code decides the branch, the message
 * is shown for codes 21 and 23, and on success the balance, times, progress and redeemId go on to
 * the schedule screen. The time getters return "" instead of null, so the Bundle extras built from
 * them are never null strings.
 */
package com.elvaren.quickly.ins.lucky.model;

public class RedeemResponse {
    private int code; // 0表示成功
    private String message; // 错误信息
    private String arriveTime;
    private String createTime;
    private int balance;
    private int redeemId; // 兑换id
    private int progress;

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getBalance() {
        return balance;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getCreateTime() {
        if(createTime==null){
            return "";
        }
        return createTime;
    }

    public void setRedeemId(int redeemId) {
        this.redeemId = redeemId;
    }

    public String getArriveTime() {
        if(arriveTime==null){
            return "";
        }
        return arriveTime;
    }

    public int getProgress() {
        return progress;
    }

    public int getRedeemId() {
        return redeemId;
    }
}
