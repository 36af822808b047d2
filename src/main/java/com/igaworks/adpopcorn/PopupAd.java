/*
 * Read-only view over one popup JSON object. Each getter reads one key with optString on demand,
 * so a missing key yields an empty string rather than an exception.
 */
package com.igaworks.adpopcorn;

import org.json.JSONObject;

/** One popup ad of the popup list (PopupAdParser). */
public class PopupAd {
    private final JSONObject json;

    /**
     * Package-private: instances are made by PopupAdParser from each element of the list.
     */
    PopupAd(JSONObject json) {
        this.json = json;
    }

    public String getCampaignKey() {
        return json.optString("Key");
    }

    public String getAuth() {
        return json.optString("Auth");
    }

    public String getTitle() {
        return json.optString("Title");
    }

    public String getDescription() {
        return json.optString("Desc");
    }

    public String getCondition() {
        return json.optString("RewardCondition");
    }

    public String getReward() {
        return json.optString("Reward");
    }

    public String getPortraitImageUrl() {
        return json.optString("PortraitImgURL");
    }

    public String getLandscapeImageUrl() {
        return json.optString("LandscapeImgURL");
    }

    /** Sent with the impression action when the popup is shown. */
    public String getImpressionData() {
        return json.optString("ImpressionData");
    }
}
