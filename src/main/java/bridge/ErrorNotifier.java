/*
 * Carries one error report and delivers it as onAdErrorCode to the controller's adListener on the
 * eventHandler thread; run itself only posts.
 */
package bridge;

import com.mmc.man.data.AdData;

import ad.listener.AdListener2;

public final class ErrorNotifier implements Runnable {
    public final AdWebViewController manager;
    public final Object source;
    public final AdData adData;
    public final String category;
    public final String code;
    public final String message;

    public ErrorNotifier(AdWebViewController adWebViewController, Object source, AdData adData, String category, String code, String message) {
        this.manager = adWebViewController;
        this.source = source;
        this.adData = adData;
        this.category = category;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        // The listener is read when the posted task runs, so a listener cleared in the meantime
        // receives nothing. A null adData yields an empty ad code instead of adData.q().
        this.manager.eventHandler.post(() -> {
            AdListener2 adListener = manager.adListener;
            if (adListener != null) {
                String adCode = this.adData != null ? this.adData.q() : "";
                adListener.onAdErrorCode(this.source, adCode, this.category, this.code, this.message);
            }
        });
    }
}
