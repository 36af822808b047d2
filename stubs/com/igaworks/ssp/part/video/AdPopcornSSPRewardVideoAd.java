// Stand-in for the AdPopcorn SSP rewarded video (SDK not served): loadAd reports a load, showAd the open, a completed
// play and the close, each through the listener on the main looper, so the app's reward flow runs.
package com.igaworks.ssp.part.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

public class AdPopcornSSPRewardVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private IRewardVideoAdEventCallbackListener listener;
    private String placementId;
    private boolean ready;

    public AdPopcornSSPRewardVideoAd(Activity activity) {
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPlacementAppKey(String appKey) {
    }

    /** A loaded ad that has not been shown yet. */
    public boolean isReady() {
        return ready;
    }

    /**
     * Ignored here, since no network is waited on.
     */
    public void setNetworkScheduleTimeout(int seconds) {
    }

    public void setRewardVideoAdEventCallbackListener(IRewardVideoAdEventCallbackListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            ready = placementId != null;
            if (listener == null) return;
            if (ready) listener.OnRewardVideoAdLoaded();
            else listener.OnRewardVideoAdLoadFailed(new SSPErrorCode());
        });
    }

    public void showAd() {
        main.post(() -> {
            if (listener == null) return;
            if (!ready) {
                listener.OnRewardVideoAdOpenFalied();
                return;
            }
            ready = false;
            listener.OnRewardVideoAdOpened();
            // Always a full play worth 1 here, unlike the SDK, where a play can stop early.
            listener.OnRewardVideoPlayCompleted(1, true);
            listener.OnRewardVideoAdClosed();
        });
    }
}
