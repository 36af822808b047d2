/*
 * Connects Tapjoy with the app's user id and shows the offerwall placement on request. initialize
 * must run first: connect is asynchronous, and on success ConnectListener registers the context as
 * the current activity. showOfferwall sets the given activity and requests the placement with this
 * object as listener, and onRequestSuccess shows the content when any is available. Every other
 * callback, including connect failure, ignores its event.
 */
package ads.promo

import android.app.Activity
import android.content.Context
import com.tapjoy.TJActionRequest
import com.tapjoy.TJConnectListener
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.Tapjoy
import java.util.Hashtable

object TapjoyOfferwall : TJPlacementListener {

    // Read both as userId and as getUserId() by the app.
    @get:JvmName("userIdValue")
    var userId: String? = null
        private set

    fun getUserId(): String? = userId

    fun initialize(context: Context, userId: String) {
        this.userId = userId

        val connectFlags = Hashtable<String, Any>()
        // The same user id also goes into the connect flags under the SDK's user-id option.
        connectFlags["TJC_OPTION_USER_ID"] = userId

        Tapjoy.connect(
            context,
            "YOUR_TAPJOY_SDK_KEY",
            connectFlags,
            ConnectListener(context)
        )
    }

    fun showOfferwall(activity: Activity) {
        Tapjoy.setActivity(activity)

        val placement = Tapjoy.getPlacement("Offerwall", this)
        placement.requestContent()
    }

    override fun onContentReady(placement: TJPlacement?) {
    }

    override fun onContentDismiss(placement: TJPlacement?) {
    }

    override fun onRequestSuccess(tjPlacement: TJPlacement) {
        if (tjPlacement.isContentAvailable) {
            tjPlacement.showContent()
        }
    }

    override fun onRequestFailure(placement: TJPlacement?, error: TJError?) {
    }

    override fun onContentShow(placement: TJPlacement?) {
    }

    override fun onClick(placement: TJPlacement?) {
    }

    override fun onPurchaseRequest(placement: TJPlacement?, request: TJActionRequest?, productId: String?) {
    }

    override fun onRewardRequest(
        placement: TJPlacement?,
        request: TJActionRequest?,
        rewardId: String?,
        amount: Int
    ) {
    }

    private class ConnectListener(private val context: Context) : TJConnectListener {
        override fun onConnectSuccess() {
            Tapjoy.setActivity(context as Activity)
        }

        override fun onConnectFailure() {
        }
    }
}
