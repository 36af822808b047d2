package com.igaworks.adpopcorn.renewal.layout.custom;

import android.content.Context;

import com.igaworks.adpopcorn.renewal.layout.ApRewardOfferWallLayout;

/**
 * Placeholder, not a stand-in for outside code: the class that ApRewardOfferWallActivity shows for
 * the custom media numbers 4 and 5, while the project's custom layout (src/main/java/.../renewal/
 * layout/custom/ApRewardCustomOfferWallLayout.java with its pieces .2 to .9) is left out of the
 * build. Until then those media get the standard offerwall; delete this file when the custom layout
 * comes in.
 */
public class ApRewardCustomOfferWallLayout extends ApRewardOfferWallLayout {
    public ApRewardCustomOfferWallLayout(Context context) {
        super(context);
    }

    public void setCustomMediaNo(int customMediaNo) {
    }
}
