/*
 * Runnable for an MRAID event from the bridge: when run, it logs type, status and payload and
 * forwards them unchanged to handleVideoEvent of the web view controller reached through the
 * bridge's listener holder.
 */
package bridge;

import ad.view.AdManView;
import logging.AdLog;

public final class AdMraidTask implements Runnable {
    public final String type;
    public final String status;
    public final String jsonData;
    public final AdBridge adBridge;

    public AdMraidTask(AdBridge bridge, String type, String status, String json) {
        this.adBridge = bridge;
        this.type = type;
        this.status = status;
        this.jsonData = json;
    }

    @Override
    public final void run() {
        AdLog.debug("bridge onAdMraid : type " + type + " status " + status + " jsonDataString : " + jsonData);
        AdManView adView = adBridge.adView;
        adBridge.adData.q();
        // the event is handed to the web view controller of the bridge's owner
        AdWebViewController controller = adBridge.listener.holder.manager;
        // handleVideoEvent routes on status: "mraid" goes to handleMraidEvent, and any other
        // status goes through the video branch.
        controller.handleVideoEvent(adView, controller.adData, type, status, jsonData);
    }
}
