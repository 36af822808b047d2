package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.content.Context;

/** The icon cache's purge time and the activity check of the SDK's popups. */
final class AdHelper {
    private AdHelper() {}

    static long getIconPurgeTime(Context context) {
        return context.getSharedPreferences("tnk_tracking", Context.MODE_PRIVATE).getLong("icon_purge", 0);
    }

    static void updateIconPurgeTime(Context context) {
        context.getSharedPreferences("tnk_tracking", Context.MODE_PRIVATE).edit().putLong("icon_purge", System.currentTimeMillis()).apply();
    }

    /** A finishing or destroyed activity can't take a popup window. */
    static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
