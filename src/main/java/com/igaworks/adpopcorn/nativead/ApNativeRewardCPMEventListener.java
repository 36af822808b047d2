/*
 * Five callbacks, of which only a load failure carries data (an ApNativeRewardCPMError);
 * impression, click and completion are bare signals.
 */
package com.igaworks.adpopcorn.nativead;

/** What ApNativeRewardCPM tells its host: loaded or not, a campaign shown, clicked, completed. */
public interface ApNativeRewardCPMEventListener {
    void onNativeAdLoadSuccess();

    void onNativeAdLoadFailed(ApNativeRewardCPMError error);

    void onImpression();

    void onClicked();

    void onCompleted();
}
