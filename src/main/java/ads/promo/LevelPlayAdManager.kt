/*
 * Wraps LevelPlay as one listener for initialization, one rewarded and one interstitial ad unit,
 * with all state held in this object. initialize stores the user id and a weak activity reference,
 * and the SDK then calls onInitSuccess, which creates both ad objects and starts a rewarded load.
 * showRewardedAd either shows a ready ad or marks a pending show that onAdLoaded completes. Load
 * or display failures while a reward is requested fall back to FallbackAds chosen by
 * AppState.pageIndex. An interstitial is shown as soon as it loads if the activity is still alive,
 * and each closed rewarded ad starts the next load.
 */
package ads.promo

import android.app.Activity
import com.talrofen.kdol_flutter.util.AppState
import com.talrofen.kdol_flutter.util.ScriptRunner
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import java.lang.ref.WeakReference
import unnamed.FallbackAds

object LevelPlayAdManager : LevelPlayInitListener, LevelPlayRewardedAdListener, LevelPlayInterstitialAdListener {
    private const val APP_KEY = "YOUR_LEVELPLAY_APP_KEY"
    /**
     * Callbacks tell rewarded events from interstitial ones by comparing adInfo.adUnitId with
     * these two constants.
     */
    private const val INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    private const val REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID"
    private var userId: String? = null
    private var rewardedAd: LevelPlayRewardedAd? = null
    private var interstitialAd: LevelPlayInterstitialAd? = null
    /**
     * Weak so that this process-long object does not keep a finished activity alive; every show
     * path checks that it is still present and neither finishing nor destroyed.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * True from a show request until the reward, the close or a failure; load and display failures
     * trigger the fallback ad only while it is set.
     */
    private var rewardRequested = false
    /**
     * True between loadAd and the load callback, so a show request waits for the running load
     * instead of starting a second one.
     */
    private var rewardedLoading = false
    // Set when a show was requested while the rewarded ad was still loading.
    private var showRewardedWhenLoaded = false

    fun getUserId(): String? = userId

    /**
     * Must run before any show, since showRewardedAd needs the stored activity; the SDK reports
     * the result through onInitSuccess or onInitFailed on this object.
     */
    fun initialize(context: Activity, userId: String) {
        ScriptRunner.logMessage("IronSource LevelPlay initialize")
        this.userId = userId
        this.activityRef = WeakReference(context)
        val initRequest = LevelPlayInitRequest.Builder(APP_KEY)
            .withUserId(userId)
            .build()
        LevelPlay.init(context, initRequest, this)
    }

    /**
     * Called after init success, after each rewarded close and when a show finds no ready ad; the
     * flag it sets lets showRewardedAd defer rather than load twice.
     */
    fun loadRewardedAd() {
        ensureRewardedAd()
        val adInstance = rewardedAd
        if (adInstance == null) {
            ScriptRunner.logMessage("IronSource LevelPlay rewarded ad not prepared", messageType = "e")
            return
        }
        adInstance.loadAd()
        rewardedLoading = true
    }

    /**
     * Once this load succeeds, onAdLoaded displays the interstitial immediately, so a call here
     * amounts to asking for one to be shown.
     */
    fun loadInterstitialAd() {
        ensureInterstitialAd()
        val instance = interstitialAd
        if (instance == null) {
            ScriptRunner.logMessage("IronSource LevelPlay interstitial ad not prepared", messageType = "e")
            return
        }
        instance.loadAd()
    }

