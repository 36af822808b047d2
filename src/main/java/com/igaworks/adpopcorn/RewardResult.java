/*
 * Turns one response body into three values: the completed flag, the reward key and the count.
 * Call parse once before the getters; until then, or when the body is not a JSON object, they
 * return false, "" and 0.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import org.json.JSONObject;

/** Reads a reward completion response (request code 16): Result, RewardKey and Quantity. */
public class RewardResult {
    private final Context context;
    private final String body;
    private boolean completed;
    private String rewardKey = "";
    private int rewardCount;

    public RewardResult(Context context, String body) {
        this.context = context;
        this.body = body;
    }

    /** A body that is not such a response leaves the result not completed. */
    public void parse() {
        try {
            JSONObject root = new JSONObject(body);
            // Each field uses the opt default when its key is missing: false for Result, "" for
            // RewardKey and 0 for Quantity. So {"Result":true} alone reads as completed with an
            // empty key and a count of 0.
            completed = root.optBoolean("Result");
            rewardKey = root.optString("RewardKey");
            rewardCount = root.optInt("Quantity");
        } catch (Exception e) {
            AdLog.log(context, "ADPOPCORN_CLIENT_REWARD", "RewardResult : " + e, 0);
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getRewardKey() {
        return rewardKey;
    }

    public int getRewardCount() {
        return rewardCount;
    }
}
