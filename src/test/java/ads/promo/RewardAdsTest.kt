/*
 * Tests how the reward ad managers fall back from one network to another, and which script each
 * reward sends to the page. A reward is reported by evaluating a script on AppState.webView. The
 * function name depends on AppState.pageIndex: kdol_app_ad_1_mul3 for page 3 and kdol_app_ad_1_mul
 * for page 2. AppState.pageTitle is passed as the second argument.
 */
package ads.promo

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.igaworks.ssp.SSPErrorCode
import com.talrofen.kdol_flutter.util.AppState
import com.unity3d.mediation.LevelPlayAdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The reward ads' fallback chains and the reward reports to the page that asked (AppState.pageIndex). */
@RunWith(RobolectricTestRunner::class)
class RewardAdsTest {
    private lateinit var activity: Activity
    private lateinit var webView: WebView

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun lastScript(): String? = shadowOf(webView).lastEvaluatedJavascript

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        idle()
        webView = WebView(activity)
        AppState.webView = webView
        AppState.platformThreadHandler = Handler(Looper.getMainLooper())
        AppState.pageTitle = "vote"
        LevelPlayAdManager.initialize(activity, "7")
        idle() // initialised, rewarded ad preloaded
    }

    @Test
    fun adPopcornVideoFailureFallsBackToLevelPlayRewardForPage3() {
        AppState.pageIndex = 3
        AdPopcornRewardManager.RewardVideoListener().OnRewardVideoAdLoadFailed(SSPErrorCode())
        idle()
        // Page 3 and the title "vote" give kdol_app_ad_1_mul3(1, "vote"). The script appears only
        // after idle() runs the work the failure posted.
        assertEquals("kdol_app_ad_1_mul3(1, \"vote\")", lastScript())
    }

    @Test
    fun levelPlayLoadFailureFallsBackByPageIndexOnlyForARequest() {
        AppState.pageIndex = 4
        val failed = LevelPlayAdError("YOUR_REWARDED_AD_UNIT_ID", 509, "no fill")
        // With no pending showRewardedAd, a load failure writes no script. After showRewardedAd,
        // the same failure falls back and reports to page 4.
        LevelPlayAdManager.onAdLoadFailed(failed) // a preload: nothing to answer
        assertNull(lastScript())
        LevelPlayAdManager.showRewardedAd()
        LevelPlayAdManager.onAdLoadFailed(failed)
        assertEquals("kdol_app_ad_1_mul4(1, \"vote\")", lastScript())
    }

    @Test
    fun rewardsAreReportedToThePageThatAsked() {
        AppState.pageIndex = 3
        AdPopcornRewardManager.loadRewardVideo(activity)
        AdPopcornRewardManager.loadRewardVideoAd(activity, "7")
        idle() // loaded, shown at once, played to the end
        assertEquals("kdol_app_ad_1_mul3(1, \"vote\")", lastScript())

        AppState.pageIndex = 2
        // The script is asserted without idling, so TnkAdManager.onShow must report to the page at
        // once.
        TnkAdManager.onShow(null)
        assertEquals("kdol_app_ad_1_mul(1, \"vote\")", lastScript())
    }
}
