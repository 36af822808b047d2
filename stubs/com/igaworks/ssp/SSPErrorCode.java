// Stand-in for the AdPopcorn SSP error code (SDK not served).
package com.igaworks.ssp;

public class SSPErrorCode {
    private final String message;

    public SSPErrorCode(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
