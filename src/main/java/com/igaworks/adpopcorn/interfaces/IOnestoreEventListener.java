/*
 * Unlike IAdPOPcornEventListener, a participation reports the campaign key, campaign name and app
 * key.
 */
package com.igaworks.adpopcorn.interfaces;

/** Per-app-key events for a ONE store host: the offerwall closed, a campaign was joined. */
public interface IOnestoreEventListener {
    void OnClosedOfferWallPage();

    void OnParticipatedSuccess(String campaignKey, String campaignName, String appKey);
}
