/*
 * An immutable pair of an int code and a message for a popup ad failure, passed to both the load
 * and show failure callbacks of IAPPopupAdEventListener.
 */
package com.igaworks.adpopcorn.cores.common;

/** A popup ad error: a code and its message. */
public class APPopupAdError {
    private final int errorCode;
    private final String errorMessage;

    public APPopupAdError(int errorCode, String errorMessage) {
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
