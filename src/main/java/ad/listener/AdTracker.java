/*
 * Writes one event line for each SDK call through AdLog.event: the label, the slot, the api type
 * and the extra text, separated by spaces.
 */
package ad.listener;

import android.content.Context;

import com.mmc.man.data.AdData;

import logging.AdLog;

/**
 * Records an SDK call (page call, request or destroy) as an event line with the ad's slot.
 */
public abstract class AdTracker {
    public static void track(Context context, String label, AdData adData, String apiType, String extra) {
        // A null AdData gives "-"; otherwise three values are joined by slashes and followed by
        // the fourth, for example "a/b/c adno 7".
        String slot = adData == null ? "-" : adData.z() + "/" + adData.x() + "/" + adData.D() + " adno " + adData.c();
        AdLog.event(label + " " + slot + " api " + apiType + " " + extra);
    }
}
