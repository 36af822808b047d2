package com.igaworks.adpopcorn;

import android.content.Context;
import android.webkit.WebView;

/** The WebView that the web offerwall and the benefit screen show their pages in, with their JS bridges. */
public class RewardWebView extends WebView {
    public RewardWebView(Context context) {
        super(context);
    }
}
