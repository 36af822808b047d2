/*
 * Passes every event of the interstitial manager to the app's AdListener with this item attached,
 * and wraps a failure code in an AdError. The context must be an Activity, because load and show
 * cast it. show makes no check of its own, so whether an ad is loaded is left to the manager, and
 * its failures arrive as onError.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

import com.tnkfactory.ad.reward.AdWallApi;

/**
 * A reward interstitial for one placement. load asks the server for the placement's ad through
 * the interstitial manager (AdWallApi.bindAdView); show puts the loaded ad over the activity
 * (AdWallApi.callRewardUrl). The manager's events reach the listener as onLoad, onShow,
 * onVideoCompletion (the ad ran its time), onClose and onError.
 */
public class InterstitialAdItem extends AdItem {
    private final Context context;
    private final String placementId;
    /**
     * Null until setListener is called; every event is dropped while it is null.
     */
    private AdListener listener;

    private final TnkAdListener events = new TnkAdListener() {
        @Override
        public void onLoad() {
            if (listener != null) listener.onLoad(InterstitialAdItem.this);
        }

        @Override
        public void onShow() {
            if (listener != null) listener.onShow(InterstitialAdItem.this);
        }

        @Override
        public void onVideoCompletion(int result) {
            if (listener != null) listener.onVideoCompletion(InterstitialAdItem.this, result);
        }

        @Override
        public void onClose(int type) {
            if (listener != null) listener.onClose(InterstitialAdItem.this, type);
        }

        @Override
        public void onFailure(int errorCode) {
            // The code is one from TnkAdListener.onFailure; for example, a timeout -3 becomes new
            // AdError(-3).
            if (listener != null) listener.onError(InterstitialAdItem.this, new AdError(errorCode));
        }
    };

    public InterstitialAdItem(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        AdWallApi.bindAdView((Activity) context, placementId, null, null, events);
    }

    @Override
    public void show() {
        // The third argument is 0, the same as in CloseAdItem.show.
        AdWallApi.callRewardUrl((Activity) context, placementId, 0, events);
    }
}
