/*
 * Persists a reward time and a reward count through LitePal; neither value is checked or derived
 * here, only stored and returned.
 */
package com.elvaren.quickly.ins.bean;

import org.litepal.crud.LitePalSupport;

public class Reward extends LitePalSupport {
    private long rewardTime;
    private int rewardsCount;

    public long getRewardTime() {
        return rewardTime;
    }

    public int getRewardsCount() {
        return rewardsCount;
    }

    public void setRewardTime(long rewardTime) {
        this.rewardTime = rewardTime;
    }

    public void setRewardsCount(int rewardsCount) {
        this.rewardsCount = rewardsCount;
    }
}
