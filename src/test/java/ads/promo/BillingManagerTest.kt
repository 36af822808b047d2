/*
 * Runs BillingManager against a local site server reached through ApiConfig.baseUrl. Results are
 * read from the WebView's last evaluated script and from BillingClient's shared acknowledged,
 * consumed and history collections. Setup points AppState at a fresh WebView and a main-thread
 * handler, and sets the member, before the billing client is connected.
 */
package ads.promo

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.talrofen.kdol_flutter.util.AppState
import config.ApiConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import site.SiteServer

/** Purchases reported to the site (the site server stand-in on 127.0.0.1): a refused purchase, and restores. */
@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private lateinit var activity: Activity
    private lateinit var webView: WebView
    private val member = 1001 // in the site server's data

    private fun lastScript(): String? = shadowOf(webView).lastEvaluatedJavascript

    /**
     * Builds a Purchase from JSON with an empty signature. purchaseState 1 is the purchased state
     * in the billing JSON.
     */
    private fun purchase(product: String, token: String) =
        Purchase("""{"productId":"$product","purchaseToken":"$token","purchaseState":1}""", "")

    @Before
    fun setUp() {
        ApiConfig.baseUrl = "http://127.0.0.1:" + SiteServer.start(0)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        webView = WebView(activity)
        AppState.webView = webView
        AppState.platformThreadHandler = Handler(Looper.getMainLooper())
        // The member id travels through AppState.lastErrorCode, so 1001 must exist in the site
        // server's data.
        AppState.lastErrorCode = member
        BillingManager.connectBillingClient(activity)
    }

    @Test
    fun aPurchaseTheSiteRefusesIsNeitherAcknowledgedNorAnnounced() {
        val token = "refused-" + System.nanoTime()
        runBlocking { BillingManager.handlePurchase(purchase("real_kdol_premium", token)) }
        // A new WebView has no last script, so the assertion below sees only what the repeated
        // handling announces.
        webView = WebView(activity).also { AppState.webView = it }
        runBlocking { BillingManager.handlePurchase(purchase("real_kdol_premium", token)) } // the site has this token: "0"
        assertNull(lastScript())
        // The first handling acknowledged the token once. The repeat, refused by the site, must
        // not acknowledge it a second time.
        assertEquals(1, BillingClient.acknowledged.count { it == token })
    }

    @Test
    fun restorePostsTheRecords() {
        val inapp = "restore-cash-" + System.nanoTime()
        val subs = "restore-premium-" + System.nanoTime()
        BillingClient.history[BillingClient.ProductType.INAPP] = listOf(PurchaseHistoryRecord("""{"productId":"cash_30days","purchaseToken":"$inapp"}""", ""))
        BillingClient.history[BillingClient.ProductType.SUBS] = listOf(PurchaseHistoryRecord("""{"productId":"real_kdol_premium","purchaseToken":"$subs"}""", ""))
        runBlocking { BillingManager.queryPurchaseHistory(false) }
        // BillingClient.history is shared state, so it is cleared right after the query to keep
        // these records out of other tests.
        BillingClient.history.clear()
        // The in-app record is expected among the consumed tokens.
        assertTrue(BillingClient.consumed.contains(inapp))
        // The site now holds both tokens, so it refuses them as new purchases.
        assertEquals(listOf("0", "0"), runBlocking { listOf(BillingManager.sendPurchaseToken(inapp), BillingManager.sendPurchaseToken(subs)) })
    }
}
