/*
 * Wraps one video campaign JSON object. Most getters read their key from the JSON on every call,
 * with the opt defaults of "", 0 or false. Auth and the three URLs are copied into fields when the
 * object is built and have setters, so a caller can replace them without changing the JSON. Code
 * that reads them must use the getters, not the JSON.
 */
package com.igaworks.adpopcorn;

import org.json.JSONObject;

/** One video ad of the video list or of a video campaign's detail (VideoAdDetailParser). */
public class VideoAd {
    /**
     * The JSON object is kept and read live, so later changes to it show through every getter
     * except auth and the three URLs.
     */
    private final JSONObject json;
    private String auth;
    private String redirectUrl;
    private String videoImpressionUrl;
    private String moreClickReportUrl;

    VideoAd(JSONObject json) {
        this.json = json;
        // A missing key gives "", not null, so callers test these values for emptiness rather than
        // for null.
        auth = json.optString("Auth");
        redirectUrl = json.optString("RedirectURL");
        videoImpressionUrl = json.optString("VideoImpressionURL");
        moreClickReportUrl = json.optString("MoreClickReportURL");
    }

    public String getCampaignKey() {
        return json.optString("Key");
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getName() {
        return json.optString("Name");
    }

    public String getDescription() {
        return json.optString("Desc");
    }

    public double getAverageRating() {
        // Falls back to 0 when AverageRating is missing or not a number.
        return json.optDouble("AverageRating", 0);
    }

    public String getLandscapeImageUrl() {
        return json.optString("LandscapeImgURL");
    }

    public String getIconImageUrl() {
        return json.optString("IconImgURL");
    }

    public String getClickAction() {
        return json.optString("ClickAction");
    }

    public String getNumberOfDownloads() {
        return json.optString("NumberOfDownloads");
    }

    public String getVideoUrl() {
        return json.optString("VideoURL");
    }

    public int getAdType() {
        return json.optInt("ADType");
    }

    public boolean isAutoRedirect() {
        return json.optBoolean("AutoRedirect");
    }

    public String getRewardName() {
        return json.optString("RewardName");
    }

    public int getSkipAllowSeconds() {
        return json.optInt("SkipAllowSeconds");
    }

    public int getPartiTypeCode() {
        return json.optInt("PartiTypeCode");
    }

    public String getCampaignCondition() {
        return json.optString("RewardCondition");
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getVideoImpressionUrl() {
        return videoImpressionUrl;
    }

    public void setVideoImpressionUrl(String videoImpressionUrl) {
        this.videoImpressionUrl = videoImpressionUrl;
    }

    public String getMoreClickReportUrl() {
        return moreClickReportUrl;
    }

    public void setMoreClickReportUrl(String moreClickReportUrl) {
        this.moreClickReportUrl = moreClickReportUrl;
    }
}
