/*
 * Holds only the int code, which toString renders as AdError(code), for example AdError(-3); there
 * is no getter for it.
 */
package com.tnkfactory.ad;

/**
 * Why an ad could not be loaded or shown: -1 no ad, -2 no image, -3 timeout, -4 asked too soon
 * or still loading, -5 nothing loaded to show, -9 server error.
 */
public class AdError {
    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "AdError(" + code + ")";
    }
}
