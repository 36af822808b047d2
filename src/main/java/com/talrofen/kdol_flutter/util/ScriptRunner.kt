package com.talrofen.kdol_flutter.util

import android.os.Looper
import android.webkit.ValueCallback

fun logMessage(msg: String, TAG: String = "KDOL_LOG", type: String = "d") {
    // Intentionally does nothing.
}

/**
 * WebView calls must run on the handler's thread. When already on it, the script runs at once
 * instead of being queued.
 */
fun evaluateOnMainThread(script: String, callback: ValueCallback<String>? = null) {
    val runnable = Runnable { evaluateJavascript(script, callback) }

    val mainHandler = AppState.platformThreadHandler
    if (mainHandler.looper == Looper.myLooper()) {
        runnable.run()
    } else {
        mainHandler.post(runnable)
    }
}

private fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
    val targetWebView = AppState.webView
    targetWebView.evaluateJavascript(script, callback)
}
