/*
 * Follows the same request flow as the large popup but takes a different next step when no ad can
 * be shown. An error or failure loads a rewarded video through the reward manager, passing
 * AppState.lastErrorCode as a string, and a destroy event opens the large fallback ad. Each call
 * only starts this chain and returns nothing to its caller.
 */
package ads.promo

import ad.view.AdManPage
import android.content.Context
import android.os.Handler
import com.talrofen.kdol_flutter.util.AppState
import com.talrofen.kdol_flutter.util.ScriptRunner
import com.mmc.man.data.AdData
import ad.listener.AdListener2
import unnamed.FallbackAds

object TargetPickSmallAds {
    private var adManager: AdManPage? = null

    /**
     * Called directly and also from the large popup's listener after a failure, in which case it
     * gets that listener's context.
     */
    fun showSmallAd(context: Context, publisher: Int, media: Int, section: Int, popupType: String) {
        val adData = AdData().apply {
            S(
                "inter", "2", publisher, media, section,
                "https://play.google.com/store/apps/details?id=com.talrofen.kdol_flutter&hl=ko&gl=US",
                context.packageName, "KDOL", 0, 0
            )
            P("0")
            a0(popupType)
            Y("0")
        }
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one; each call replaces the stored page with a new one.
        adManager = AdManPage(context).apply {
            setAutoFinish("1")
            setData(adData, TargetPickSmallListener(context))
            request(Handler())
        }
    }

    class TargetPickSmallListener(private val context: Context) : AdListener2 {
        override fun onAdSuccessCode(v: Any, id: String, type: String, status: String, jsonDataString: String) {
            // Nothing
        }

        override fun onAdErrorCode(v: Any, id: String, type: String, status: String, failingUrl: String) {
            ScriptRunner.logMessage("TargetPickSmall onAdErrorCode $status")
            AdPopcornRewardManager.loadRewardVideoAd(context, AppState.lastErrorCode.toString())
        }

        override fun onAdFailCode(v: Any, id: String, type: String, status: String, jsonDataString: String) {
            ScriptRunner.logMessage("TargetPickSmall onAdFailCode $status")
            AdPopcornRewardManager.loadRewardVideoAd(context, AppState.lastErrorCode.toString())
        }

        override fun onAdEvent(v: Any, id: String, type: String, status: String, jsonDataString: String) {
            if(type =="destroy") {
                FallbackAds.showLarge("1")
            }
        }
    }
}
