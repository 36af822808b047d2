package com.iab.omid.library.cjnet1.adsession;

import android.webkit.WebView;

/**
 * Stand-in for the OM SDK session context of an HTML ad: partner, web view and references.
 */
public final class AdSessionContext {
    private AdSessionContext() {
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and WebView are required");
        }
        return new AdSessionContext();
    }
}
