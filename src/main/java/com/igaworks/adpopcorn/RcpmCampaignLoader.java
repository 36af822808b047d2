/*
 * Forwards load, impression and click calls for reward CPM campaigns to one ApCustomRewardCPM, and
 * relays that object's callbacks to an optional AdPopcornBenefitRewardCPMEventListener. The loader
 * registers itself as the ad object's listener when it is built. Loaded campaigns, load errors and
 * completions are passed on only if a listener has been set by then. Click results are received
 * but never forwarded.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.adpopcorn.benefit.hybrid.AdPopcornBenefitRewardCPMEventListener;
import com.igaworks.adpopcorn.nativead.custom.ApCustomRewardCPM;
import com.igaworks.adpopcorn.nativead.custom.ApCustomRewardCPMError;
import com.igaworks.adpopcorn.nativead.custom.ApCustomRewardCPMEventListener;
import com.igaworks.adpopcorn.nativead.custom.ApCustomRewardCPMModel;

import java.util.List;

/**
 * The reward CPM campaigns for the benefit bridge: loads, impressions and clicks go to ApCustomRewardCPM, whose
 * campaigns, load failures and completions go on to the bridge's listener.
 */
public class RcpmCampaignLoader implements ApCustomRewardCPMEventListener {
    private final ApCustomRewardCPM rewardCPM;
    private AdPopcornBenefitRewardCPMEventListener listener;

    /**
     * The ad object is created once per loader and kept for its lifetime, so the load, impression
     * and click calls all act on the same campaigns.
     */
    public RcpmCampaignLoader(Context context) {
        rewardCPM = new ApCustomRewardCPM(context);
        rewardCPM.setCustomRewardCPMEventListener(this);
    }

    public void setEventListener(AdPopcornBenefitRewardCPMEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        rewardCPM.loadAd();
    }

    public void impression(String campaignKey) {
        rewardCPM.impressionCampaign(campaignKey);
    }

    public void click(String campaignKey) {
        rewardCPM.clickCampaign(campaignKey);
    }

    @Override
    public void onCustomRewardCPMLoadSuccess(List<ApCustomRewardCPMModel> campaigns) {
        // Callbacks that arrive before setEventListener, or after it was given null, are dropped
        // rather than queued.
        if (listener != null) {
            listener.onLoadSuccess(campaigns);
        }
    }

    @Override
    public void onCustomRewardCPMLoadFailed(ApCustomRewardCPMError error) {
        if (listener != null) {
            listener.onLoadFailed(error);
        }
    }

    /** The bridge tells the page no click result. */
    @Override
    public void onCustomRewardCPMClickSuccess() {
    }

    /**
     * A failed click is dropped in the same way as a successful one, so the listener never learns
     * of either.
     */
    @Override
    public void onCustomRewardCPMClickFailed(ApCustomRewardCPMError error) {
    }

    @Override
    public void onCustomRewardCPMCompleted() {
        if (listener != null) {
            listener.onCompleted();
        }
    }
}
