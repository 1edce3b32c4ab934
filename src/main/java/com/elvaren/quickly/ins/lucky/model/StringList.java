package com.elvaren.quickly.ins.lucky.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a count, a code and a list of strings. getList delegates to getItems, so both return an
 * empty list for null. count is stored separately and is not derived from the list size.
 */
public class StringList {
    private int count;
    private List<String> items;
    private int code;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public List<String> getItems() {
        if(items==null){
            return new ArrayList<>();
        }
        return items;
    }

    public void setCode(int code0) {
        code = code0;
    }

    public int getCode() {
        return code;
    }

    public List<String> getList() {
        return getItems();
    }
}
