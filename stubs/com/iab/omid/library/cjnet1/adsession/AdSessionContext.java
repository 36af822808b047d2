package com.iab.omid.library.cjnet1.adsession;

import android.webkit.WebView;

/**
 * Stand-in for the OM SDK session context of an HTML ad: partner, web view and references.
 */
public final class AdSessionContext {
    public final Partner partner;
    public final WebView webView;
    public final String contentUrl;
    public final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and WebView are required");
        }
        return new AdSessionContext(partner, webView, contentUrl, customReferenceData);
    }
}
