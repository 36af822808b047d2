/*
 * Runs on every scroll change in a view tree. While the shared MraidScrollChecker still has a
 * view, it rechecks visibility; once the view is null, it stops that checker. It keeps no state
 * besides the checker reference.
 */
package app.ads2;

import android.view.ViewTreeObserver;

import logging.AdLog;

public final class ScrollVisibilityListener implements ViewTreeObserver.OnScrollChangedListener {
    public final MraidScrollChecker controller;

    public ScrollVisibilityListener(MraidScrollChecker controller) {
        this.controller = controller;
    }

    @Override
    public final void onScrollChanged() {
        MraidScrollChecker mraidScrollChecker = this.controller;
        if (mraidScrollChecker.view != null) {
            mraidScrollChecker.checkVisibility();
        } else {
            AdLog.trace("MraidScrollcheck visibleCheck if(checkView != null && checkView.getParent() != null){ else");
            this.controller.stop();
        }
    }
}
