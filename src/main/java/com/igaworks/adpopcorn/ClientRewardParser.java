/*
 * Parses one JSON response of pending client rewards. parse() fills in the top-level values, which
 * the getters then return, and builds an APClientRewardItem for each element of RewardItems. Call
 * parse() before the getters, because until then they return their defaults.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.adpopcorn.cores.model.APClientRewardItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the pending client rewards (request code 15): Result, ResultCode, Usn, MacInfo,
 * TotalReward, PendingResult (the transaction ids of the items listed) and the "RewardItems" array.
 * parse() fills the session values too.
 */
public class ClientRewardParser {
    private final Context context;
    private final String body;
    private boolean success;
    private int resultCode;
    private String usn = "";
    private String macInfo = "";
    private String totalReward = "";
    private String pendingResult = "";

    public ClientRewardParser(Context context, String body) {
        this.context = context;
        this.body = body;
    }

    /** The pending items; null when the body is not such a response. */
    public List<APClientRewardItem> parse() throws JSONException {
        // Throws JSONException if the body is not a JSON object, before any field is set.
        JSONObject root = new JSONObject(body);
        // The opt lookups give false, 0 or an empty string for missing keys. They run before the
        // array check, so the getters have values even when parse returns null.
        success = root.optBoolean("Result");
        resultCode = root.optInt("ResultCode");
        usn = root.optString("Usn");
        macInfo = root.optString("MacInfo");
        totalReward = root.optString("TotalReward");
        pendingResult = root.optString("PendingResult");
        JSONArray items = root.optJSONArray("RewardItems");
        // A missing RewardItems gives null, while an empty array gives an empty list; callers must
        // handle both.
        if (items == null) {
            return null;
        }
        List<APClientRewardItem> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            // Throws if any element is not an object, so one bad element makes the whole parse
            // fail.
            JSONObject item = items.getJSONObject(i);
            // Missing item fields become an empty string, or 0 for RewardQuantity.
            list.add(new APClientRewardItem(item.optString("CampaignKey"), item.optString("CampaignTitle"),
                    item.optInt("RewardQuantity"), item.optString("CV"), item.optString("RTID")));
        }
        // Logs only the number of items, and only when the array was present.
        AdLog.log(context, "ADPOPCORN_CLIENT_REWARD", "pending reward items : " + list.size(), 3);
        return list;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getUsn() {
        return usn;
    }

    public String getMacInfo() {
        return macInfo;
    }

    public String getTotalReward() {
        return totalReward;
    }

    public String getPendingResult() {
        return pendingResult;
    }
}
