/*
 * Drives the AdPopcorn web offerwall, the custom-media offerwall and the benefit screens under
 * Robolectric against a local AdPopcorn server. Each test checks the URLs these screens load, the
 * activities and dialogs they open, the NativeEvent scripts they send back to their page, and the
 * rewards the server credits to member 1001. Bridge objects come from RecordingWebView's record of
 * addJavascriptInterface and are called directly. The js helper makes each call on a separate
 * thread and then settles the page. Campaign details are read from the server's HTML, as the
 * page's script would read them, and handed back to the bridge.
 */
package com.igaworks.adpopcorn

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.igaworks.adpopcorn.benefit.ApBenefitPlacementEventListener
import com.igaworks.adpopcorn.benefit.ApRewardBenefitActivity
import com.igaworks.adpopcorn.benefit.hybrid.AdPopcornBenefitJsBridge
import com.igaworks.adpopcorn.renewal.ApRewardOfferWallActivity
import com.igaworks.adpopcorn.renewal.ApRewardWebOfferWallActivity
import com.igaworks.adpopcorn.style.APOfferwallTabInfo
import com.igaworks.adpopcorn.renewal.layout.web.ApRewardWebOfferWallLayout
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
import org.robolectric.shadow.api.Shadow
import java.net.URL
import java.time.Duration
import kotlin.concurrent.thread

