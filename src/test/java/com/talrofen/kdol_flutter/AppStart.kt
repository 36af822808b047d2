package com.talrofen.kdol_flutter

import android.net.Uri
import config.ApiConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import adserver.StandInAdServer
import adpopcorn.AdPopcornServer
import site.SiteServer
import tnkserver.TnkServer
import java.io.ByteArrayOutputStream

/**
 * The app's start under Robolectric, its host here (not a test: surefire runs it only when asked):
 *
 *     mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dbridge=NAME -Dvalue=VALUE]
 *
 * Starts the site, ad server, AdPopcorn and TNK server stand-ins on 127.0.0.1, points ApiConfig.baseUrl,
 * kdol.adServer, kdol.adpopcornServer and kdol.tnkServer at them,
 * launches MainActivity and prints the URL it loaded and the JS bridges it registered, then reports the page as loaded
 * (-Dmember: the member logged in on it). With -Dbridge it plays the
 * page: calls that bridge's postMessage(VALUE) as the page's script would, then prints the JavaScript that the app
 * evaluates in reply and the activities, dialogs and toasts that it opens. {base} in VALUE stands for the page's
 * origin, the site stand-in's URL; -Dbridge=back presses the back key instead. Robolectric's WebView runs no page
 * and reports an old browser, so the start gives it the user agent of a current WebView.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class AppStart {
    @Test
    fun start() {
        ApiConfig.baseUrl = "http://127.0.0.1:" + SiteServer.start(0)
        val ads = StandInAdServer.start(0)
        System.setProperty("kdol.adServer", ads.url())
        val adpopcorn = AdPopcornServer.start(0)
        System.setProperty("kdol.adpopcornServer", adpopcorn.url())
        val tnk = TnkServer.start(0)
        val tnkServer = System.setProperty("kdol.tnkServer", tnk.url())
        try {
            val page = Page()
            // Robolectric has no media store: this stands for the gallery that a downloaded picture is saved into
            shadowOf(page.activity.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), ByteArrayOutputStream())
            println("loaded: ${page.shadow.lastLoadedUrl}")
            println("bridges (${page.shadow.bridges.size}): ${page.shadow.bridges.keys.joinToString(", ")}")
            // The WebView's part that Robolectric's does not play: the site's page has loaded, and its script answers
            // the hook's queries with the member logged in on it (-Dmember, none by default) and its cookie.
            page.loaded(page.shadow.lastLoadedUrl, System.getProperty("member", "0"), Page.siteCookie())
            report(page, 0, 0)
            val bridge = System.getProperty("bridge")?.takeIf { it.isNotEmpty() } ?: return
            val value = System.getProperty("value", "").replace("{base}", ApiConfig.baseUrl)
            println(if (bridge == "back") "back key pressed" else "page calls $bridge.postMessage('$value')")
            val dialogs = Page.shownDialogs().size
            val scripts = page.scripts.size
            try {
                if (bridge == "back") page.activity.onBackPressedDispatcher.onBackPressed() else page.call(bridge, value, 0)
                var seen = -1
                var quietSince = System.currentTimeMillis()
                val end = quietSince + 10_000
                while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
                    page.settle(100)
                    val now = page.scripts.size + Page.shownDialogs().size
                    if (now != seen) { seen = now; quietSince = System.currentTimeMillis() }
                }
            } catch (e: Exception) {
                println("app fails: $e")
            }
            report(page, scripts, dialogs)
        } finally {
            System.clearProperty("kdol.adServer")
            if (tnkServer == null) System.clearProperty("kdol.tnkServer") else System.setProperty("kdol.tnkServer", tnkServer)
            tnk.stop()
            ads.stop()
            System.clearProperty("kdol.adpopcornServer")
            adpopcorn.stop()
            SiteServer.stop()
        }
    }

    private fun report(page: Page, scriptsBefore: Int, dialogsBefore: Int) {
        page.scripts.drop(scriptsBefore).forEach { println("app evaluates: $it") }
        generateSequence { shadowOf(page.activity).nextStartedActivity }.forEach { println("app starts: $it") }
        Page.shownDialogs().drop(dialogsBefore).forEach { println("app shows dialog: ${Page.describe(it)}") }
        if (ShadowToast.shownToastCount() > 0) println("app shows toast: ${ShadowToast.getTextOfLatestToast()}")
        if (page.activity.isFinishing) println("app finishes MainActivity")
    }
}
