package com.iab.omid.library.cjnet1.adsession;

import android.webkit.WebView;

import com.iab.omid.library.cjnet1.Omid;

/**
 * Stand-in for the OM SDK ad session: records the registered view, start and finish.
 */
public final class AdSession {
    private WebView adView;
    private boolean started;
    private boolean finished;

    private AdSession() {
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("AdSessionConfiguration and AdSessionContext are required");
        }
        return new AdSession();
    }

    public void registerAdView(WebView view) {
        if (!finished) {
            adView = view;
        }
    }

    public void start() {
        if (!finished) {
            started = true;
        }
    }

    public void finish() {
        if (started) {
            finished = true;
            adView = null;
        }
    }

    /** Errors go to the verification scripts, which the stand-in does not run. */
    public void error(ErrorType type, String message) {
    }

    public WebView getAdView() {
        return adView;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }
}
