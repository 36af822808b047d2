/*
 * Exposes postMessage to page JavaScript and delivers each message to the callback on the
 * handler's thread, because WebView calls interface methods on a background thread.
 */
package com.talrofen.kdol_flutter.util

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

class JsMessageBridge(
    private val callback: (String) -> Unit,
    private val platformThreadHandler: Handler
) {
    @JavascriptInterface
    fun postMessage(message: String) {
        val runnable = Runnable { callback(message) }
        
        if (platformThreadHandler.looper == Looper.myLooper()) {
            runnable.run()
        } else {
            platformThreadHandler.post(runnable)
        }
    }
}
