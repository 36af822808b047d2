/*
 * Three callbacks without parameters, so a failure carries no code or message.
 */
package com.igaworks.adpopcorn.interfaces;

/** Opening one campaign's page: shown, failed, closed. */
public interface IAPOpenCampaignPageEventListener {
    void OnOpenSuccess();

    void OnOpenFailure();

    void OnClosed();
}