/** The web offerwall, the custom offerwall and the benefit screen, against the AdPopcorn stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class OfferwallScreensTest : StandInTest() {
    private fun recorder(web: WebView): RecordingWebView = Shadow.extract(web)

    /** The NativeEvent scripts evaluated in the web page, each as its event's data. */
    private fun events(web: WebView) = synchronized(recorder(web).scripts) { recorder(web).scripts.map { it.first } }
        .filter { it.contains("\"NativeEvent\"") }.map { it.substringAfter("data: ").substringBefore("\n") }

    /** The page's campaign rows, as its script gets them from its server: each row's detail for the bridge. */
    private fun pageDetails(html: String) = Regex("data-detail='([^']*)'").findAll(html).map { it.groupValues[1] }.toList()

    /** Calls a bridge method from another thread, as the page's JavaScript thread does. */
    private fun js(page: Page, call: () -> Unit) {
        // join blocks until the call returns, so by the next line the bridge method has run to its
        // end on a thread other than the test's.
        thread { call() }.join()
        // Settling follows every call, so work the bridge leaves for later can finish before the
        // caller asserts.
        page.settle()
    }

    @Test
    fun web_thePagesCampaignIsCheckedJoinedAndOnceInstalledCompletedThroughTheBridge() {
        val page = memberPage()
        // Page type 0 is the one whose list URL is asserted below; setup() takes the activity
        // through create, start and resume.
        val wall = Robolectric.buildActivity(ApRewardWebOfferWallActivity::class.java,
            Intent(app, ApRewardWebOfferWallActivity::class.java).putExtra("offerwallWebPageType", 0)).setup().get()
        page.settle()
        val web = webView(wall.window.decorView)
        val list = shadowOf(web).lastLoadedUrl
        // Only the prefix is compared, so the list URL may carry further query parameters after
        // agreement=false.
        assertTrue(list, list.startsWith(server.url() + "/SDK/list?mediakey=YOUR_ADPOPCORN_APP_KEY&agreement=false"))
        // The object registered as APRewardOfferwall is the layout itself, so the test calls the
        // same methods the page's script would.
        val bridge = recorder(web).bridges["APRewardOfferwall"] as ApRewardWebOfferWallLayout

        // the page's script: the member's rows from its server, for the parameters the bridge gives
        val usn = org.json.JSONObject(bridge.parameter as String).getString("usn")
        // The usn comes from the bridge's parameter JSON, and the items for that usn are fetched
        // from the server. first throws if no row's detail names ap-cpe-rpg.
        val rpg = pageDetails(URL(server.url() + "/SDK/items?usn=$usn").readText()).first { it.contains("ap-cpe-rpg") }
        // The campaign is not installed yet, so the check answers with a showDetailPage event
        // rather than a completion.
        js(page) { bridge.checkCampaign(rpg) }
        page.settle(5000) { events(web).any { it.contains("showDetailPage") } }
        js(page) { bridge.joinCampaign(rpg) }
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with nextStartedActivity.
        page.settle(5000) { shadowOf(wall).peekNextStartedActivity() != null }
        assertEquals("market://details?id=com.kdol.sample.rpg", shadowOf(wall).nextStartedActivity.dataString)

        // With the package in Robolectric's PackageManager, the second check below finds the
        // joined campaign installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.kdol.sample.rpg" })
        js(page) { bridge.checkCampaign(rpg) } // joined and installed: the install is reported
        page.settle(5000) { events(web).any { it.contains("campaignCompleted") } }
        // The last NativeEvent is compared as an exact string, including its quoting and the
        // campaign key in EventParam.
        assertEquals("{Result:true, EventName:'campaignCompleted', EventParam:'ap-cpe-rpg', ResultMessage:'success'}", events(web).last())
        // The server credits the campaign's 1500 to member 1001 once the install is reported.
        assertEquals(1500L, server.credited("1001"))

        // a page it opens from elsewhere loads without the bridge, which is back once the member returns to the list
        js(page) { bridge.openInAppBrowser("https://shop.example/deal") }
        // While the outside page is shown, the bridge is not registered, so that page cannot call
        // it.
        assertEquals(null, shadowOf(web).getJavascriptInterface("APRewardOfferwall"))
        // The history is pushed by hand, list first, so that back has a previous entry to return
        // to.
        shadowOf(web).pushEntryToHistory(list) // the WebView's history of the two pages
        shadowOf(web).pushEntryToHistory("https://shop.example/deal")
        wall.onBackPressed()
        // The same bridge object is registered again, not a new one.
        assertEquals(bridge, shadowOf(web).getJavascriptInterface("APRewardOfferwall"))
    }

    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test that uses
     * the listener.
     */
    private val failures = mutableListOf<String>()
    /**
     * Each failure message given to the listener is appended to failures in the order it arrives.
     */
    private val placementListener = ApBenefitPlacementEventListener { failures += it }

    @Test
    fun benefit_thePlacementOpensItsPageWhoseMissionIsJoinedViewedAndRewarded() {
        val page = memberPage()
        AdPopcornManager.getInstance(app).requestBenefitPlacement("p-daily", placementListener)
        // The placement request is asynchronous; the wait ends as soon as any activity has been
        // started, or after 5000 ms.
        page.settle(5000) { shadowOf(page.activity).peekNextStartedActivity() != null }
        val started = shadowOf(page.activity).nextStartedActivity
        // The started intent carries content type 1, the placement id and the media key; 0 is only
        // the default if the extra is absent.
        assertEquals(listOf(1, "p-daily", "YOUR_ADPOPCORN_APP_KEY"), listOf(started.getIntExtra("benefitContentType", 0),
            started.getStringExtra("benefitPlacementId"), started.getStringExtra("benefitMediaKey")))
        // The benefit screen is built from the very intent the placement started.
        val screen = Robolectric.buildActivity(ApRewardBenefitActivity::class.java, started).setup().get()
        page.settle()
        val web = webView(screen.window.decorView)
        val url = shadowOf(web).lastLoadedUrl
        // The page URL's path is the app key, then the placement id, with the app key and usn=1001
        // in its query.
        assertTrue(url, url.startsWith(server.url() + "/YOUR_ADPOPCORN_APP_KEY/p-daily?app_key=YOUR_ADPOPCORN_APP_KEY&usn=1001"))

        // the page lists the placement's campaigns; the member picks the mission, which opens in the web dialog
        val bridge = recorder(web).bridges["APRewardBenefit"] as ApRewardBenefitActivity
        // The mission row is picked from the page's own HTML; the URL was just loaded by the
        // screen.
        val mission = pageDetails(URL(url).readText()).first { it.contains("ap-web-mall") }
        js(page) { bridge.joinCampaign(mission) }
        page.settle(5000) { Page.shownDialogs().any { it.isShowing && it is ApWebViewDialog } }
        // last { it.isShowing } takes the newest dialog still on screen, which the wait above
        // found to be an ApWebViewDialog.
        val dialog = Page.shownDialogs().last { it.isShowing } as ApWebViewDialog
        val missionPage = webView(dialog.window!!.decorView)
        assertTrue(shadowOf(missionPage).lastLoadedUrl.endsWith("/page/mission/ap-web-mall"))
        // The mission page is scrolled by 300, the same distance as in the news test, and the main
        // looper is then advanced by 11 s of Robolectric time so that timed tasks due in that span
        // run.
        scroll(missionPage, 300f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        // the page hears of the completion as its report leaves, so wait for the stand-in to credit it too
        page.settle(5000) { events(web).any { it.contains("campaignCompleted") } && server.credited("1001") == 50L }
        assertEquals("{Result:true, EventName:'campaignCompleted', EventParam:'ap-web-mall', ResultMessage:'success'}", events(web).last())
        assertEquals(50L, server.credited("1001"))
        // An empty failure list shows that the placement request reported no error at any step.
        assertEquals(emptyList<String>(), failures)

        // a page from elsewhere loads without the bridge
        js(page) { bridge.openInAppBrowser("https://shop.example/deal") }
        assertEquals(null, shadowOf(web).getJavascriptInterface("APRewardBenefit"))
    }

    @Test
    fun benefitBridge_aHostsPageOpensThePlacementAndGetsTheRewardCpmCampaignsAndTotal() {
        val page = memberPage()
        // -1 by -1 is MATCH_PARENT in both directions; this WebView plays the host app's own page,
        // not an AdPopcorn screen.
        val web = WebView(page.activity).also { page.activity.addContentView(it, ViewGroup.LayoutParams(-1, -1)) } // the host's page
        // The bridge is registered under AdPopcornBenefit, the name the host page's script calls
        // it by.
        val bridge = AdPopcornBenefitJsBridge(page.activity, web).also { web.addJavascriptInterface(it, "AdPopcornBenefit") }
        js(page) { bridge.openPlacement("p-daily") }
        page.settle(5000) { shadowOf(page.activity).peekNextStartedActivity() != null }
        val started = shadowOf(page.activity).nextStartedActivity
        // The started intent names ApRewardBenefitActivity and carries the placement id given to
        // openPlacement.
        assertEquals(listOf(ApRewardBenefitActivity::class.java.name, "p-daily"),
            listOf(started.component!!.className, started.getStringExtra("benefitPlacementId")))

        js(page) { bridge.loadNativeRCPMCampaign() }
        page.settle(5000) { events(web).isNotEmpty() }
        // single() fails unless the load produced exactly one NativeEvent.
        val loaded = events(web).single()
        assertTrue(loaded, loaded.startsWith("{Result:true, EventName:'rcpmNativeLoadSuccess', Data:`["))
        // The campaign array arrives inside a backtick JavaScript literal, where every backslash
        // is doubled; replacing each doubled backslash with a single one gives the literal's
        // value, which is then parsed as JSON.
        val campaigns = org.json.JSONArray(loaded.substringAfter('`').substringBefore('`').replace("\\\\", "\\")) // the literal's value
        // Four campaigns arrive, in order: the two ap-cpm ones, then n101 and n102.
        assertEquals(listOf("ap-cpm-shop", "ap-cpm-preorder", "n101", "n102"), (0 until campaigns.length()).map { campaigns.getJSONObject(it).get("Id") })
        // Reward is compared as the integer 3, so the JSON must carry it as a number, not a
        // string.
        assertEquals(listOf("봄 신상 둘러보기", "구경하기", 3, "${server.url()}/img/8BC34A.png"),
            listOf("Title", "CTA", "Reward", "ImageURL").map { campaigns.getJSONObject(0).get(it) })
        js(page) { bridge.impressionNativeRCPMCampaign("ap-cpm-shop") }
        js(page) { bridge.clickNativeRCPMCampaign("ap-cpm-shop") }
        // The wait needs both the credit and the click record on the server, because the two
        // arrive independently.
        page.settle(5000) { server.credited("1001") > 0 && server.tracked("click", "ap-cpm-shop") > 0 }
        assertEquals("${server.url()}/page/cpm/ap-cpm-shop?from=native", shadowOf(page.activity).nextStartedActivity.dataString)
        // Each call is recorded once at the server: one impression and one click for ap-cpm-shop.
        assertEquals(listOf(1, 1), listOf(server.tracked("impression", "ap-cpm-shop"), server.tracked("click", "ap-cpm-shop")))
        // The credit equals the Reward of 3 that the campaign listed.
        assertEquals(3L, server.credited("1001"))

        js(page) { bridge.getEarnableTotalRewardInfo() }
        // The load's event is already in the list, so the wait is for a second one.
        page.settle(5000) { events(web).size > 1 }
        // Data is a JSON object inside a single-quoted string: a totalCount of 6 and totalReward
        // as the string "2330".
        assertEquals("""{Result:true, EventName:'OnEarnableTotalRewardInfo', Data:'{"totalCount":6,"totalReward":"2330"}', """ +
            "ResultMessage:'success'}", events(web).last())
    }

    /** The offerwall activity for custom media 4 with the front's tabs; the member agrees and the list loads. */
    private fun openCustom(page: Page): ApRewardOfferWallActivity {
        // The tab info pairs three tab titles with the numbers 8, 9 and 10 by position, and ends
        // with 0; custom media number 4 picks the custom layout.
        val wall = Robolectric.buildActivity(ApRewardOfferWallActivity::class.java, Intent(app, ApRewardOfferWallActivity::class.java)
            .putExtra("offerwallTabInfo", APOfferwallTabInfo(arrayOf("전체", "뉴스", "웹툰"), intArrayOf(8, 9, 10), 0))
            .putExtra("offerwallCustomMediaNo", 4)).setup().get()
        page.settle()
        agree(page, wall)
        return wall
    }

    @Test
    fun custom_mediaFourListsTheCampaignsUnderItsRewardBarAndAJoinedInstallIsRewarded() {
        val page = memberPage()
        val wall = openCustom(page)
        // The reward bar shows its label and the total 1,870 as separate texts.
        assertTrue(Page.texts(wall.window.decorView).containsAll(listOf("적립 가능한 캐시 ", "1,870")))
        // Rows come in the server's order.
        assertEquals(listOf("퍼즐 팡팡 설치하기", "몬스터 RPG 설치 후 실행", "쇼핑몰 둘러보기"), rows(wall))

        // The campaign is not installed yet, so tapping it opens its detail dialog, whose join
        // button starts the market page.
        tap(page, wall, "몬스터 RPG 설치 후 실행") // checked, not installed: the campaign's detail
        click(dialog(), "참여하기")
        page.settle(5000) { shadowOf(wall).peekNextStartedActivity() != null }
        assertEquals("market://details?id=com.kdol.sample.rpg", shadowOf(wall).nextStartedActivity.dataString)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.kdol.sample.rpg" })
        // Now joined and installed, the same tap reports the install.
        tap(page, wall, "몬스터 RPG 설치 후 실행") // joined and installed: the install is reported
        page.settle(5000) { server.credited("1001") > 0 }
        assertEquals(1500L, server.credited("1001"))
        // The second text of the dialog shown after the credit is the completion message.
        assertEquals(strings.rewardCompletedMessage, Page.texts(dialog().window!!.decorView)[1])
        page.settle(5000) { rows(wall).size == 3 } // the list reloads without it, then pages on at its end
        // The reported campaign is gone, and a further row has been loaded at the end of the list.
        assertEquals(listOf("퍼즐 팡팡 설치하기", "쇼핑몰 둘러보기", "캐주얼 게임 실행하기"), rows(wall))
    }

    @Test
    fun custom_aNewsPageViewedForItsSecondsIsReportedAndTheCompletionToldToTheApp() {
        val page = memberPage()
        // The recording started here fills events, the app-side event list read at the end, which
        // differs from the events(web) helper.
        recordOfferwallEvents()
        val wall = openCustom(page)
        // Clicking the tab replaces the list with that tab's two rows.
        click(wall.window.decorView, "뉴스")
        assertEquals(listOf("오늘의 아이돌 소식", "컴백 무대 미리보기"), rows(wall))
        // The item click goes to position 1 of the grid; it opens the reader in an
        // ApWebViewDialog.
        grid(wall)!!.performItemClick(null, 1, 0)
        page.settle(5000) { Page.shownDialogs().any { it.isShowing && it is ApWebViewDialog } }
        val reader = webView(dialog().window!!.decorView)
        scroll(reader, 300f) // past the 200 px threshold: the 10 s countdown starts
        // 11 s covers the 10 s countdown that the scroll started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        page.settle(5000) { "completed" in events }
        // The app is told of the agreement first and of the completion second, with nothing else
        // in between.
        assertEquals(listOf("agreed", "completed"), events)
        // The news view earns 5.
        assertEquals(5L, server.credited("1001"))
    }

    @Test
    fun errors_anUnknownPlacementFailsAndARefusedCheckIsToldToThePage() {
        val page = memberPage()
        // The server knows no placement named p-none, so the request fails.
        AdPopcornManager.getInstance(app).requestBenefitPlacement("p-none", placementListener)
        page.settle(5000) { failures.isNotEmpty() }
        // The listener gets exactly one message, the error message, and no screen is started.
        assertEquals(listOf(strings.errorMessage), failures)
        assertEquals(null, shadowOf(page.activity).nextStartedActivity)

        val wall = Robolectric.buildActivity(ApRewardWebOfferWallActivity::class.java,
            Intent(app, ApRewardWebOfferWallActivity::class.java).putExtra("offerwallWebPageType", 0)).setup().get()
        val web = webView(wall.window.decorView)
        val bridge = recorder(web).bridges["APRewardOfferwall"] as ApRewardWebOfferWallLayout
        // The auth value in this detail makes the server refuse the check.
        js(page) { bridge.checkCampaign("""{"participation_type_no":7,"auth":"not-given","campaign_key":"ap-cpe-rpg"}""") }
        page.settle(5000) { events(web).isNotEmpty() }
        // A refused check answers Result:false with a normalDialog event that carries the
        // check-failed message.
        assertEquals("{Result:false, EventName:'normalDialog', ResultMessage:'${strings.checkFailedMessage}'}", events(web).last())
    }
}
