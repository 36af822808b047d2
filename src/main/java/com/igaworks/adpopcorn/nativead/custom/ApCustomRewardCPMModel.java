/*
 * An immutable campaign record: the constructor fixes all seven values, and they are only read
 * back through getters. Lists of these arrive through
 * ApCustomRewardCPMEventListener.onCustomRewardCPMLoadSuccess and
 * AdPopcornBenefitRewardCPMEventListener.onLoadSuccess.
 */
package com.igaworks.adpopcorn.nativead.custom;

/** One reward CPM campaign as the host draws it; getId is the key its clicks and impressions are reported with. */
public class ApCustomRewardCPMModel {
    private final String id;
    private final String title;
    private final String description;
    private final String imageURL;
    private final String condition;
    private final String cta;
    /**
     * A long, unlike the int quantity of APClientRewardItem; it is not checked, so zero or
     * negative amounts pass through unchanged.
     */
    private final long reward;

    /**
     * No argument is validated, so null texts or a null image URL are stored as given, and drawing
     * code has to handle them.
     */
    public ApCustomRewardCPMModel(String id, String title, String description, String imageURL, String condition, String cta, long reward) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageURL = imageURL;
        this.condition = condition;
        this.cta = cta;
        this.reward = reward;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getCondition() {
        return condition;
    }

    public String getCta() {
        return cta;
    }

    public long getReward() {
        return reward;
    }
}
