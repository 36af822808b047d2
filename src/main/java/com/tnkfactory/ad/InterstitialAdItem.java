package com.tnkfactory.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A reward interstitial for one placement. The interstitial engine (com.tnkfactory.ad.reward) is not in the build yet,
 * so no ad can be fetched: load reports an error to the listener, which lets the app fall back to its other ads.
 */
public class InterstitialAdItem extends AdItem {
    private AdListener listener;

    public InterstitialAdItem(Context context, String placementId) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(this, new AdError());
        });
    }

    @Override
    public void show() {
    }
}