    /**
     * The flag is set first so that a later failure, even in an asynchronous load, can route to
     * the fallback ad; the two early returns clear it again because no ad will follow. If the ad
     * is not ready, a running load gets showRewardedWhenLoaded so that onAdLoaded displays it;
     * otherwise a new load starts.
     */
    fun showRewardedAd() {
        rewardRequested = true
        ensureRewardedAd()
        val adInstance = rewardedAd
        val activity = activityRef?.get()
        if (adInstance == null) {
            ScriptRunner.logMessage("IronSource LevelPlay rewarded ad instance missing", messageType = "e")
            rewardRequested = false
            return
        }
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            ScriptRunner.logMessage("IronSource LevelPlay activity context unavailable", messageType = "e")
            rewardRequested = false
            return
        }
        if (adInstance.isAdReady) {
            // runOnUiThread runs the show at once when already on the main thread and posts it
            // there otherwise.
            activity.runOnUiThread { showRewardedAdFromRequest(adInstance, activity) }
        } else {
            if (rewardedLoading) {
                showRewardedWhenLoaded = true
            } else {
                loadRewardedAd()
            }
        }
    }

    /**
     * Keeps a single ad object per unit; a repeat call only sets this object as listener again.
     */
    private fun ensureRewardedAd() {
        if (rewardedAd == null) {
            rewardedAd = LevelPlayRewardedAd(REWARDED_AD_UNIT_ID)
        }
        rewardedAd?.setListener(this)
    }

    private fun ensureInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = LevelPlayInterstitialAd(INTERSTITIAL_AD_UNIT_ID)
        }
        interstitialAd?.setListener(this)
    }

    private fun showRewardedAdFromRequest(adInstance: LevelPlayRewardedAd, activity: Activity) {
        adInstance.showAd(activity)
    }

    private fun showRewardedAdOnUi(adInstance: LevelPlayRewardedAd, activity: Activity) {
        adInstance.showAd(activity)
    }

    private fun showInterstitialAdOnUi(adInstance: LevelPlayInterstitialAd, activity: Activity) {
        adInstance.showAd(activity)
    }

    /**
     * Picks the fallback format from the current page: 1 interstitial, 2 small, 3 large, 4 banner;
     * any other value, such as 0, shows nothing.
     */
    private fun showFallbackAd() {
        when (AppState.pageIndex) {
            1 -> FallbackAds.showInterstitial("1")
            2 -> FallbackAds.showSmall("1")
            3 -> FallbackAds.showLarge("1")
            4 -> FallbackAds.showBanner("1")
        }
    }

    /**
     * Both ad objects are created here, but only the rewarded one is loaded up front so that it
     * can be ready before the first show request.
     */
    override fun onInitSuccess(configuration: LevelPlayConfiguration) {
        ScriptRunner.logMessage("ironSource initialized with userId $userId")
        ensureRewardedAd()
        ensureInterstitialAd()
        loadRewardedAd()
    }

    override fun onInitFailed(error: LevelPlayInitError) {
        ScriptRunner.logMessage("ironSource init failed: ${error.errorCode} - ${error.errorMessage}", messageType = "e")
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        when (adInfo.adUnitId) {
            REWARDED_AD_UNIT_ID -> {
                ScriptRunner.logMessage("IronSource rewarded onAdLoaded")
                rewardedLoading = false
                // A deferred show goes ahead only if the activity and the ad are still usable; the
                // pending flag is cleared either way so a later load does not show an ad nobody
                // asked for.
                if (showRewardedWhenLoaded) {
                    val activity = activityRef?.get()
                    val adInstance = rewardedAd
                    if (activity != null && adInstance != null && adInstance.isAdReady && !activity.isFinishing && !activity.isDestroyed) {
                        activity.runOnUiThread { showRewardedAdOnUi(adInstance, activity) }
                    }
                    showRewardedWhenLoaded = false
                }
            }
            INTERSTITIAL_AD_UNIT_ID -> {
                ScriptRunner.logMessage("IronSource interstitial onAdLoaded")
                val activity = activityRef?.get()
                val adInstance = interstitialAd
                // Interstitials have no pending-show flag: any successful load is displayed at
                // once while the activity is alive.
                if (activity != null && adInstance != null && adInstance.isAdReady && !activity.isFinishing && !activity.isDestroyed) {
                    activity.runOnUiThread { showInterstitialAdOnUi(adInstance, activity) }
                }
            }
        }
    }

    /**
     * Interstitial load failures are only logged; a rewarded failure ends the loading state and,
     * if a reward was requested, shows the fallback ad in its place.
     */
    override fun onAdLoadFailed(adError: LevelPlayAdError) {
        ScriptRunner.logMessage("IronSource onAdLoadFailed: ${adError.errorCode} - ${adError.errorMessage}", messageType = "e")
        if (adError.adUnitId == REWARDED_AD_UNIT_ID) {
            rewardedLoading = false
            if (rewardRequested) {
                showFallbackAd()
                rewardRequested = false
                showRewardedWhenLoaded = false
            }
        }
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        ScriptRunner.logMessage("IronSource onAdDisplayed for ${adInfo.adUnitId}")
    }

    /**
     * The two flags at the end are cleared whichever unit failed, while the fallback follows only
     * a requested rewarded ad.
     */
    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        ScriptRunner.logMessage("IronSource onAdDisplayFailed: ${error.errorCode} - ${error.errorMessage}", messageType = "e")
        if (adInfo.adUnitId == REWARDED_AD_UNIT_ID && rewardRequested) {
            showFallbackAd()
            rewardRequested = false
        }
        showRewardedWhenLoaded = false
        rewardedLoading = false
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        // No-op.
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        ScriptRunner.logMessage("IronSource onAdClicked for ${adInfo.adUnitId}")
    }

    /**
     * Starting the next load here lets the following show find a ready ad; the request ends on
     * close even when no reward was granted.
     */
    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        if (adInfo.adUnitId == REWARDED_AD_UNIT_ID) {
            ScriptRunner.logMessage("IronSource onAdClosed")
            loadRewardedAd()
            rewardRequested = false
        }
    }

    /**
     * Granting the reward also shows the fallback ad for the current page and ends the request, so
     * onAdClosed finds the flag already cleared.
     */
    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        if (adInfo.adUnitId == REWARDED_AD_UNIT_ID) {
            ScriptRunner.logMessage("IronSource onAdRewarded")
            showFallbackAd()
            rewardRequested = false
        }
    }
}
