package com.iab.omid.library.cjnet1.adsession;

import java.net.URL;

/**
 * Stand-in for the OM SDK verification script resource: vendor, script URL and parameters.
 */
public final class VerificationScriptResource {
    private VerificationScriptResource() {
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String verificationParameters) {
        if (vendorKey == null || vendorKey.trim().isEmpty() || resourceUrl == null) {
            throw new IllegalArgumentException("Vendor key and resource URL are required");
        }
        return new VerificationScriptResource();
    }
}
