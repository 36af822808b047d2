/*
 * Holds one campaign's fields with a plain setter and getter for each, and no logic beyond three
 * getters that return false outright. Many getters have a different name from their field and
 * setter: getAltTitle reads what setFeedTitle stored, and getPrefetchUrls reads what
 * setImpressionUrls stored. Match a getter to its setter by the field before renaming either.
 * Until set, numbers read 0, flags false and strings null.
 */
package com.igaworks.adpopcorn;

import java.util.ArrayList;
import java.util.List;

/**
 * One offerwall campaign as CampaignParser reads it from the list response, with the state the
 * offerwall keeps on it (completed, impressions sent).
 */
public class Campaign {
    private String campaignKey;
    private String id;
    private String auth;
    private String title;
    private String description;
    private String feedTitle;
    private long rewardQuantity;
    private String reward;
    private String rewardUnit;
    private String rewardCondition;
    private int rewardConditionSec;
    private int webViewScrollThreshold;
    private boolean useWebViewCache;
    private boolean landingWebBrowser;
    private String landingUrl;
    private String clickUrl;
    /**
     * The three URL lists start empty, so their getters return an empty list rather than null
     * unless a setter stores null.
     */
    private List<String> series = new ArrayList<>();
    private String iconUrl;
    private String imageUrl;
    private String mainImageUrl;
    private String specialOfferImageUrl;
    private String packageName;
    private int partiTypeCode;
    private int integrationTypeCode;
    private int badgeTypeCode;
    /**
     * The banner rotation flag is choiceOffer, read by isBannerCampaign. specialOffer is a
     * separate flag, even though the banner image is kept in specialOfferImageUrl.
     */
    private boolean choiceOffer;
    private boolean specialOffer;
    private boolean scheduled;
    private boolean useRedirectUrl;
    private String redirectUrl;
    private int subTabNo;
    private List<String> impressionUrls = new ArrayList<>();
    private List<String> clickTrackingUrls = new ArrayList<>();
    private boolean completed;
    private boolean prefetched;
    private String name;
    private String cta;
    private boolean deeplink;
    private boolean overseaOffer;
    private String feedDescription;
    private String feedDetailImageUrl;
    private String feedMustReadDescription;
    private String feedParticipationImageUrl;
    private String feedParticipationStep;
    private String scheduleTime;
    private int scheduleTypeCode;
    /**
     * Unlike the lists above, these two start null.
     */
    private List<String> detailRewardConditionMessages;
    private List<String> participationStepMessages;
    private boolean participated;

    public String getCampaignKey() {
        return campaignKey;
    }

    public void setCampaignKey(String campaignKey) {
        this.campaignKey = campaignKey;
    }

    /** Server id of a news, webtoon or CPM item (news/webtoon history key, sign input). */
    public String getCampaignId() {
        return id;
    }

    /**
     * Stored in id, which getCampaignId returns.
     */
    public void setId(String id) {
        this.id = id;
    }

    /** Token that the check request sends for this campaign. */
    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Title of the feed row (the list title unless FeedTitle gives another). */
    public String getAltTitle() {
        return feedTitle;
    }

    /**
     * Read back by getAltTitle.
     */
    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    /** Reward in the reward unit; summed into the reward total. */
    public long getRewardAmount() {
        return rewardQuantity;
    }

    /**
     * Read back by getRewardAmount.
     */
    public void setRewardQuantity(long rewardQuantity) {
        this.rewardQuantity = rewardQuantity;
    }

    /** Reward as display text. */
    public String getRewardText() {
        return reward;
    }

    /**
     * Read back by getRewardText; the numeric reward is kept separately in rewardQuantity.
     */
    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public void setRewardUnit(String rewardUnit) {
        this.rewardUnit = rewardUnit;
    }

    /** What the user must do to be rewarded. */
    public String getCampaignCondition() {
        return rewardCondition;
    }

    /**
     * Read back by getCampaignCondition.
     */
    public void setRewardCondition(String rewardCondition) {
        this.rewardCondition = rewardCondition;
    }

