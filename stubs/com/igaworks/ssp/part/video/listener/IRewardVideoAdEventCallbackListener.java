// Stand-in for the AdPopcorn SSP rewarded-video listener (SDK not served).
package com.igaworks.ssp.part.video.listener;

import com.igaworks.ssp.SSPErrorCode;

public interface IRewardVideoAdEventCallbackListener {
    void OnRewardVideoAdLoaded();
    void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode);
    void OnRewardVideoAdOpened();
    void OnRewardVideoAdOpenFalied();
    void OnRewardVideoAdClosed();
    void OnRewardVideoAdClicked();
    void OnRewardVideoPlayCompleted(int rewardCount, boolean completed);
}
