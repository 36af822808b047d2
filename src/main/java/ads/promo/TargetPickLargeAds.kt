/*
 * Requests one large popup ad through AdManPage and chains to other formats from its listener.
 * showLargeAd builds AdData from the publisher, media and section ids and the popup type, then
 * starts the request. An error or failure moves on to the small popup with fixed ids, and a
 * destroy event opens the large fallback ad.
 */
package ads.promo

import ad.view.AdManPage
import android.content.Context
import android.os.Handler
import com.talrofen.kdol_flutter.util.ScriptRunner
import com.mmc.man.data.AdData
import ad.listener.AdListener2
import unnamed.FallbackAds

object TargetPickLargeAds {
    private var adManager: AdManPage? = null

    fun showLargeAd(context: Context, publisher: Int, media: Int, section: Int, popupType: String) {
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
        // one, such as the main thread; each call replaces the stored page with a new one.
        adManager = AdManPage(context).apply {
            setAutoFinish("1")
            setData(adData, TargetPickLargeListener(context))
            request(Handler())
        }
    }

    class TargetPickLargeListener(private val context: Context) : AdListener2 {
        override fun onAdSuccessCode(v: Any, id: String, type: String, status: String, jsonDataString: String) {
            // Nothing
        }

        override fun onAdErrorCode(v: Any, id: String, type: String, status: String, failingUrl: String) {
            ScriptRunner.logMessage("TargetPickLarge onAdErrorCode $status")
            TargetPickSmallAds.showSmallAd(context, 1673, 32776, 810514, "1")
        }

        override fun onAdFailCode(v: Any, id: String, type: String, status: String, jsonDataString: String) {
            ScriptRunner.logMessage("TargetPickLarge onAdFailCode $status")
            TargetPickSmallAds.showSmallAd(context, 1673, 32776, 810514, "1")
        }

        override fun onAdEvent(v: Any, id: String, type: String, status: String, jsonDataString: String) {
            if(type =="destroy") {
                FallbackAds.showLarge("1")
            }
        }
    }
}
