package com.tnkfactory.ad;

/** Why an ad could not be loaded or shown. */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
