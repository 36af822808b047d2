/*
 * Supplies WebView chrome behaviour for a hosting activity. File-chooser requests launch the
 * system picker for one or more images and keep the page's callback in a field. New-window
 * requests open a popup WebView inside a dialog. The stored callback is not answered here, so the
 * WebView contract leaves it to the result for request code 100 to invoke it.
 */
package com.talrofen.kdol_flutter.util

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class FileChromeClient(val context: AppCompatActivity) : WebChromeClient() {
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        this.filePathCallback = filePathCallback
        
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            type = "image/*"
        }
        
        // Request code 100 tags this picker's result, and returning true tells WebView the
        // callback will be answered later rather than cancelled.
        context.startActivityForResult(intent, 100)
        return true
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        val newWebView = WebView(context)
        newWebView.settings.javaScriptEnabled = true
        
        val dialog = Dialog(context)
        dialog.setContentView(newWebView)
        
        // Dismiss the popup dialog when the page closes its window
        newWebView.webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView?) {
                dialog.dismiss()
            }
        }
        dialog.show()
        
        // The message carries a WebViewTransport; giving it the new WebView and sending the
        // message lets WebView load the popup's content into that view.
        val transport = resultMsg?.obj as WebView.WebViewTransport
        transport.webView = newWebView
        resultMsg?.sendToTarget()
        
        return true
    }
}
