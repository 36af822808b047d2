/*
 * Turns a popup-list response body into PopupAd objects. Campaigns the user closed for good are
 * skipped by checking PreferenceStore, and any parse failure is logged and reported as null.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the popup ad list (request code 22): the "Campaigns" array of the response. */
public class PopupAdParser {
    /**
     * The popups in server order, less those the user chose not to see again; null when the body
     * is not such a list.
     */
    public static List<PopupAd> parse(Context context, String body) {
        try {
            // A body that is not JSON, or has no "Campaigns" array, throws here and ends in the
            // catch.
            JSONArray campaigns = new JSONObject(body).getJSONArray("Campaigns");
            List<PopupAd> list = new ArrayList<>();
            for (int i = 0; i < campaigns.length(); i++) {
                PopupAd popup = new PopupAd(campaigns.getJSONObject(i));
                // A popup saved as closed through saveClosedCampaign is dropped, so an empty list
                // can mean every popup was closed.
                if (!PreferenceStore.getInstance().isClosedCampaign(context, popup.getCampaignKey())) {
                    list.add(popup);
                }
            }
            return list;
        } catch (Exception e) {
            AdLog.log(context, "ADPOPCORN", "PopupAdParser : " + e, 0);
            return null;
        }
    }
}
