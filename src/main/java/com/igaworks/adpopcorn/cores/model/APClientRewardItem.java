package com.igaworks.adpopcorn.cores.model;

/** One reward that the server holds for the user until the app gives it (client reward mode). */
public class APClientRewardItem {
    private final String campaignKey;
    private final String campaignTitle;
    private final int rewardQuantity;
    private final String rtid;

    public APClientRewardItem(String campaignKey, String campaignTitle, int rewardQuantity, String rtid) {
        this.campaignKey = campaignKey;
        this.campaignTitle = campaignTitle;
        this.rewardQuantity = rewardQuantity;
        this.rtid = rtid;
    }
}
