// Stand-in for the AdPopcorn SSP SDK (not served): init marks the SDK ready and setUserId keeps the id; no ad server
// is reached.
package com.igaworks.ssp;

import android.content.Context;

public final class AdPopcornSSP {
    private static boolean initialized;
    private static String userId;

    private AdPopcornSSP() {}

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }
}
