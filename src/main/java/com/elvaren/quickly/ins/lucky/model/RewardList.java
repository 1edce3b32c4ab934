package com.elvaren.quickly.ins.lucky.model;

import com.elvaren.quickly.ins.lucky.model.bean.CoinBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds coin entries and names. Both getters return a fresh empty list when the field is null;
 * that list is not stored, so changes to it are lost.
 */
public class RewardList {
    private int count;
    private List<CoinBean> coins;
    private List<String> names;

    /**
     * count is stored as given and is not derived from the list sizes.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCoins(List<CoinBean> coins) {
        this.coins = coins;
    }

    public List<CoinBean> getCoins() {
        if(coins==null){
            return new ArrayList<>();
        }
        return coins;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public List<String> getNames() {
        if(names==null){
            return new ArrayList<>();
        }
        return names;
    }
}
