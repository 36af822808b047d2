/*
 * Holds the shared machinery for fetching one interstitial ad per request. A PendingAdRequest is
 * kept in adCache, the server fetch reports back to an AdFetchCallback carrying that request's id,
 * and the handler may run the request itself as a timeout. The callback takes the request out of
 * the cache and cancels its timeout, then builds an InterstitialAdItem from the response and logs
 * an impression. It then either shows the popup at once, parks the request as ready, or reports a
 * failure code to the listener. Subclasses supply showPopup.
 */
package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.framework.vo.ValueObject;

public abstract class BaseInterstitialAdManager extends AdBase {

	// 팝업광고 만들기 요청
	protected class PendingAdRequest extends AdRequest {

		public InterstitialAdItem item = null;

		public PendingAdRequest(String logicName) {
			super(logicName);
		}

		@Override
		public void run() {
			// Runs as the timeout posted on handler. The request leaves the cache, so a later
			// server reply finds nothing under its id and is dropped.
			adCache.removeActiveAd(this);

			// 앱에서 전달된 리스너로 에러를 리턴한다.
			if (listener != null) {
				listener.onFailure(-3);
			}
		}
	}

	// 팝업광고 정보를 서버로 부터 가져오다.
	protected class AdFetchCallback extends ServiceCallback {

		private int requestId;

		public AdFetchCallback(int requestId) {
			this.requestId = requestId;
		}

		@Override
		public void onReturn(Context context, Object esbRes) {
			PendingAdRequest adReq = (PendingAdRequest) adCache.pollAd(requestId);
			if (adReq == null) {
				Logger.d("showInterstitial() canceled by timeout");
				return; // 시간초과로 취소됨. 
			}
			// Cancels the pending timeout so run() cannot report -3 after a reply has been
			// handled.
			handler.removeCallbacks(adReq);

			// 팝업광고 정보는 InterstitialAd 형식. 
			Logger.d("prepareInterstitialAd() : ad-fetching completed.");
			adReq.item = new InterstitialAdItem((ValueObject) esbRes);			
			// An app id of 0 or less means the server returned no ad.
			if (adReq.item.getAppId() > 0) {
				if (adReq.item.logicName != null) {
					// 노출로그를 남긴다. 
					TrackingUtils.trackImpression(context, adReq.item.logicName, adReq.item.displayInterval);
					TrackingUtils.markImpression(context, adReq.item.logicName);
				}
				if (!"N".equals(adReq.item.displayFlag)) {
					// An image URL without a decoded bitmap counts as a failed image load and is
					// reported as -2.
					if (adReq.item.imageBitmap == null && adReq.item.imageUrl != null) {
						Logger.d("prepareInterstitialAd() : no ad image.");
						request.prevAppId = 0;
						if (adReq.listener != null)
							adReq.listener.onFailure(-2);
						return;
					}
					if (adReq.showImmediately) {
						Logger.d("prepareInterstitialAd() : show immediately.");
						try {
							// 팝업광고 화면에 띄운다.
							showPopup(activity, adReq.item, adReq.view, adReq.otherView, adReq.listener);
						} catch (Exception e) {
							Logger.e("popupInterstitialAd() : " + (e.getMessage() == null ? e.toString() : e.getMessage()));
						}
					} else {
						adCache.addReadyAd(adReq);
						Logger.d("prepareInterstitialAd() : add to return request..");
						if (adReq.listener != null)
							adReq.listener.onLoad();
					}
				} else {
					Logger.d("prepareInterstitialAd() : no ads(display logic period not set.)");
					// 노출 조건이 안되면 광고를 넣어주지 않는다.
					request.prevAppId = 0;
					if (adReq.listener != null)
						adReq.listener.onFailure(-1);
				}
			} else {
				Logger.d("prepareInterstitialAd() : no ads from server.");
				request.prevAppId = 0;
				if (adReq.listener != null)
					adReq.listener.onFailure(-1);
			}
		}

		@Override
		public void onError(Context context, Throwable e) {
			Logger.d("prepareInterstitial() error from server : " + e.toString());
			// prevAppId is cleared before the cache lookup, so it is reset even when the request
			// already timed out.
			request.prevAppId = 0;
			PendingAdRequest adReq = (PendingAdRequest) adCache.pollAd(requestId);
			if (adReq == null) {
				Logger.d("showInterstitial() canceled by timeout");
				return; // 시간초과로 취소됨. 
			}
			handler.removeCallbacks(adReq);

			if (adReq.listener != null)
				adReq.listener.onFailure(-9);
		}

	}

	protected abstract void showPopup(Activity activity, InterstitialAdItem adItem, View laucherView, View cancelView, TnkAdListener listener);
	
	protected RewardAdCache adCache = new RewardAdCache();
	protected Handler handler = new Handler();

	protected BaseInterstitialAdManager(Context context, AdApi api, RewardRequest req) {
		super(context, api, req);
	}
	
}
