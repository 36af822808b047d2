/*
 * Runnable that, when run, logs a failure type and reports it to the bridge's listener through
 * onAdFailCode, with the bridge's ad view and the status, type and payload it was built with.
 */
package bridge;

import logging.AdLog;

public final class AdFailTask implements Runnable {
    public final String type;
    public final String status;
    public final String jsonData;
    public final AdBridge adBridge;

    public AdFailTask(AdBridge bridge, String type, String status, String json) {
        this.adBridge = bridge;
        this.type = type;
        this.status = status;
        this.jsonData = json;
    }

    @Override
    public final void run() {
        AdLog.debug("bridge adFail : " + type);
        adBridge.listener.onAdFailCode(adBridge.adView, adBridge.adData.q(), status, type, jsonData);
    }
}
