// Stand-in for the AdPopcorn SSP SDK (not served): init marks the SDK ready; no ad server is reached.
package com.igaworks.ssp;

import android.content.Context;

public final class AdPopcornSSP {
    private static boolean initialized;

    private AdPopcornSSP() {}

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void init(Context context) {
        initialized = true;
    }

    /** Marks the SDK ready for the app key and tells the listener so. */
    public static void init(Context context, String appKey, SdkInitListener listener) {
        initialized = true;
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }

    /**
     * Ignored here, unlike the SDK, which keeps the id for its requests.
     */
    public static void setUserId(Context context, String id) {
    }
}
