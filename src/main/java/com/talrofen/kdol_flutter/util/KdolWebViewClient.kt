/*
 * Routes the links a WebView tries to open and gathers values from the page once it has loaded.
 * shouldOverrideUrlLoading parses each URL into an Intent and sends it to one of four places: an
 * installed app, the Play Store listing, the dialer, or the mail composer. Any other URL is loaded
 * back into the same view. onPageFinished runs only on the site's own hosts. There it reads two
 * script results into AppState, starts each ad SDK with the numeric value it read, and pings the
 * page and the billing manager.
 */
package com.talrofen.kdol_flutter.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import ads.promo.AdPopcornRewardManager
import ads.promo.BillingManager
import ads.promo.FairBidOfferWall
import ads.promo.LevelPlayAdManager
import ads.promo.TapjoyOfferwall
import ads.promo.TnkAdManager
import config.ApiConfig
import java.net.URISyntaxException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class KdolWebViewClient(val context: Context): WebViewClient(), CoroutineScope
{
    // Parent job for this scope. coroutineContext combines it with Dispatchers.Main.
    private var job: Job = Job()

    private fun gotoMail(url: String): Boolean
    {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
        context.startActivity(intent)
        return true
    }

    // A null intent counts as handled. Otherwise this opens the store listing for the package the
    // parsed intent names.
    private fun gotoMarket(intent: Intent?): Boolean
    {
        intent ?: return true

        val market = Intent(Intent.ACTION_VIEW)
        market.data = Uri.parse("market://details?id=${intent.`package`}")
        return start(market)
    }

    private fun gotoPhone(url: String): Boolean
    {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
        context.startActivity(intent)
        return true
    }

    // Returns true only when the intent names a package that the package manager knows.
    // NameNotFoundException is swallowed, so a missing app gives false.
    private fun isExistInfo(intent: Intent?): Boolean
    {
        if (intent != null)
        {
            try
            {
                if (context.packageManager.getPackageInfo(intent.`package` ?: return false, PackageManager.GET_ACTIVITIES) != null)
                    return true
            }
            catch (e: PackageManager.NameNotFoundException)
            {
            }
        }

        return false
    }

    // Stricter than isExistInfo: the package must also have a launchable entry activity.
    private fun isExistPackage(intent: Intent?): Boolean
    {
        if (intent != null)
        {
            if (context.packageManager.getLaunchIntentForPackage(intent.`package` ?: return false) != null)
                return true
        }

        return false
    }

    private fun isIntent(url: String?): Boolean = url?.matches(Regex("^intent:?\\w*://\\S+$")) == true

    private fun isMail(url: String?): Boolean = url?.matches(Regex("^mailto:\\S+$")) == true

    private fun isMarket(url: String?): Boolean = url?.matches(Regex("^market://\\S+$")) == true

    private fun isTelephone(url: String?): Boolean = url?.matches(Regex("^tel:\\S+$")) == true

    // A malformed intent URI gives null instead of throwing, so every later step has to accept a
    // null intent.
    private fun parse(url: String): Intent?
    {
        return try
        {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        }
        catch (e: URISyntaxException)
        {
            null
        }
    }

    // Returns true even for a null intent, so the WebView never falls back to loading the URL
    // itself.
    private fun start(intent: Intent?): Boolean
    {
        if (intent != null)
            context.startActivity(intent)

        return true
    }

    override fun onPageFinished(view: WebView?, url: String?)
    {
        val host = url?.let { Uri.parse(it).host }
        // Example: "m.kdol.me" passes through endsWith, but "notkdol.me" fails because the suffix
        // needs the leading dot.
        if (host != "kdol.me" && host?.endsWith(".kdol.me") != true && host != Uri.parse(ApiConfig.baseUrl).host)
            return

        ScriptRunner.evaluateOnMainThread("get_m_id") {
            if (it != "null")
            {
                // Keeps only digits and minus signs, so a quoted result "\"123\"" becomes 123. A
                // result with no digits becomes -1.
                AppState.accessor.lastErrorCode = it?.replace(Regex("[^-\\d]"), "")?.toIntOrNull() ?: -1

                // Only a positive value starts the SDKs. Each SDK is started once, guarded by its
                // user id still being null.
                if (AppState.accessor.lastErrorCode > 0)
                {
                    if (LevelPlayAdManager.getUserId() == null)
                        LevelPlayAdManager.initialize(context as Activity, AppState.accessor.lastErrorCode.toString())

                    if (TapjoyOfferwall.getUserId() == null)
                        TapjoyOfferwall.initialize(context, AppState.accessor.lastErrorCode.toString())

                    if (TnkAdManager.getCurrentUserId() == null)
                        TnkAdManager.setUserId(context, AppState.accessor.lastErrorCode.toString())

                    if (AdPopcornRewardManager.getUserId() == null)
                        AdPopcornRewardManager.setUserId(context, AppState.accessor.lastErrorCode.toString())

                    if (FairBidOfferWall.getUserId() == null)
                        FairBidOfferWall.start(context as Activity, AppState.accessor.lastErrorCode.toString())
                }
            }
        }

        ScriptRunner.evaluateOnMainThread("document.cookie") {
            // evaluateJavascript returns strings JSON-quoted, so the quotes are stripped before
            // the cookie text is stored.
            AppState.accessor.sessionToken = (it ?: "").replace(Regex("[\"]"), "")
        }

        ScriptRunner.evaluateJavascript("kdol_send_app_dummy()")

        BillingManager.sendProductPrices()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
    {
        ScriptRunner.logMessage("webview url loading: $url")

        val intent = parse(url!!)
        // Adds the browsable category and clears the explicit component and selector. The intent
        // then resolves by its action, data and package, not by a named class.
        intent?.addCategory(Intent.CATEGORY_BROWSABLE)
        intent?.component = null
        intent?.selector = null
        if (isIntent(url))
        {
            // The non-short-circuit `or` runs both package checks. If neither finds the app, the
            // user is sent to its store listing.
            return when (isExistInfo(intent) or isExistPackage(intent))
            {
                true -> start(intent)
                false -> gotoMarket(intent)
            }
        }

        if (isMarket(url))
            return start(intent)

        if (isTelephone(url))
            return gotoPhone(url)

        if (isMail(url))
            return gotoMail(url)

        // Every case ends in true, so ordinary URLs load here, in the same view, through loadUrl.
        view?.loadUrl(url)

        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    {

    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main.plus(job)
}
