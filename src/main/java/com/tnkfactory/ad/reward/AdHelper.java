/*
 * Small static helpers: the icon cache's last purge time, kept as wall-clock milliseconds in the
 * SDK's preferences, and the check run before a popup is added to an activity.
 */
package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.content.Context;

/** The icon cache's purge time and the activity check of the SDK's popups. */
final class AdHelper {
    private AdHelper() {}

    static long getIconPurgeTime(Context context) {
        // Returns 0 when no purge was ever recorded.
        return TrackingUtils.prefs(context).getLong("icon_purge", 0);
    }

    static void updateIconPurgeTime(Context context) {
        TrackingUtils.put(context, "icon_purge", System.currentTimeMillis());
    }

    /** A finishing or destroyed activity can't take a popup window. */
    static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
