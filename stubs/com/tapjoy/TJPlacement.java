// Stand-in for Tapjoy's placement (SDK not served): requestContent makes content available and reports success;
// showContent reports the show and the dismiss. Callbacks run on the main looper.
package com.tapjoy;

public class TJPlacement {
    private final TJPlacementListener listener;
    private boolean contentAvailable;

    TJPlacement(String name, TJPlacementListener listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds here, unlike Tapjoy, which can report onRequestFailure when no content is
     * served.
     */
    public void requestContent() {
        Tapjoy.MAIN.post(() -> {
            contentAvailable = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public void showContent() {
        Tapjoy.MAIN.post(() -> {
            if (!contentAvailable) return;
            contentAvailable = false;
            listener.onContentShow(this);
            listener.onContentDismiss(this);
        });
    }
}
