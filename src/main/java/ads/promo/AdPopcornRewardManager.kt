package ads.promo

import android.app.Activity
import android.content.Context
import com.igaworks.adpopcorn.Adpopcorn
import com.igaworks.ssp.AdPopcornSSP
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener
import unnamed.RewardTracker

/**
 * AdPopcorn 보상형 광고 및 오퍼월 매니저
 * - 보상형 동영상 광고 로드/표시
 * - 전면형 오퍼월 표시
 * - 사용자별 보상 적립 콜백 처리
 */

object AdPopcornRewardManager {
    // 전역 보상형 광고 객체
    private var rewardVideoAd: AdPopcornSSPRewardVideoAd? = null
    private var lastUserId: String? = null
    @get:JvmName("userIdValue")
    val userId get() = lastUserId

    fun getRewardVideoAd(): AdPopcornSSPRewardVideoAd? {
        return rewardVideoAd
    }

    fun getUserId(): String? {
        return lastUserId;
    }

    // 유저 ID 설정 (SDK 초기화 및 보상 추적용)
    fun setUserId(context: Context, uid: String) {
        lastUserId = uid;
        Adpopcorn.setUserId(context, uid)
    }

    // 전면형 오퍼월 오픈
    fun openOfferwall(activity: Activity) {
        Adpopcorn.openOfferwall(activity)
    }

    fun loadRewardVideo(activity: Activity) {
        // Each call replaces the previous ad object. The listener reads this field when a load
        // ends, so it shows whichever ad was created last.
        rewardVideoAd = AdPopcornSSPRewardVideoAd(activity).apply {
            // AdPopcorn 콘솔에서 생성된 placement id
            setPlacementId("YOUR_ADPOPCORN_PLACEMENT_ID")
            setNetworkScheduleTimeout(10) // 네트워크 스케줄 타임아웃
            setRewardVideoAdEventCallbackListener(RewardVideoListener())
        }
    }

    // 보상형 광고 로드 및 표시
    fun loadRewardVideoAd(context: Context, uid: String) {
        // This sets the ID on AdPopcornSSP, and lastUserId is not updated. setUserId sets the ID
        // on Adpopcorn only. The load is skipped if loadRewardVideo has not run.
        AdPopcornSSP.setUserId(context, uid) // 보상 추적용 유저 ID
        rewardVideoAd?.loadAd()
    }

    // 보상형 동영상 광고 콜백
    class RewardVideoListener: IRewardVideoAdEventCallbackListener {
        override fun OnRewardVideoAdClicked() { }
        override fun OnRewardVideoAdClosed() { }
        // 광고 로드 실패 시 LevelPlay로 fallback
        override fun OnRewardVideoAdLoadFailed(errorCode: SSPErrorCode) {
            // A load failure and an open failure both fall back to
            // LevelPlayAdManager.showRewardedAd.
            LevelPlayAdManager.showRewardedAd();
        }

        // 광고 로드 성공 시 즉시 노출
        override fun OnRewardVideoAdLoaded() {
            val ad = AdPopcornRewardManager.getRewardVideoAd()
            // The ad is shown through the shared field, not the object that raised the callback.
            ad?.showAd()
        }

        // 광고 오픈 실패
        override fun OnRewardVideoAdOpenFalied() {
            LevelPlayAdManager.showRewardedAd();
        }
        override fun OnRewardVideoAdOpened() { }
        // 보상형 광고 시청 완료 후 보상 처리
        override fun OnRewardVideoPlayCompleted(rewardCnt: Int, isAdComplete: Boolean) {
            // Completion is reported whatever rewardCnt and isAdComplete hold.
            RewardTracker.completed("1")
        }
    }
}
