/*
 * Runs the interstitial flow for one logic name in two steps. prepareAd checks the display
 * interval, registers a PendingAdRequest and asks the server for an ad. showInterstitialAd2 later
 * shows a ready request or waits for one still in flight, with an optional timeout. showWhenReady
 * rechecks the item, its image and its orientation before showPopup picks a popup view by
 * popupType and popupStyle, fills it and shows it. Failures go to the listener as negative codes
 * rather than exceptions.
 */
package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkStyle;

class InterstitialAdManager extends BaseInterstitialAdManager {
	
	
	
    // 팝업광고를 띄운다.(서버로 부터 광고 아이템을 수신한 후에 호출된다.) 
    @Override
    protected void showPopup(Activity activity, InterstitialAdItem adItem, View laucherView, View cancelView, TnkAdListener listener) {

		// size holds width and height at indexes 0 and 1; index 2 is the orientation read in
		// showWhenReady.
		int[] size = Utils.getActivitySize(activity, TnkStyle.AdInterstitial.useWindowMode);
		int width = size[0];
		int height = size[1];

		// 팝업만 지원한다.

		if(adItem.campaignType != 1) {
			Logger.d("NOT PPI Intestitial.");
			if (listener != null) {
				listener.onFailure(-9);
			}
			return;
		}
			
    	Logger.d("popupIntestitialAd for PPI");
    	
    	AdPopupView popup;
		
    	switch(adItem.popupType) {
		case 0: 
		case 100: 
	    	IconItemView iconPopup = IconItemView.create(activity, width, height);
	    	iconPopup.setAdImage(adItem.imageBitmap);
	    	String message = adItem.getTitle(activity) + " (" + adItem.getPointAmount() + adItem.getPointUnit() + ")"; 
    	       	
	    	iconPopup.setTitle(message);
	    	iconPopup.setBitmap(adItem.primaryStyle);
	    	
	    	popup = iconPopup;
	    	break;
		case 10:
			// Type 10 forces style 0, so it always gets the plain RewardMessageView.
			adItem.popupStyle = 0;
			// falls through
    	default:
    		if(adItem.popupStyle == 2000) {
    	    	ExpandedPopupAd aPopup = ExpandedPopupAd.create(activity, width, height);
    	    	aPopup.setAdImage(adItem.imageBitmap);
    	    	message = adItem.getTitle(activity) + " (" + adItem.getPointAmount() + adItem.getPointUnit() + ")"; 
    	    	aPopup.setMessage(message);
    	    	
    	    	ServerConfig sc = ServerConfig.getInstance();
    	    	String marketInstall = sc.installButtonText;
    	    	
    	    	// Action type 2 uses the configured action button text; every other type keeps the
    	    	// install text.
    	    	if(adItem.getActionType() == 2) {
    	    		marketInstall = sc.actionButtonText;
    	    	}
    	    	aPopup.setButtonText(marketInstall);
    	    	aPopup.setStyles(adItem.primaryStyle, adItem.secondaryStyle);
    	    	popup = aPopup;
    			
    		} else {
		    	RewardMessageView aPopup = RewardMessageView.create(activity, width, height, adItem.popupStyle);
		    	aPopup.setAdImage(adItem.imageBitmap);
		    	message = adItem.getTitle(activity) + " (" + adItem.getPointAmount() + adItem.getPointUnit() + ")"; 
		    	aPopup.setMessage(message);
		    	aPopup.setStyles(adItem.primaryStyle, adItem.secondaryStyle);
		       	popup = aPopup;
		    	break;
    		}	
		}
		
    	// Recorded only once a popup has been built; the failure paths in the fetch callback set
    	// it back to 0.
    	request.prevAppId = adItem.getAppId();

    	// 창 열기
    	popup.setAdItem(adItem);
    	// Must follow setAdItem, since the preload returns early when the item is missing.
    	popup.startBackgroundLoad();
    	popup.setListener(listener);
    	popup.setAnimationType(adItem.animationType, adItem.animationParam);
    	popup.show(activity);
		
    }

    
    // 팝업광고 만들기 요청이 들어왔다.
	public void prepareAd(Activity activity, String logicName, View laucherView, View cancelView, TnkAdListener listener) {
		
		if (!TrackingUtils.checkInterval(activity, logicName)) {
			Logger.d("prepareInterstitialAd() : interval check and canceled.");
			
			if(listener != null) {
				listener.onFailure(-4);
			}
			
			return;
		}
		
        // Only one fetch per logic name may be in flight; a second call while one is pending fails
        // with -4 and leaves the first untouched.
        if (adCache.findActiveAdKey(logicName) == null) {
        	Logger.d("prepareInterstitialAd() : ad-fetching from server.");
        	
        	PendingAdRequest adReq = new PendingAdRequest(logicName);
    		adReq.view = laucherView;
    		adReq.otherView = cancelView;

        	adReq.listener = listener;
        	
	    	adCache.addActiveAd(adReq);	

	    	// 팝업 광고 정보를 서버에서 가져온다.
			int orientation = Utils.getOrientation(activity);
			// The callback carries only the request id, so the reply is matched back to this
			// request through the cache.
			api.requestRegister(activity, orientation, logicName, new AdFetchCallback(adReq.getId()));
        } else {
			Logger.d("prepareInterstitialAd() : previous ad-fetching not completed.");
			if(listener != null) {
				listener.onFailure(-4);
			}
        }
    }

