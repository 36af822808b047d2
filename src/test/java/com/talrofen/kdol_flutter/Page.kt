/*
 * Drives MainActivity under Robolectric as the site's page would. RecordingWebView, registered as
 * the WebView shadow, records every evaluated script with its callback and every bridge object by
 * name, and Page reads those records back. A test builds a Page, then uses loaded to answer the
 * page-finished hook's two queries, call to post a message into a named bridge from a worker
 * thread, and answer, awaitScript or settle to reply to or wait for the app's scripts. Work the
 * app posts to the main looper only runs while settle idles it, so each step that expects a
 * reaction ends by settling.
 */
package com.talrofen.kdol_flutter

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import com.talrofen.kdol_flutter.activity.MainActivity
import com.talrofen.kdol_flutter.util.JsMessageBridge
import config.ApiConfig
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboWebSettings
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.net.URL
import kotlin.concurrent.thread

/** ShadowWebView that keeps every script the app evaluates, with its callback, and the bridges in the order added. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    /**
     * Every access here and in Page locks this list. call runs bridge code on another thread, and
     * scripts evaluated there can be added while the test is reading.
     */
    val scripts = mutableListOf<Pair<String, ValueCallback<String>?>>()
    /**
     * A linked map keeps the order in which bridges were added. A second bridge under the same
     * name replaces the first, and Page.call then finds the later one.
     */
    val bridges = linkedMapOf<String, Any>()

    @Implementation
    public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // Recorded before delegating, so the script is listed whatever the shadow then does with
        // it.
        synchronized(scripts) { scripts += script to callback }
        super.evaluateJavascript(script, callback)
    }

    @Implementation
    public override fun addJavascriptInterface(obj: Any, name: String) {
        // Kept by name, so Page.call can reach the app's bridge object directly and skip any
        // JavaScript.
        bridges[name] = obj
        super.addJavascriptInterface(obj, name)
    }
}

/** Plays the site's page in MainActivity's WebView: calls bridges as the page's script does, reads what the app evaluates. */
class Page(userAgent: String = "Mozilla/5.0 (Linux; Android 15; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/120.0.6099.193 Mobile Safari/537.36") {
    val activity: MainActivity
    val webView: WebView
    val shadow: RecordingWebView

    init {
        // Set before the activity is built, so the WebView's settings report this user agent from
        // the start.
        RoboWebSettings.setDefaultUserAgentOverride(userAgent)
        // Robolectric creates no content provider of the manifest: start the one that starts WorkManager, once a JVM
        if (!WorkManager.isInitialized()) Robolectric.setupContentProvider(InitializationProvider::class.java, "com.talrofen.kdol_flutter.androidx-startup")
        // setup() drives the full launch lifecycle, so the layout and its WebView exist when it
        // returns.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        webView = activity.findViewById<WebView>(R.id.webView)!!
        // Shadow.extract returns a RecordingWebView only when the test class lists that shadow in
        // its config, as TnkAdsTest does. Otherwise this assignment throws ClassCastException.
        shadow = Shadow.extract(webView)
    }

    /**
     * A copy of the script texts without their callbacks. It is taken under the lock, so the
     * caller can iterate it while more scripts are added.
     */
    val scripts: List<String> get() = synchronized(shadow.scripts) { shadow.scripts.map { it.first } }

    /** Calls the bridge from another thread, as the WebView's JavaScript thread does, then lets the app answer. */
    fun call(bridge: String, value: String, settleMillis: Long = 300) {
        // The cast requires every bridge called this way to be a JsMessageBridge. An unknown name
        // fails the test with the name in the message.
        val target = shadow.bridges[bridge] as JsMessageBridge? ?: error("no bridge $bridge")
        // join waits for postMessage to return, so anything it posts to the main looper is already
        // queued when settle idles it.
        thread { target.postMessage(value) }.join()
        settle(settleMillis)
    }

    /** The page answers the callback of the last script equal to [script] with a JSON value. */
    fun answer(script: String, json: String) {
        // last picks the newest matching script, so after repeated identical queries only the
        // latest one is answered. No match throws NoSuchElementException, and a script evaluated
        // without a callback fails on the !! below.
        val callback = synchronized(shadow.scripts) { shadow.scripts.last { it.first == script }.second }
        callback!!.onReceiveValue(json)
    }

    /**
     * The page has loaded at [url]: it answers the hook's queries with its member id and its cookie. The hook starts
     * LevelPlay once a process, with this activity, which LevelPlay holds weakly: a process keeps it, so it is kept for
     * the later tests.
     */
    fun loaded(url: String, member: String, cookie: String) {
        // Held in the companion list for the rest of the JVM, so the activity is never collected
        // while the SDK holds it only weakly.
        hookedActivities += activity
        // Fires the client's page-finished callback, which must evaluate both queries answered
        // next. answer throws if either of them was not evaluated.
        shadow.webViewClient.onPageFinished(webView, url)
        answer("get_m_id", member)
        // evaluateJavascript hands results back as JSON, so the cookie arrives as a quoted string:
        // cookie a=1 is passed as "a=1" with its quotes.
        answer("document.cookie", "\"$cookie\"")
        settle()
    }

    /** Runs the main looper until [done] holds or [maxMillis] pass (background work such as HTTP posts back to it). */
    fun settle(maxMillis: Long = 300, done: () -> Boolean = { false }) {
        // This is a wall-clock deadline. With the default 300 ms and a 20 ms sleep per pass, the
        // loop idles the looper about 15 times.
        val end = System.currentTimeMillis() + maxMillis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            // done is checked after each idle, so a condition that work just posted to the looper
            // has made true ends the wait at once.
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        // One last idle after the deadline, so work posted during the final sleep still runs
        // before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the first script starting with prefix, or null if none appeared within maxMillis.
     */
    fun awaitScript(prefix: String, maxMillis: Long = 5000): String? {
        settle(maxMillis) { scripts.any { it.startsWith(prefix) } }
        return scripts.firstOrNull { it.startsWith(prefix) }
    }

    companion object {
        /**
         * Only ever grows, and is never read. Holding the activities is its whole purpose.
         */
        private val hookedActivities = mutableListOf<MainActivity>()

        /** A new session cookie of the site (ApiConfig.baseUrl), as the page holds it. */
        fun siteCookie() = URL(ApiConfig.baseUrl + "/").openConnection().getHeaderField("Set-Cookie").substringBefore(";")

        /**
         * Collects the non-empty texts of a view tree depth-first, in child order. A TextView
         * gives its own text; Buttons and EditTexts count, being TextViews. A group gives its
         * children's texts, and any other view gives nothing.
         */
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        /**
         * Builds the class name followed by the text list, e.g. android.app.AlertDialog[Quit?,
         * Cancel], with " (closed)" added once the dialog is no longer showing.
         */
        fun describe(dialog: Dialog): String =
            "${dialog.javaClass.name}${texts(dialog.window!!.decorView)}" + if (dialog.isShowing) "" else " (closed)"

        /**
         * Robolectric's record of the dialogs shown in the current test. Tests take the newest
         * with last().
         */
        fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs()
    }
}
