/*
 * Carries a reward CPM load's outcome: the campaign list on success or an ApCustomRewardCPMError
 * on failure, plus a separate completion signal with no data.
 */
package com.igaworks.adpopcorn.benefit.hybrid;

import com.igaworks.adpopcorn.nativead.custom.ApCustomRewardCPMError;
import com.igaworks.adpopcorn.nativead.custom.ApCustomRewardCPMModel;

import java.util.List;

/** What the reward CPM loader (RcpmCampaignLoader) tells the benefit bridge. */
public interface AdPopcornBenefitRewardCPMEventListener {
    void onLoadSuccess(List<ApCustomRewardCPMModel> campaignList);

    void onLoadFailed(ApCustomRewardCPMError error);

    void onCompleted();
}
