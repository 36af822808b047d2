/*
 * Decides when an AdManView counts as viewed. It measures the visible percent and reports changes
 * to a VisibilityCallback2; once 50 percent or more is on screen, it schedules an
 * ImpressionRunnable. startTracking resets state, runs or delays a first check through
 * CheckRunnable on delayHandler, and registers a ViewabilityScrollListener that repeats the check
 * on scrolls. The runnables and the listener read and write this object's public fields directly,
 * and each Handler posts to the looper of the thread that created it.
 */
package app.ads2;

import ad.view.AdManView;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import logging.AdLog;

public final class ViewabilityTracker {
    public final Context context;
    public ViewabilityScrollListener scrollListener;
    public VisibilityCallback2 callback;
    /**
     * Delay before the impression fires once the view is at least half visible; it is reduced by
     * impressionDelay when the first impression is scheduled.
     */
    public long visibleDelay = (long) 1000;
    /**
     * Delay of the first check and of checks after scrolls; 0 means check at once.
     */
    public long impressionDelay = (long) 1000; // 1초
    public ImpressionRunnable impressionTask;
    public boolean started = false;
    public AdManView view;
    public ViewTreeObserver treeObserver;
    public CheckRunnable checkTask = null;
    public Handler delayHandler = null;
    public boolean enabled = true;
    public int lastPercent = -1;
    public String lastStatus = "none";
    /**
     * Set by a changed check at 50 percent or more and cleared only by a changed check below 50;
     * hide branches leave it as it is.
     */
    public boolean impressed = false;
    /**
     * Built with the no-argument Handler constructor, so the tracker must be created on a thread
     * that has a Looper.
     */
    public final Handler mainHandler;

    public ViewabilityTracker(Context context) {
        AdLog.d("va init");
        this.context = context;
        this.stopTracking();
        this.view = null;
        this.mainHandler = new Handler();
    }

    public final void startTracking(AdManView view) {
        AdLog.d("va request");
        this.view = view;
        AdLog.d("va check");
        this.enabled = true;
        // view already holds the new view, so this cancels the pending check and removes the
        // stored scrollListener from the new view's observer before a fresh delayHandler is made.
        this.stopTracking();
        this.started = true;
        this.delayHandler = new Handler();
        if (this.view != null) {
            if (this.impressionDelay == 0L) {
                this.checkVisibility();
            } else {
                this.checkTask = new CheckRunnable(this);
                this.delayHandler.postDelayed(this.checkTask, this.impressionDelay);
            }
        } else {
            AdLog.f("va visibleCheck if(checkView != null && checkView.getParent() != null){ else");
            this.stopTracking();
            return;
        }

        // stopTracking above cleared treeObserver, so exactly one listener is registered per
        // start.
        if (this.treeObserver == null) {
            AdLog.d("va viewTreeObserver OnScrollChangedListener");
            this.treeObserver = this.view.getViewTreeObserver();
            this.scrollListener = new ViewabilityScrollListener(this);
            this.treeObserver.addOnScrollChangedListener(this.scrollListener);
        }

    }

    public final void stopTracking() {
        AdLog.d("va stop");
        this.started = false;
        Handler handler = this.delayHandler;
        if (handler != null) {
            handler.removeCallbacks(this.checkTask);
        }

        this.checkTask = null;
        this.delayHandler = null;
        AdLog.f("checkView : " + view);
        if (view != null) {
            this.treeObserver = this.view.getViewTreeObserver();
            this.treeObserver.removeOnScrollChangedListener(this.scrollListener);
            AdLog.d("va viewTreeObserver removeOnScrollChangedListener");
            this.scrollListener = null;
            this.treeObserver = null;
        }
    }

