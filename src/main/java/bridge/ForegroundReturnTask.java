/*
 * Runnable that calls the page's bridgeCallForegroundReturn through the bridge on the bridge's
 * WebView. Its new Handler uses the running thread's looper, so it must run on a thread that has
 * one.
 */
package bridge;

import android.os.Handler;

public final class ForegroundReturnTask implements Runnable {
    public final AdBridge adBridge;

    public ForegroundReturnTask(AdBridge bridge) {
        this.adBridge = bridge;
    }

    @Override
    public final void run() {
        adBridge.javascriptCall(
                new Handler(),
                adBridge.webView,
                "bridgeCallForegroundReturn",
                "bridgeCallForegroundReturn"
        );
    }
}
