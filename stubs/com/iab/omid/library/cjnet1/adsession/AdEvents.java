package com.iab.omid.library.cjnet1.adsession;

import com.iab.omid.library.cjnet1.adsession.media.VastProperties;

/**
 * Stand-in for the OM SDK ad events: loaded and impression, each allowed once on a started session.
 */
public final class AdEvents {
    private final AdSession adSession;
    private boolean loaded;
    private boolean impression;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        return new AdEvents(adSession);
    }

    private void checkStarted() {
        if (!adSession.isStarted() || adSession.isFinished()) {
            throw new IllegalStateException("AdSession is not started");
        }
    }

    public void impressionOccurred() {
        checkStarted();
        if (impression) {
            throw new IllegalStateException("Impression event can only be sent once");
        }
        impression = true;
    }

    public void loaded() {
        checkStarted();
        if (loaded) {
            throw new IllegalStateException("Loaded event can only be sent once");
        }
        loaded = true;
    }

    public void loaded(VastProperties properties) {
        if (properties == null) {
            throw new IllegalArgumentException("VastProperties is null");
        }
        loaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isImpressionOccurred() {
        return impression;
    }
}
