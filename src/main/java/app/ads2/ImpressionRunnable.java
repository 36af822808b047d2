/*
 * Calls the tracker's onImpression only when a callback is set, impressed still holds and
 * LinkHandler reports screen on and foreground; in every case it then calls cancelImpression to
 * clear the task.
 */
package app.ads2;

public final class ImpressionRunnable implements Runnable {
    public final ViewabilityTracker tracker;

    public ImpressionRunnable(ViewabilityTracker tracker) {
        this.tracker = tracker;
    }

    public final void run() {
        if (this.tracker.callback != null) {
            if (this.tracker.impressed) {
                if (LinkHandler.isScreenOnAndForeground(this.tracker.context)) {
                    this.tracker.callback.onImpression();
                }
            }
        }
        this.tracker.cancelImpression();
    }
}
