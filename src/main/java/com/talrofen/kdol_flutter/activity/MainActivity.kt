/*
 * Hosts the app's single WebView and connects it to native services: Firebase links and messaging,
 * Google sign-in, billing, ad and offerwall wrappers, picture downloads and the clipboard.
 * onCreate sets up the system bars and insets, then configureWebView installs the clients,
 * settings and named JavaScript bridges before loading ApiConfig.baseUrl. Pages call those bridges
 * by name, and each handler does native work and usually answers by running a page function
 * through ScriptRunner. State is shared through AppState (web view, main-thread handler, messaging
 * token, session cookie, loading flag, last error code) and through ApiConfig.baseUrl, which
 * prefixes every server call and redirect and which a dynamic link can replace.
 */
package com.talrofen.kdol_flutter.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View
import android.view.WindowInsetsController
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import ads.promo.AdGateOfferWall
import ads.promo.AdPopcornRewardManager
import ads.promo.BillingManager
import ads.promo.FairBidOfferWall
import ads.promo.LevelPlayAdManager
import ads.promo.TapjoyOfferwall
import ads.promo.TargetPickLargeAds
import ads.promo.TnkAdManager

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.talrofen.kdol_flutter.R
import com.talrofen.kdol_flutter.util.AppState
import com.talrofen.kdol_flutter.util.FileChromeClient
import com.talrofen.kdol_flutter.util.JsMessageBridge
import com.talrofen.kdol_flutter.util.KdolWebViewClient
import com.talrofen.kdol_flutter.util.MediaDownloader
import com.talrofen.kdol_flutter.util.ScriptRunner
import com.talrofen.kdol_flutter.widget.MyBestWidget
import com.talrofen.kdol_flutter.widget.RankingWidget
import com.igaworks.ssp.AdPopcornSSP

import config.ApiConfig

import app.webview.WebViewBinding

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.File
import java.io.FileOutputStream

import org.json.JSONObject

class MainActivity : AppCompatActivity(), CoroutineScope {
    private lateinit var binding: WebViewBinding
    /**
     * Shared Fuel callback for sendGoogleLogin. A failed request is ignored. On success the
     * response body is treated as a path, appended to ApiConfig.baseUrl and opened by assigning
     * window.location.href in the page, so a body of "/main" sends the page to baseUrl + "/main".
     */
    private val responseCallback: (Request, Response, Result<String, FuelError>) -> Unit = { _, _, result ->
        when (result) {
            is Result.Failure -> {}

            is Result.Success -> {
                val path = result.value
                val targetUrl = ApiConfig.baseUrl + (path ?: "/")

                val javascriptCode = "window.location.href = '$targetUrl'"
                ScriptRunner.evaluateJavascript(javascriptCode)
            }
        }
    }

    /**
     * Both clients are created in configureWebView; onActivityResult reads chromeClient's pending
     * file callback, and reading a lateinit before that point throws.
     */
    lateinit var webviewClient: KdolWebViewClient
    lateinit var chromeClient: FileChromeClient

    /**
     * Parent job for coroutines launched from this activity, such as the one in restorePremium.
     */
    private var job: Job = Job()

    /**
     * Coroutines launched through this scope run on the main thread under job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Request code that onActivityResult compares against to pick out Google sign-in results;
     * file-chooser results use 100.
     */
    private var signInRequestCode = 1024
    /**
     * Page URL handed over by the web page when Google login starts; it goes back to the server as
     * "pageurl" in the login POST.
     */
    private var pageUrl: String = "/"

    /**
     * Reads the Chrome major version from the user agent. For "...Chrome/96.0.4664.45 Mobile..."
     * the text from "Chrome/" onward splits on dots, spaces and slashes into
     * ["Chrome","96","0",...], so index 1 gives 96. A user agent without "Chrome/", or one whose
     * number does not parse, yields 1, which configureWebView treats as too old.
     */
    private fun extractMajorVersion(view: WebView): Int {
        val ua = view.settings.userAgentString!!
        val chromePos = ua.indexOf("Chrome/")
        if (chromePos < 0) return 1
        val chromeStr = ua.substring(chromePos)
        val version = chromeStr.split("\\.| |\\/".toRegex()).getOrNull(1)?.toIntOrNull()

        return version ?: 1
    }

