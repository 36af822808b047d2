/*
 * Bridges static calls from Unity to the Adpopcorn SDK. Every SDK call is posted to the UI thread
 * of UnityPlayer.currentActivity, so each method returns before the SDK acts. SDK listener
 * callbacks are adapted to the IAPUnity* listener types and forwarded to them.
 * totalRewardInfoListener is the one piece of shared state: it is read when a reward-total result
 * arrives. setStyle writes ApRewardStyle fields directly on the calling thread.
 */
package com.igaworks.adpopcorn.plugin.unity;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.AdpopcornExtension;
import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPRewardInfoCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.renewal.ApRewardStyle;
import com.unity3d.player.UnityPlayer;

public class AdPopcornUnityPlugin {

	public static  final String TAG = "AdPopcornUnityPlugin";
	/**
	 * Read when the earnable-total result arrives, not when it is requested, so the listener set
	 * at that moment decides delivery; a null value drops the result.
	 */
	private static IAPUnityRewardInfoCallbackListener totalRewardInfoListener;
	public static void openOfferwall() {
		
		// Posts to the UI thread, so the offerwall opens after this method has already returned.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Adpopcorn.openOfferwall(UnityPlayer.currentActivity);
			}
		});
	}


	public static void setUserId(final String userId) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Adpopcorn.setUserId(UnityPlayer.currentActivity, userId);
			}
		});
	}

	
	/**
	 * Starts a request and returns nothing; the outcome reaches Unity only through
	 * totalRewardInfoListener.
	 */
	public static void	getEarnableTotalRewardInfo(){
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdpopcornExtension.getEarnableTotalRewardInfo(UnityPlayer.currentActivity, new IAPRewardInfoCallbackListener() {
					@Override
					public void OnEarnableTotalRewardInfo(boolean isSuccess,int totalRewardAmount, String errorMessage) {
						// With no listener registered, the result is discarded without being
						// logged.
						if(totalRewardInfoListener!=null){
							AdLog.log(UnityPlayer.currentActivity, TAG, "OnEarnableTotalRewardInfo", 3);
							totalRewardInfoListener.OnEarnableTotalRewardInfo(isSuccess, totalRewardAmount, errorMessage);
						}
					}
				});
			}
		});

	}
	
	/**
	 * Plain assignment with no thread hop; it replaces any earlier listener, and passing null
	 * stops delivery.
	 */
	public static void  setAdpopcornTotalRewardInfoEventListener(IAPUnityRewardInfoCallbackListener listener){
	 totalRewardInfoListener = listener;
	
	}
	
	public static  void getClientPendingRewardItems(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AdLog.log(UnityPlayer.currentActivity, TAG, "getClientPendingRewardItems", 3);
				AdpopcornExtension.getClientPendingRewardItems(UnityPlayer.currentActivity);
			}
		});
	}
	
	/**
	 * Both strings are passed to didGiveRewardItemWithRewardKey unchecked.
	 */
	public static  void	didGiveRewardItem(final String supplyId,final String eventKey){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AdpopcornExtension.didGiveRewardItemWithRewardKey(UnityPlayer.currentActivity, supplyId, eventKey);
			}
		});
	}
	public static void setAdpopcornOfferwallEventListener(final IAPUnityOfferwallEventListener offerwallListener) {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The listener is captured by the anonymous adapter. If it is null, the adapter is
				// still registered and each event is only logged.
				Adpopcorn.setEventListener(UnityPlayer.currentActivity, new IAdPOPcornEventListener() {

					@Override
					public void OnDisagreePrivacy() {
						AdLog.log(UnityPlayer.currentActivity, TAG, "OnDisagreePrivacy", 3);

						if (offerwallListener != null)
							offerwallListener.OnDisagreePrivacy();

					}

					@Override
					public void OnClosedOfferWallPage() {
						AdLog.log(UnityPlayer.currentActivity, TAG, "OnClosedOfferWallPage", 3);

						if (offerwallListener != null)
							offerwallListener.OnClosedOfferWallPage();
					}

					@Override
					public void OnAgreePrivacy() {
						AdLog.log(UnityPlayer.currentActivity, TAG, "OnAgreePrivacy", 3);
						if (offerwallListener != null)
							offerwallListener.OnAgreePrivacy();
					}

					@Override
					public void OnCompletedCampaign() {
						AdLog.log(UnityPlayer.currentActivity, TAG, "OnCompletedCampaign", 3);
						if (offerwallListener != null)
							offerwallListener.OnCompletedCampaign();
					}
				});
			}
		});

	}

	public static void setClientRewardCallbackListener(final IAPUnityClientRewardCallbackListener rewardListener) {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AdLog.log(UnityPlayer.currentActivity, TAG, "setExamplesoftRewardListener", 3);
				// The plugin-origin flag is set before the reward listener is registered, in the
				// same UI-thread task.
				AdpopcornExtension.setFromPluginAPI(UnityPlayer.currentActivity, true);
				AdpopcornExtension.setClientRewardCallbackListener(UnityPlayer.currentActivity, new IAPClientRewardCallbackListener() {

					@Override
					public void onGetRewardInfo(boolean isRewardPage, String rewardPageType, APClientRewardItem[] rewardItems) {
						// Fans out one Unity callback per item. For example, a reward page with 3
						// items yields 3 onGetRewardInfo calls. A non-reward page or an empty
						// array only logs.
						if (isRewardPage) {

							if (rewardItems.length != 0) {

								AdLog.log(UnityPlayer.currentActivity, TAG, "Detected Examplesoft Reward Info.", 3);

								for (APClientRewardItem rewardItem : rewardItems) {

									if (rewardListener != null)
										rewardListener.onGetRewardInfo(isRewardPage, rewardPageType, rewardItem.getCampaignKey(), rewardItem.getCampaignTitle(), rewardItem.getRewardQuantity(), rewardItem.getCV(), rewardItem.getRTID());
								}

							} else {
								AdLog.log(UnityPlayer.currentActivity, TAG, "There is no Reward Info for user.", 3);
							}

						} else {
							AdLog.log(UnityPlayer.currentActivity, TAG, "Fail to get the Examplesoft Reward Info.", 3);
						}

					}

					@Override
					public void onDidGiveRewardItemResult(boolean isSuccess, String rewardKey, int quantity, String rewardType) {
						AdLog.log(UnityPlayer.currentActivity, TAG, "onDidGiveRewardItemResult", 3);
						if (rewardListener != null)
							rewardListener.onDidGiveRewardItemResult(isSuccess, rewardKey, quantity, rewardType);

					}
				});

			}
		});

	}
	
	/**
	 * A null title keeps the current value. The colour is always overwritten. startTabIndex is
	 * applied only when positive, so setStyle(null, c, 0) changes only the colour.
	 */
	public static void setStyle(String offerwallTitle , int mainOfferwallColor, int startTabIndex){
		if(offerwallTitle!=null){
			ApRewardStyle.offerwallTitle = offerwallTitle;
		}

		ApRewardStyle.mainOfferwallColor = mainOfferwallColor;

		if(startTabIndex>0){
			ApRewardStyle.startTabIndex = startTabIndex;
		}
	}
}
