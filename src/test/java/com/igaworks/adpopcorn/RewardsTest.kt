/*
 * Tests the reward APIs that a host app calls: client reward mode with its pending items and
 * tokens, the earnable total, the custom and native reward CPM and the Unity plugin's entry
 * points. The @Before step opens the member's page, which sets user id 1001 before any test runs.
 * Listeners append to the shared `events` list, and the server's `credited` and `tracked` counters
 * show what reached it. `loader` builds and loads an ApCustomRewardCPM and waits for either
 * outcome. `completeShopping` uses a fresh loader to click the shopping campaign, so any test can
 * earn its reward of 3 before it looks at pending items.
 */
package com.igaworks.adpopcorn

import android.view.ViewGroup
import com.igaworks.adpopcorn.cores.model.APClientRewardItem
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener
import com.igaworks.adpopcorn.interfaces.IAPRewardInfoCallbackListener
import com.igaworks.adpopcorn.interfaces.IAdPopcornParticipateEventListener
import com.igaworks.adpopcorn.nativead.ApNativeRewardCPM
import com.igaworks.adpopcorn.nativead.ApNativeRewardCPMError
import com.igaworks.adpopcorn.nativead.ApNativeRewardCPMEventListener
import com.igaworks.adpopcorn.nativead.custom.ApCustomRewardCPM
import com.igaworks.adpopcorn.nativead.custom.ApCustomRewardCPMError
import com.igaworks.adpopcorn.nativead.custom.ApCustomRewardCPMEventListener
import com.igaworks.adpopcorn.nativead.custom.ApCustomRewardCPMModel
import com.igaworks.adpopcorn.plugin.unity.AdPopcornUnityPlugin
import com.igaworks.adpopcorn.plugin.unity.IAPUnityClientRewardCallbackListener
import com.igaworks.adpopcorn.plugin.unity.IAPUnityOfferwallEventListener
import com.igaworks.adpopcorn.plugin.unity.IAPUnityRewardInfoCallbackListener
import com.igaworks.adpopcorn.renewal.ApRewardOfferWallActivity
import com.talrofen.kdol_flutter.Page
import com.talrofen.kdol_flutter.RecordingWebView
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The AdPopcorn SDK's reward calls (client rewards, the reward CPM, the Unity plugin) as a host makes them, against the AdPopcorn stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class RewardsTest : StandInTest() {
    private lateinit var page: Page

    @Before
    fun member() {
        page = memberPage() // the member's page sets the SDK's user id
    }

    /** A host's loader of the reward CPM, its events recorded. */
    private fun loader(ads: MutableList<ApCustomRewardCPMModel> = mutableListOf(), max: Int = 0) = ApCustomRewardCPM(page.activity).apply {
        // With the default 0 the loads below return all four campaigns, and with 1 only the first.
        setMaxCampaignCount(max)
        setCustomRewardCPMEventListener(object : ApCustomRewardCPMEventListener {
            // The loaded campaigns are added to the caller's list before "loaded" is recorded, so
            // they are in place when the wait ends.
            override fun onCustomRewardCPMLoadSuccess(campaigns: List<ApCustomRewardCPMModel>) { ads += campaigns; events += "loaded" }
            override fun onCustomRewardCPMLoadFailed(error: ApCustomRewardCPMError) { events += "load failed" }
            override fun onCustomRewardCPMClickSuccess() { events += "clicked" }
            override fun onCustomRewardCPMClickFailed(error: ApCustomRewardCPMError) { events += "click failed" }
            override fun onCustomRewardCPMCompleted() { events += "completed" }
        })
        loadAd()
        // The wait ends on either outcome, so callers check events themselves to tell them apart.
        page.settle(5000) { "loaded" in events || "load failed" in events }
    }

    /** The member opens the shopping CPM campaign, which completes it: its reward (3) is credited. */
    private fun completeShopping() {
        // A throwaway loader is enough to click; completion is reported through its listener.
        loader().clickCampaign("ap-cpm-shop")
        page.settle(5000) { "completed" in events }
        // Takes the opened page's intent off the queue, so later reads of started activities see
        // only newer starts.
        shadowOf(page.activity).nextStartedActivity
    }

    private fun clientRewards(pending: MutableList<APClientRewardItem>, given: MutableList<String>) = object : IAPClientRewardCallbackListener {
        // The items reported are kept for the test to give back; isSuccess and the total are
        // ignored here.
        override fun onGetRewardInfo(isSuccess: Boolean, totalReward: String, items: Array<APClientRewardItem>) { pending += items }
        override fun onDidGiveRewardItemResult(isSuccess: Boolean, campaignKey: String, quantity: Int, transactionId: String) {
            // Each result is recorded as success, key, quantity and transaction id, separated by
            // spaces, so an empty key shows as two spaces.
            given += "$isSuccess $campaignKey $quantity $transactionId"
        }
    }

    @Test
    fun inClientRewardModeTheAppIsHandedTheMembersRewardsAndReportsThemGiven() {
        val manager = AdPopcornManager.getInstance(app)
        val pending = mutableListOf<APClientRewardItem>()
        val given = mutableListOf<String>()
        // The mode is switched on before the reward is earned, so the earned reward is held for
        // the app to give.
        manager.setClientRewardEnabled(true)
        manager.setClientRewardListener(clientRewards(pending, given))
        completeShopping()
        assertEquals(3L, server.credited("1001"))

        manager.loadPendingRewardsIfEnabled(false)
        page.settle(5000) { pending.isNotEmpty() }
        // Exactly one pending item is expected, the shopping reward.
        val item = pending.single()
        assertEquals(listOf("ap-cpm-shop", "봄 신상 둘러보기", 3), listOf(item.campaignKey, item.campaignTitle, item.rewardQuantity))
        manager.giveRewardItem(item.cv)
        page.settle(5000) { given.isNotEmpty() }
        // The transaction id equals the item's cv, ap-cpm-shop:3.
        assertEquals(listOf("true ap-cpm-shop 3 ap-cpm-shop:3"), given)

        pending.clear()
        manager.loadPendingRewardsIfEnabled(false) // given: nothing is held any more
        // The fixed 1 s wait gives a callback time to arrive, since none is expected.
        page.settle(1000)
        assertEquals(emptyList<APClientRewardItem>(), pending)
    }

    @Test
    fun theEarnableTotalAndTryingACampaignAreAnsweredForTheMember() {
        val manager = AdPopcornManager.getInstance(app)
        manager.requestRewardInfo(IAPRewardInfoCallbackListener { ok, count, total -> events += "$ok $count $total" })
        page.settle(5000) { events.isNotEmpty() }
        manager.tryParticipateCampaign("ap-cpi-puzzle", IAdPopcornParticipateEventListener { ok, code, _, url -> events += "$ok $code $url" })
        page.settle(5000) { events.size > 1 }
        // The total is 6 campaigns worth 2330, and trying the puzzle campaign answers code 1 with
        // its store URL.
        assertEquals(listOf("true 6 2330", "true 1 market://details?id=com.kdol.sample.puzzle"), events)
    }

    @Test
    fun aPendingRewardIsGivenOnceAndOnlyWithItsOwnToken() {
        val manager = AdPopcornManager.getInstance(app)
        val pending = mutableListOf<APClientRewardItem>()
        val given = mutableListOf<String>()
        manager.setClientRewardListener(clientRewards(pending, given))
        completeShopping()
        manager.loadPendingRewardsIfEnabled(false) // client rewards not enabled: nothing is asked
        page.settle(1000)
        assertTrue(pending.isEmpty())

        manager.setClientRewardEnabled(true)
        manager.loadPendingRewardsIfEnabled(false)
        page.settle(5000) { pending.isNotEmpty() }
        // A token that was never handed out fails, with an empty key and quantity 0.
        manager.giveRewardItem("ap-cpm-shop:30")
        page.settle(5000) { given.isNotEmpty() }
        manager.giveRewardItem(pending.single().cv)
        page.settle(5000) { given.size > 1 }
        // The same cv given a second time fails, so each pending reward is given once.
        manager.giveRewardItem(pending.single().cv)
        page.settle(5000) { given.size > 2 }
        assertEquals(listOf("false  0 ap-cpm-shop:30", "true ap-cpm-shop 3 ap-cpm-shop:3", "false  0 ap-cpm-shop:3"), given)
    }

    /** The host's native reward CPM view, laid out in its activity. */
    private fun nativeView(): ApNativeRewardCPM {
        val view = ApNativeRewardCPM(page.activity)
        view.setNativeRewardEventListener(object : ApNativeRewardCPMEventListener {
            override fun onNativeAdLoadSuccess() { events += "loaded" }
            override fun onNativeAdLoadFailed(error: ApNativeRewardCPMError) { events += "load failed" }
            override fun onImpression() { events += "impression" }
            override fun onClicked() { events += "clicked" }
            override fun onCompleted() { events += "completed" }
        })
        // The view has to be added to the activity's layout to report an impression after loading.
        page.activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        view.loadAd()
        // A loaded and laid out view reports an impression, so the wait ends on that or on a
        // failed load.
        page.settle(5000) { "impression" in events || "load failed" in events }
        return view
    }

    @Test
    fun rewardCpm_withTheServerOutOfReachTheHostIsToldBothLoadsFailed() {
        // Port 1 on the local host has nothing listening, so both the custom loader and the native
        // view fail to load.
        System.setProperty("kdol.adpopcornServer", "http://127.0.0.1:1") // nothing answers there
        loader()
        nativeView()
        assertEquals(listOf("load failed", "load failed"), events)
    }

    @Test
    fun theNativeRewardCpmShowsTheMembersCampaignsAndCompletesTheOneClicked() {
        val view = nativeView()
        assertTrue(Page.texts(view).containsAll(listOf("클릭하고 적립받기", "봄 신상 둘러보기", "구경하기  +3")))
        // The impression is tracked asynchronously, so the test waits for the server's count.
        page.settle(5000) { server.tracked("impression", "ap-cpm-shop") > 0 }

        click(view, "구경하기  +3")
        page.settle(5000) { "completed" in events }
        assertEquals("${server.url()}/page/cpm/ap-cpm-shop?from=native", shadowOf(page.activity).nextStartedActivity.dataString)
        // The native view reports its impression itself, between loaded and clicked.
        assertEquals(listOf("loaded", "impression", "clicked", "completed"), events)
        assertEquals(1, server.tracked("impression", "ap-cpm-shop"))
        assertEquals(1, server.tracked("click", "ap-cpm-shop"))
        assertEquals(3L, server.credited("1001"))
    }

    @Test
    fun theCustomRewardCpmHandsTheHostItsCampaignsAndReportsTheirImpressionsAndClicks() {
        val ads = mutableListOf<ApCustomRewardCPMModel>()
        val loader = loader(ads)
        assertEquals(listOf("ap-cpm-shop", "ap-cpm-preorder", "n101", "n102"), ads.map { it.id })
        assertEquals(listOf("봄 신상 둘러보기", "구경하기", "3"), ads[0].run { listOf(title, cta, reward.toString()) })
        loader.impressionCampaign("ap-cpm-shop")
        // Two impressions of one campaign count once on the server.
        loader.impressionCampaign("ap-cpm-shop")
        loader.clickCampaign("ap-cpm-shop")
        page.settle(5000) { "completed" in events && server.tracked("click", "ap-cpm-shop") > 0 }
        // The custom listener has no impression callback, so its events hold only the load, the
        // click and the completion.
        assertEquals(listOf("loaded", "clicked", "completed"), events)
        assertEquals(1, server.tracked("impression", "ap-cpm-shop"))
        assertEquals(3L, server.credited("1001"))
    }

    @Test
    fun cpmRules_aJoinWithTheTidCompletesAtOnceACompletedCampaignOnlyReopensAndTheCountIsCapped() {
        val ads = mutableListOf<ApCustomRewardCPMModel>()
        // max = 1 caps the load at the first campaign.
        loader(ads, max = 1)
        assertEquals(listOf("ap-cpm-shop"), ads.map { it.id })

        // the pre-order campaign (integration 16) takes the join's tid to its page and is completed at once, by no report
        val view = nativeView()
        (view.getChildAt(1) as androidx.viewpager2.widget.ViewPager2).setCurrentItem(1, false)
        page.settle()
        click(view, "사전예약  +2")
        page.settle(5000) { "completed" in events }
        assertTrue(shadowOf(page.activity).nextStartedActivity.dataString!!
            .matches(Regex(".*/page/cpm/ap-cpm-preorder\\?from=native&custom=%7B%22tid%22%3A%22\\d+%22%7D")))
        // The pre-order completes with no report, so nothing is credited.
        assertEquals(0L, server.credited("1001"))

        // the shopping campaign, completed, only opens its page again
        (view.getChildAt(1) as androidx.viewpager2.widget.ViewPager2).setCurrentItem(0, false)
        click(view, "구경하기  +3")
        // The second "completed" is the shopping campaign's own.
        page.settle(5000) { events.count { it == "completed" } == 2 }
        shadowOf(page.activity).nextStartedActivity
        // Once completed, the campaign's button shows a new label, and clicking it only reopens
        // the page.
        click(view, "참여완료")
        page.settle(1000)
        assertEquals("${server.url()}/page/cpm/ap-cpm-shop?from=native", shadowOf(page.activity).nextStartedActivity.dataString)
        assertEquals(3L, server.credited("1001"))
        // The reopening is tracked as a second click, but the credit stays at 3.
        assertEquals(2, server.tracked("click", "ap-cpm-shop"))
    }

    @Test
    fun aUnityGameCallsTheSdkThroughThePlugin() {
        // The plugin acts on UnityPlayer.currentActivity, so it has to be set before any plugin
        // call.
        UnityPlayer.currentActivity = page.activity
        val unity = mutableListOf<String>()
        // From here on credits go to user 2002 instead of 1001.
        AdPopcornUnityPlugin.setUserId("2002")
        AdPopcornUnityPlugin.setAdpopcornTotalRewardInfoEventListener(
            IAPUnityRewardInfoCallbackListener { ok, count, total -> unity += "earnable $ok $count $total" })
        AdPopcornUnityPlugin.setClientRewardCallbackListener(object : IAPUnityClientRewardCallbackListener {
            override fun onGetRewardInfo(ok: Boolean, total: String, key: String, title: String, quantity: Int, cv: String, rtid: String) {
                unity += "pending $key $quantity $cv"
                // The listener gives each pending item back straight away, so its result follows
                // as the "given" entry.
                AdPopcornUnityPlugin.didGiveRewardItem(rtid, cv)
            }
            override fun onDidGiveRewardItemResult(ok: Boolean, key: String, quantity: Int, transactionId: String) { unity += "given $ok $key $quantity" }
        })
        page.settle()
        AdPopcornUnityPlugin.getEarnableTotalRewardInfo()
        page.settle(5000) { unity.isNotEmpty() }
        completeShopping()
        AdPopcornUnityPlugin.getClientPendingRewardItems()
        page.settle(5000) { unity.size > 2 }
        assertEquals(listOf("earnable true 6 2330", "pending ap-cpm-shop 3 ap-cpm-shop:3", "given true ap-cpm-shop 3"), unity)
        // The shopping reward went to 2002, the id set through the plugin.
        assertEquals(3L, server.credited("2002"))

        AdPopcornUnityPlugin.setAdpopcornOfferwallEventListener(object : IAPUnityOfferwallEventListener {
            override fun OnClosedOfferWallPage() { unity += "closed" }
            override fun OnCompletedCampaign() { unity += "completed" }
            override fun OnAgreePrivacy() { unity += "agreed" }
            override fun OnDisagreePrivacy() { unity += "disagreed" }
        })
        AdPopcornUnityPlugin.openOfferwall()
        // openOfferwall starts the offerwall from the current activity, which the test builds from
        // the started intent.
        val wall = Robolectric.buildActivity(ApRewardOfferWallActivity::class.java, shadowOf(page.activity).nextStartedActivity).setup().get()
        click(Page.shownDialogs().last { it.isShowing }.window!!.decorView, "동의 안 함")
        assertTrue(wall.isFinishing)
        // drop(3) skips the three reward entries above, leaving the refusal and the close.
        assertEquals(listOf("disagreed", "closed"), unity.drop(3))
    }
}