    /**
     * Asks Firebase for a dynamic link carried by the launch intent. The listeners are bound to
     * this activity, so the Task API removes them when it stops. Failures are ignored, and the
     * page loaded by configureWebView stays.
     */
    private fun setupFirebaseDynamicLinks() {
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData: PendingDynamicLinkData? ->
                handleDynamicLinkData(pendingDynamicLinkData)
            }
            .addOnFailureListener(this) {

            }
    }

    /**
     * A link is followed only when its host is the app's fixed domain, one of that domain's
     * subdomains, or the current baseUrl host; any other link is dropped silently.
     */
    private fun handleDynamicLinkData(pendingDynamicLinkData: PendingDynamicLinkData?) {
        pendingDynamicLinkData?.link?.let { urlData ->
            val host = urlData.host ?: return@let
            if (host != "kdol.me" && !host.endsWith(".kdol.me") && host != Uri.parse(ApiConfig.baseUrl).host) return@let
            // Replaces the shared base URL with the link's scheme and host, so every later login
            // POST, redirect and download referer uses that origin.
            ApiConfig.baseUrl = "${urlData.scheme}://${urlData.host}"

            val url = urlData.toString()
            // The full link, with its path and query, is loaded into the web view.
            binding.mainWebView.loadUrl(url)
        }
    }

    private fun initializeAdManagers() {
        TnkAdManager.initAds(this)
    }

    /**
     * Fetches the messaging token asynchronously. While AppState.messagingToken is null, the token
     * bridges send nothing.
     */
    private fun initializeFirebaseMessaging() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {
                AppState.messagingToken = task.result!!
            }
        }
    }


    private fun configureWebView() {
        // The handler and web view are published through AppState before registerJsBridges,
        // because addJsInterface passes platformThreadHandler into every bridge.
        AppState.platformThreadHandler = Handler(mainLooper)
        AppState.webView = binding.mainWebView

        // A WebView below major version 70, including the fallback value 1, opens
        // UpdateWebviewActivity and finishes this activity. finish() does not return, so the rest
        // of this method still runs.
        if (extractMajorVersion(binding.mainWebView) < 70) {
            val intent = Intent(this, UpdateWebviewActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Remote debugging of web content is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

        webviewClient = KdolWebViewClient(this)
        chromeClient = FileChromeClient(this)

        binding.mainWebView.webViewClient = webviewClient
        binding.mainWebView.setNetworkAvailable(true)

        binding.mainWebView.settings.apply {
            // The app's token is appended to the stock user agent and does not replace it.
            userAgentString = "$userAgentString ${AppState.userAgent}"
            javaScriptEnabled = true
            useWideViewPort = true
            domStorageEnabled = true
            allowContentAccess = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = true

            // With multiple windows supported, window.open calls are routed to chromeClient.
            javaScriptCanOpenWindowsAutomatically = true
            binding.mainWebView.settings.setSupportZoom(true)
            setSupportMultipleWindows(true)
        }

        binding.mainWebView.webChromeClient = chromeClient

        // Objects added with addJavascriptInterface appear only in pages loaded afterwards, so the
        // bridges are registered before the first loadUrl.
        registerJsBridges()
        binding.mainWebView.loadUrl(ApiConfig.baseUrl)
    }

    /**
     * Treats the keyboard as open when the gap below the visible frame is more than 13% of the
     * root height. With a 2000 px root and a visible bottom of 1400, the gap is 600, which is more
     * than 260, so it returns true. A 100 px navigation bar gap stays under the limit.
     */
    private fun isKeyboardVisible(rootHeight: Int, rect: Rect): Boolean {
        val keypadHeight = rootHeight - rect.bottom
        return keypadHeight > rootHeight * 0.13
    }


    // Google Sign-In launcher for Activity results
    private val signInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        onGoogleSignInResult(this, result)
    }

    /**
     * Second step of the onActivityResult sign-in path. The page's hpenc is run on the account
     * email, and both encoded values go to sendGoogleLogin. A null encoded id becomes an empty
     * string.
     */
    private fun handleActivityGoogleSignIn(
        account: GoogleSignInAccount,
        activity: MainActivity,
        encoded: String?
    ) {
        val accountCode = encoded ?: ""

        ScriptRunner.evaluateOnMainThread("hpenc('${account.email}')") { emailCode ->
            sendGoogleLogin(accountCode, activity, emailCode)
        }
    }

    /**
     * Posts the two encoded values and the stored pageUrl as JSON with the session cookie, and
     * hands the reply to responseCallback. accountCode and emailCode are inserted without added
     * quotes, so each must already be a JSON literal, such as a quoted string.
     */
    private fun sendGoogleLogin(accountCode: String, activity: MainActivity, emailCode: String?) {
        val emailCodeStr = emailCode ?: ""
        val urlString = ApiConfig.baseUrl + "/login/login_app_google2.kdol"

        val httpPost = urlString.httpPost()
        val postUrl = activity.pageUrl

        httpPost.jsonBody("""{ "a_kind": $accountCode,  "a_kind2": $emailCodeStr,  "pageurl": "$postUrl" }""")
            .header("Cookie" to AppState.sessionToken)
            .responseString(responseCallback)
    }

    /**
     * Shows the progress bar and posts a hide after durationMillis on the calling thread's looper.
     */
    private fun showLoadingOverlay(durationMillis: Long) {
        binding.progressBar.visibility = View.VISIBLE
        Handler().postDelayed({
            binding.progressBar.visibility = View.INVISIBLE
        }, durationMillis)
    }

    /**
     * Returns the assets of this activity's own resources.
     */
    override fun getAssets(): AssetManager {
        return resources.assets
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        // Request code 100 with RESULT_OK is a file-chooser result. Several picks arrive in
        // clipData and a single pick in data. The callback is then cleared so no later result can
        // answer it a second time.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            val uriList = mutableListOf<Uri>()
            if (intent?.clipData != null) {
                for (i in 0 until intent.clipData!!.itemCount) {
                    uriList.add(intent.clipData!!.getItemAt(i).uri)
                }
                chromeClient.filePathCallback?.onReceiveValue(uriList.toTypedArray())
            } else if (intent?.data != null) {
                chromeClient.filePathCallback?.onReceiveValue(arrayOf(intent.data!!))
            }
            chromeClient.filePathCallback = null
        } else {
            // Every other request code, or a cancelled pick, lands here, so a sign-in result also
            // answers any pending chooser with null.
            chromeClient.filePathCallback?.onReceiveValue(null) // Cancel file selection
            chromeClient.filePathCallback = null
        }




        // Google Sign-In
        if (requestCode == signInRequestCode) {
            // Sign-in results under signInRequestCode follow the same encoding chain as
            // onGoogleSignInResult, but end in handleActivityGoogleSignIn and the shared
            // responseCallback.
            val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
            try {
                // getResult throws ApiException for a failed or cancelled sign-in; the exception
                // is only logged, and the flow ends there.
                val account = task.getResult(ApiException::class.java)!!

                ScriptRunner.evaluateOnMainThread("hpenc('${account.id}')") { encoded ->
                    handleActivityGoogleSignIn(account, this, encoded)
                }
            } catch (e: ApiException) {
                ScriptRunner.logMessage(e.toString())
            }
        }


        super.onActivityResult(requestCode, resultCode, intent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is turned on before super.onCreate, so the system bars overlap content and
        // applyInsetsListener pads the root view by hand.
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)
        binding = WebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        configureSystemBars()
        applyInsetsListener(binding.root)
        // configureWebView must follow setContentView because it uses binding, and it runs before
        // setupFirebaseDynamicLinks, whose handler loads into the same view.
        configureWebView()



        setupFirebaseDynamicLinks()
        initializeAdManagers()
        initializeFirebaseMessaging()

        BillingManager.connectBillingClient(this)

        // The AdPopcornSSP init and its reward-video preload run only when the SDK reports it is
        // not yet initialized.
        if (!AdPopcornSSP.isInitialized(this)) {
            AdPopcornSSP.init(this)
            AdPopcornRewardManager.loadRewardVideo(this)
        }

        // The web view is made visible either here, when nothing is missing, or in
        // onRequestPermissionsResult.
        requestStoragePermissions();

        // Back walks the web history first; at the first page it calls TnkAdManager.showExitAd.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.mainWebView.canGoBack()) {
                    binding.mainWebView.goBack()
                } else {
                    TnkAdManager.showExitAd()
                }
            }
        })
    }

    private fun applyInsetsListener(rootView: View) {
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            applyWindowInsets(this, view, insets)
        }
    }

    /**
     * Pads the root view's top by the status bar and its bottom by computeBottomInset. The insets
     * are returned unconsumed, so child views still receive them.
     */
    private fun applyWindowInsets(
        activity: MainActivity,
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val topPadding = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        val navBarBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        val bottomPadding = activity.computeBottomInset(view, navBarBottom)
        view.setPadding(0, topPadding, 0, bottomPadding)
        return insets
    }

    /**
     * Measures the visible window frame to tell whether a keyboard covers the bottom. With a
     * keyboard, the padding equals the covered height (for example 2000 − 1400 = 600 px), so
     * content sits above it.
     */
    private fun computeBottomInset(view: View, naviBarHeight: Int): Int {
        val rect = Rect()
        val rootView = view.rootView
        rootView.getWindowVisibleDisplayFrame(rect)

        return if (isKeyboardVisible(view.height, rect)) {
            view.height - rect.bottom
        } else {
            naviBarHeight // 일반 상태에서는 System navi bar 크기만큼 여백을 추가
        }
    }

    /**
     * Sets white status and navigation bars with dark icons. From Android 10 the system contrast
     * scrim is turned off so the white shows as set. onResume calls this again.
     */
    private fun configureSystemBars() {
        window.statusBarColor = Color.WHITE
        window.navigationBarColor = Color.WHITE

        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }

        // Android 11 이상
        if (sdkInt >= Build.VERSION_CODES.R) {
            // On Android 11 and later, the second argument is a mask, so only the two
            // light-appearance bits are changed.
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
        } else {
            // Older versions use the deprecated flags, ORed into the current visibility so other
            // flags are kept.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // System bars are reapplied on every resume, and both home-screen widgets are refreshed.
        configureSystemBars()

        RankingWidget.refresh(this)
        MyBestWidget.refresh(this)
    }

    /**
     * Legacy storage access is requested only below Android 10. Code 100 is shared with the file
     * chooser's activity result, but the two arrive through different callbacks.
     */
    fun requestStoragePermissions() {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf<String>()
        } else {
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(
                this,
                it
            ) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), 100)
        } else {
            binding.mainWebView.visibility = android.view.View.VISIBLE
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The web view is shown whatever the user decided; grantResults are not checked.
        binding.mainWebView.visibility = android.view.View.VISIBLE
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Each name becomes a global JavaScript object in the page, and its handler receives the
     * single string the page passes. Pages call these names literally, so renaming one breaks its
     * caller.
     */
    private fun registerJsBridges() {
        addJsInterface("kdol_send_app_dummy2") { sendDeviceInfo(it) }
        addJsInterface("kdol_send_messaging_token") { sendMessagingToken(it) }
        addJsInterface("kdol_click_link_url") { openExternalLink(this, it) }
        addJsInterface("kdol_web_to_app_login_line") { startLineLogin(it) }
        addJsInterface("kdol_web_to_app_login_twitter") { startTwitterLogin(it) }
        addJsInterface("kdol_web_to_app_login_apple") { startAppleLogin(it) }
        addJsInterface("kdol_web_to_app_login_google") { startGoogleLogin(this, it) }
        addJsInterface("kdol_web_to_app_login_kakao") { startKakaoLogin(it) }
        addJsInterface("kdol_web_to_app_pic_download") { downloadPicture(this, it) }
        addJsInterface("kdol_web_to_app_clipboard_url") { copyToClipboard(this, it) }
        addJsInterface("kdol_web_to_app_ad_1") { showRewardAd1(this, it) }
        addJsInterface("kdol_web_to_app_ad_1_mul") { showRewardAd1Mul(this, it) }
        addJsInterface("kdol_web_to_app_ad_1_mul3") { showRewardAd1Mul3(this, it) }
        addJsInterface("kdol_web_to_app_ad_1_mul4") { showRewardAd1Mul4(this, it) }
        addJsInterface("kdol_web_to_app_ad_10") { showIronSourceAd(this, it) }
        addJsInterface("kdol_web_to_app_ad_18") { showRewardAd18(this, it) }
        addJsInterface("kdol_web_to_app_ad_14") { showRewardAd14(it) }
        addJsInterface("kdol_web_to_app_ad_16") { showRewardAd16(this, it) }
        addJsInterface("kdol_web_to_app_ad_28") { showRewardAd28(this, it) }
        addJsInterface("kdol_send_go_premium") { startPremium(this, it) }
        addJsInterface("kdol_scoin_web_to_app_buy") { buyScoin(this, it) }
        addJsInterface("kdol_send_go_premium_restore") { restorePremium(this, it) }
    }

    /**
     * Sends the messaging token to the page's kdol_recv_app_device_info. The page's argument is
     * ignored, and nothing is sent while the token is null.
     */
    private fun sendDeviceInfo(@Suppress("UNUSED_PARAMETER") value: String) {
        AppState.messagingToken?.let { token ->
            ScriptRunner.evaluateJavascript("kdol_recv_app_device_info('$token')")
        }
    }

    /**
     * Stores the page URL, then builds options that request an ID token for the web client id and
     * the email. signOut clears the cached account so the user chooses again. The result returns
     * through signInLauncher to onGoogleSignInResult.
     */
    private fun startGoogleSignIn(url: String) {
        this.pageUrl = url
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        val client = GoogleSignIn.getClient(this, gso)
        client.signOut()
        val intent = client.signInIntent
        signInLauncher.launch(intent)
    }

    /**
     * Takes the account from the launcher result, logs its id and email, and has the page's hpenc
     * encode the id. The encoded value continues in onGoogleSignInAccount. A failed or cancelled
     * sign-in throws ApiException, which is only logged.
     */
    private fun onGoogleSignInResult(
        activity: MainActivity,
        result: ActivityResult
    ) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)

        try {
            val account = task.getResult(ApiException::class.java)!!
            ScriptRunner.logMessage(account.id + account.email)

            ScriptRunner.evaluateOnMainThread("hpenc('${account.id}')") { encoded ->
                onGoogleSignInAccount(account, activity, encoded)
            }
        } catch (e: ApiException) {
            ScriptRunner.logMessage(e.toString())
        }
    }

    /**
     * Encodes the email the same way; a null encoded id becomes an empty string before both values
     * are posted.
     */
    private fun onGoogleSignInAccount(account: GoogleSignInAccount, activity: MainActivity, encoded: String?) {
        val accountCode = encoded ?: ""
        ScriptRunner.evaluateOnMainThread("hpenc('${account.email}')") { emailCode ->
            sendGoogleLoginFromResult(accountCode, activity, emailCode)
        }
    }

    /**
     * Builds the same POST as sendGoogleLogin, with an inline callback that also logs the request
     * URL.
     */
    private fun sendGoogleLoginFromResult(accountCode: String, activity: MainActivity, emailCode: String?) {
        val emailCodeStr = emailCode ?: ""
        val urlString = ApiConfig.baseUrl + "/login/login_app_google2.kdol"

        val httpPost = urlString.httpPost()
        val postUrl = activity.pageUrl

        httpPost.jsonBody("""{ "a_kind": $accountCode,  "a_kind2": $emailCodeStr,  "pageurl": "$postUrl" }""")
            .header("Cookie" to AppState.sessionToken)
            .responseString { request, _, result ->
                // Only the URL is logged; the request itself carries the session cookie
                ScriptRunner.logMessage(request.url.toString())
                // Success redirects exactly as responseCallback does; failures are ignored.
                when (result) {
                    is Result.Failure -> {}

                    is Result.Success -> {
                        val path = result.value
                        val targetUrl = ApiConfig.baseUrl + (path ?: "/")

                        val javascriptCode = "window.location.href = '$targetUrl'"
                        ScriptRunner.evaluateJavascript(javascriptCode)
                    }
                }
            }
    }

    /**
     * Behaves the same as sendDeviceInfo under a second bridge name.
     */
    private fun sendMessagingToken(@Suppress("UNUSED_PARAMETER") value: String) {
        AppState.messagingToken?.let { token ->
            ScriptRunner.evaluateJavascript("kdol_recv_app_device_info('$token')")
        }
    }

    /**
     * Opens target in an external app. Targets with the itms-apps scheme are swapped for a fixed
     * https link before the intent is built. When no activity can handle the URI, a short toast is
     * shown.
     */
    private fun openExternalLink(activity: MainActivity, target: String) {
        val link = if (target.startsWith("itms-apps://")) {
            "https://apps.apple.com/app/idAPP_STORE_ID"
        } else {
            target
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            Toast.makeText(activity, "링크를 열 수 있는 앱이 없습니다.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * No native SDK is used; the page's own kdol_app_login_line is called with 1, and the web flow
     * continues there.
     */
    private fun startLineLogin(@Suppress("UNUSED_PARAMETER") value: String) {
        ScriptRunner.evaluateJavascript("kdol_app_login_line(1)")
    }

    /**
     * Same pattern, calling the page's kdol_app_login_twitter with 1.
     */
    private fun startTwitterLogin(@Suppress("UNUSED_PARAMETER") value: String) {
        ScriptRunner.evaluateJavascript("kdol_app_login_twitter(1)")
    }

    /**
     * Same pattern, calling the page's kdol_app_login_apple with 1.
     */
    private fun startAppleLogin(@Suppress("UNUSED_PARAMETER") value: String) {
        ScriptRunner.evaluateJavascript("kdol_app_login_apple(1)")
    }

    /**
     * Passes the page URL received by the bridge to startGoogleSignIn, which stores it as pageUrl.
     */
    private fun startGoogleLogin(activity: MainActivity, url: String) {
        activity.startGoogleSignIn(url)
    }

    /**
     * Same pattern, calling the page's kdol_app_login_kakao with 1.
     */
    private fun startKakaoLogin(@Suppress("UNUSED_PARAMETER") value: String) {
        ScriptRunner.evaluateJavascript("kdol_app_login_kakao(1)")
    }

    private fun downloadPicture(activity: MainActivity, data: String) {
        // AppState.isLoading blocks a second download while one is running; this method clears it
        // only on failure.
        if (!AppState.isLoading) {
            AppState.isLoading = true
            ScriptRunner.evaluateJavascript("kdol_download_msg(0)")
            LevelPlayAdManager.loadInterstitialAd()

            // data must be JSON with pic_url and file_ext, and getString throws if either is
            // missing; idol_name falls back to "KDOL".
            val jsonObj = JSONObject(data)
            val picUrl = jsonObj.getString("pic_url")
            val fileExt = jsonObj.getString("file_ext")
            val idolName = jsonObj.optString("idol_name", "KDOL")

            // The image is fetched with baseUrl as the referer header.
            picUrl!!.httpGet()
                .header("referer", ApiConfig.baseUrl)
                .responseString { _, response, result ->
                    when (result) {
                        is Result.Failure -> {
                            AppState.isLoading = false
                        }

                        is Result.Success -> {
                            // The raw body bytes go to a temp file in the app's external Downloads
                            // folder. For file_ext "jpg", createTempFile yields a name like
                            // temp<digits>.jpg. Its path and the idol name are then passed to
                            // MediaDownloader.
                            val bytes = response.body().toByteArray()
                            val tempDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                            val tempFile = File.createTempFile("temp", ".$fileExt", tempDir)
                            val fos = FileOutputStream(tempFile)
                            fos.write(bytes)
                            val savedPath = tempFile.path
                            MediaDownloader.downloadToAlbum(activity, savedPath, idolName ?: "KDOL")
                            fos.close()
                        }
                    }
                }
        }
    }

    /**
     * Puts the text on the clipboard under the label KDOL_COPY, then calls the page's
     * kdol_ret_app_copy_msg.
     */
    private fun copyToClipboard(activity: MainActivity, text: String) {
        val clipboard = activity.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("KDOL_COPY", text)
        clipboard.setPrimaryClip(clip)
        ScriptRunner.evaluateJavascript("kdol_ret_app_copy_msg()")
    }

    private fun showRewardAd1(activity: MainActivity, title: String) {
        // Slot 1 records the title and index 1 in AppState, shows the overlay for 5 s and plays
        // LevelPlayAdManager's rewarded ad.
        AppState.pageTitle = title
        AppState.pageIndex = 1
        activity.showLoadingOverlay(5000L)
        LevelPlayAdManager.showRewardedAd()
    }

    private fun showRewardAd1Mul(activity: MainActivity, _title: String) {
        // Slot 2 records index 2, shows a 3 s overlay and loads a TnkAdManager interstitial with
        // the title.
        AppState.pageTitle = _title
        AppState.pageIndex = 2
        activity.showLoadingOverlay(3000L)
        TnkAdManager.loadInterstitial(activity, _title)
    }

    private fun showRewardAd1Mul3(activity: MainActivity, _title: String) {
        // Slot 3 records index 3 and shows a large ad through TargetPickLargeAds with fixed
        // numeric arguments.
        AppState.pageTitle = _title
        AppState.pageIndex = 3
        activity.showLoadingOverlay(3000L)
        TargetPickLargeAds.showLargeAd(activity, 1673, 32776, 806397, "1")
    }

    private fun showRewardAd1Mul4(activity: MainActivity, _title: String) {
        // Slot 4 records index 4 and plays the same rewarded ad as slot 1, behind a 3 s overlay.
        AppState.pageTitle = _title
        AppState.pageIndex = 4
        activity.showLoadingOverlay(3000L)
        LevelPlayAdManager.showRewardedAd()
    }

    private fun showIronSourceAd(activity: MainActivity, data: String) {
        // data must parse as JSON, or JSONObject throws before the overlay appears. The offerwall
        // opens only when TapjoyOfferwall.userId equals AppState.lastErrorCode as text, for
        // example "12345" against 12345; otherwise the page shows its ironsc_alert message.
        val jsonObj = JSONObject(data)
        activity.showLoadingOverlay(2000L)
        if (TapjoyOfferwall.userId != null && TapjoyOfferwall.userId == AppState.lastErrorCode.toString()) {
            TapjoyOfferwall.showOfferwall(activity)
        } else {
            ScriptRunner.evaluateJavascript("kdol_fade_alert_lang('ironsc_alert')")
        }
    }

    private fun showRewardAd18(activity: MainActivity, @Suppress("UNUSED_PARAMETER") _title: String) {
        // Opens AdGateOfferWall only for a positive lastErrorCode, passed as the id string; zero
        // or a negative code does nothing.
        if (AppState.lastErrorCode > 0) {
            activity.showLoadingOverlay(3000L)
            AdGateOfferWall.loadOfferWall(activity, AppState.lastErrorCode.toString())
        }
    }

    private fun showRewardAd14(@Suppress("UNUSED_PARAMETER") _title: String) {
        // Applies the same id-equality check against FairBidOfferWall.userId before showing it.
        if (FairBidOfferWall.userId != null && FairBidOfferWall.userId == AppState.lastErrorCode.toString()) {
            FairBidOfferWall.show()
        } else {
            ScriptRunner.evaluateJavascript("kdol_fade_alert_lang('ironsc_alert')")
        }
    }

    private fun showRewardAd16(activity: MainActivity, @Suppress("UNUSED_PARAMETER") _title: String) {
        // Applies the same id-equality check against TnkAdManager.currentUserId before showing the
        // ad list.
        if (TnkAdManager.currentUserId != null && TnkAdManager.currentUserId == AppState.lastErrorCode.toString()) {
            TnkAdManager.showAdList(activity)
        } else {
            ScriptRunner.evaluateJavascript("kdol_fade_alert_lang('ironsc_alert')")
        }
    }

    private fun showRewardAd28(activity: MainActivity, @Suppress("UNUSED_PARAMETER") _title: String) {
        // Applies the same id-equality check against AdPopcornRewardManager.userId before opening
        // its offerwall.
        if (AdPopcornRewardManager.userId != null && AdPopcornRewardManager.userId == AppState.lastErrorCode.toString()) {
            AdPopcornRewardManager.openOfferwall(activity)
        } else {
            ScriptRunner.evaluateJavascript("kdol_fade_alert_lang('ironsc_alert')")
        }
    }

    private fun startPremium(activity: MainActivity, productId: String) {
        // "real_kdol_premium" starts a subscription; any other id starts a one-time purchase.
        if (productId == "real_kdol_premium") {
            BillingManager.launchSubscriptionFlow(activity, productId)
        } else {
            BillingManager.launchPurchaseFlow(activity, productId)
        }
    }

    private fun buyScoin(activity: MainActivity, productId: String) {
        // Coin purchases always go through the one-time purchase flow.
        BillingManager.launchPurchaseFlow(activity, productId)
    }

    private fun restorePremium(activity: MainActivity, @Suppress("UNUSED_PARAMETER") productId: String) {
        // Runs the purchase-history query in a coroutine on the main dispatcher under job; the
        // bridge argument is ignored.
        activity.launch {
            BillingManager.queryPurchaseHistory(false)
        }
    }

    /**
     * Wraps handler in a JsMessageBridge that carries AppState.platformThreadHandler, so that
     * handler must be set before any bridge is registered.
     */
    private fun addJsInterface(name: String, handler: (String) -> Unit) {
        binding.mainWebView.addJavascriptInterface(
            JsMessageBridge(handler, AppState.platformThreadHandler),
            name
        )
    }
}
