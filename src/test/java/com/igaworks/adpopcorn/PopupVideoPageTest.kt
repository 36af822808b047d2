/*
 * Tests the SDK's popup ads, video ads and single campaign page, all opened from the member's page
 * activity. Every listener appends a short string to the shared `events` list, so each test
 * asserts the exact order of callbacks, including the automatic loads that follow a show. Popups
 * and campaign pages appear as dialogs read through `dialog()`. The video plays in
 * ApVideoAdActivity, whose shadowed VideoView has its prepared and completion listeners called by
 * hand. `startedUrl` waits for the next activity the given activity starts and takes it off the
 * queue, returning its data URL.
 */
package com.igaworks.adpopcorn

import android.app.Activity
import com.igaworks.adpopcorn.activity.ApVideoAdActivity
import com.igaworks.adpopcorn.cores.common.APPopupAdError
import com.igaworks.adpopcorn.cores.common.APVideoError
import com.igaworks.adpopcorn.interfaces.IAPLoadVideoAdEventListener
import com.igaworks.adpopcorn.interfaces.IAPOpenCampaignPageEventListener
import com.igaworks.adpopcorn.interfaces.IAPPopupAdEventListener
import com.igaworks.adpopcorn.interfaces.IAPShowVideoAdEventListener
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
import org.robolectric.shadows.ShadowToast

