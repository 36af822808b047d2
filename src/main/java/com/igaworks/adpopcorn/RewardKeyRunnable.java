/*
 * A Runnable that asks AdIdLoader for the ad info and passes itself to a RewardTaskCallback, which
 * then carries the manager, reward key and reward id to the reward completion step.
 */
package com.igaworks.adpopcorn;

/** Fetches the ad id, then sends the completion of one reward given by its key (RewardTaskCallback). */
class RewardKeyRunnable implements Runnable {
    /**
     * Package-visible and final, so the RewardTaskCallback that is handed this runnable can read
     * all three values.
     */
    final AdPopcornManager manager;
    final String rewardKey;
    final String rewardId;

    RewardKeyRunnable(AdPopcornManager manager, String rewardKey, String rewardId) {
        this.manager = manager;
        this.rewardKey = rewardKey;
        this.rewardId = rewardId;
    }

    @Override
    public void run() {
        AdIdLoader.getInstance(manager.context).requestAdInfo(manager.context, new RewardTaskCallback(this));
    }
}
