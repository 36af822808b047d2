/*
 * Keeps one boolean per ad id in a dedicated preferences file through PreferenceStore. isCached
 * reads it with false as the default, refreshSignature sets it for the manager's current ad id,
 * and clearCache empties the file.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

/**
 * The ad ids whose signature the server already holds. A request sends sign_1 true while the ad
 * id is not among them; once a list has been shown it is added, and the server's ResetSgn clears
 * them all.
 */
public class CacheUtil {
    private static final String FILE = "adpopcorn_sign_sp";

    public static boolean isCached(Context context, String adId) {
        return PreferenceStore.getInstance().getBoolean(context, FILE, adId, false);
    }

    /** Records the current ad id as signed. */
    public static void refreshSignature(Context context) {
        String adId = AdPopcornManager.getInstance(context).getSdkConfig().getAdid();
        // A null or empty ad id is not stored, so it never counts as signed.
        if (adId != null && adId.length() > 0) {
            PreferenceStore.getInstance().putBoolean(context, FILE, adId, true);
        }
    }

    public static void clearCache(Context context) {
        PreferenceStore.getInstance().clearPreferences(context, FILE);
    }
}
