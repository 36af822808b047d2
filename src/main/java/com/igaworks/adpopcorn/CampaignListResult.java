/*
 * Holds one parsed page of the offerwall list, filled through its setters. Nothing is checked or
 * copied on the way in.
 */
package com.igaworks.adpopcorn;

import java.util.ArrayList;
import java.util.List;

/** One page of the offerwall list as CampaignParser reads it. */
public class CampaignListResult {
    private boolean result;
    private int resultCode;
    /**
     * Stored under the name totalPageIdx but read back through getTotalPageCount.
     */
    private int totalPageIdx;
    private long totalRewardQuantity;
    /**
     * Starts as an empty string, so getRewardCurrency returns null only if null is set explicitly.
     */
    private String rewardCurrency = "";
    /**
     * Null until setCampaignList runs, which is why getCampaigns can return null.
     */
    private ArrayList<Campaign> campaigns;

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean isSuccess() {
        return result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setTotalPageIdx(int totalPageIdx) {
        this.totalPageIdx = totalPageIdx;
    }

    public int getTotalPageCount() {
        return totalPageIdx;
    }

    public void setTotalRewardQuantity(long totalRewardQuantity) {
        this.totalRewardQuantity = totalRewardQuantity;
    }

    public void setRewardCurrency(String rewardCurrency) {
        this.rewardCurrency = rewardCurrency;
    }

    public String getRewardCurrency() {
        return rewardCurrency;
    }

    /**
     * Keeps a reference to the caller's list, so later changes to that list show up through
     * getCampaigns.
     */
    public void setCampaignList(ArrayList<Campaign> campaigns) {
        this.campaigns = campaigns;
    }

    /** The campaigns of this page; null when the page held none. */
    public List<Campaign> getCampaigns() {
        return campaigns;
    }
}
