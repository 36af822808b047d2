/*
 * Receives the advertising-id lookup result for a keyed reward grant; when an id arrives it sends
 * the completion request through the runnable's manager, passing rewardKey as the transaction id
 * and rewardId as the payload.
 */
package com.igaworks.adpopcorn;

class RewardTaskCallback implements AdIdClient.AdInfoCallback {

    final RewardKeyRunnable runnable;

    RewardTaskCallback(RewardKeyRunnable runnableJob) {
        this.runnable = runnableJob;
    }

    @Override
    public void onResult(AdIdClient.AdInfo response) {
        if (response != null) {
            this.runnable.manager.sendCompleteRewardForUnity(runnable.rewardKey, this.runnable.rewardId, response.getId());
        }

    }
}
