/*
 * Delivers two client reward results: the total with the pending APClientRewardItem array, and the
 * outcome of giving one item, named by its campaign key, quantity and transaction id.
 */
package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.model.APClientRewardItem;

/** Client-side reward callbacks: the pending reward items, and the result of giving one. */
public interface IAPClientRewardCallbackListener {
    void onGetRewardInfo(boolean isSuccess, String totalReward, APClientRewardItem[] pendingRewardItems);

    void onDidGiveRewardItemResult(boolean isSuccess, String campaignKey, int quantity, String transactionId);
}
