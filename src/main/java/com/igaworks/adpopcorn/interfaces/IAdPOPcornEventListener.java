/*
 * Four callbacks without parameters; IAPUnityOfferwallEventListener declares the same four names
 * for the Unity side.
 */
package com.igaworks.adpopcorn.interfaces;

/** The host app's offerwall events: the page closed, a campaign completed, privacy agreed or declined. */
public interface IAdPOPcornEventListener {
    void OnClosedOfferWallPage();

    void OnCompletedCampaign();

    void OnAgreePrivacy();

    void OnDisagreePrivacy();
}
