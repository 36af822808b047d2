/*
 * Walks TargetPickLargeAds from request to shown dialog to close. It then makes a second large
 * request fail and checks that TargetPickSmallAds is requested instead. Both holders are passed as
 * objects whose AdManPage sits in a private adManager field, read by reflection.
 */
package ads.promo

import ad.view.AdManPage
import ad.view.AdTestBase
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.talrofen.kdol_flutter.util.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TargetPickAdsTest : AdTestBase() {

    /**
     * Returns null until the holder has created its page. The field name must match the holder's
     * exactly, or getDeclaredField throws.
     */
    private fun page(holder: Any): AdManPage? =
        holder.javaClass.getDeclaredField("adManager").apply { isAccessible = true }.get(holder) as AdManPage?

    private fun requested(holder: Any): AdManPage {
        // Waits until the holder has a page whose ad WebView has loaded at least one URL, then
        // returns that page.
        await { page(holder)?.adManView?.mzWebView?.let { web(it.adController).loaded.isNotEmpty() } == true }
        return page(holder)!!
    }

    @Test
    fun largeAdShowsInADialogAndItsFailureFallsToTheSmallAd() {
        val site = WebView(activity)
        AppState.webView = site
        AppState.platformThreadHandler = Handler(Looper.getMainLooper())
        AppState.pageIndex = 3

        TargetPickLargeAds.showLargeAd(activity, 1673, 32776, 806397, "1")
        val large = requested(TargetPickLargeAds)
        bridge(large.adManView).adSuccuss("2", "200", serverAnswer(large.adManView.mzWebView.requestParams))
        await { large.dialog?.isShowing == true }
        bridge(large.adManView).adEvent("close", "", "")
        // Closing the shown large ad reports to the page at index 3.
        await { shadowOf(site).lastEvaluatedJavascript?.startsWith("kdol_app_ad_1_mul3(1") == true }

        TargetPickLargeAds.showLargeAd(activity, 1673, 32776, 806397, "1")
        val failing = requested(TargetPickLargeAds)
        // A 400 failure from the large ad's page starts the request for the small ad.
        bridge(failing.adManView).adFail("2", "400", "{}")
        val small = requested(TargetPickSmallAds)
        assertEquals(810514, small.adData.D())
        // The small ad's page is loaded from the local server as well.
        assertTrue(web(small.adManView).loaded[0].startsWith(server.url()))
    }
}
