package com.igaworks.adpopcorn;

/**
 * Passes the fetched ad id to the Unity completion request. A null result sends nothing.
 */
class RewardTaskCallback implements AdIdProvider.AdInfoCallback {

    final RewardKeyRunnable runnable;

    RewardTaskCallback(RewardKeyRunnable runnableJob) {
        this.runnable = runnableJob;
    }

    @Override
    public void onAdInfo(AdIdProvider.AdInfo response) {
        if (response != null) {
            this.runnable.manager.sendCompleteRewardForUnity(runnable.rewardKey, this.runnable.rewardId, response.getAdId());
        }

    }
}
