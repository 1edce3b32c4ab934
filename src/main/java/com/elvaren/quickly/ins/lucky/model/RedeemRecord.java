/*
 * Holds one redeem record entry. getAccount and getTime turn null into "", so callers always get a
 * string. getMessage and getLink are aliases for those two getters, and reference can be set but
 * not read.
 */
package com.elvaren.quickly.ins.lucky.model;

public class RedeemRecord {

    private int status;
    private int code;
    private String account;
    private String reference;
    private String time;
    private int type;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getAccount() {
        // Null becomes ""; getMessage goes through here, so it never returns null either.
        if (account == null) {
            return "";
        } else {
            return account;
        }
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        if (time == null) {
            return "";
        } else {
            return time;
        }
    }

    public void setType(int type0) {
        type = type0;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return getAccount();
    }

    public String getLink() {
        return getTime();
    }
}
