package com.igaworks.adpopcorn

import adpopcorn.AdPopcornServer
import ads.promo.AdPopcornRewardManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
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

    /** The SDK's singletons are the process's: a test starts as a new process would. */
    private fun newProcess() {
        AdPopcornManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AdIdLoader::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AdPopcornRewardManager::class.java.getDeclaredField("lastUserId").apply { isAccessible = true }.set(null, null)
    }

    @Before
    fun start() {
        newProcess()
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
        page.settle(5000) { Page.shownDialogs().none { it.isShowing && it is PopupDialogs.PopupParams } }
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

        // the id that the page hook set is what the offerwall sends, also after the app restarts
        newProcess()
        assertEquals("1001", AdPopcornManager.getInstance(app).sdkConfig.buildParamsJson(app).getString("usn"))
    }

    @Test
    fun job2_theOfferwallListsTheServersCampaignsInTabsPageByPageAndReportsItsClosing() {
        val page = memberPage()
        val wall = open(page)
        agree(page, wall)
        val shown = Page.texts(wall.window.decorView)
        // the banner of the two special offers, the reward total of the first page, the tabs and sub tabs
        assertTrue(shown.containsAll(listOf("1/2", "적립 가능한 1,870", "전체", "뉴스", "웹툰", "게임", "생활")))
        assertEquals(listOf("퍼즐 팡팡 설치하기", "몬스터 RPG 설치 후 실행", "쇼핑몰 둘러보기"), rows(wall))

        // the end of the list asks for the next page
        val grid = grid(wall)
        grid.setSelection(grid.adapter.count - 1)
        page.settle(5000) { rows(wall).size > 3 }
        assertEquals(listOf("퍼즐 팡팡 설치하기", "몬스터 RPG 설치 후 실행", "쇼핑몰 둘러보기", "뮤직 플레이어 설치", "캐주얼 게임 실행하기"), rows(wall))

        click(wall.window.decorView, "게임") // sub tab
        assertEquals(listOf("퍼즐 팡팡 설치하기", "몬스터 RPG 설치 후 실행", "캐주얼 게임 실행하기"), rows(wall))
        click(wall.window.decorView, "뉴스") // tab
        assertEquals(listOf("오늘의 아이돌 소식", "컴백 무대 미리보기"), rows(wall))

        click(wall.window.decorView, "닫기")
        assertTrue(wall.isFinishing)
        assertEquals(listOf("agreed", "closed"), events)
    }

    @Test
    fun job3_joiningSendsTheMemberToTheStoreAndTheInstalledAppCompletesTheCampaign() {
        val page = memberPage()
        val wall = open(page)
        agree(page, wall)
        tap(page, wall, "몬스터 RPG 설치 후 실행") // checked, not installed: the campaign's detail
        assertTrue(Page.texts(dialog().window!!.decorView).containsAll(listOf("몬스터 RPG 설치 후 실행", "+1,500 캐시")))
        click(dialog(), "참여하기")
        page.settle(5000) { shadowOf(wall).peekNextStartedActivity() != null }
        assertEquals("market://details?id=com.kdol.sample.rpg", shadowOf(wall).nextStartedActivity.dataString)

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.kdol.sample.rpg" })
        tap(page, wall, "몬스터 RPG 설치 후 실행") // joined and installed: the install is reported
        page.settle(5000) { events.contains("completed") }
        assertEquals(StringResources2.getInstance().rewardCompletedMessage, Page.texts(dialog().window!!.decorView)[1])
        assertEquals(listOf("agreed", "completed"), events)
        assertEquals(1500L, server.credited("1001"))
        assertTrue("completed campaigns leave the list", !rows(wall).contains("몬스터 RPG 설치 후 실행"))
    }

    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /** The reader scrolls the page by the given distance (px). */
    private fun scroll(web: WebView, distance: Float) {
        val time = SystemClock.uptimeMillis()
        web.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 100f + distance, 0))
        web.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100f, 100f, 0))
    }

    /** Opens the offerwall's news tab and the news item: joined, its page opens in the web dialog. */
    private fun readNews(page: Page, title: String): ApWebViewDialog {
        val wall = open(page)
        agree(page, wall)
        click(wall.window.decorView, "뉴스")
        tap(page, wall, title)
        page.settle(5000) { Page.shownDialogs().any { it.isShowing && it is ApWebViewDialog } }
        return dialog() as ApWebViewDialog
    }

    @Test
    fun job4_aNewsPageViewedForItsSecondsIsRewarded() {
        val page = memberPage()
        val reader = readNews(page, "오늘의 아이돌 소식")
        val web = webView(reader.window!!.decorView)!!
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/page/news/n101"))

        scroll(web, 300f) // past the 200 px threshold: the 10 s countdown starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        page.settle(5000) { events.contains("completed") }
        assertEquals(listOf("agreed", "completed"), events)
        assertEquals(5L, server.credited("1001"))
        assertTrue(Page.texts(reader.window!!.decorView).contains(StringResources2.getInstance().webViewCompleteMessage))
    }

    @Test
    fun aFirstPageThatFailsClosesTheOfferwall() {
        val page = memberPage()
        val wall = open(page)
        server.stop()
        click(dialog(), StringResources2.getInstance().agreementMessage)
        click(dialog(), "동의")
        page.settle(5000) { Page.shownDialogs().any { it.isShowing && it is PopupDialogs.MessagePopup } }
        click(dialog(), "확인")
        assertTrue(wall.isFinishing)
        assertEquals(listOf("agreed", "closed"), events)
    }

    @Test
    fun installChecks_anAppInstalledBeforeJoiningEarnsNothingAndAnExecuteCampaignCompletesWhenLaunched() {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "com.kdol.sample.rpg" })
        val page = memberPage()
        val wall = open(page)
        agree(page, wall)
        tap(page, wall, "몬스터 RPG 설치 후 실행")
        assertEquals(StringResources2.getInstance().alreadyInstalledMessage, Page.texts(dialog().window!!.decorView)[1])
        click(dialog(), "확인")

        val grid = grid(wall)
        grid.setSelection(grid.adapter.count - 1) // the second page holds the execute campaign
        page.settle(5000) { rows(wall).contains("캐주얼 게임 실행하기") }
        tap(page, wall, "캐주얼 게임 실행하기")
        click(dialog(), "참여하기")
        page.settle(5000) { shadowOf(wall).peekNextStartedActivity() != null }
        shadowOf(wall).nextStartedActivity
        pm.installPackage(PackageInfo().apply { packageName = "com.kdol.sample.casual" })
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage("com.kdol.sample.casual"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.kdol.sample.casual"; name = "Main" } })
        tap(page, wall, "캐주얼 게임 실행하기") // joined and installed: completed once the app is launched
        assertEquals(StringResources2.getInstance().launchAppMessage, Page.texts(dialog().window!!.decorView)[1])
        assertEquals(0L, server.credited("1001"))
        click(dialog(), "앱 실행")
        assertEquals("com.kdol.sample.casual", shadowOf(wall).nextStartedActivity.component?.packageName)
        page.settle(5000) { events.contains("completed") }
        assertEquals(250L, server.credited("1001"))
    }

    @Test
    fun aWebPageLeftBeforeItsSecondsEarnsNothing() {
        val page = memberPage()
        val reader = readNews(page, "컴백 무대 미리보기")
        val web = webView(reader.window!!.decorView)!!
        scroll(web, 100f) // under the threshold: no countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        scroll(web, 300f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        reader.onBackPressed() // asks before leaving, with the countdown paused
        click(reader, "취소")
        assertTrue(Page.texts(reader.window!!.decorView).contains(String.format(StringResources2.getInstance().webViewIncompleteMessage, 10)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        page.settle()
        assertEquals(listOf("agreed"), events)
        assertEquals(0L, server.credited("1001"))
    }
}
