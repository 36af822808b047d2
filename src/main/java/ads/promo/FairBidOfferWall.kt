package ads.promo

import android.app.Activity
import com.fyber.fairbid.ads.OfferWall
import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.OfferWallListener

object FairBidOfferWall {
    private var tag = ""
    var currentUserId: String? = null
        private set
    // The app reads the id both as userId and as getUserId().
    @get:JvmName("userIdValue")
    val userId get() = currentUserId
    fun getUserId() = currentUserId

    fun start(activity: Activity, uid: String) {
        // The ID is recorded before the SDK calls, so it stays set even if start throws.
        currentUserId = uid;
        OfferWall.setUserId(uid);// 사용자 아이디
        OfferWall.start(activity, "YOUR_FAIRBID_APP_ID", listener, false, null)
    }

    fun show() {
        // This always uses the placement named "Default"; callers cannot pick another.
        OfferWall.show(placementId = "Default")
    }

    // 오퍼월 활성화 이벤트 리스너 구현
    private val listener = object: OfferWallListener {
        // 오퍼월이 열릴 때 호출
        override fun onShow(placementId: String?) {
        }

        // 오퍼월 표시 실패 시 호출
        override fun onShowError(placementId: String?, error: OfferWallError) {
        }

        // 오퍼월이 닫힐 때 호출
        override fun onClose(placementId: String?) {
        }
    }
}
