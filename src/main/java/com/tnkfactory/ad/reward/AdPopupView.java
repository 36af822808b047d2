/*
 * Base for interstitial popup views that show an ad image and, on click, send the user to the
 * market for the ad item. The item is set first, setAdImage and releaseResources manage the bitmap
 * in the image view, and startBackgroundLoad preloads on a worker thread. A click passes a time
 * and state guard, then either opens the market directly or, for campaign type 1, fetches app info
 * on a thread and comes back through PopupHandler to open the market or show an error.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class AdPopupView extends PopupAdBase implements View.OnClickListener {

	public void setAdItem(InterstitialAdItem adItem) {
		this.adItem = adItem;
	}

	protected Bitmap adImage = null;
	public void setAdImage(Bitmap image) {
		ImageView iv = (ImageView)findView(2); // ad image view
		if (iv != null) {
			iv.setImageBitmap(image);
		}
		
		adImage = image;
	}
	
	protected ImageAdItem adItem = null;
	
	@Override
	protected void releaseResources() {
		ImageView iv = (ImageView)findView(2); // ad image view
		// The view is cleared before the bitmap is recycled, so it never draws a recycled bitmap.
		if (iv != null) iv.setImageBitmap(null);
		if (adImage != null) {
			adImage.recycle();
			adImage = null;
		}
	}
	
	protected void openAd() {
		if (adItem.campaignType == 1) {
			downloadAndOpenMarket();
		} else {
			openMarket();
		}
	}
	
	public String getLogicName() {
		return adItem.logicName;
	}
	
	public void startBackgroundLoad() {
		// Needs setAdItem first; a missing item or an adId of 0 skips the preload.
		if (this.adItem == null || this.adItem.adId == 0) return;
		
		new Thread() {
			@Override
			public void run() {
				if (!Utils.isNull(adItem.preloadUrl)) {
					adItem.preloadFromUrl(context, adItem.preloadUrl);
				} else {
					adItem.preloadDefault(context);
				}
			} 
		}.start();
	}
	
    /**
	 * When the Ad view is clicked...
	 */
	@Override
	public void onClick(View v) {
		long delta = System.currentTimeMillis() - lastClickTime;
		// Clicks arriving within adItem.clickInterval ms of lastClickTime are dropped. For
		// example, an interval of 1000 and a delta of 400 means the click is ignored.
		if (delta < adItem.clickInterval) {
			// Clicked too fast. Just do nothing
			return;
		}
		if (clickState == 1) {
			// Already clicked
			return;
		} else {
			clickState = 1;
		}

		openAd();
	}
	
	private static class PopupHandler extends Handler {
		/**
		 * A weak reference, so a pending fetch message does not keep a removed popup alive; if the
		 * popup has been collected, the message is ignored.
		 */
		private final WeakReference<AdPopupView>popupView;
		public PopupHandler(AdPopupView popupView) {
			this.popupView = new WeakReference<AdPopupView>(popupView);
		}
        @Override
        public void handleMessage(Message msg) {
        	AdPopupView ado = popupView.get();
        	if (ado != null) ado.openMarketOrShowError();
        }
    };

    private void downloadAndOpenMarket() {

		showProgress(context);
		
    	// Created on the clicking thread, so openMarketOrShowError runs on that thread's looper
    	// after the worker thread finishes fetchAppInfo.
    	final Handler handler = new PopupHandler(this);
		
		Thread th = new Thread() {
			@Override
			public void run() {
				adItem.fetchAppInfo(context, adItem.clickParam, adItem.clickExtra, adItem.clickOption);
				handler.sendEmptyMessage(0);
			} 
		};
		th.start();

    }
    
    private void openMarketOrShowError() {
		dismissProgress();

		// 에러가 있으면...
		String errorMessage = adItem.getErrorMessage();
		if (errorMessage != null) {
			Utils.showAlert(context, errorMessage);
			return;
		}
		
		// Only a successful market launch removes the popup; a failure leaves it on screen.
		adItem.gotoMarket(context, this, new AdLayout.OnCompleteListener() {
			@Override
			public void onSuccess() {		
				removeFromParent();
			}
			@Override
			public void onFailure() {}
		});
    }
    
    private void openMarket() {
		adItem.gotoMarket(context, this, new AdLayout.OnCompleteListener() {
			@Override
			public void onSuccess() {		
				removeFromParent();
			}
			@Override
			public void onFailure() {}
		});
    }

	AdPopupView(Context context) {
		super(context);
	}

}
