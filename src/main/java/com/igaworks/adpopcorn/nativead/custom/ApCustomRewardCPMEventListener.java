/*
 * A successful load hands over the list of ApCustomRewardCPMModel to draw; a click reports success
 * or an ApCustomRewardCPMError, and completion is a bare signal.
 */
package com.igaworks.adpopcorn.nativead.custom;

import java.util.List;

/** What ApCustomRewardCPM tells the host that draws its campaigns. */
public interface ApCustomRewardCPMEventListener {
    void onCustomRewardCPMLoadSuccess(List<ApCustomRewardCPMModel> campaigns);

    void onCustomRewardCPMLoadFailed(ApCustomRewardCPMError error);

    void onCustomRewardCPMClickSuccess();

    void onCustomRewardCPMClickFailed(ApCustomRewardCPMError error);

    void onCustomRewardCPMCompleted();
}
