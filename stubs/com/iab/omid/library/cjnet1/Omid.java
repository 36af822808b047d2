package com.iab.omid.library.cjnet1;

import android.content.Context;

/**
 * Stand-in for the Open Measurement SDK (a partner build that no registry serves): only the members
 * the app calls. It keeps the activation state; sessions and events are recorded in memory.
 */
public final class Omid {
    private static boolean active;

    private Omid() {
    }

    /**
     * A fixed text here, unlike the OM SDK, which returns its version number.
     */
    public static String getVersion() {
        return "stand-in";
    }

    public static boolean isActive() {
        return active;
    }

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }
}
