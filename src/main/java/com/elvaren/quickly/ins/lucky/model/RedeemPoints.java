/*
 * Holds an id and a JSONArray, each with two accessor pairs: setCode/getCode share id with
 * setId/getId, and setData/getList share items with setItems/getItems.
 */
package com.elvaren.quickly.ins.lucky.model;

import org.json.JSONArray;

public class RedeemPoints {

    private int id;
    private JSONArray items;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public JSONArray getItems() {
        return items;
    }

    public void setCode(int id0) {
        id = id0;
    }

    public int getCode() {
        return id;
    }

    public void setData(JSONArray items0) {
        items = items0;
    }

    public JSONArray getList() {
        return items;
    }
}
