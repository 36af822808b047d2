/*
 * An immutable code-and-message pair that ApCustomRewardCPMEventListener uses for load and click
 * failures and AdPopcornBenefitRewardCPMEventListener uses for load failures.
 */
package com.igaworks.adpopcorn.nativead.custom;

/** A reward CPM load or click error: a code and its message. */
public class ApCustomRewardCPMError {
    private final int errorCode;
    private final String errorMessage;

    public ApCustomRewardCPMError(int errorCode, String errorMessage) {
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
