/*
 * Runnable for a success report from the bridge: it counts the success on the bridge, logs it and
 * hands it to the listener's onAdSuccessCode.
 */
package bridge;

import logging.AdLog;

public final class AdSuccessTask implements Runnable {
    public final String type;
    public final String status;
    public final String jsonData;
    public final AdBridge adBridge;

    public AdSuccessTask(AdBridge bridge, String type, String status, String json) {
        this.adBridge = bridge;
        this.type = type;
        this.status = status;
        this.jsonData = json;
    }

    @Override
    public final void run() {
        // The bridge's state field serves as a running success count, and it is incremented before
        // logging, so the first success logs 1.
        adBridge.state++;
        AdLog.debug("bridge adSuccuss : type " + type + " status " + status + " success_count " + adBridge.state + " jsonDataString : " + jsonData);
        adBridge.listener.onAdSuccessCode(adBridge.adView, adBridge.adData.q(), type, status, jsonData);
    }
}
