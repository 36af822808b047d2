/*
 * Has one callback, in which totalReward arrives as a String while totalCount is an int.
 */
package com.igaworks.adpopcorn.interfaces;

/** The total reward the user can still earn, and over how many campaigns. */
public interface IAPRewardInfoCallbackListener {
    void OnEarnableTotalRewardInfo(boolean isSuccess, int totalCount, String totalReward);
}
