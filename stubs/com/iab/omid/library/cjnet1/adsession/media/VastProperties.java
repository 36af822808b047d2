package com.iab.omid.library.cjnet1.adsession.media;

/**
 * Stand-in for the OM SDK VAST properties sent with the loaded event of a video ad.
 */
public final class VastProperties {
    private VastProperties() {
    }

    /**
     * The arguments are dropped here, unlike the OM SDK, which sends them with the loaded event.
     */
    public static VastProperties createVastPropertiesForSkippableMedia(float skipOffset, boolean isAutoPlay, Position position) {
        return new VastProperties();
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean isAutoPlay, Position position) {
        return new VastProperties();
    }
}
