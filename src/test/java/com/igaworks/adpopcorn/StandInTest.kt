package com.igaworks.adpopcorn

import adpopcorn.AdPopcornServer
import ads.promo.AdPopcornRewardManager
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrofen.kdol_flutter.Page
import org.junit.After
import org.junit.Before

/**
 * A test of the app's AdPopcorn calls against the AdPopcorn stand-in, with the SDK started as a new
 * process would start it, and the member's page open in the app (its activity makes the calls).
 */
abstract class StandInTest {
    lateinit var server: AdPopcornServer
    val events = mutableListOf<String>()
    val strings: StringResources2 get() = StringResources2.getInstance()

    @Before
    fun start() {
        // the SDK's singletons are the process's
        AdPopcornManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AdIdLoader::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AdPopcornRewardManager::class.java.getDeclaredField("lastUserId").apply { isAccessible = true }.set(null, null)
        server = AdPopcornServer.start(0)
        System.setProperty("kdol.adpopcornServer", server.url())
    }

    @After
    fun stop() {
        System.clearProperty("kdol.adpopcornServer")
        server.stop()
    }

    fun memberPage() = Page().apply { loaded("https://www.kdol.me/", "1001", "") }

    fun dialog() = Page.shownDialogs().last { it.isShowing }

    fun <T : View> all(view: View, type: Class<T>): List<T> = (if (type.isInstance(view)) listOf(type.cast(view)) else emptyList()) +
        ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type) } } ?: emptyList())

    fun find(view: View, text: String) = all(view, TextView::class.java).firstOrNull { it.text.toString() == text }

    /** Taps the text's button in the dialog and lets the app answer. */
    fun click(page: Page, dialog: Dialog, text: String) {
        var view: View = find(dialog.window!!.decorView, text) ?: error("no \"$text\" in ${Page.texts(dialog.window!!.decorView)}")
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        page.settle()
    }
}
