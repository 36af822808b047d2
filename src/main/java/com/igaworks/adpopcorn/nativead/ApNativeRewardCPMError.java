/*
 * An immutable code-and-message pair passed to
 * ApNativeRewardCPMEventListener.onNativeAdLoadFailed; it has the same shape as
 * ApCustomRewardCPMError but is a separate type, so one cannot stand in for the other.
 */
package com.igaworks.adpopcorn.nativead;

/** A native reward CPM load error: a code and its message. */
public class ApNativeRewardCPMError {
    private final int errorCode;
    private final String errorMessage;

    public ApNativeRewardCPMError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
