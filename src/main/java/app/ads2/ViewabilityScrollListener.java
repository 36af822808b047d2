/*
 * Re-runs ViewabilityTracker's visibility check on each scroll change. It checks at once when
 * impressionDelay is 0, posts a CheckRunnable after that delay otherwise, and stops tracking when
 * the view is gone.
 */
package app.ads2;

import android.os.Handler;
import android.view.ViewTreeObserver;

import logging.AdLog;

public final class ViewabilityScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ViewabilityTracker viewability;

    public ViewabilityScrollListener(ViewabilityTracker viewability) {
        this.viewability = viewability;
    }

    public final void onScrollChanged() {
        if (this.viewability.view != null) {
            if (this.viewability.impressionDelay == 0L) {
                this.viewability.checkVisibility();
            } else {
                Handler handler = this.viewability.delayHandler;
                // delayHandler is null after stopTracking, so late scroll events post nothing;
                // each post overwrites checkTask, so stopTracking removes only the newest.
                if (handler != null) {
                    this.viewability.checkTask = new CheckRunnable(this.viewability);
                    handler.postDelayed(this.viewability.checkTask, viewability.impressionDelay);
                }
            }
        } else {
            AdLog.f("va visibleCheck if(checkView != null && checkView.getParent() != null){ else");
            this.viewability.stopTracking();
        }

    }
}
