/*
 * Tests the offerwall as the member's page opens it with the kdol_web_to_app_ad_28 call. The areas
 * are consent, tabbed and paged campaign lists, install and execute campaigns, timed news pages
 * and a failing first load. `open` starts recording the SDK's offerwall events, makes the page
 * call and builds ApRewardOfferWallActivity from the intent the page activity started, so every
 * test runs on the intent the page actually produced. The recorded events are short strings
 * (agreed, disagreed, closed, completed), and the rewards are read from the server's credits for
 * user 1001. Tests that reopen the offerwall rely on the consent being stored between opens and
 * across `newProcess`.
 */
package com.igaworks.adpopcorn

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import com.igaworks.adpopcorn.renewal.ApRewardOfferWallActivity
import com.talrofen.kdol_flutter.Page
import com.talrofen.kdol_flutter.RecordingWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The AdPopcorn offerwall as the page opens it (kdol_web_to_app_ad_28), against the AdPopcorn stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class OfferwallTest : StandInTest() {
    /** The member's page opens the offerwall; the SDK's events are recorded. */
    private fun open(page: Page): ApRewardOfferWallActivity {
        // Recording has to start before the page call; events fired while the offerwall opens
        // would otherwise be lost.
        recordOfferwallEvents()
        page.call("kdol_web_to_app_ad_28", "{}")
        // nextStartedActivity takes the intent off the shadow's queue, so each open builds from
        // the intent of its own page call.
        val wall = Robolectric.buildActivity(ApRewardOfferWallActivity::class.java, shadowOf(page.activity).nextStartedActivity).setup().get()
        page.settle()
        return wall
    }

    @Test
    fun theMembersIdGoesWithTheOfferwallWhichAsksForConsentOnce() {
        val page = memberPage()
        var wall = open(page)
        // Refusing consent finishes the offerwall, which reports disagreed and then closed.
        click(dialog(), "동의 안 함")
        assertTrue(wall.isFinishing)
        assertEquals(listOf("disagreed", "closed"), events)

        wall = open(page)
        click(dialog(), "동의") // without the box ticked: the notice, whose button agrees
        click(dialog(), "동의하고 계속하기")
        // The list loads only after consent, so the wait needs at least one row.
        page.settle(5000) { rows(wall).isNotEmpty() }
        assertEquals(listOf("disagreed", "closed", "agreed"), events)
        assertTrue(rows(wall).contains("퍼즐 팡팡 설치하기"))
        wall.finish()
        wall = open(page) // agreed once: no popup
        page.settle(5000) { rows(wall).isNotEmpty() }
        // A stored agreement means no AgreementPopup is showing on the third open.
        assertTrue(Page.shownDialogs().none { it.isShowing && it is PopupDialogs.AgreementPopup })

        // the id that the page hook set is what the offerwall sends, also after the app restarts
        newProcess()
        // After the simulated restart, the SDK config still builds usn 1001 into its parameters,
        // from what the page hook stored.
        assertEquals("1001", AdPopcornManager.getInstance(app).sdkConfig.buildParamsJson(app).getString("usn"))
    }

    @Test
    fun theOfferwallListsTheServersCampaignsInTabsPageByPageAndReportsItsClosing() {
        val page = memberPage()
        val wall = open(page)
        agree(page, wall)
        val shown = Page.texts(wall.window.decorView)
        // the banner of the two special offers, the reward total of the first page, the tabs and sub tabs
        assertTrue(shown.containsAll(listOf("1/2", "적립 가능한 1,870", "전체", "뉴스", "웹툰", "게임", "생활")))
        assertEquals(listOf("퍼즐 팡팡 설치하기", "몬스터 RPG 설치 후 실행", "쇼핑몰 둘러보기"), rows(wall))

        // the end of the list asks for the next page
        val grid = grid(wall)!!
        // Selecting the last adapter position scrolls to the end of the grid, which asks the
        // server for the second page.
        grid.setSelection(grid.adapter.count - 1)
        page.settle(5000) { rows(wall).size > 3 }
        // The second page appends two rows, giving five.
        assertEquals(listOf("퍼즐 팡팡 설치하기", "몬스터 RPG 설치 후 실행", "쇼핑몰 둘러보기", "뮤직 플레이어 설치", "캐주얼 게임 실행하기"), rows(wall))

        click(wall.window.decorView, "게임") // sub tab
        // The sub tab keeps three of the five loaded rows, and the tab switches the grid to the
        // two news rows.
        assertEquals(listOf("퍼즐 팡팡 설치하기", "몬스터 RPG 설치 후 실행", "캐주얼 게임 실행하기"), rows(wall))
        click(wall.window.decorView, "뉴스") // tab
        assertEquals(listOf("오늘의 아이돌 소식", "컴백 무대 미리보기"), rows(wall))

        click(wall.window.decorView, "닫기")
        assertTrue(wall.isFinishing)
        // Closing finishes the offerwall, and its closing is reported after the consent.
        assertEquals(listOf("agreed", "closed"), events)
    }

    @Test
    fun joiningSendsTheMemberToTheStoreAndTheInstalledAppCompletesTheCampaign() {
        val page = memberPage()
        val wall = open(page)
        agree(page, wall)
        tap(page, wall, "몬스터 RPG 설치 후 실행") // checked, not installed: the campaign's detail
        // The detail shows the title and the reward as +1,500.
        assertTrue(Page.texts(dialog().window!!.decorView).containsAll(listOf("몬스터 RPG 설치 후 실행", "+1,500 캐시")))
        click(dialog(), "참여하기")
        page.settle(5000) { shadowOf(wall).peekNextStartedActivity() != null }
        assertEquals("market://details?id=com.kdol.sample.rpg", shadowOf(wall).nextStartedActivity.dataString)

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.kdol.sample.rpg" })
        tap(page, wall, "몬스터 RPG 설치 후 실행") // joined and installed: the install is reported
        page.settle(5000) { events.contains("completed") }
        // Index 1 of the dialog's texts is its message, after the title.
        assertEquals(strings.rewardCompletedMessage, Page.texts(dialog().window!!.decorView)[1])
        assertEquals(listOf("agreed", "completed"), events)
        assertEquals(1500L, server.credited("1001"))
        // A completed campaign is dropped from the rows.
        assertTrue("completed campaigns leave the list", !rows(wall).contains("몬스터 RPG 설치 후 실행"))
    }

    /** Opens the offerwall's news tab and the news item: joined, its page opens in the web dialog. */
    private fun readNews(page: Page, title: String): ApWebViewDialog {
        // Opening and consenting to the offerwall, then tapping a news row, joins the campaign and
        // shows its page in an ApWebViewDialog.
        val wall = open(page)
        agree(page, wall)
        click(wall.window.decorView, "뉴스")
        tap(page, wall, title)
        page.settle(5000) { Page.shownDialogs().any { it.isShowing && it is ApWebViewDialog } }
        return dialog() as ApWebViewDialog
    }

    @Test
    fun aNewsPageViewedForItsSecondsIsRewarded() {
        val page = memberPage()
        val reader = readNews(page, "오늘의 아이돌 소식")
        val web = webView(reader.window!!.decorView)
        // The dialog loads the news page for n101.
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/page/news/n101"))

        scroll(web, 300f) // past the 200 px threshold: the 10 s countdown starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        page.settle(5000) { events.contains("completed") }
        assertEquals(listOf("agreed", "completed"), events)
        assertEquals(5L, server.credited("1001"))
        // The reader tells the member of the completion inside its own dialog.
        assertTrue(Page.texts(reader.window!!.decorView).contains(strings.webViewCompleteMessage))
    }

    @Test
    fun aFirstPageThatFailsClosesTheOfferwall() {
        val page = memberPage()
        val wall = open(page)
        // The server is stopped before consent, so the first page request fails.
        server.stop()
        click(dialog(), strings.agreementMessage)
        click(dialog(), "동의")
        // A failed first page shows a MessagePopup, and confirming it finishes the offerwall,
        // reporting agreed then closed with no completion.
        page.settle(5000) { Page.shownDialogs().any { it.isShowing && it is PopupDialogs.MessagePopup } }
        click(dialog(), "확인")
        assertTrue(wall.isFinishing)
        assertEquals(listOf("agreed", "closed"), events)
    }

    @Test
    fun installChecks_anAppInstalledBeforeJoiningEarnsNothingAndAnExecuteCampaignCompletesWhenLaunched() {
        val pm = shadowOf(app.packageManager)
        // The package is installed before the member joins, which the tap below turns down with
        // the already-installed message.
        pm.installPackage(PackageInfo().apply { packageName = "com.kdol.sample.rpg" })
        val page = memberPage()
        val wall = open(page)
        agree(page, wall)
        tap(page, wall, "몬스터 RPG 설치 후 실행")
        assertEquals(strings.alreadyInstalledMessage, Page.texts(dialog().window!!.decorView)[1])
        click(dialog(), "확인")

        val grid = grid(wall)!!
        grid.setSelection(grid.adapter.count - 1) // the second page holds the execute campaign
        page.settle(5000) { rows(wall).contains("캐주얼 게임 실행하기") }
        tap(page, wall, "캐주얼 게임 실행하기")
        click(dialog(), "참여하기")
        page.settle(5000) { shadowOf(wall).peekNextStartedActivity() != null }
        // Takes the store intent off the queue, so the later read finds the app launch.
        shadowOf(wall).nextStartedActivity
        pm.installPackage(PackageInfo().apply { packageName = "com.kdol.sample.casual" })
        // getLaunchIntentForPackage looks for a CATEGORY_INFO activity before a launcher one, so
        // this resolve info is what lets the SDK launch the casual app.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage("com.kdol.sample.casual"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.kdol.sample.casual"; name = "Main" } })
        tap(page, wall, "캐주얼 게임 실행하기") // joined and installed: completed once the app is launched
        assertEquals(strings.launchAppMessage, Page.texts(dialog().window!!.decorView)[1])
        // An execute campaign earns nothing while the app is merely installed.
        assertEquals(0L, server.credited("1001"))
        click(dialog(), "앱 실행")
        // The launch button starts an activity in the casual package.
        assertEquals("com.kdol.sample.casual", shadowOf(wall).nextStartedActivity.component?.packageName)
        page.settle(5000) { events.contains("completed") }
        // 250 is the execute campaign's reward, credited once the app is launched.
        assertEquals(250L, server.credited("1001"))
    }

    @Test
    fun aWebPageLeftBeforeItsSecondsEarnsNothing() {
        val page = memberPage()
        val reader = readNews(page, "컴백 무대 미리보기")
        val web = webView(reader.window!!.decorView)
        // A 100 px scroll stays under the 200 px threshold, so 11 s of looper time pass with no
        // countdown running.
        scroll(web, 100f) // under the threshold: no countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        scroll(web, 300f)
        // After the 300 px scroll only 5 s of the 10 s countdown pass before the back press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        reader.onBackPressed() // asks before leaving, with the countdown paused
        click(reader, "취소")
        // The message is formatted with 10.
        assertTrue(Page.texts(reader.window!!.decorView).contains(String.format(strings.webViewIncompleteMessage, 10)))
        // A further 11 s of looper time still bring no completion and no credit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        page.settle()
        assertEquals(listOf("agreed"), events)
        assertEquals(0L, server.credited("1001"))
    }
}