    /** Seconds a web page must be viewed. */
    public int getMinViewSeconds() {
        return rewardConditionSec;
    }

    /**
     * Read back by getMinViewSeconds; 0 when never set.
     */
    public void setRewardConditionSec(int rewardConditionSec) {
        this.rewardConditionSec = rewardConditionSec;
    }

    /** Scrolling, in pixels, that starts the web page countdown. */
    public int getScrollThreshold() {
        return webViewScrollThreshold;
    }

    /**
     * Read back by getScrollThreshold.
     */
    public void setWebViewScrollThreshold(int webViewScrollThreshold) {
        this.webViewScrollThreshold = webViewScrollThreshold;
    }

    public boolean isUseWebViewCache() {
        return useWebViewCache;
    }

    public void setUseWebViewCache(boolean useWebViewCache) {
        this.useWebViewCache = useWebViewCache;
    }

    /** Opened in the browser instead of the in-app web page. */
    public boolean isExternalBrowser() {
        return landingWebBrowser;
    }

    /**
     * Read back by isExternalBrowser.
     */
    public void setLandingWebBrowser(boolean landingWebBrowser) {
        this.landingWebBrowser = landingWebBrowser;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    /** Page a news or webtoon item shows in the app. */
    public String getUrl() {
        return clickUrl;
    }

    /**
     * Read back by getUrl, which is separate from getLandingUrl.
     */
    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /** Episode pages of a webtoon, relative to its page. */
    public List<String> getPageUrls() {
        // Returns the held list itself, so a caller that changes it changes this campaign too.
        return series;
    }

    /**
     * Stores the caller's list without copying it, and getPageUrls returns that same list.
     */
    public void setSeries(List<String> series) {
        this.series = series;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Read back by getIconUrl.
     */
    public void setIconImageUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getThumbnailUrl() {
        return imageUrl;
    }

    /**
     * Read back by getThumbnailUrl.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** Image of the feed row; the feed list shows only campaigns that have one. */
    public String getFeedImageUrl() {
        return mainImageUrl;
    }

    /**
     * Read back by getFeedImageUrl.
     */
    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    /** Image of the header banner. */
    public String getBannerImageUrl() {
        return specialOfferImageUrl;
    }

    /**
     * Read back by getBannerImageUrl.
     */
    public void setSpecialOfferImageUrl(String specialOfferImageUrl) {
        this.specialOfferImageUrl = specialOfferImageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** Participation type: how the campaign is joined and completed. */
    public int getParticipationType() {
        return partiTypeCode;
    }

    /**
     * Read back by getParticipationType.
     */
    public void setPartiTypeCode(int partiTypeCode) {
        this.partiTypeCode = partiTypeCode;
    }

    public int getIntegrationTypeNo() {
        return integrationTypeCode;
    }

    /**
     * Read back by getIntegrationTypeNo.
     */
    public void setIntegrationTypeCode(int integrationTypeCode) {
        this.integrationTypeCode = integrationTypeCode;
    }

    /** 1 new, 2 hot, 3 ending. */
    public int getBadgeType() {
        return badgeTypeCode;
    }

    /**
     * Read back by getBadgeType; a campaign with no badge set reads 0, which matches none of the
     * three badges.
     */
    public void setBadgeTypeCode(int badgeTypeCode) {
        this.badgeTypeCode = badgeTypeCode;
    }

    /** Shown in the header banner rotation. */
    public boolean isBannerCampaign() {
        return choiceOffer;
    }

    /**
     * Read back by isBannerCampaign.
     */
    public void setChoiceOffer(boolean choiceOffer) {
        this.choiceOffer = choiceOffer;
    }

    public boolean isSpecialOffer() {
        return specialOffer;
    }

    public void setSpecialOffer(boolean specialOffer) {
        this.specialOffer = specialOffer;
    }

    /** A scheduled campaign that has not started. */
    public boolean isComingSoon() {
        return scheduled;
    }

    /**
     * Read back by isComingSoon.
     */
    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    /** Join opens redirectUrl instead of the server's redirect. */
    public boolean useCustomRedirect() {
        return useRedirectUrl;
    }

    /**
     * Read back by useCustomRedirect.
     */
    public void setUseRedirectUrl(boolean useRedirectUrl) {
        this.useRedirectUrl = useRedirectUrl;
    }

    public String getCustomRedirectUrl() {
        return redirectUrl;
    }

    /**
     * Read back by getCustomRedirectUrl.
     */
    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /** Sub tab (SubTab.getCategory) the campaign is listed under. */
    public int getSubCategory() {
        return subTabNo;
    }

    /**
     * Read back by getSubCategory.
     */
    public void setSubTabNo(int subTabNo) {
        this.subTabNo = subTabNo;
    }

    /** Sent once when the row is first shown. */
    public List<String> getPrefetchUrls() {
        return impressionUrls;
    }

    /**
     * Read back by getPrefetchUrls; the caller's list is stored as it is.
     */
    public void setImpressionUrls(List<String> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    /** Sent after a successful join. */
    public List<String> getTrackingUrls() {
        return clickTrackingUrls;
    }

    /**
     * Read back by getTrackingUrls; the caller's list is stored as it is.
     */
    public void setClickTrackingUrls(List<String> clickTrackingUrls) {
        this.clickTrackingUrls = clickTrackingUrls;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /** Impression URLs already sent. */
    public boolean isPrefetched() {
        return prefetched;
    }

    public void setPrefetched(boolean prefetched) {
        this.prefetched = prefetched;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The call to action of a CPM campaign's button. */
    public String getCta() {
        return cta;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setDeeplink(boolean deeplink) {
        this.deeplink = deeplink;
    }

    public void setOverseaOffer(boolean overseaOffer) {
        this.overseaOffer = overseaOffer;
    }

    public void setFeedDescription(String feedDescription) {
        this.feedDescription = feedDescription;
    }

    public void setFeedDetailImageUrl(String feedDetailImageUrl) {
        this.feedDetailImageUrl = feedDetailImageUrl;
    }

    public void setFeedMustReadDescription(String feedMustReadDescription) {
        this.feedMustReadDescription = feedMustReadDescription;
    }

    public void setFeedParticipationImageUrl(String feedParticipationImageUrl) {
        this.feedParticipationImageUrl = feedParticipationImageUrl;
    }

    public void setFeedParticipationStep(String feedParticipationStep) {
        this.feedParticipationStep = feedParticipationStep;
    }

    /**
     * Read back by getComingSoonDescription as plain text; nothing here parses it.
     */
    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    /**
     * Read back by getComingSoonType.
     */
    public void setScheduleTypeCode(int scheduleTypeCode) {
        this.scheduleTypeCode = scheduleTypeCode;
    }

    public void setDetailRewardConditionMessages(List<String> detailRewardConditionMessages) {
        this.detailRewardConditionMessages = detailRewardConditionMessages;
    }

    public void setParticipationStepMessages(List<String> participationStepMessages) {
        this.participationStepMessages = participationStepMessages;
    }

    public void setParticipated(boolean participated) {
        this.participated = participated;
    }

    /** How a coming-soon campaign is announced: 1 with the coming-soon badge, else the plain one. */
    public int getComingSoonType() {
        return scheduleTypeCode;
    }

    /** When a coming-soon campaign opens. */
    public String getComingSoonDescription() {
        return scheduleTime;
    }

    /** Joined in this offerwall session (a news or webtoon read, a feed campaign joined, a CPM click reported). */
    public boolean isParticipated() {
        return participated;
    }

    /** The list response carries no disabled flag (CampaignParser reads none), so every campaign can be listed. */
    public boolean isDisabled() {
        return false;
    }

    /** The list response carries no pin flag, so no campaign is pinned above the others. */
    public boolean isPinnedTop() {
        return false;
    }

    /** The list response carries no confirmation flag, so joins go out without a confirmation popup. */
    public boolean needsConfirm() {
        return false;
    }
}
