/*
 * Persists a placard text and its time string through LitePal; both getters return an empty string
 * for null.
 */
package com.elvaren.quickly.ins.bean;

import org.litepal.crud.LitePalSupport;

public class PlacardBean extends LitePalSupport{
    private String placard;
    private String placardTime;

    /**
     * The only constructor takes both values; either may be null, and the getters cover that case.
     */
    public PlacardBean(String placard, String placardTime) {
        this.placard = placard;
        this.placardTime = placardTime;
    }

    public String getPlacard() {
        return placard == null ? "" : placard;
    }

    public String getPlacardTime() {
        return placardTime == null ? "" : placardTime;
    }

    public void setPlacard(String placard) {
        this.placard = placard;
    }

    public void setPlacardTime(String placardTime) {
        this.placardTime = placardTime;
    }
}
