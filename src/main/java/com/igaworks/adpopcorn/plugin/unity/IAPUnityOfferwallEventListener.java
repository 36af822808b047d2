/*
 * Uses the same four parameterless method names as IAdPOPcornEventListener, so each call can be
 * forwarded one to one.
 */
package com.igaworks.adpopcorn.plugin.unity;

/** Implemented on the Unity side: the offerwall's events, as IAdPOPcornEventListener gives them. */
public interface IAPUnityOfferwallEventListener {
    void OnClosedOfferWallPage();

    void OnCompletedCampaign();

    void OnAgreePrivacy();

    void OnDisagreePrivacy();
}
