/*
 * Persists the device ad id and the server session id in one preferences file, and holds an
 * installation id in a static field.
 */
package app.ad.request;

import android.content.Context;

import app.ads2.ErrorLogger;
import logging.AdLog;

/**
 * Keeps the device's ad id ("did") and the server's session id ("sid") in the preferences
 * "AdManData", and the installation id once it is read.
 */
public final class AdSharedManager {
    public static String installationId;

    public static void saveInitInfo(Context context, String adid, String sid) {
        try {
            AdLog.debug("saveInitInfo : did " + adid + " sid " + sid);
            // Mode 0 is MODE_PRIVATE; apply() writes in the background, so the call returns before
            // the file is saved.
            context.getSharedPreferences("AdManData", 0).edit().putString("did", adid).putString("sid", sid).apply();
        } catch (Exception e) {
            ErrorLogger.appendStackTrace(e, new StringBuilder("AdSharedManager.saveInitInfo : "));
        }
    }
}
