/*
 * Groups a page number and a total with a list of Friend entries.
 */
package com.elvaren.quickly.ins.bean;

import java.util.ArrayList;
import java.util.List;

public class MediaSection {
    private int total;
    private List<Friend> items;
    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setItems(List<Friend> items) {
        this.items = items;
    }

    /**
     * A null list yields a new empty ArrayList that is not stored, so items added to the returned
     * list are lost; call setItems first to keep them.
     */
    public List<Friend> getItems() {
        return items == null ? new ArrayList<Friend>() : items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

}
