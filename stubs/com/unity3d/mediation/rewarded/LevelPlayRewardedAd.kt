// Stand-in for the LevelPlay rewarded ad unit (SDK not served): loadAd reports a load, showAd a display, the reward
// and the close, each through the listener on the main looper.
package com.unity3d.mediation.rewarded

import android.app.Activity
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.onMain

class LevelPlayRewardedAd(private val adUnitId: String) {
    private var listener: LevelPlayRewardedAdListener? = null
    var isAdReady = false
        private set

    fun setListener(listener: LevelPlayRewardedAdListener) {
        this.listener = listener
    }

    /**
     * Always succeeds at once; a real load can fail through onAdLoadFailed.
     */
    fun loadAd() = onMain {
        isAdReady = true
        listener?.onAdLoaded(LevelPlayAdInfo(adUnitId))
    }

    /**
     * Ignores the activity and shows nothing; displayed, rewarded and closed fire at once.
     */
    fun showAd(activity: Activity) = onMain {
        val info = LevelPlayAdInfo(adUnitId)
        if (!isAdReady) {
            listener?.onAdDisplayFailed(LevelPlayAdError(adUnitId, 509, "No ad to show"), info)
            return@onMain
        }
        isAdReady = false
        listener?.onAdDisplayed(info)
        listener?.onAdRewarded(LevelPlayReward(), info)
        listener?.onAdClosed(info)
    }
}

class LevelPlayReward

interface LevelPlayRewardedAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(adError: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo)
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdClosed(adInfo: LevelPlayAdInfo)
    fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo)
}
