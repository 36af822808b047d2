/*
 * Its single method has the exact signature of
 * IAPRewardInfoCallbackListener.OnEarnableTotalRewardInfo, so forwarding needs no conversion.
 */
package com.igaworks.adpopcorn.plugin.unity;

/** Implemented on the Unity side: the total reward the user can still earn, and over how many campaigns. */
public interface IAPUnityRewardInfoCallbackListener {
    void OnEarnableTotalRewardInfo(boolean isSuccess, int totalCount, String totalReward);
}
