/*
 * Starts MainActivity under Robolectric through Page and checks what the app does for the site it
 * hosts. The checks cover the URL, settings and bridges it starts with, and how its WebViewClient
 * and WebChromeClient handle links, file choosers and popups. They also cover how each named
 * bridge call answers the page with evaluated JavaScript, starts activities, shows dialogs and
 * toasts, or reaches billing, ad SDKs and local servers. AppState is process-wide, so newProcess
 * resets it before each test. Tests that change ApiConfig.baseUrl or system properties put them
 * back in finally blocks, and withSite serves a local site for the calls that talk to it.
 */
package com.talrofen.kdol_flutter

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.provider.MediaStore
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.SignInHubActivity
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.talrofen.kdol_flutter.activity.UpdateWebviewActivity
import ads.promo.AdPopcornRewardManager
import ads.promo.FairBidOfferWall
import ads.promo.LevelPlayAdManager
import ads.promo.TapjoyOfferwall
import ads.promo.TargetPickLargeAds
import ad.view.AdManPage
import adserver.StandInAdServer
import adpopcorn.AdPopcornServer
import ads.promo.TnkAdManager
import android.app.AlertDialog
import android.content.DialogInterface
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.talrofen.kdol_flutter.util.AppState
import config.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import site.SiteServer
import java.io.ByteArrayOutputStream
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class MainActivityTest {
    /**
     * A getter, so the application is read from Robolectric's current environment on each use
     * rather than kept from an earlier test.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() { // AppState is the process's: start each test as a new process would
        // -1 is the value before any member id has been read; the hook test shows it becomes 1001
        // once the page answers get_m_id.
        AppState.lastErrorCode = -1
        AppState.sessionToken = ""
        AppState.isLoading = false
    }

    /** The store's products (the billing stand-in has none unless a test sets them). */
    private fun storeCatalogue() {
        // products is shared, so it is cleared first; calling this twice still leaves exactly the
        // two products below.
        BillingClient.products.clear()
        // A subscription with one offer that has one pricing phase; its price is the one sent to
        // the page.
        BillingClient.products += ProductDetails("real_kdol_premium", BillingClient.ProductType.SUBS, null,
            listOf(ProductDetails.SubscriptionOfferDetails("offer-1", ProductDetails.PricingPhases(listOf(ProductDetails.PricingPhase("₩9,900"))))))
        // A one-time product whose price comes from its one-time offer details; the hook test
        // expects the prices in this order, subscription first.
        BillingClient.products += ProductDetails("cash_30days", BillingClient.ProductType.INAPP, ProductDetails.OneTimePurchaseOfferDetails("₩3,300"), null)
    }

    @Test
    fun opensTheSiteWithItsBridgesAndGoesBackInHistory() {
        val page = Page()
        assertEquals(ApiConfig.baseUrl, page.shadow.lastLoadedUrl)
        // The exact count of 22 fails as soon as a bridge is added or removed.
        assertEquals(22, page.shadow.bridges.size)
        assertTrue(page.shadow.bridges.keys.containsAll(listOf("kdol_send_app_dummy2", "kdol_web_to_app_login_google", "kdol_send_go_premium_restore")))
        assertTrue(page.webView.settings.javaScriptEnabled)
        // The app appends " AndroidApp/42" to the WebView's user agent, and the site can tell the
        // app by it.
        assertTrue(page.webView.settings.userAgentString.endsWith(" AndroidApp/42"))
        assertEquals(View.VISIBLE, page.webView.visibility)

        // With history available, back goes back in the WebView instead of opening the exit dialog
        // that the last test checks.
        page.shadow.setCanGoBack(true)
        page.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, page.shadow.goBackInvocations)
    }

    @Test
    fun aDynamicLinkOpensItsPageAndSite() {
        val saved = ApiConfig.baseUrl
        // The pending link is set before the Page is built, so the app finds it at start.
        FirebaseDynamicLinks.getInstance().setPendingLink(Uri.parse("https://m.kdol.me/vote/12?from=share"))
        try {
            val page = Page()
            assertEquals("https://m.kdol.me/vote/12?from=share", page.shadow.lastLoadedUrl)
            // The app takes its base URL from the link's scheme and host, dropping the path and
            // query.
            assertEquals("https://m.kdol.me", ApiConfig.baseUrl)
        } finally {
            // baseUrl is process-wide, so it is restored even if an assertion fails.
            ApiConfig.baseUrl = saved
        }
    }

    @Test
    fun webViewOlderThanChrome70OpensTheUpdateScreen() {
        // Chrome 69 is too old, a user agent with no Chrome version at all counts as old, and
        // Chrome 70 is accepted.
        for ((ua, old) in listOf("Mozilla/5.0 Chrome/69.0.3497.100 Mobile" to true, "Mozilla/5.0 (Linux; U; Android 4.3) AppleWebKit/534.30" to true,
                                 "Mozilla/5.0 Chrome/70.0.3538.64 Mobile" to false)) {
            val page = Page(ua)
            val started = shadowOf(page.activity).nextStartedActivity
            // The user agent is the assertion's message, so a failure names the case.
            assertEquals(ua, old, started?.component?.className == UpdateWebviewActivity::class.java.name)
            // An old WebView both starts the update screen and finishes MainActivity.
            assertEquals(ua, old, page.activity.isFinishing)
        }
    }

    @Test
    fun pageHooksStartTheAdSdksForTheMemberKeepTheCookieAndSendPrices() {
        storeCatalogue()
        val page = Page()
        page.settle(1000) // the store's products load in the background after the start
        val client = page.shadow.webViewClient
        // Neither page is the site's, not even the one whose query merely contains the site's
        // host, so no script is evaluated.
        client.onPageFinished(page.webView, "https://example.com/")
        client.onPageFinished(page.webView, "https://www.example.com/search?q=kdol.me")
        assertTrue(page.scripts.isEmpty())

        val site = ApiConfig.baseUrl
        ApiConfig.baseUrl = "http://127.0.0.1:8080" // the site that the setting points at has the same hook
        try { client.onPageFinished(page.webView, "http://127.0.0.1:8080/main") } finally { ApiConfig.baseUrl = site }
        // On the site's page the app evaluates four scripts in this order; the price call lists
        // both catalogue products with their prices.
        assertEquals(listOf("get_m_id", "document.cookie", "kdol_send_app_dummy()", """kdol_recv_app_premium_price('[{"id":"real_kdol_premium","price":"₩9,900"},{"id":"cash_30days","price":"₩3,300"}]')"""), page.scripts)
        // The page answers with the string "m1001"; the member id 1001 then goes to
        // AppState.lastErrorCode and to the user id of each of the five ad managers.
        page.answer("get_m_id", "\"m1001\"")
        assertEquals(1001, AppState.lastErrorCode)
        assertEquals(List(5) { "1001" }, listOf(LevelPlayAdManager.getUserId(), TapjoyOfferwall.userId, TnkAdManager.currentUserId, AdPopcornRewardManager.userId, FairBidOfferWall.userId))
        // The page's cookie answer is kept whole as AppState.sessionToken.
        page.answer("document.cookie", "\"sid=abc; lang=ko\"")
        assertEquals("sid=abc; lang=ko", AppState.sessionToken)
    }

    @Test
    fun specialLinksLeaveTheWebView() {
        val page = Page()
        val client = page.shadow.webViewClient
        val activity = shadowOf(page.activity)
        // Every URL given to route must be overridden; route returns the activity started for it,
        // or null if none was started.
        fun route(url: String): Intent? {
            assertTrue(client.shouldOverrideUrlLoading(page.webView, url))
            return activity.nextStartedActivity
        }
        assertEquals(Intent.ACTION_DIAL to "tel:0212345678", route("tel:0212345678")!!.let { it.action to it.dataString })
        assertEquals(Intent.ACTION_SENDTO to "mailto:help@example.com", route("mailto:help@example.com")!!.let { it.action to it.dataString })
        assertEquals("market://details?id=com.example.game", route("market://details?id=com.example.game")!!.dataString)

        val link = "intent://open/#Intent;scheme=exampleapp;package=com.example.app;end"
        // The app for the link is not installed, so the link opens the store page for the package
        // it names.
        assertEquals("market://details?id=com.example.app", route(link)!!.dataString)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.app" })
        // Once the package is installed, the link opens its scheme URL, built from the scheme and
        // path, in that package.
        assertEquals("com.example.app" to "exampleapp://open/", route(link)!!.let { it.`package` to it.dataString })
        // Only the override is checked here; whatever activity it starts is taken off the queue
        // and dropped.
        route("intent://open/#Intent;scheme=exampleapp;end") // a link that names no package

        // A web link is overridden but starts nothing; the app loads it in its own WebView
        // instead.
        assertNull(route("https://www.example.com/page"))
        assertEquals("https://www.example.com/page", page.shadow.lastLoadedUrl)
    }

    @Test
    fun fileChooserAndPopupWindow() {
        val page = Page()
        val chrome = page.shadow.webChromeClient
        val picked = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { picked += it }

        assertTrue(chrome.onShowFileChooser(page.webView, callback, null))
        val request = shadowOf(page.activity).nextStartedActivityForResult
        // The chooser asks for images with ACTION_GET_CONTENT under request code 100.
        assertEquals(100, request.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", request.intent.action to request.intent.type)
        // Two picked images arrive as ClipData; the first item comes from newRawUri with an empty
        // label, the second is added to it.
        val two = Intent().apply {
            clipData = ClipData.newRawUri("", Uri.parse("content://media/1")).apply { addItem(ClipData.Item(Uri.parse("content://media/2"))) }
        }
        shadowOf(page.activity).receiveResult(request.intent, Activity.RESULT_OK, two)
        // Both URIs reach the callback in one call, in their ClipData order.
        assertEquals(listOf("content://media/1", "content://media/2"), picked.single()!!.map { it.toString() })

        val opener = WebView(page.activity)
        val transport = opener.WebViewTransport()
        val sent = mutableListOf<Message>()
        // A handled Message is recycled after dispatch, so the handler keeps a copy of each
        // message that reaches it.
        val message = Message.obtain(Handler(Looper.getMainLooper()) { sent += Message.obtain(it); true }, 0, transport)
        // The arguments are: not a dialog window, and made by a user gesture; the app accepts the
        // window and answers by sending the message.
        assertTrue(chrome.onCreateWindow(page.webView, false, true, message))
        page.settle(50)
        val popup = Page.shownDialogs().last()
        assertTrue(popup.isShowing)
        // The transport message is sent exactly once, after the app has put its popup WebView into
        // the transport.
        assertEquals(1, sent.size)
        // Closing the popup's WebView through its own chrome client dismisses the popup dialog.
        shadowOf(transport.webView).webChromeClient.onCloseWindow(transport.webView)
        assertFalse(popup.isShowing)
    }

    @Test
    fun chooserResultsReachTheCallbackOnce() {
        val page = Page()
        val chrome = page.shadow.webChromeClient
        val picked = mutableListOf<List<String>?>()
        val callback = ValueCallback<Array<Uri>> { picked += it?.map(Uri::toString) }

        val activity = shadowOf(page.activity)
        chrome.onShowFileChooser(page.webView, callback, null)
        // The first chooser gets one image back.
        activity.receiveResult(activity.nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/7")))
        chrome.onShowFileChooser(page.webView, callback, null)
        // A cancelled chooser gives the callback null.
        activity.receiveResult(activity.nextStartedActivity, Activity.RESULT_CANCELED, null)
        // A result for some other request, code 7, must not reach the chooser's callback.
        page.activity.startActivityForResult(Intent("com.example.OTHER"), 7)
        activity.receiveResult(activity.nextStartedActivity, Activity.RESULT_OK, null)
        // Exactly two deliveries: one per chooser, none for the other request.
        assertEquals(listOf(listOf("content://media/7"), null), picked)
    }

    @Test
    fun deviceTokenGoesToThePage() {
        val page = Page()
        // !! makes the test fail at once if the app has no messaging token.
        val token = AppState.messagingToken!!
        page.call("kdol_send_app_dummy2", "")
        page.call("kdol_send_messaging_token", "")
        // Both bridges answer with the same device-info call carrying the token.
        assertEquals(listOf("kdol_recv_app_device_info('$token')", "kdol_recv_app_device_info('$token')"), page.scripts)
    }

    @Test
    fun externalLinkAndClipboard() {
        val page = Page()
        page.call("kdol_click_link_url", "https://www.example.com/news")
        // No installed app handles the link, so nothing is started and a toast is shown instead.
        assertNull(shadowOf(page.activity).nextStartedActivity)
        assertEquals("링크를 열 수 있는 앱이 없습니다.", ShadowToast.getTextOfLatestToast())

        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        // A browser that takes VIEW for https, in the default category, lets the same call resolve
        // and start.
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        page.call("kdol_click_link_url", "https://www.example.com/news")
        assertEquals("https://www.example.com/news", shadowOf(page.activity).nextStartedActivity.dataString)

        page.call("kdol_web_to_app_clipboard_url", "https://www.kdol.me/share/1")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("https://www.kdol.me/share/1", clip.getItemAt(0).text)
        // After copying, the app tells the page with kdol_ret_app_copy_msg().
        assertEquals("kdol_ret_app_copy_msg()", page.scripts.last())
    }

    @Test
    fun otherLoginsAnswerThePage() {
        val page = Page()
        for (kind in listOf("line", "twitter", "apple", "kakao")) page.call("kdol_web_to_app_login_$kind", "")
        // Each login answers its own callback with 1, in the order called.
        assertEquals(listOf("line", "twitter", "apple", "kakao").map { "kdol_app_login_$it(1)" }, page.scripts)
    }

    /**
     * Starts the site on port 0 and points ApiConfig.baseUrl at the port it returns; the finally
     * block stops the server and restores the old URL even if the body throws.
     */
    private fun <T> withSite(body: () -> T): T {
        val saved = ApiConfig.baseUrl
        ApiConfig.baseUrl = "http://127.0.0.1:" + SiteServer.start(0)
        try { return body() } finally { SiteServer.stop(); ApiConfig.baseUrl = saved }
    }

    /**
     * Each byte of the string's UTF-8 bytes becomes two lowercase hex digits; "ab" gives "6162".
     */
    private fun hex(s: String) = s.toByteArray().joinToString("") { "%02x".format(it) }

    @Test
    fun googleLoginPostsToTheSiteAndOpensTheAnsweredPage() = withSite {
        val page = Page()
        // The page counts as loaded with member 1001 and the site's cookie, which the login's post
        // to the site needs.
        page.loaded("https://www.kdol.me/", "1001", Page.siteCookie())
        val activity = shadowOf(page.activity)
        // Sets the account Google Sign-In returns, calls the bridge with the page to return to,
        // and runs SignInHubActivity on the sign-in request. Its result code and intent are then
        // handed back to MainActivity.
        fun signIn(account: GoogleSignInAccount?) {
            GoogleSignIn.setSignInAccount(account)
            page.call("kdol_web_to_app_login_google", ApiConfig.baseUrl + "/vote?day=1")
            val request = activity.nextStartedActivityForResult
            val hub = shadowOf(Robolectric.buildActivity(SignInHubActivity::class.java, request.intent).create().get())
            activity.receiveResult(request.intent, hub.resultCode, hub.resultIntent)
        }
        signIn(null)
        // With no account the app asks the page for no hpenc encodings.
        assertTrue(page.scripts.none { it.startsWith("hpenc") })

        signIn(GoogleSignInAccount("104200000000000000001", "fan1@example.com"))
        // The app asks the page to encode the account id and then the email with hpenc; each is
        // answered with its hex.
        page.answer("hpenc('104200000000000000001')", "\"${hex("104200000000000000001")}\"")
        page.answer("hpenc('fan1@example.com')", "\"${hex("fan1@example.com")}\"")
        // Once both encodings are answered, the login ends by sending the page to the return URL
        // it was given.
        assertEquals("window.location.href = '${ApiConfig.baseUrl}/vote?day=1'", page.awaitScript("window.location.href"))
        // The sign-in account is static, so it is cleared for later tests.
        GoogleSignIn.setSignInAccount(null)
    }

    @Test
    fun pictureIsDownloadedToTheGallery() = withSite {
        val page = Page()
        val saved = ByteArrayOutputStream()
        // The first image the app inserts gets this stream, so the bytes it writes can be read
        // back.
        shadowOf(page.activity.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved)
        page.call("kdol_web_to_app_pic_download", """{"pic_url":"${ApiConfig.baseUrl}/pic/3.png","file_ext":"png","idol_name":"Jiho"}""")
        assertEquals("kdol_download_msg(1)", page.awaitScript("kdol_download_msg(1)"))
        // The page is told with kdol_download_msg(0) before anything else, and with
        // kdol_download_msg(1) after the write.
        assertEquals("kdol_download_msg(0)", page.scripts.first())
        val row = shadowOf(page.activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.uri)
        // The row is saved under Pictures/ followed by idol_name, with its MIME type made from
        // file_ext.
        assertEquals("Pictures/Jiho" to "image/png", row.contentValues.let { it.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) to it.getAsString(MediaStore.MediaColumns.MIME_TYPE) })
        val picture = URL(ApiConfig.baseUrl + "/pic/3.png").readBytes()
        // The saved bytes equal the site's picture byte for byte.
        assertTrue(saved.toByteArray().contentEquals(picture))
        assertFalse(AppState.isLoading)

        // a gallery that can't take the picture: the page is not told that it was saved
        shadowOf(page.activity.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/2"),
            object : java.io.OutputStream() { override fun write(b: Int) = throw java.io.IOException("no space") })
        // This request has no idol_name.
        page.call("kdol_web_to_app_pic_download", """{"pic_url":"${ApiConfig.baseUrl}/pic/3.png","file_ext":"png"}""")
        page.settle(5000) { !AppState.isLoading }
        // The failed write adds no second kdol_download_msg(1); the count stays at the one from
        // the first download.
        assertEquals(1, page.scripts.count { it == "kdol_download_msg(1)" })
    }

    @Test
    fun rewardAdsReportToThePageAndOfferWallsOpenOnlyForTheMember() {
        val page = Page()
        for (wall in listOf("10", "14", "16", "28")) page.call("kdol_web_to_app_ad_$wall", "{}")
        // With no member loaded, each of the four walls answers with the same alert.
        assertEquals(List(4) { "kdol_fade_alert_lang('ironsc_alert')" }, page.scripts)

        page.loaded("https://www.kdol.me/", "1001", "")
        // Scripts from the load hooks are counted so that only the wall calls' scripts are checked
        // below.
        val hooked = page.scripts.size
        // The system property points the offerwall at this local AdPopcorn server for the calls,
        // and is cleared after them.
        val adpopcorn = AdPopcornServer.start(0) // the AdPopcorn offerwall reports its opening to its server
        System.setProperty("kdol.adpopcornServer", adpopcorn.url())
        try { for (wall in listOf("10", "14", "16", "18", "28")) page.call("kdol_web_to_app_ad_$wall", "{}") }
        finally { System.clearProperty("kdol.adpopcornServer"); adpopcorn.stop() }
        // Once the member is known, no wall answers with the alert.
        assertTrue(page.scripts.drop(hooked).none { it.startsWith("kdol_fade_alert_lang") })
        // Opening the walls leaves the progress bar visible.
        assertEquals(View.VISIBLE, page.activity.findViewById<View>(R.id.progressBar).visibility)

        for (ad in listOf("ad_1", "ad_1_mul", "ad_1_mul4")) {
            page.call("kdol_web_to_app_$ad", "vote")
            // Each reward ad answers its own kdol_app_ callback with 1 and the value the page
            // passed.
            assertEquals("kdol_app_$ad(1, \"vote\")", page.awaitScript("kdol_app_$ad("))
        }

        val ads = StandInAdServer.start(0)
        System.setProperty("kdol.adServer", ads.url())
        try { // the large TargetPick ad asks the ad server for its page (the page's part is the ad stack's tests)
            page.call("kdol_web_to_app_ad_1_mul3", "vote")
            // adManager is read by reflection from the TargetPickLargeAds object, as it is not
            // public.
            val holder = TargetPickLargeAds.javaClass.getDeclaredField("adManager").apply { isAccessible = true }
            // Each step may be null; the lambda yields the last URL loaded in the ad's WebView, or
            // null before it exists.
            val adPage = { (holder.get(TargetPickLargeAds) as AdManPage?)?.adManView?.mzWebView?.webView?.let { shadowOf(it).lastLoadedUrl } }
            page.settle(5000) { adPage()?.startsWith(ads.url()) == true }
            assertTrue(adPage()!!.startsWith(ads.url()))
        } finally {
            System.clearProperty("kdol.adServer")
            ads.stop()
        }
    }

    @Test
    fun purchasesAreRecordedAtTheSiteAndAnsweredToThePage() = withSite {
        storeCatalogue()
        val page = Page()
        page.loaded("https://www.kdol.me/", "1001", Page.siteCookie())
        // No nextPurchase is set, so the store cancels and no kdol_item_done arrives within 500
        // ms.
        page.call("kdol_scoin_web_to_app_buy", "cash_30days") // unpaid: the store cancels
        assertNull(page.awaitScript("kdol_item_done", 500))

        // nanoTime keeps the token new, since BillingClient.consumed is shared and may hold tokens
        // from other tests.
        val token = "coin-" + System.nanoTime()
        BillingClient.nextPurchase = Purchase("""{"productId":"cash_30days","purchaseToken":"$token","purchaseState":1}""", "")
        page.call("kdol_scoin_web_to_app_buy", "cash_30days")
        assertEquals("kdol_item_done(1)", page.awaitScript("kdol_item_done"))
        // The coin purchase is consumed, so it can be bought again.
        assertTrue(BillingClient.consumed.contains(token))

        val premium = "premium-" + System.nanoTime()
        BillingClient.nextPurchase = Purchase("""{"productId":"real_kdol_premium","purchaseToken":"$premium","purchaseState":1}""", "")
        page.call("kdol_send_go_premium", "real_kdol_premium")
        assertEquals("kdol_return_to_main(1)", page.awaitScript("kdol_return_to_main"))
        // The subscription is acknowledged; the test checks no consumption for it.
        assertTrue(BillingClient.acknowledged.contains(premium))

        val old = "restore-" + System.nanoTime()
        // One earlier in-app purchase is placed in the store's history for the restore to find.
        BillingClient.history[BillingClient.ProductType.INAPP] = listOf(PurchaseHistoryRecord("""{"productId":"cash_30days","purchaseToken":"$old"}""", ""))
        page.call("kdol_send_go_premium_restore", "")
        // The restore runs in the background, so the wait is for its token to be consumed.
        page.settle(5000) { BillingClient.consumed.contains(old) }
        assertTrue(BillingClient.consumed.contains(old))
        // history is shared, so it is emptied for later tests.
        BillingClient.history.clear()
    }

    @Test
    fun backOnTheFirstPageAsksBeforeLeaving() {
        val page = Page()
        // The WebView has no history here, so back asks before leaving instead of going back.
        page.activity.onBackPressedDispatcher.onBackPressed()
        page.settle()
        val dialog = Page.shownDialogs().last() as AlertDialog
        assertTrue(dialog.isShowing)
        // The dialog's texts are its message followed by its two buttons.
        assertEquals(listOf("앱을 종료하시겠습니까?", "취소", "종료"), Page.texts(dialog.window!!.decorView))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        page.settle()
        assertFalse(dialog.isShowing)
        // The negative button closes the dialog and leaves MainActivity running.
        assertFalse(page.activity.isFinishing)
    }
}
