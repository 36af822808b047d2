/*
 * Runnable posted on a Handler to run ViewabilityTracker.checkVisibility later.
 */
package app.ads2;

public final class CheckRunnable implements Runnable {
    public final ViewabilityTracker tracker;

    public CheckRunnable(ViewabilityTracker tracker) {
        this.tracker = tracker;
    }

    public final void run() {
        this.tracker.checkVisibility();
    }
}
