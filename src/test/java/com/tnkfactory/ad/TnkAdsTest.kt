package com.tnkfactory.ad

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import ads.promo.TnkAdManager
import androidx.recyclerview.widget.RecyclerView
import com.talrofen.kdol_flutter.Page
import com.talrofen.kdol_flutter.RecordingWebView
import com.tnkfactory.ad.reward.AdItemList
import com.tnkfactory.ad.reward.AdWallApi
import com.tnkfactory.ad.reward.AdWallListView
import com.tnkfactory.ad.reward.ImageCache
import com.tnkfactory.ad.reward.PopupAdBase
import com.tnkfactory.ad.reward.PrivacyPopup
import com.tnkfactory.ad.reward.RwdCpsSearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import tnkserver.TnkServer
import java.io.File
import java.net.URL
import com.tnkfactory.ad.reward.AdItem as WallItem

/** What the page's TNK bridges and the back key do, against the TNK server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class TnkAdsTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var server: TnkServer
    private var setting: String? = null

    @Before
    fun startServer() {
        server = TnkServer.start(0)
        setting = System.setProperty("kdol.tnkServer", server.url())
        AdWallApi.resetSession(app) // the SDK's state is the process's: start each test as a new process would
        TnkAdManager.setUserId(app, "1001") // the member logged in on the page
    }

    @After
    fun stopServer() {
        System.setProperty("kdol.tnkServer", setting!!)
        server.stop()
    }

    private fun popup(page: Page): PopupAdBase? = page.activity.findViewById<View>(99) as PopupAdBase?

    private fun ListView.ads(): List<WallItem> =
        (0 until adapter.count).mapNotNull { adapter.getItem(it) as? WallItem }.filter { it.appId != 0L }

    /** Lays the list out as a screen would, so that it draws (and binds) the rows in view. */
    private fun ListView.draw() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** Runs the main looper until [done] holds or [maxMillis] pass (the SDK's calls answer from their own threads). */
    private fun idleUntil(maxMillis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + maxMillis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun <T : View> ViewGroup.find(type: Class<T>): T? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (type.isInstance(child)) return type.cast(child)
            if (child is ViewGroup) child.find(type)?.let { return it }
        }
        return null
    }

    /** Opens the offer wall from the page's bridge, agrees to the privacy terms, closes the notice and waits for the first page. */
    private fun openWall(page: Page): AdWallActivity {
        page.loaded("https://www.kdol.me/", "1001", "")
        page.call("kdol_web_to_app_ad_16", "{}")
        val intent = shadowOf(page.activity).nextStartedActivity
        assertEquals(AdWallActivity::class.java.name, intent.component!!.className)
        val wall = Robolectric.buildActivity(AdWallActivity::class.java, intent).setup().get()
        val content = wall.findViewById<ViewGroup>(android.R.id.content)
        // first the privacy agreement, then the notice
        page.settle(5000) { content.findViewById<View>(204) != null }
        content.findViewById<View>(204).performClick()
        page.settle(2000) { content.find(PrivacyPopup::class.java) != null }
        content.find(PrivacyPopup::class.java)!!.find(Button::class.java)!!.performClick()
        val list = wall.findViewById<ListView>(R.id.com_tnk_offerwall_list)
        page.settle(10_000) { list.ads().size == 100 }
        list.draw()
        return wall
    }

    @Test
    fun offerWallListsTheServersAdsWithItsHeaderPagesFiltersAndOpensATappedAd() {
        val page = Page()
        val wall = openWall(page)
        val content = wall.findViewById<ViewGroup>(android.R.id.content)
        val list = wall.findViewById<ListView>(R.id.com_tnk_offerwall_list)
        val points = wall.findViewById<TextView>(R.id.com_tnk_offerwall_point_amount)
        page.settle(10_000) { points.text.isNotEmpty() }
        assertEquals(100, list.ads().size)
        assertEquals(900L, list.ads().first().pointAmount) // most points first
        // the shopping points still to earn (26 × 1,250) and the other ads of the page (20 × 300 + 20 × 500)
        assertEquals("48,500", points.text.toString())

        list.setSelection(list.adapter.count - 1) // the "more" row comes into view: the next page
        list.draw()
        page.settle(10_000) { list.ads().size == 130 }
        assertEquals(130, list.ads().map { it.appId }.toSet().size)

        wall.findViewById<View>(R.id.com_tnk_offerwall_filter).performClick()
        content.findViewById<CheckBox>(418).performClick() // no shopping ads
        content.findViewById<View>(440).performClick()
        page.settle(1000)
        assertEquals(List(52) { 1 }, list.ads().map { it.adType })

        list.setSelection(0)
        list.draw()
        (list.getChildAt(list.headerViewsCount) as ViewGroup).findViewById<View>(300).performClick() // the first ad
        page.settle(5000) { shadowOf(wall).peekNextStartedActivity() != null }
        assertEquals("https://example.com/ledger", shadowOf(wall).nextStartedActivity.dataString)

        val first = list.ads().first().appId // a long click hides the ad from the list
        (list.getChildAt(list.headerViewsCount) as ViewGroup).findViewById<View>(300).performLongClick()
        (Page.shownDialogs().last() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        page.settle()
        assertEquals(51, list.ads().size)
        assertFalse(list.ads().any { it.appId == first })
    }

    @Test
    fun aWallThatStartsOverPagesOnFromItsFirstPage() {
        val page = Page()
        val wall = openWall(page)
        val list = wall.findViewById<ListView>(R.id.com_tnk_offerwall_list)
        list.setSelection(list.adapter.count - 1) // the next page
        list.draw()
        page.settle(10_000) { list.ads().size == 130 }

        list.setSelection(0)
        list.draw()
        (list.getChildAt(list.headerViewsCount) as ViewGroup).findViewById<View>(300).performLongClick()
        (Page.shownDialogs().last() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick() // start over
        page.settle()
        wall.findViewById<ViewGroup>(android.R.id.content).find(AdWallListView::class.java)!!.dispatchWindowVisibilityChanged(View.VISIBLE) // the wall shows again
        page.settle(10_000) { list.ads().size == 100 } // the first page again
        assertEquals(100, list.ads().size)
        list.setSelection(list.adapter.count - 1)
        list.draw()
        page.settle(10_000) { list.ads().size == 130 } // then the second, not the third
        assertEquals(130, list.ads().map { it.appId }.toSet().size)
    }

    @Test
    fun detail_anAdWithADetailOpensItOnATapAndItsJoinButtonTakesTheUserToTheAd() {
        val page = Page()
        val wall = openWall(page)
        val list = wall.findViewById<ListView>(R.id.com_tnk_offerwall_list)
        (list.getChildAt(list.headerViewsCount) as ViewGroup).findViewById<View>(300).performClick() // the first ad: its record says detail_yn "Y"
        page.settle(5000) { wall.findViewById<View>(0x60) != null }
        val detail = wall.findViewById<ViewGroup>(0x60)
        assertEquals("무선 이어폰 1", detail.findViewById<TextView>(R.id.com_tnk_detail_title).text.toString())
        assertEquals("69,000원", detail.findViewById<TextView>(R.id.com_tnk_detail_prd_price).text.toString())
        assertEquals("노이즈 캔슬링 무선 이어폰\n한 번 충전으로 30시간\n", detail.findViewById<TextView>(R.id.com_tnk_detail_app_desc).text.toString())

        detail.dispatchWindowVisibilityChanged(View.VISIBLE) // as a device tells a view its window shows (Robolectric's windows say GONE)
        detail.findViewById<View>(R.id.com_tnk_detail_confirm).performClick() // join: the server records the click and names the shop
        page.settle(5000) { shadowOf(wall).peekNextStartedActivity() != null }
        assertEquals("https://example.com/shop/earbuds", shadowOf(wall).nextStartedActivity.dataString)
        assertNull(wall.findViewById<View>(0x60))
    }

    @Test
    fun detail_whenTheServerFailsAJoinSaysWhyAndTheDetailStaysAndATapOpensNoDetail() {
        val page = Page()
        val wall = openWall(page)
        val list = wall.findViewById<ListView>(R.id.com_tnk_offerwall_list)
        val first = (list.getChildAt(list.headerViewsCount) as ViewGroup).findViewById<View>(300)
        first.performClick()
        page.settle(5000) { wall.findViewById<View>(0x60) != null }
        val detail = wall.findViewById<ViewGroup>(0x60)
        detail.dispatchWindowVisibilityChanged(View.VISIBLE)
        server.stop()
        fun alerts() = Page.shownDialogs().filterIsInstance<AlertDialog>().size

        detail.findViewById<View>(R.id.com_tnk_detail_confirm).performClick()
        page.settle(5000) { alerts() == 1 }
        assertEquals(1, alerts())
        assertTrue(detail.isAttachedToWindow) // it stays for another try
        assertNull(shadowOf(wall).nextStartedActivity)

        detail.findViewById<View>(R.id.com_tnk_detail_cancel).performClick()
        first.performClick() // the ad's detail can't be had: the reason instead
        page.settle(5000) { alerts() == 2 }
        assertEquals(2, alerts())
        assertNull(wall.findViewById<View>(0x60))
    }

    /** Opens the search from the wall's search button (hidden on the wall of all ads, shown for shopping lists) and waits for its list. */
    private fun openSearch(page: Page): RwdCpsSearchActivity {
        openWall(page).findViewById<View>(R.id.com_tnk_offerwall_search).performClick()
        val intent = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(RwdCpsSearchActivity::class.java.name, intent.component!!.className)
        val search = Robolectric.buildActivity(RwdCpsSearchActivity::class.java, intent).setup().get()
        val list = search.findViewById<ListView>(R.id.com_tnk_offerwall_list)
        page.settle(10_000) { list.ads().size == 78 } // every shopping ad until a text is given
        return search
    }

    /** Gives the text that the search asks for. */
    private fun searchFor(text: String) {
        val ask = Page.shownDialogs().filterIsInstance<AlertDialog>().last()
        (ask.window!!.decorView as ViewGroup).find(EditText::class.java)!!.setText(text)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun search_theWallsSearchButtonOpensTheShoppingSearchWhichListsTheAdsThatMatchTheText() {
        val page = Page()
        val list = openSearch(page).findViewById<ListView>(R.id.com_tnk_offerwall_list)
        searchFor("이어폰")
        page.settle(10_000) { list.ads().size == 26 }
        assertEquals(26, list.ads().count { it.title.startsWith("무선 이어폰") })
    }

    @Test
    fun search_aTextThatMatchesNothingSaysSoAndEmptiesTheList() {
        val page = Page()
        val list = openSearch(page).findViewById<ListView>(R.id.com_tnk_offerwall_list)
        searchFor("냉장고")
        page.settle(5000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("검색 결과가 존재하지 않습니다.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, list.ads().size)
    }

    @Test
    fun filter_theFilterPopupsCategoryChoicesAreTheOnesTheListKeeps() {
        val page = Page()
        val wall = openWall(page)
        val list = wall.findViewById<ListView>(R.id.com_tnk_offerwall_list)
        val content = wall.findViewById<ViewGroup>(android.R.id.content)
        wall.findViewById<View>(R.id.com_tnk_offerwall_filter).performClick()
        content.findViewById<CheckBox>(415).performClick() // no app ads
        content.findViewById<CheckBox>(426).performClick() // no electronics (006)
        content.findViewById<CheckBox>(436).performClick() // no beauty (003)
        content.findViewById<View>(440).performClick()
        page.settle(1000)
        assertEquals(List(20) { true }, list.ads().map { it.title.startsWith("새벽 농장 쌀") }) // the food (005) ads of the page
    }

    @Test
    fun banner_theWallsPinnedBannerHeadsTheListAndTakesTheUserToItsAd() {
        val page = Page()
        val wall = openWall(page)
        val list = wall.findViewById<ListView>(R.id.com_tnk_offerwall_list)
        assertFalse(list.ads().any { it.title == "봄맞이 특가전" }) // pinned above the list, not in it
        val pager = (list.getChildAt(1) as ViewGroup).find(RecyclerView::class.java)!! // the carousel under the point header
        pager.getChildAt(0).performClick()
        page.settle(5000) { shadowOf(wall).peekNextStartedActivity() != null }
        assertEquals("https://example.com/spring", shadowOf(wall).nextStartedActivity.dataString)

        // the wall's first page, refreshed once more, keeps its pinned banner
        val ads = AdItemList.createList(wall, 100, 0, 0, 0)
        ads.refresh(wall)
        assertEquals(listOf("봄맞이 특가전"), ads.pinnedItems.map { it.title })
    }

    @Test
    fun refusingThePrivacyAgreementClosesTheWall() {
        val wall = Robolectric.buildActivity(AdWallActivity::class.java).setup().get()
        val content = wall.findViewById<ViewGroup>(android.R.id.content)
        idleUntil(5000) { content.findViewById<View>(203) != null }
        content.findViewById<View>(203).performClick()
        assertTrue(wall.isFinishing)
    }

    @Test
    fun interstitialLoadsShowsRunsItsTimeAndClosesAndThePageHearsOfIt() {
        val page = Page()
        page.call("kdol_web_to_app_ad_1_mul", "vote")
        assertEquals("kdol_app_ad_1_mul(1, \"vote\")", page.awaitScript("kdol_app_ad_1_mul("))
        val shown = popup(page)!!
        assertEquals(View.VISIBLE, shown.visibility)

        page.settle(3000) { ShadowToast.getTextOfLatestToast() != null } // the ad ran its time: its reward message
        assertEquals("별빛 퍼즐 2 (100P)", ShadowToast.getTextOfLatestToast())
        shown.findViewById<View>(3).performClick()
        assertNull(popup(page))

        page.call("kdol_web_to_app_ad_1_mul", "vote") // the next ad of the placement
        page.settle(5000) { popup(page) != null }
        page.settle(3000) { ShadowToast.shownToastCount() == 2 }
        assertEquals("하루 걷기 (80P)", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aServerErrorFallsBackToTheOtherRewardAd() {
        server.stop()
        val page = Page()
        page.loaded("https://www.kdol.me/", "1001", "") // the page's hook starts the other ad SDKs
        page.call("kdol_web_to_app_ad_1_mul", "vote")
        assertEquals("kdol_app_ad_1_mul(1, \"vote\")", page.awaitScript("kdol_app_ad_1_mul("))
        assertNull(popup(page))
        page.settle() // the other ad's reload after its close
    }

    @Test
    fun anAdImageCachedSinceItsDateIsTakenFromTheCache() {
        val url = server.url() + "/banner/90001"
        val cached = File(app.cacheDir, "tnkad/90001").apply { parentFile!!.mkdirs(); writeBytes(URL(url).readBytes()) }
        assertNotNull(ImageCache.loadCachedAndPurge(app, url, cached.lastModified()))
    }

    @Test
    fun backOnTheFirstPageShowsTheExitAdAndItsQuestion() {
        val page = Page()
        page.settle(5000) { AdWallApi.hasCode(page.activity, "exit_ad") }
        page.activity.onBackPressedDispatcher.onBackPressed()
        page.settle()
        val dialog = Page.shownDialogs().last() as AlertDialog
        assertEquals(listOf("앱을 종료하시겠습니까?", "취소", "종료"), Page.texts(dialog.window!!.decorView))
        assertTrue(popup(page) != null)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // cancel: the ad goes, the app stays
        page.settle()
        assertNull(popup(page))
        assertFalse(page.activity.isFinishing)

        page.settle(5000) { AdWallApi.hasCode(page.activity, "exit_ad") } // loaded again for the next time
        page.activity.onBackPressedDispatcher.onBackPressed()
        page.settle()
        val exit = Page.shownDialogs().last() as AlertDialog
        val status = exitStatus {
            exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(0, status) // confirm: the app ends
    }

    @Test
    fun theUserNameGoesWithTheServerCalls() {
        fun points(): Int? {
            var result: Int? = null
            AdWallApi.fetchPoints(app, false, object : ServiceCallback() {
                override fun onReturn(context: Context, value: Any?) { result = value as Int }
            })
            idleUntil(5000) { result != null }
            return result
        }
        assertEquals(1200, points())
        TnkSession.setUserName(app, "2002")
        assertEquals(0, points())
        TnkSession.setUserName(app, "가".repeat(86)) // 258 bytes: refused, the name stays
        assertEquals("2002", AdWallApi.getUserName(app))
        assertEquals(0, points())
    }

    /** Runs [block], which is to end the process, and returns the status it ends with. */
    @Suppress("DEPRECATION", "removal")
    private fun exitStatus(block: () -> Unit): Int? {
        class Exit(val status: Int) : SecurityException()
        val saved = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkPermission(perm: java.security.Permission?, context: Any?) {}
            override fun checkExit(status: Int) = throw Exit(status)
        })
        try {
            block()
        } catch (e: Exit) {
            return e.status
        } finally {
            System.setSecurityManager(saved)
        }
        return null
    }
}
