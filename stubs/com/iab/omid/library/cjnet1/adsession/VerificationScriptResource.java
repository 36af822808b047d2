package com.iab.omid.library.cjnet1.adsession;

import java.net.URL;

/**
 * Stand-in for the OM SDK verification script resource: vendor, script URL and parameters.
 */
public final class VerificationScriptResource {
    public final String vendorKey;
    public final URL resourceUrl;
    public final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String verificationParameters) {
        if (vendorKey == null || vendorKey.trim().isEmpty() || resourceUrl == null) {
            throw new IllegalArgumentException("Vendor key and resource URL are required");
        }
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }
}
