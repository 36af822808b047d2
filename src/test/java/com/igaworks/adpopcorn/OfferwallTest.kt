package com.igaworks.adpopcorn

import adpopcorn.AdPopcornServer
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener
import com.igaworks.adpopcorn.renewal.ApRewardOfferWallActivity
import com.talrofen.kdol_flutter.Page
import com.talrofen.kdol_flutter.RecordingWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The AdPopcorn offerwall as the page opens it (kdol_web_to_app_ad_28), against the AdPopcorn stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class OfferwallTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var server: AdPopcornServer
    private val events = mutableListOf<String>()

    @Before
    fun newProcess() { // the SDK's singletons are the process's: start each test as a new process would
        AdPopcornManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AdIdLoader::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        server = AdPopcornServer.start(0)
        System.setProperty("kdol.adpopcornServer", server.url())
    }

    @After
    fun stop() {
        System.clearProperty("kdol.adpopcornServer")
        server.stop()
    }

    /** The member's page opens the offerwall; the SDK's events are recorded. */
    private fun open(page: Page): ApRewardOfferWallActivity {
        AdPopcornManager.getInstance(app).setEventListener(object : IAdPOPcornEventListener {
            override fun OnClosedOfferWallPage() { events += "closed" }
            override fun OnCompletedCampaign() { events += "completed" }
            override fun OnAgreePrivacy() { events += "agreed" }
            override fun OnDisagreePrivacy() { events += "disagreed" }
        })
        page.call("kdol_web_to_app_ad_28", "{}")
        val wall = Robolectric.buildActivity(ApRewardOfferWallActivity::class.java, shadowOf(page.activity).nextStartedActivity).setup().get()
        page.settle()
        return wall
    }

    private fun memberPage() = Page().apply { loaded("https://www.kdol.me/", "1001", "") }

    private fun dialog() = Page.shownDialogs().last { it.isShowing }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    private fun click(root: View, text: String) {
        var view = find(root, text) ?: error("no \"$text\" in ${Page.texts(root)}")
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    private fun click(dialog: Dialog, text: String) = click(dialog.window!!.decorView, text)

    /** Agrees in the consent popup (box ticked), then waits for the list. */
    private fun agree(page: Page, wall: ApRewardOfferWallActivity) {
        click(dialog(), StringResources2.getInstance().agreementMessage)
        click(dialog(), "동의")
        page.settle(5000) { rows(wall).isNotEmpty() }
        if (dialog() is LoadingDialog) click(dialog(), "닫기") // the day's choice ad
    }

    private fun grid(wall: ApRewardOfferWallActivity): CampaignGridView {
        fun search(view: View): CampaignGridView? = view as? CampaignGridView
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { search(g.getChildAt(it)) } }
        return search(wall.window.decorView)!!
    }

    /** The titles of the listed campaigns (the grid's rows less its header and footer). */
    private fun rows(wall: ApRewardOfferWallActivity): List<String> {
        val grid = grid(wall)
        val adapter = grid.adapter ?: return emptyList()
        return (1 until adapter.count - 1).map { Page.texts(adapter.getView(it, null, grid)).first() }
    }

    private fun tap(page: Page, wall: ApRewardOfferWallActivity, title: String) {
        val grid = grid(wall)
        grid.performItemClick(null, 1 + rows(wall).indexOf(title), 0)
        page.settle(5000) { dialog() !is PopupDialogs.PopupParams }
    }

    @Test
    fun job1_theMembersIdGoesWithTheOfferwallWhichAsksForConsentOnce() {
        val page = memberPage()
        var wall = open(page)
        click(dialog(), "동의 안 함")
        assertTrue(wall.isFinishing)
        assertEquals(listOf("disagreed", "closed"), events)

        wall = open(page)
        click(dialog(), "동의") // without the box ticked: the notice, whose button agrees
        click(dialog(), "동의하고 계속하기")
        page.settle(5000) { rows(wall).isNotEmpty() }
        assertEquals(listOf("disagreed", "closed", "agreed"), events)
        assertTrue(rows(wall).contains("퍼즐 팡팡 설치하기"))
        wall.finish()
        wall = open(page) // agreed once: no popup
        page.settle(5000) { rows(wall).isNotEmpty() }
        assertTrue(Page.shownDialogs().none { it.isShowing && it is PopupDialogs.AgreementPopup })

        // the id that the page hook set is what the offerwall sends, also after the SDK restarts
        AdPopcornManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        assertEquals("1001", AdPopcornManager.getInstance(app).sdkConfig.buildParamsJson(app).getString("usn"))
    }
}
