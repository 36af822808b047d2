/*
 * Mirrors IAPClientRewardCallbackListener, but replaces the APClientRewardItem array with that
 * item's five getter values as plain parameters; onDidGiveRewardItemResult keeps the same
 * signature.
 */
package com.igaworks.adpopcorn.plugin.unity;

/**
 * Implemented on the Unity side: each pending client reward item on its own (its campaign, title,
 * quantity, the token that gives it and its transaction id), and the result of giving one.
 */
public interface IAPUnityClientRewardCallbackListener {
    void onGetRewardInfo(boolean isSuccess, String totalReward, String campaignKey, String campaignTitle, int rewardQuantity, String cv, String rtid);

    void onDidGiveRewardItemResult(boolean isSuccess, String campaignKey, int quantity, String transactionId);
}
