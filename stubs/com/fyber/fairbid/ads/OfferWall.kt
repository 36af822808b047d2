// Stand-in for the FairBid (Digital Turbine) offer wall SDK, which is not served: after start, show "opens" the wall
// and closes it again, telling the listener on the main looper, so the app's offer-wall flow runs.
package com.fyber.fairbid.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.OfferWallListener

object OfferWall {
    private var listener: OfferWallListener? = null
    private var userId: String? = null

    fun setUserId(userId: String) {
        this.userId = userId
    }

    /**
     * Only the listener is kept here. The app id, activity and privacy arguments go unused, unlike
     * the SDK, which starts with them.
     */
    fun start(activity: Activity, appId: String, listener: OfferWallListener, disableAdvertisingId: Boolean, privacySettings: Any?) {
        this.listener = listener
    }

    fun show(placementId: String? = null) {
        val listener = listener ?: return
        Handler(Looper.getMainLooper()).post {
            if (userId == null) {
                listener.onShowError(placementId, OfferWallError())
            } else {
                listener.onShow(placementId)
                listener.onClose(placementId)
            }
        }
    }
}
