package com.elvaren.quickly.ins.lucky.model;

import com.elvaren.quickly.ins.lucky.info.CoinBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Redeem records and status tags. Both getters return a fresh empty list when the field is null;
 * that list is not stored, so changes to it are lost.
 */
public class RewardList {
    private int count;
    private List<CoinBean> coins;
    private List<String> names;
    private int code;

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

    public void setCode(int code0) {
        code = code0;
    }

    public int getCode() {
        return code;
    }

    public void setItems(List<CoinBean> coins0) {
        coins = coins0;
    }

    public List<CoinBean> getList() {
        return coins;
    }

    public void setConfig(List<String> names0) {
        names = names0;
    }

    public List<String> getPendingTags() {
        return names;
    }
}
