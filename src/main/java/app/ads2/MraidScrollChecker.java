/*
 * Measures what share of an AdManView is on screen and reports changes to a VisibilityCallback.
 * start stores the view, runs a first check and registers a ScrollVisibilityListener, built with
 * this checker, as a scroll listener on the view's ViewTreeObserver; stop removes it.
 * checkVisibility compares each result with lastStatus and lastPercent so most calls go out only
 * on a change. callback is not assigned here and is called without a null test, so it must be set
 * before start.
 */
package app.ads2;

import ad.view.AdManView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import logging.AdLog;

public final class MraidScrollChecker {
    public final Context context;
    public ScrollVisibilityListener scrollListener;
    public VisibilityCallback callback;
    /**
     * Set by start and cleared by stop; while false, checks only log.
     */
    public boolean started = false;
    public AdManView view;
    public ViewTreeObserver treeObserver;
    /**
     * Reset to -1 after every hide, so the first percent measured once the view is visible again
     * always counts as a change.
     */
    public int lastPercent = -1;
    /**
     * The starting value is neither "visible" nor "hide", so the first check that measures the
     * view always reports.
     */
    public String lastStatus = "statusnone";
    public boolean checkEnabled = true;

    public MraidScrollChecker(Context context) {
        this.context = context;
        AdLog.d("MraidScrollcheck init");
    }

    public final void start(AdManView view) {
        AdLog.d("MraidScrollcheck request");
        this.view = view;
        this.checkEnabled = true;
        AdLog.d("MraidScrollcheck check");
        this.started = true;
        if (this.view != null) {
            checkVisibility();
        } else {
            AdLog.f("MraidScrollcheck visibleCheck if(checkView != null && checkView.getParent() != null){ else");
            // With no view there is nothing to unregister; stop only clears started, so later
            // checks just log.
            this.stop();
        }
        // treeObserver is non-null only while a listener is registered, so a second start without
        // stop adds no duplicate listener.
        if (this.treeObserver == null && this.view != null) {
            AdLog.d("MraidScrollcheck viewTreeObserver OnScrollChangedListener");
            this.treeObserver = this.view.getViewTreeObserver();
            this.scrollListener = new ScrollVisibilityListener(this);
            this.treeObserver.addOnScrollChangedListener(this.scrollListener);
        }

    }

    public final void stop() {
        AdLog.d("MraidScrollcheck stop");
        this.started = false;
        if (view != null) {
            // Fetched again rather than reused, since a stored ViewTreeObserver may no longer be
            // alive after the view's attachment changes.
            this.treeObserver = this.view.getViewTreeObserver();
            this.treeObserver.removeOnScrollChangedListener(this.scrollListener);
            AdLog.d("MraidScrollcheck viewTreeObserver removeOnScrollChangedListener");
            this.scrollListener = null;
            this.treeObserver = null;
        }
    }

    public final void checkVisibility() {
        if (!this.started) {
            AdLog.f("MraidScrollcheck ---> isStart is false");
        } else if (!LinkHandler.isAppInBackground(this.context, "1") && this.checkEnabled) {
            if (this.view != null) {
                if (this.view.getParent() != null) {
                    // The parent's hit rectangle only serves as the output object for the call
                    // below.
                    Rect hitRect = new Rect();
                    ((View) this.view.getParent()).getHitRect(hitRect);
                    // getLocalVisibleRect overwrites the rectangle with the view's own visible
                    // part and returns false when none of the view is visible.
                    if (this.view.getLocalVisibleRect(hitRect)) {
                        if (this.view.isShown()) {
                            Rect visibleRect = new Rect();
                            this.view.getGlobalVisibleRect(visibleRect);
                            // Example: a 300x250 view with 300x125 on screen gives 37500 / 75000,
                            // so percent is 50.
                            double visibleArea = visibleRect.width() * visibleRect.height();

                            // A zero width or height makes the division below NaN or infinity,
                            // which the int cast turns into 0 or Integer.MAX_VALUE.
                            double totalArea = this.view.getWidth() * this.view.getHeight();

                            // share of the view that is on screen, in percent
                            int percent = (int) (100.0D * visibleArea / totalArea);

                            AdLog.f("MraidScrollcheck -> SHOW!!! [ VIEW : " + visibleArea + " / TOTAL" + totalArea + " ] / ( PER : " + percent + "% )");
                            AdLog.f("MraidScrollcheck status---> " + this.lastStatus);
                            if (percent >= 0L) {
                                if (!this.lastStatus.equals("visible")) {
                                    this.callback.onResize(percent);
                                    this.lastStatus = "visible";
                                }
                            } else if (!this.lastStatus.equals("hide")) {
                                this.callback.hide();
                                this.callback.onOrientationChange(0);
                                this.lastStatus = "hide";
                            }

                            // The first visible check after a hide always passes this test,
                            // because lastPercent is then -1.
                            if (this.lastPercent != percent) {
                                this.callback.onOrientationChange(percent);
                            }

                            this.lastPercent = percent;
                        } else {
                            AdLog.f("MraidScrollcheck ---> checkView no show");
                            // isShown is false when the view or an ancestor is not VISIBLE; hide
                            // and a zero go out once per transition into hidden.
                            if (!"hide".equals(this.lastStatus)) {
                                AdLog.f("MraidScrollcheck ---> HIDE");
                                this.callback.hide();
                                this.callback.onOrientationChange(0);
                            }

                            this.lastStatus = "hide";
                            this.lastPercent = -1;
                        }
                    } else {
                        // The view is scrolled or clipped fully off screen.
                        if (!"hide".equals(this.lastStatus)) {
                            this.callback.hide();
                            this.callback.onOrientationChange(0);
                        }

                        this.lastStatus = "hide";
                        this.lastPercent = -1;
                    }
                } else {
                    AdLog.f("MraidScrollcheck ---> checkviewParent is null");
                }
            } else {
                AdLog.f("MraidScrollcheck ---> checkview is null");
            }
        } else {
            // Reached when the app is in the background or checkEnabled is false; unlike the other
            // hide branches, this reports hide on every call.
            AdLog.f("MraidScrollcheck ---> checkView no show");
            AdLog.f("MraidScrollcheck ---> HIDE");
            this.callback.hide();
            this.callback.onOrientationChange(0);
            this.lastStatus = "hide";
            this.lastPercent = -1;
        }

    }
}