	// 팝업광고의 이미지가 준비된 후 팝업을 화면에 올린다. 
	// 여기서 이미지를 다시 검사한다.
	private void showWhenReady(Activity activity, PendingAdRequest adReq, TnkAdListener listener) {

		if (adReq == null) {
			if (listener != null) {
				listener.onFailure(-5);
			}
			
		} else {
			// A null listener keeps the one given to prepareAd.
			if (listener != null) {
				adReq.listener = listener;
			}
	    	if (adReq.item == null || adReq.item.getAppId() == 0) {
	    		Logger.d("showInterstitialAd() : no ad from server.");
				if (adReq.listener != null) {
					adReq.listener.onFailure(-1);
				}
	    		
	    	} else if (adReq.item.imageBitmap == null && adReq.item.imageUrl != null) {
				Logger.d("showInterstitialAd() : no ad image.");
				if (adReq.listener != null) {
					adReq.listener.onFailure(-2);
				}
				
			} else {
				if (adReq.item.imageBitmap != null && adReq.item.layoutSpec == null) {
					// orientation 이 일치 해야 함.
					int orientation = Utils.getActivitySize(activity, TnkStyle.AdInterstitial.useWindowMode)[2];
					// A bitmap wider than it is tall counts as landscape (2), and otherwise as
					// portrait (1); for example, 1280 by 720 gives 2. When a layoutSpec is set,
					// this check is skipped.
					int adOrientation = (adReq.item.imageBitmap.getWidth() > adReq.item.imageBitmap.getHeight()) ? 2 : 1; // LANDSCAPE or PORTRAIT
					int viewType = adReq.item.viewType;
					// A viewType of 2 or more accepts either orientation.
					if (orientation != adOrientation && viewType < 2) {
						Logger.d("showInterstitialAd() : no ad image.(caused by orientation)");
						if (adReq.listener != null) {
							adReq.listener.onFailure(-2);
						}
						return;
					}
				}
				Logger.d("showInterstitialAd() : show-up now.");
				showPopup(activity, adReq.item, adReq.view, adReq.otherView, adReq.listener);		
			}
		}
	}

	
	// 준비된 광고를 화면에 띄운다. 아직 수신 중이면 도착할 때까지 기다린다.
	public void showInterstitialAd2(Activity activity, String logicName, TnkAdListener listener, long timeout) {

		if (adCache.findActiveAdKey(logicName) != null || adCache.findReadyAdKey(logicName) != null) {

			if (adCache.findReadyAdKey(logicName) != null) {
				PendingAdRequest adReq = (PendingAdRequest)adCache.pollReadyAd(logicName);
	    		showWhenReady(activity, adReq, listener);

			} else {
				// Stored so the fetch callback can show the popup on this activity when the reply
				// arrives.
				this.activity = activity;
				PendingAdRequest adReq = (PendingAdRequest)adCache.acquireAd(logicName, listener);
				// When acquireAd returns null, the ready queue is polled once more and shown;
				// showWhenReady reports -5 if nothing is there.
				if (adReq == null) {
					Logger.d("showInterstitialAd() : retry...");
					adReq = (PendingAdRequest)adCache.pollReadyAd(logicName);
					showWhenReady(activity, adReq, listener);
					
				} else {
					Logger.d("showInterstitialAd() : wait until ads arrives.");
					// A timeout of 0 or less posts no timer, so the request waits until the server
					// replies.
					if (timeout > 0) {
						handler.postDelayed(adReq, timeout);
					}
				}
			}
		} else {
			if (listener != null) {
				listener.onFailure(-5);
			}
		}
	}

	public boolean isAdReady() {
		return isAdLoaded(null);
	}
	
	public boolean isAdLoaded(String logicName) {
		return adCache.findReadyAdKey(logicName) != null;
    }

	
	
	InterstitialAdManager(Context activity, AdApi api, RewardRequest req) {
		super(activity, api, req);
	}
	
}
