/*
 * Exposes callbacks that page JavaScript reaches through the WebView, and builds javascript: URLs
 * that call back into the page. Bridge methods run on the WebView's JavaScript thread, so most of
 * them only post a task to handler, and the work happens on that handler's thread.
 * adForegroundCheck is the exception: it acts inline, either posting a return-to-foreground task
 * or forwarding a lifecycle event to the controller. javascriptCall escapes each argument with
 * escapeJsString before it posts the finished URL.
 */
package bridge;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mmc.man.data.AdData;

import ad.view.AdManView;
import app.ads2.LinkHandler;
import logging.AdLog;

public final class AdBridge {
    public final Context context;
    public final Handler handler;
    public final WebView webView;
    public final AdEventListener listener;
    public final AdData adData;
    public final AdManView adView;
    public int state;
    /**
     * Starts as "1". WebViewSetup overwrites it with its config string right after construction,
     * and adForegroundCheck passes it to LinkHandler.isAppInBackground.
     */
    public String sid;

    public AdBridge(Context context, Handler handler, AdData adData, AdManView adView, WebView webView, AdEventListener listener) {
        this.context = context;
        this.listener = listener;
        this.adView = adView;
        this.adData = adData;
        this.handler = handler;
        this.webView = webView;
        this.sid = "1";
        this.state = 0;
    }

    @JavascriptInterface
    public void adEvent(String sPartnerId, String sAdType, String sAdEvent) {
        this.handler.post(new AdEventTask(this, sPartnerId, sAdType, sAdEvent));
    }

    @JavascriptInterface
    public void adSuccuss(String sPartnerId, String sAdType, String sAdEvent) {
        this.handler.post(new AdSuccessTask(this, sPartnerId, sAdType, sAdEvent));
    }

    @JavascriptInterface
    public void adFail(String sPartnerId, String sAdType, String sAdEvent) {
        this.handler.post(new AdFailTask(this, sAdType, sPartnerId, sAdEvent));
    }

    @JavascriptInterface
    public void adForegroundCheck(String sPartnerId, String sAdType, String sAdEvent) {
        // Checked on the calling bridge thread at the moment of the call, not inside a posted
        // task.
        boolean mIsBackOn = LinkHandler.isAppInBackground(this.context, this.sid);
        AdLog.debug("bridge adForegroundCheck : type " + sPartnerId + " status " + sAdType + " jsonDataString : " + sAdEvent);
        if (!mIsBackOn) {
            AdLog.debug("bridge adForegroundCheck : foreground ");
            this.handler.post(new ForegroundReturnTask(this));
            return;
        }
        AdLog.debug("bridge adForegroundCheck : background ");
        // In the background case the controller is reached through listener.holder.manager. It
        // gets "app_lifecycle_back" with code "5000" and the page's third argument as the message,
        // directly on the bridge thread.
        AdEventListener adEventListener = this.listener;
        AdManView adManView = this.adView;
        this.adData.q();
        AdWebViewController manager = adEventListener.holder.manager;
        manager.handleVideoEvent(adManView, manager.adData, "app_lifecycle_back", "5000", sAdEvent);
    }

    @JavascriptInterface
    public void adMraid(String sPartnerId, String sAdType, String sAdEvent) {
        this.handler.post(new AdMraidTask(this, sPartnerId, sAdType, sAdEvent));
    }

    @JavascriptInterface
    public void adLog(String sPartnerId, String sAdType, String sAdEvent) {
        // Only the third argument reaches the posted task; the first two are dropped.
        this.handler.post(new PendingStringTask(sAdEvent));
    }

    /**
     * Builds a "javascript:" call of the given function with the arguments quoted as strings.
     */
    @JavascriptInterface
    public void javascriptCall(Handler targetHandler, WebView targetView, String functionName, String... args) {
        int len = args.length;
        StringBuilder str = new StringBuilder();
        str.append("javascript:");
        // Zero arguments give "javascript:fn()" and one argument gives "javascript:fn('a')".
        if (len == 0) {
            str.append(functionName + "()");
        } else if (len == 1) {
            str.append(functionName + "('" + escapeJsString(args[0]) + "')");
        } else {
            // With several arguments, the first appends "fn('a', '", middle ones append "b', '"
            // and the last appends "c')". So a, b, c yields "javascript:fn('a', 'b', 'c')".
            int n = 0;
            while (n < len) {
                if (n == 0) {
                    str.append(functionName + "('" + escapeJsString(args[n]) + "', '");
                } else if (n == len - 1) {
                    str.append(escapeJsString(args[n]) + "')");
                } else {
                    str.append(escapeJsString(args[n]) + "', '");
                }
                n++;
            }
        }
        // With a null view the built string is discarded and nothing is posted.
        if (targetView != null) {
            targetHandler.post(new JavascriptCallTask(str, targetView));
        }
    }

    /**
     * Makes a value fit inside a single-quoted JavaScript literal carried in a javascript: URL. A
     * null value becomes the text "null" through String.valueOf.
     */
    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        // Sixteen extra characters of capacity leave room for a few escapes before the builder has
        // to grow.
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                out.append("\\\\");
            } else if (c == '\'') {
                out.append("\\'");
            } else if (c == '"') {
                out.append("\\\"");
            } else if (c == '\n') {
                out.append("\\n");
            } else if (c == '\r') {
                out.append("\\r");
            } else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

}
