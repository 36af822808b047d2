/*
 * Drives the ad WebView's page lifecycle and routes its failures and clicks to the controller in
 * holder.manager. onPageStarted sets the controller's ready flag and schedules checkRenderTimeout
 * after timeoutMs. onPageFinished clears ready once it sees a fully loaded page while online, then
 * calls the page's adStart function with the request parameters. checkRenderTimeout fails the ad
 * only if ready is still true when it runs. Load errors go to ErrorNotifier, SSL errors detach the
 * bridge and fail the ad, and every navigation is intercepted as an MRAID command, a logo link or
 * an ad click.
 */
package bridge;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mmc.man.data.AdData;

import ad.view.AdManView;
import app.ads2.LinkHandler;
import app.ads2.MraidCommandHandler;
import ads.omid.OmSessionBase;
import logging.AdLog;

public final class AdWebViewClient extends WebViewClient {
    public final WebViewSetup holder;

    public AdWebViewClient(WebViewSetup webViewSetup) {
        this.holder = webViewSetup;
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
        // Logs each resource URL only when AdLog.debug is on; it changes no state.
        if (AdLog.debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("# RESOURCE URL : ");
            sb.append(url);
            AdLog.debug(sb.toString());
            AdLog.debug("\n");
            webView.getProgress();
            AdLog.debug("\n");
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        AdLog.debug("onPageFinished");
        final AdWebViewController adWebViewController = this.holder.manager;
        // ready is cleared only when the device is online and progress has reached 100. Offline,
        // ready is forced true so the pending timeout fails the ad. Below 100, ready keeps the
        // true value that onPageStarted set.
        if (adWebViewController.webView != null) {
            if (LinkHandler.isOnline(adWebViewController.context)) {
                StringBuilder sb = new StringBuilder();
                sb.append("# ");
                sb.append(adWebViewController.webView.getProgress());
                sb.append("( % )");
                AdLog.debug(sb.toString());
                if (adWebViewController.webView.getProgress() >= 100) {
                    adWebViewController.ready = false;
                }
            } else {
                adWebViewController.ready = true;
            }
        }
        // adStart runs only after ready was cleared and the bridge, mainHandler, webView and
        // requestParams all exist. The parameters go as one escaped string argument, giving a URL
        // like javascript:adStart('{...}').
        if (!adWebViewController.ready && adWebViewController.bridge != null && adWebViewController.mainHandler != null && adWebViewController.webView != null && adWebViewController.requestParams != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("SCRIPT_DATA : ");
            sb.append(adWebViewController.requestParams.toString());
            AdLog.debug(sb.toString());
            AdBridge adBridge = adWebViewController.bridge;
            Handler mainHandler = adWebViewController.mainHandler;
            WebView targetView = adWebViewController.webView;
            adBridge.javascriptCall(mainHandler, targetView, "adStart", adWebViewController.requestParams.toString());
        }
        super.onPageFinished(webView, url);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        AdLog.debug("onPageStarted");
        final AdWebViewController adWebViewController = this.holder.manager;
        // No timeout is scheduled when the controller has no handler.
        if (adWebViewController.handler != null) {
            final AdManView adView = this.holder.adView;
            // Kept in pendingRequest so that checkRenderTimeout can remove it from the handler
            // once it has run.
            adWebViewController.pendingRequest = new Runnable() {
                public final void run() {
                    AdWebViewClient.this.checkRenderTimeout(adView);
                }
            };
            // true marks rendering as pending until onPageFinished sees a complete page.
            adWebViewController.ready = true;
            // The delay is the static timeoutMs, which a success response's response_time can
            // change for later pages.
            adWebViewController.handler.postDelayed(adWebViewController.pendingRequest, AdWebViewController.timeoutMs);
        }
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        StringBuilder sb = new StringBuilder();
        sb.append("Error loading in webview -- ");
        sb.append(errorCode);
        sb.append(" -- ");
        sb.append(description);
        AdLog.debug(sb.toString());
        // The error number becomes the category, the description becomes the code and the failing
        // URL becomes the message of the error report.
        String errorCodeText = String.valueOf(errorCode);
        AdWebViewController adWebViewController = this.holder.manager;
        AdManView adView = this.holder.adView;
        AdData adData = adWebViewController.adData;
        Handler eventHandler = adWebViewController.eventHandler;
        if (eventHandler == null) {
            AdLog.debug("MZWebview : eventHandler is null");
        } else if (adWebViewController.adListener == null) {
            AdLog.debug("MZWebview : adListener미적용");
        } else {
            ErrorNotifier notifier = new ErrorNotifier(adWebViewController, adView, adData, errorCodeText, description, failingUrl);
            new Thread(notifier).start();
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The base implementation cancels the load. The bridge is then removed so page script can
        // no longer reach BridgeCall.
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        this.holder.manager.webView.removeJavascriptInterface("BridgeCall");
        String sslErrorType;
        // Values 0 to 3 are SslError's not-yet-valid, expired, host-mismatch and untrusted errors.
        // Any other value, such as a date or invalid-certificate error, is reported as SSL_ERROR.
        // The name is sent as the message with code "500".
        switch (sslError.getPrimaryError()) {
            case 0:
                sslErrorType = "SSL_NOTYETVALID";
                break;
            case 1:
                sslErrorType = "SSL_EXPIRED";
                break;
            case 2:
                sslErrorType = "SSL_IDMISMATCH";
                break;
            case 3:
                sslErrorType = "SSL_UNTRUSTED";
                break;
            default:
                sslErrorType = "SSL_ERROR";
                break;
        }
        AdWebViewController adWebViewController = this.holder.manager;
        adWebViewController.dispatchAdFail(webView, adWebViewController.adData, "error", "500", sslErrorType);
    }

    /**
     * Returns true on every path, even when handling throws, so the WebView never loads the URL
     * itself.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, final String url) {
        StringBuilder sb = new StringBuilder();
        sb.append("WEBVIEW_URL  :   ");
        sb.append(url);
        AdLog.debug(sb.toString());
        try {
            if (url.startsWith("mraid://")) {
                MraidCommandHandler mraidCommandHandler = this.holder.manager.mraidLoader;
                if (mraidCommandHandler != null) {
                    mraidCommandHandler.handleUrl(url);
                }
            } else if (url.contains("opt_bridge")) {
                AdLog.event("LOGO_CLICK");
                LinkHandler.openUrl(this.holder.manager.context, url);
            } else {
                if (this.holder.manager.videoTracker != null) {
                    OmSessionBase omSessionBase = this.holder.manager.videoTracker;
                    AdLog.debug(omSessionBase.tag.concat("  adUserInterface"));
                }
                final AdManView adView = this.holder.adView;
                // The adclick event is posted to mainHandler first and the URL opens 300 ms later
                // on the main looper, so the click event is normally handled before the link
                // opens.
                this.holder.manager.mainHandler.post(new Runnable() {
                    public final void run() {
                        AdLog.debug("shouldOverrideUrlLoadingurl : AD_CLICK");
                        AdLog.event("C_WEBVIEW");
                        AdWebViewController adWebViewController = holder.manager;
                        adWebViewController.handleVideoEvent(adView, adWebViewController.adData, "adclick", "", "");
                    }
                });
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public final void run() {
                        LinkHandler.openUrl(AdWebViewClient.this.holder.manager.context, url);
                    }
                }, 300);
            }
        } catch (Exception e) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("shouldOverrideUrlLoadingurl  :  Exception : ");
            errorMessage.append(Log.getStackTraceString(e));
            AdLog.debug(errorMessage.toString());
        }
        return true;
    }

    /**
     * Runs from the runnable that onPageStarted posts. It fails the ad with
     * "devicerenderingtimeout" and "408" only if ready is still true, meaning onPageFinished never
     * saw a complete page while online.
     */
    public final void checkRenderTimeout(AdManView adManView) {
        AdLog.debug("timeout check");
        if (this.holder.manager.ready) {
            AdLog.debug("timeout");
            AdWebViewController adWebViewController = this.holder.manager;
            adWebViewController.dispatchAdFail(adManView, adWebViewController.adData, "devicerenderingtimeout", "408", "");
        } else {
            AdLog.debug("don't timeout");
        }
        // The pending runnable is removed and cleared in both outcomes, so a second call finds
        // nothing to cancel.
        AdWebViewController controller = this.holder.manager;
        Runnable runnable = controller.pendingRequest;
        if (runnable != null) {
            controller.handler.removeCallbacks(runnable);
            this.holder.manager.pendingRequest = null;
        }
    }
}
