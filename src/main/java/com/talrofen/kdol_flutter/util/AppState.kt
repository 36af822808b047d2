/*
 * Holds process-wide mutable state in a companion object: the platform-thread handler and the
 * WebView must be assigned before any read, or lateinit access throws, plus session and page
 * fields.
 */
package com.talrofen.kdol_flutter.util

import android.os.Handler
import android.webkit.WebView

abstract class AppState {
    companion object {
        lateinit var platformThreadHandler: Handler
        lateinit var webView: WebView
        
        val userAgent: String = "AndroidApp/42"
        
        var sessionToken: String = ""
        var lastErrorCode: Int = -1
        var pageTitle: String = ""
        var pageIndex: Int = 1
        var messagingToken: String? = null
        private var enabled: Boolean = true
        var isLoading: Boolean = false

        val accessor get() = this
    }
}
