/*
 * Runnable that runs a prepared script in a WebView by loading it as a URL. An empty script or a
 * null view does nothing, and any exception is logged through ErrorLogger rather than thrown. The
 * builder is read only when run, so edits made before then are included.
 */
package bridge;

import android.webkit.WebView;

import logging.AdLog;
import app.ads2.ErrorLogger;

public final class JavascriptCallTask implements Runnable {
    public final StringBuilder script;
    public final WebView webView;

    public JavascriptCallTask(StringBuilder script, WebView webView) {
        this.script = script;
        this.webView = webView;
    }

    @Override
    public final void run() {
        try {
            if (!"".equals(script.toString())) {
                AdLog.debug("bridge javascriptCall : " + script.toString());
                WebView view = this.webView;
                if (view != null) {
                    view.loadUrl(script.toString());
                }
            }
        } catch (Exception e) {
            ErrorLogger.appendStackTrace(e, new StringBuilder("bridge javascriptCall : "));
        }
    }
}
