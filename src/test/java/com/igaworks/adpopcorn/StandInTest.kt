/*
 * Base for Robolectric tests of the AdPopcorn offerwall, kept in the SDK's package. Before each
 * test it clears the SDK's static instances by reflection, starts a local AdPopcornServer and
 * publishes its URL in the kdol.adpopcornServer system property. After the test it removes the
 * property and stops the server. The remaining helpers walk the view tree to find texts, buttons,
 * the campaign grid and its rows, and tap them. Where a tap has effects that come later,
 * Page.settle runs the app's queued work before the test checks anything.
 */
package com.igaworks.adpopcorn

import adpopcorn.AdPopcornServer
import ads.promo.AdPopcornRewardManager
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener
import com.talrofen.kdol_flutter.Page
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment

/**
 * A test of the app's AdPopcorn calls against the AdPopcorn stand-in, with the SDK started as a new
 * process would start it, and the member's page open in the app (its activity makes the calls).
 */
abstract class StandInTest {
    val app: Context get() = RuntimeEnvironment.getApplication()
    lateinit var server: AdPopcornServer
    /**
     * Offerwall callbacks in arrival order, filled by recordOfferwallEvents. JUnit builds a new
     * instance per test, so every test starts with an empty list.
     */
    val events = mutableListOf<String>()
    val strings: StringResources2 get() = StringResources2.getInstance()

    /** The SDK's singletons are the process's: a test starts as a new process would. */
    fun newProcess() {
        // Writing null into these static fields drops whatever instance or user id an earlier test
        // left behind. set(null, …) needs no receiver because the fields are static.
        AdPopcornManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AdIdLoader::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AdPopcornRewardManager::class.java.getDeclaredField("lastUserId").apply { isAccessible = true }.set(null, null)
    }

    @Before
    fun start() {
        newProcess()
        // The server starts before the property is set, because the property's value is the
        // server's URL.
        server = AdPopcornServer.start(0)
        System.setProperty("kdol.adpopcornServer", server.url())
    }

    @After
    fun stop() {
        // The property is cleared before the server stops, so no lookup after the test can get the
        // address of a stopped server.
        System.clearProperty("kdol.adpopcornServer")
        server.stop()
    }

    /** The member's page is loaded: the page hook gives the SDK the member's id. */
    fun memberPage() = Page().apply { loaded("https://www.kdol.me/", "1001", "") }

    /** The SDK's offerwall events are recorded in [events]. */
    fun recordOfferwallEvents() = AdPopcornManager.getInstance(app).setEventListener(object : IAdPOPcornEventListener {
        override fun OnClosedOfferWallPage() { events += "closed" }
        override fun OnCompletedCampaign() { events += "completed" }
        override fun OnAgreePrivacy() { events += "agreed" }
        override fun OnDisagreePrivacy() { events += "disagreed" }
    })

    /**
     * This is the most recently shown dialog that is still open. last throws
     * NoSuchElementException when none is showing.
     */
    fun dialog() = Page.shownDialogs().last { it.isShowing }

    /**
     * The search is depth-first, with each parent before its children, and it matches subclasses.
     * For a layout holding a TextView and then a Button, all(layout, TextView::class.java) returns
     * both, TextView first, since Button extends TextView.
     */
    fun <T : View> all(view: View, type: Class<T>): List<T> = (if (type.isInstance(view)) listOf(type.cast(view)) else emptyList()) +
        ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type) } } ?: emptyList())

    /**
     * Only an exact, whole-text match counts. Null means no match, which click turns into an error
     * listing the texts it did find.
     */
    fun find(view: View, text: String) = all(view, TextView::class.java).firstOrNull { it.text.toString() == text }

    /**
     * first() throws if the tree holds no WebView.
     */
    fun webView(view: View) = all(view, WebView::class.java).first()

    /** Taps the text's button in the view. */
    fun click(root: View, text: String) {
        // A label is often a plain TextView inside a clickable row, so the climb goes up through
        // parents until one has a click listener. If none does, the cast to View fails once the
        // climb passes the top of the tree.
        var view: View = find(root, text) ?: error("no \"$text\" in ${Page.texts(root)}")
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /**
     * This searches the dialog's whole window, including its title and buttons.
     */
    fun click(dialog: Dialog, text: String) = click(dialog.window!!.decorView, text)

    /** Taps the text's button in the dialog and lets the app answer. */
    fun click(page: Page, dialog: Dialog, text: String) {
        click(dialog, text)
        page.settle()
    }

    /** The reader scrolls the page by the given distance (px). */
    fun scroll(web: WebView, distance: Float) {
        // The touch goes down at y = 100 + distance and lifts at y = 100 a tenth of a second
        // later, with no move events in between. For a distance of 300, that is a 300 px upward
        // swipe.
        val time = SystemClock.uptimeMillis()
        web.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 100f + distance, 0))
        web.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100f, 100f, 0))
    }

    /** The offerwall's shown campaign grid (in its activity or dialog). */
    fun grid(root: View) = all(root, CampaignGridView::class.java).firstOrNull { it.isShown }

    fun grid(wall: Activity) = grid(wall.window.decorView)

    /** The listed campaigns' titles, by grid position (its headers and footers aside). */
    fun rows(root: View): Map<Int, String> {
        // Only positions the adapter reports as enabled are kept, which leaves out headers and
        // footers. Each row's view is built fresh from the adapter, and its first text is taken as
        // the title. The keys stay as the adapter's own positions because tap hands them straight
        // to performItemClick: with one header, the first campaign is key 1.
        val grid = grid(root) ?: return emptyMap()
        val adapter = grid.adapter ?: return emptyMap()
        return (0 until adapter.count).filter { adapter.isEnabled(it) }.associateWith { Page.texts(adapter.getView(it, null, grid)).first() }
    }

    /** The titles of the shown grid's campaigns. */
    fun rows(wall: Activity) = rows(wall.window.decorView).values.toList()

    /** Taps the campaign's row; the SDK checks it. */
    fun tap(page: Page, root: View, title: String) {
        // The !! and first make the test fail when no grid is shown or no row has that title.
        grid(root)!!.performItemClick(null, rows(root).entries.first { it.value == title }.key, 0)
        // Settle is limited to 5000 and stops as soon as no PopupDialogs.PopupParams dialog is
        // showing.
        page.settle(5000) { Page.shownDialogs().none { it.isShowing && it is PopupDialogs.PopupParams } }
    }

    fun tap(page: Page, wall: Activity, title: String) = tap(page, wall.window.decorView, title)

    /** Agrees in the offerwall's consent popup (box ticked), then waits for the list. */
    fun agree(page: Page, wall: Activity) {
        // The box labelled with strings.agreementMessage is ticked before the confirm button is
        // pressed. dialog() is read again for each click because the topmost dialog can change in
        // between.
        click(dialog(), strings.agreementMessage)
        click(dialog(), "동의")
        // Settle returns once the grid lists at least one campaign, with 5000 as the limit.
        page.settle(5000) { rows(wall).isNotEmpty() }
        if (dialog() is LoadingDialog) click(dialog(), "닫기") // the day's choice ad
    }
}
