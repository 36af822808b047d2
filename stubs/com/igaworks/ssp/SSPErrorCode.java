// Stand-in for the AdPopcorn SSP error code (SDK not served).
package com.igaworks.ssp;

public class SSPErrorCode {
    /**
     * Always this text here, unlike the SDK, whose message names the actual error.
     */
    public String getErrorMessage() {
        return "no ad";
    }
}