/** The app's AdPopcorn calls beside the offerwall (popup ads, video ads, one campaign's page), against the AdPopcorn stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class PopupVideoPageTest : StandInTest() {
    /**
     * Each load gets a new listener object, but all of them write to the same events list.
     */
    private fun popupListener() = object : IAPPopupAdEventListener {
        override fun OnLoadPopupAdSuccess() { events += "loaded" }
        override fun OnLoadPopupAdFailure(error: APPopupAdError) { events += "load failed" }
        override fun OnShowPopupAdSuccess() { events += "shown" }
        override fun OnShowPopupAdFailure(error: APPopupAdError) { events += "show failed" }
        override fun OnPopupAdClose() { events += "closed" }
    }

    private fun startedUrl(page: Page, activity: Activity): String? {
        page.settle(5000) { shadowOf(activity).peekNextStartedActivity() != null }
        // nextStartedActivity is null when nothing was started, and so is the result then.
        return shadowOf(activity).nextStartedActivity?.dataString
    }

    @Test
    fun aPopupAdJoinsItsCampaignAndOneNotToBeSeenAgainIsLeftOutOfTheNextLoad() {
        val page = memberPage()
        val manager = AdPopcornManager.getInstance(page.activity)
        manager.loadPopupAds(page.activity, popupListener())
        // The first load event ends the wait, whether it is a success or a failure.
        page.settle(5000) { events.isNotEmpty() }
        manager.showPopupAd(page.activity)
        assertTrue(dialog() is PopupAdDialog)
        assertTrue(Page.texts(dialog().window!!.decorView).containsAll(listOf("퍼즐 팡팡 설치하기", "+300 캐시")))
        // Tapping the reward text joins the puzzle campaign, which opens its store page.
        click(page, dialog(), "+300 캐시") // joined: the store opens
        assertEquals("market://details?id=com.kdol.sample.puzzle", startedUrl(page, page.activity))

        click(page, dialog(), strings.hideAdText) // not again: the next popup is up
        // Hiding the ad loads the next popup before it reports the close, so the second "loaded"
        // comes before "closed".
        assertEquals(listOf("loaded", "shown", "loaded", "closed"), events)
        manager.showPopupAd(page.activity)
        assertEquals("쇼핑몰 둘러보기", Page.texts(dialog().window!!.decorView).first())
        click(page, dialog(), strings.closeText)

        events.clear()
        // The new load still begins with the shopping popup, because the hidden puzzle ad is left
        // out.
        manager.loadPopupAds(page.activity, popupListener()) // a new load leaves out the one not to be seen again
        page.settle(5000) { events.isNotEmpty() }
        manager.showPopupAd(page.activity)
        assertEquals("쇼핑몰 둘러보기", Page.texts(dialog().window!!.decorView).first())
    }

    private val videoLoad = object : IAPLoadVideoAdEventListener {
        override fun OnLoadVideoAdSuccess() { events += "loaded" }
        override fun OnLoadVideoAdFailure(error: APVideoError) { events += "load failed" }
    }

    private val videoShow = object : IAPShowVideoAdEventListener {
        override fun OnShowVideoAdSuccess() { events += "shown" }
        override fun OnShowVideoAdFailure(error: APVideoError) { events += "show failed" }
        override fun OnVideoAdClose() { events += "closed" }
    }

    @Test
    fun aVideoAdWatchedToItsEndIsRewardedAndItsClosingReported() {
        val page = memberPage()
        val manager = AdPopcornManager.getInstance(page.activity)
        manager.loadVideoAds(page.activity, videoLoad)
        page.settle(5000) { events.isNotEmpty() }
        // Showing joins the video campaign first and then starts the player activity.
        manager.showVideoAd(page.activity, videoShow) // joined, then played
        page.settle(5000) { shadowOf(page.activity).peekNextStartedActivity() != null }
        val started = shadowOf(page.activity).nextStartedActivity
        assertEquals(ApVideoAdActivity::class.java.name, started.component!!.className)
        // The load after the show readies the next video.
        assertEquals(listOf("loaded", "shown", "loaded"), events) // the second video is next

        val player = Robolectric.buildActivity(ApVideoAdActivity::class.java, started).setup()
        // single() asserts the player holds exactly one FixedSizeVideoView, whose shadow exposes
        // the URI and the listeners.
        val video = shadowOf(all(player.get().window.decorView, FixedSizeVideoView::class.java).single())
        assertTrue(video.videoURIString.endsWith("/video/ap-video-301.mp4"))
        // The prepared callback is given a null player, which the player's code has to accept.
        video.onPreparedListener.onPrepared(null)
        player.get().onBackPressed() // not before the seconds to skip
        // Before the skip time the back press is ignored and the activity keeps running.
        assertTrue(!player.get().isFinishing)
        // Playback completion reports the view, and the server credits 20 to user 1001.
        video.onCompletionListener.onCompletion(null)
        page.settle(5000) { server.credited("1001") > 0 }
        assertEquals(20L, server.credited("1001"))
        page.settle()
        // The completion is told to the member in a toast.
        assertEquals(strings.rewardCompletedMessage, ShadowToast.getTextOfLatestToast())

        player.get().onBackPressed()
        // After completion the back press finishes the player.
        assertTrue(player.get().isFinishing)
        // Only the full pause, stop and destroy of the activity reports the close.
        player.pause().stop().destroy()
        assertEquals("closed", events.last())
    }

    private val pageEvents = object : IAPOpenCampaignPageEventListener {
        override fun OnOpenSuccess() { events += "opened" }
        override fun OnOpenFailure() { events += "failed" }
        override fun OnClosed() { events += "closed" }
    }

    @Test
    fun aCampaignsPageShowsItsDetailWhoseJoinSendsTheMemberToTheStore() {
        val page = memberPage()
        // The campaign page loads its detail and reports opened once it is shown.
        AdPopcornManager.getInstance(page.activity).openCampaignPage(page.activity, "ap-cpe-rpg", pageEvents)
        page.settle(5000) { events.isNotEmpty() }
        assertEquals(listOf("opened"), events)
        val detail = dialog()
        assertTrue(Page.texts(detail.window!!.decorView).containsAll(listOf("몬스터 RPG 설치 후 실행", "+1,500 캐시")))
        click(page, detail, strings.participateText)
        assertEquals("market://details?id=com.kdol.sample.rpg", startedUrl(page, page.activity))
        // Leaving the detail dialog reports closed.
        detail.onBackPressed()
        page.settle()
        assertEquals(listOf("opened", "closed"), events)
    }

    @Test
    fun aCampaignsPageOpenedTwiceLeavesNoLoadingDialog() {
        val page = memberPage()
        val manager = AdPopcornManager.getInstance(page.activity)
        // Two opens in a row report a single "opened" and leave no PopupParams loading dialog
        // showing.
        repeat(2) { manager.openCampaignPage(page.activity, "ap-cpe-rpg", pageEvents) }
        page.settle(5000) { events.isNotEmpty() }
        assertEquals(listOf("opened"), events)
        assertTrue(Page.shownDialogs().none { it.isShowing && it is PopupDialogs.PopupParams })
    }

    @Test
    fun errors_anUnknownPageFailsAVideoWhoseJoinFailsIsSkippedAndNoPopupIsLeftAfterTheLast() {
        val page = memberPage()
        val manager = AdPopcornManager.getInstance(page.activity)
        manager.openCampaignPage(page.activity, "ap-no-such-campaign", pageEvents)
        page.settle(5000) { events.isNotEmpty() }
        // An unknown campaign key reports only failed, with no dialog.
        assertEquals(listOf("failed"), events)

        events.clear()
        manager.loadVideoAds(page.activity, videoLoad)
        manager.loadPopupAds(page.activity, popupListener())
        // size >= 2 waits for both loads, which may finish in either order; the assertion then
        // skips them with drop(2).
        page.settle(5000) { events.size >= 2 }
        server.stop()
        // With the server stopped the join gets no answer, so the show fails and the next video is
        // loaded instead.
        manager.showVideoAd(page.activity, videoShow) // the join gets no answer: the next video is up
        // The longer 15 s wait allows the join request to time out.
        page.settle(15000) { events.size > 2 }
        assertEquals(listOf("show failed", "loaded"), events.drop(2))
        assertEquals(strings.videoErrorMessage, ShadowToast.getTextOfLatestToast())
        // A failed show starts no player activity.
        assertTrue(shadowOf(page.activity).nextStartedActivity == null)

        events.clear()
        repeat(2) { // both popups closed: none is left to show
            manager.showPopupAd(page.activity)
            click(page, dialog(), strings.closeText)
        }
        manager.showPopupAd(page.activity)
        // The first show's follow-up load succeeds and the second one fails, so once both popups
        // are closed the third show reports show failed.
        assertEquals(listOf("shown", "loaded", "closed", "shown", "load failed", "closed", "show failed"), events)
    }
}
