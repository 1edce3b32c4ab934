/*
 * Holds a status, code and type, plus two strings that each have two getters: note is read through
 * getAccount and getMessage, and url through getTime and getLink.
 */
package com.elvaren.quickly.ins.lucky.model;

/**
 * The version-check reply. getAccount and getTime return "" instead of null.
 */
public class RedeemRecord {

    private int status;
    private int code;
    private String note;
    private String versionName;
    private String url;
    private int type;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * setAccount writes note, the field behind both getAccount and getMessage.
     */
    public void setAccount(String note) {
        this.note = note;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The version name has only a setter and is never read through this class.
     */
    public void setReference(String versionName) {
        this.versionName = versionName;
    }

    public String getAccount() {
        if (note == null) {
            return "";
        } else {
            return note;
        }
    }

    /**
     * setTime stores url, which getTime and getLink both return.
     */
    public void setTime(String url) {
        this.url = url;
    }

    public String getTime() {
        if (url == null) {
            return "";
        } else {
            return url;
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
