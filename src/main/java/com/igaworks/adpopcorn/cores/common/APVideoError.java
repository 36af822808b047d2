/*
 * An immutable code-and-message pair for a video ad failure, passed by IAPLoadVideoAdEventListener
 * on a load failure and by IAPShowVideoAdEventListener on a show failure.
 */
package com.igaworks.adpopcorn.cores.common;

/** A video ad error: a code and its message. */
public class APVideoError {
    private final int errorCode;
    private final String errorMessage;

    public APVideoError(int errorCode, String errorMessage) {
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