    public final void checkVisibility() {
        if (!this.started) {
            AdLog.f("va ---> isStart is false");
        } else if (!LinkHandler.isAppInBackground(this.context, "1") && this.enabled) {
            if (this.view != null) {
                if (this.view.getParent() != null) {
                    Rect hitRect = new Rect();
                    ((View) this.view.getParent()).getHitRect(hitRect);
                    if (this.view.getLocalVisibleRect(hitRect)) {
                        if (this.view.isShown()) {
                            Rect visibleRect = new Rect();
                            this.view.getGlobalVisibleRect(visibleRect);
                            double visibleArea = visibleRect.width() * visibleRect.height();
                            double totalArea = this.view.getWidth() * this.view.getHeight();
                            // share of the view that is on screen, in percent
                            int percent = (int) (100.0D * visibleArea / totalArea);
                            AdLog.f("va -> SHOW!!! [ VIEW : " + visibleArea + " / TOTAL" + totalArea + " ] / ( PER : " + percent + "% )");
                            // Status and percent form one key, so the callback fires on a change
                            // of either: "visible_62" twice in a row reports nothing, while
                            // "hide_-1" then "visible_62" reports 62.
                            String oldStatus = this.lastStatus + "_" + this.lastPercent;
                            String newStatus = "visible_" + percent;
                            AdLog.f("va status---> " + newStatus);
                            AdLog.f("va oldstatus---> " + oldStatus);
                            if (!newStatus.equals(oldStatus)) {
                                this.callback.setVisiblePercent(percent);
                                if (percent >= 50L) {
                                    this.impressed = true;
                                    // This clears any pending task first, so the null test below
                                    // always passes and each reported change at 50 percent or more
                                    // restarts the impression countdown.
                                    this.cancelImpression();
                                    if (this.impressionTask == null) {
                                        this.impressionTask = new ImpressionRunnable(this);
                                        // the first check delay already elapsed counts toward the impression delay
                                        long remaining = this.visibleDelay;
                                        long elapsed = this.impressionDelay;
                                        // Example: with both delays at 1000, both become 0, so the
                                        // impression posts at once and later checks run without
                                        // delay; with 500 and 1000, visibleDelay becomes 0 and
                                        // impressionDelay stays 1000.
                                        if (remaining >= elapsed) {
                                            this.visibleDelay = remaining - elapsed;
                                            this.impressionDelay = 0L;
                                        } else {
                                            visibleDelay = 0;
                                        }

                                        mainHandler.postDelayed(this.impressionTask, visibleDelay);
                                    }

                                } else {
                                    if (this.impressed) {
                                        AdLog.f("va ---------------------------------------> IMPRESSION CANCEL! ");
                                    }

                                    this.impressed = false;
                                    // Dropping below 50 percent withdraws a pending impression
                                    // before it fires.
                                    this.cancelImpression();
                                }
                            }

                            this.lastStatus = "visible";
                            this.lastPercent = percent;
                        } else {
                            AdLog.f("va ---> checkView no show");
                            // hide goes out once per transition; a lastPercent of -1 makes the
                            // next visible check report whatever percent it finds.
                            if (!"hide".equals(this.lastStatus)) {
                                AdLog.f("va ---> HIDE");
                                this.callback.hide();
                            }

                            this.lastStatus = "hide";
                            this.lastPercent = -1;
                        }
                    } else {
                        if (!"hide".equals(this.lastStatus)) {
                            this.callback.hide();
                        }

                        this.lastStatus = "hide";
                        this.lastPercent = -1;
                    }
                } else {
                    AdLog.f("va ---> checkviewParent is null");
                }
            } else {
                AdLog.f("va ---> checkview is null");
            }
        } else {
            // In the background or with tracking disabled, hide is reported on every call, not
            // only on a change.
            AdLog.f("va ---> HIDE");
            this.callback.hide();
            this.lastStatus = "hide";
            this.lastPercent = -1;
        }
    }

    public final void cancelImpression() {
        if (this.impressionTask != null) {
            AdLog.f("va IMPRESSION DESTROY");
            mainHandler.removeCallbacks(this.impressionTask);
            this.impressionTask = null;
        }
        // This sets "hide" even with no task, so after ImpressionRunnable calls it, the next
        // check's key differs and, at 50 percent or more, schedules another impression.
        this.lastStatus = "hide";
    }

}
