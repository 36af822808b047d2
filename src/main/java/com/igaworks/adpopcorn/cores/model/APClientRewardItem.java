/*
 * An immutable value object for one pending client reward: every field is set once in the
 * constructor and read back through its getter. IAPClientRewardCallbackListener receives an array
 * of these, and the Unity listener receives the same five values as separate parameters.
 */
package com.igaworks.adpopcorn.cores.model;

/**
 * One reward that the server holds for the user until the app gives it (client reward mode): the
 * campaign and quantity, the token (CV, "campaign key:quantity") that gives it, and its
 * transaction id (RTID).
 */
public class APClientRewardItem {
    private final String campaignKey;
    private final String campaignTitle;
    private final int rewardQuantity;
    private final String cv;
    private final String rtid;

    /**
     * No argument is checked, so nulls, a negative quantity or a cv that does not match the key
     * and quantity are stored as given.
     */
    public APClientRewardItem(String campaignKey, String campaignTitle, int rewardQuantity, String cv, String rtid) {
        this.campaignKey = campaignKey;
        this.campaignTitle = campaignTitle;
        this.rewardQuantity = rewardQuantity;
        this.cv = cv;
        this.rtid = rtid;
    }

    public String getCampaignKey() {
        return campaignKey;
    }

    public String getCampaignTitle() {
        return campaignTitle;
    }

    public int getRewardQuantity() {
        return rewardQuantity;
    }

    public String getCV() {
        return cv;
    }

    public String getRTID() {
        return rtid;
    }
}
