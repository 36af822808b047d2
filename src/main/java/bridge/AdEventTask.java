/*
 * Runnable that carries one event reported through the bridge: a type, a status and a JSON
 * payload. When run, it logs the event and forwards it to handleVideoEvent of the
 * AdWebViewController reached through the bridge's listener holder.
 */
package bridge;

import ad.view.AdManView;
import logging.AdLog;

public final class AdEventTask implements Runnable {
    public final String type;
    public final String status;
    public final String jsonData;
    public final AdBridge adBridge;

    public AdEventTask(AdBridge bridge, String type, String status, String json) {
        this.adBridge = bridge;
        this.type = type;
        this.status = status;
        this.jsonData = json;
    }

    @Override
    public final void run() {
        AdLog.debug("bridge onAdEvent : type " + type + " status " + status + " jsonDataString : " + jsonData);
        // An "adclick" event also writes an extra info log entry; every other type goes straight
        // on.
        if (type.equals("adclick")) {
            AdLog.info("C_BRIGE");
        }
        AdManView adView = adBridge.adView;
        adBridge.adData.q();
        // the event is handed to the web view controller of the bridge's owner
        AdWebViewController controller = adBridge.listener.holder.manager;
        // The controller's own adData is passed, not the bridge's, so handleVideoEvent reads the
        // controller's ad settings.
        controller.handleVideoEvent(adView, controller.adData, type, status, jsonData);
    }
}
