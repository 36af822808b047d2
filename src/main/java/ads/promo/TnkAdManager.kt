package ads.promo

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.talrofen.kdol_flutter.util.ScriptRunner
import com.tnkfactory.ad.AdError
import com.tnkfactory.ad.AdItem
import com.tnkfactory.ad.AdListener
import com.tnkfactory.ad.CloseAdItem
import com.tnkfactory.ad.InterstitialAdItem
import com.tnkfactory.ad.TnkSession
import unnamed.RewardTracker
import kotlin.system.exitProcess

/**
 * TNK(티앤케이) 광고 매니저
 *
 * - 보상형 인터스티셜 광고 로드/표시
 * - 광고 닫힘/보상/오류 리스너 관리
 * - 종료 확인 다이얼로그 제공
 */
object TnkAdManager : AdListener() {

    // 전역 유저 ID 변수 (SDK 세션과 동기화)
    @get:JvmName("currentUserIdValue")
    var currentUserId: String? = null
        /**
         * This changes only through setUserId, which also passes the same ID to TnkSession.
         */
        private set
    fun getCurrentUserId() = currentUserId

    /** 현재 로드된 인터스티셜 광고 */
    private var interstitialAd: InterstitialAdItem? = null
    private var closeAdItem: CloseAdItem? = null
    /** 보상 광고 배치 ID */
    private var rewardPlacementId: String = "android_reward"

    /**
     * 유저 ID 설정 (TNK SDK)
     * - 광고 추적용 식별자
     */
    fun setUserId(context: Context, userId: String) {
        currentUserId = userId
        TnkSession.setUserName(context, userId)
    }

    /**
     * TNK 광고 초기화
     * - 인터스티셜 광고 로드
     */
    fun initAds(context: Context) {
        // 보상형 인터스티셜 광고 초기화
        interstitialAd = InterstitialAdItem(context, rewardPlacementId).apply {
            // This object is the listener. So onLoad shows the ad as soon as it loads, and onError
            // falls back to LevelPlayAdManager.
            setListener(this@TnkAdManager) // 리스너 등록 (콜백 수신)
        }
        // 종료 광고 초기화 및 로드
        closeAdItem = CloseAdItem(context, "exit_ad")
        // The exit ad is loaded here so showExitAd can show it later. Before initAds runs,
        // showExitAd does nothing.
        closeAdItem?.load()
        val listener = ExitDialogListener(context)
        closeAdItem?.setListener(listener)
    }

    fun showExitAd() {
        closeAdItem?.show()
    }

    fun showAdList(activity: Activity) {
        // 광고 리스트 출력
        TnkSession.showAdList(activity);
    }

    /**
     * 인터스티셜 광고 로드
     */
    fun loadInterstitial(context: Context, a_url: String) {
        // This does nothing before initAds. The ad is then shown from onLoad, not from here.
        interstitialAd?.load()
    }


    /**
     * 광고가 정상적으로 로드되면 즉시 표시
     */
    override fun onLoad(item: AdItem?) {
        super.onLoad(item)
        // Any ad that loads is shown at once, so a load call also acts as a request to display.
        item?.show()
    }

    override fun onShow(item: AdItem?) {
        super.onShow(item)
        ScriptRunner.logMessage("TNK onShow")
        // This is reported on show, before any close or video-completion callback.
        RewardTracker.shown("1")
    }

    /**
     * 광고 닫힘 전/후 처리
     */
    override fun onClose(item: AdItem?, type: Int) {
        super.onClose(item, type)
        ScriptRunner.logMessage("tnk onClose")
    }


    /**
     * 동영상 광고 재생 완료 시 로그 기록
     */
    override fun onVideoCompletion(item: AdItem?, result: Int) {
        super.onVideoCompletion(item, result)
        ScriptRunner.logMessage("tnk onVideoCompletion")
    }

    /**
     * 광고 로드/표시 실패 시
     * - 자동으로 LevelPlayAdManager.showRewardedAd() 호출
     */
    override fun onError(item: AdItem?, error: AdError?) {
        super.onError(item, error)
        // Every TNK error, from load or show and for any item, starts a LevelPlay rewarded ad.
        LevelPlayAdManager.showRewardedAd()
    }

    // 종료 콜백
    class ExitDialogListener(private val context: Context) : CloseAdItem.CloseAdListener() {
        override fun onCancel() {
            super.onCancel()
        }

        override fun onConfirm() {
            exitApplication()
        }

        // 종료 광고 오류 시 호출
        override fun onError() {
            // 종료 확인 알림창 생성
            AlertDialog.Builder(context)
                .setMessage("앱을 종료하시겠습니까?")
                .setNegativeButton("취소") { _, _ -> dismissDialog() }  // 왼쪽 버튼
                .setPositiveButton("종료") { _, _ -> exitApplication() }  // 오른쪽 버튼
                .show()  // 다이얼로그 표시
        }

        private fun dismissDialog() {

        }

        private fun exitApplication() {
            // exitProcess(0) ends the whole process at once. Activities are not finished first.
            exitProcess(0) // 앱 종료
        }

        // 광고 윈도우 노출 시 호출됨
        override fun onShow(adItem: AdItem) {
            super.onShow(adItem)
        }

        // 광고 클릭 시 호출됨
        override fun onClickAd(adItem: AdItem) {
            super.onClickAd(adItem)
        }
    }


}
