/*
 * Adds to Campaign the checks a reward-CPM campaign needs before it is joined, along with a
 * per-instance flag recording that a news item was read. The flag is set by the caller and is not
 * stored anywhere.
 */
package com.igaworks.adpopcorn;

/**
 * A reward-CPM campaign (the CPM and news lists of a response, which CampaignParser reads as
 * OfferData) handed to ApWebViewDialog: the campaign's values that the web page needs. A CPM
 * campaign (43) is completed by its join or click; a news item (46) by being read, which the news
 * flag records.
 */
public class OfferData extends Campaign {
    private boolean newsCompleted;

    /** A campaign that the server gave an auth for is checked with it before it is joined. */
    public boolean needsCampaignCheck() {
        // An auth that is null or empty means no check is needed.
        return TextStyler.hasText(getAuth());
    }

    public boolean isNewsCampaign() {
        // Only participation type 46 counts as news, and every other type is handled as CPM.
        return getParticipationType() == 46;
    }

    public boolean isNewsCompleted() {
        return newsCompleted;
    }

    public void setNewsCompleted(boolean newsCompleted) {
        this.newsCompleted = newsCompleted;
    }
}
