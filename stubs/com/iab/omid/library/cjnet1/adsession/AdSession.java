package com.iab.omid.library.cjnet1.adsession;

import android.webkit.WebView;

import com.iab.omid.library.cjnet1.Omid;

/**
 * Stand-in for the OM SDK ad session: records the registered view, start, finish and errors.
 */
public final class AdSession {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    private WebView adView;
    private boolean started;
    private boolean finished;
    private String lastError;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("AdSessionConfiguration and AdSessionContext are required");
        }
        return new AdSession(configuration, context);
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

    public void error(ErrorType type, String message) {
        if (finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        lastError = type + " " + message;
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

    public String getLastError() {
        return lastError;
    }
}
