package com.iab.omid.library.cjnet1.adsession;

/**
 * Stand-in for the OM SDK session configuration: who owns the impression and media events.
 */
public final class AdSessionConfiguration {
    private AdSessionConfiguration() {
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        if (creativeType == null || impressionType == null || impressionOwner == null || impressionOwner == Owner.NONE) {
            throw new IllegalArgumentException("Creative type, impression type and an impression owner are required");
        }
        return new AdSessionConfiguration();
    }
}
