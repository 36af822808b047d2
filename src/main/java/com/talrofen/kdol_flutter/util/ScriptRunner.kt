/*
 * Runs JavaScript in the WebView held by AppState, posting to the platform-thread handler unless
 * already on its looper. Both AppState fields must be assigned first. Logging calls are accepted
 * and discarded.
 */
package com.talrofen.kdol_flutter.util

import android.os.Looper
import android.webkit.ValueCallback

object ScriptRunner {
    fun logMessage(msg: String, TAG: String = "KDOL_LOG", messageType: String = "d") {
        // Intentionally does nothing.
    }

    fun log(msg: String) = logMessage(msg)

    fun evaluateOnMainThread(script: String, callback: ValueCallback<String>? = null) {
        val runnable = Runnable { evaluateJavascript(script, callback) }

        val mainHandler = AppState.platformThreadHandler
        if (mainHandler.looper == Looper.myLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /**
     * Calls the WebView directly, so the caller must already be on its thread, as
     * evaluateOnMainThread ensures.
     */
    fun evaluateJavascript(script: String, callback: ValueCallback<String>? = null) {
        val targetWebView = AppState.webView
        targetWebView.evaluateJavascript(script, callback)
    }
}

fun logDebug(msg: String) = ScriptRunner.logMessage(msg)
