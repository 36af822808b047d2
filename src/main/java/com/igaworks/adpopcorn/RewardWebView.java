/*
 * A plain WebView subclass that adds nothing beyond the constructor, giving these screens a single
 * type to share.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.webkit.WebView;

/** The WebView that the web offerwall, the benefit screen and the web page dialog (ApWebViewDialog) show their pages in. */
public class RewardWebView extends WebView {
    public RewardWebView(Context context) {
        super(context);
    }
}
