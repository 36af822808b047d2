/*
 * Carries the values that only a campaign's detail has, on top of what Campaign holds. Each setter
 * stores its string as given, with no checks. Every field stays null until its setter runs. Only
 * customParam, joinAuth and the placement id can be read back here.
 */
package com.igaworks.adpopcorn;

/**
 * One campaign's detail as CampaignParser.parseCampaignDetail reads it: a Campaign with the values
 * only a detail carries (the host's custom parameter, the reward video's keys, the tracking script).
 */
public class CampaignData extends Campaign {
    /**
     * All five fields start null, so each getter returns null until the matching setter has been
     * called.
     */
    private String customParam;
    private String sspAppKey;
    private String sspPlacementId;
    private String scriptId;
    private String joinAuth;

    /** The host's own parameter, sent back with a join. */
    public String getCustomParam() {
        return customParam;
    }

    /** The auth that the check or the join gave; completions are reported with it. */
    public String getJoinAuth() {
        return joinAuth;
    }

    /**
     * Overwrites any earlier auth, so a later check or join replaces the value that completions
     * are reported with.
     */
    public void setJoinAuth(String joinAuth) {
        this.joinAuth = joinAuth;
    }

    /** The reward video's placement (type 74). */
    public String getPlacementId() {
        // Returns the value stored by setSspPlacementId; the getter's name differs from the
        // field's, so look for both names when renaming.
        return sspPlacementId;
    }

    public void setCustomParam(String customParam) {
        this.customParam = customParam;
    }

    public void setSspAppKey(String sspAppKey) {
        this.sspAppKey = sspAppKey;
    }

    public void setSspPlacementId(String sspPlacementId) {
        this.sspPlacementId = sspPlacementId;
    }

    public void setScriptId(String scriptId) {
        this.scriptId = scriptId;
    }
}
