// Stand-in for the Tapjoy SDK (not served): connect succeeds, and a placement's content "loads" and "shows" by
// calling its listener back on the main looper, so the app's offer-wall flow runs. No Tapjoy server is reached.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Hashtable;

public final class Tapjoy {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private Tapjoy() {}

    /**
     * Always succeeds, ignoring every argument; the real Tapjoy.connect contacts Tapjoy and can
     * fail.
     */
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        MAIN.post(listener::onConnectSuccess);
    }

    public static void setActivity(Activity activity) {
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }
}
