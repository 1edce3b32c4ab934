/*
 * Plain holder for a page of InsItem results with a total and a code.
 */
package com.elvaren.quickly.ins.lucky.model;

import com.elvaren.quickly.ins.bean.InsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of square posts. Only total and items have getters. page, pageSize and pageCount are
 * write-only here.
 */
public class RewardHistory {
    private int total;
    private int page;
    private int pageSize;
    private int pageCount;
    private List<InsItem> items;
    private int code;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setItems(List<InsItem> items) {
        this.items = items;
    }

    /**
     * A null list yields a new empty ArrayList that is not stored, so items added to it are lost;
     * a list that was set is returned as is.
     */
    public List<InsItem> getItems() {
        if(items==null){
            return new ArrayList<>();
        }
        return items;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setCode(int code0) {
        code = code0;
    }

    public int getCode() {
        return code;
    }

    /**
     * setCount writes total and setLimit writes pageSize, the same fields as setTotal and
     * setPageSize.
     */
    public void setCount(int total0) {
        total = total0;
    }

    public void setLimit(int pageSize0) {
        pageSize = pageSize0;
    }
}
