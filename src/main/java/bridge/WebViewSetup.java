/*
 * Configures the controller's WebView when run, and must run on the thread that owns the WebView,
 * as WebView calls require. It turns on JavaScript, DOM and database storage, playback without a
 * user gesture, and a fixed 100% text zoom with zooming off. It then wires an AdBridge that page
 * script reaches as "BridgeCall", an AdChromeClient, and an AdWebViewClient that shares this
 * object as its holder. Any exception during setup fails the ad with "499".
 */
package bridge;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ad.view.AdManView;
import app.ads2.ErrorLogger;

public final class WebViewSetup implements Runnable {
    public final AdWebViewController manager;

    public final AdManView adView;

    public final String config;

    public WebViewSetup(AdWebViewController adWebViewController, AdManView adManView, String config) {
        this.manager = adWebViewController;
        this.adView = adManView;
        this.config = config;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public final void run() {
        try {
            // Remote debugging of web contents is on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((this.manager.webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            this.manager.webView.setVerticalScrollBarEnabled(false);
            this.manager.webView.setHorizontalScrollBarEnabled(false);
            this.manager.webView.setScrollbarFadingEnabled(true);
            this.manager.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebSettings settings = this.manager.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setGeolocationEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
            }
            settings.setTextZoom(100);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            // Lets page media start playing without a user gesture.
            settings.setMediaPlaybackRequiresUserGesture(false);
            // The listener is built with this object, so listener.holder.manager is this.manager
            // and the bridge's adView matches holder.adView.
            this.manager.bridge = new AdBridge(this.manager.context, this.manager.mainHandler, this.manager.adData, this.adView, this.manager.webView, new AdEventListener(this));
            // Replaces the bridge's default sid "1", which adForegroundCheck later passes to
            // LinkHandler.isAppInBackground.
            this.manager.bridge.sid = this.config;
            // This is the same interface name that AdWebViewClient removes when an SSL error
            // occurs.
            this.manager.webView.addJavascriptInterface(this.manager.bridge, "BridgeCall");
            this.manager.webView.setWebChromeClient(new AdChromeClient());
            this.manager.webView.setWebViewClient(new AdWebViewClient(this));
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("setting mainHandler.post ");
            ErrorLogger.appendStackTrace(e, sb);
            this.manager.dispatchAdFail(this.adView, this.manager.adData, "error", "499", Log.getStackTraceString(e));
        }
    }
}
