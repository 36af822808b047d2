package ads.promo

import android.content.Context
import com.adgatemedia.sdk.classes.AdGateMedia

/**
 * AdGate Media 오퍼월 지원 클래스
 * - 오퍼월 광고 로드 및 표시 기능 제공
 */
object AdGateOfferWall {
    /**
     * 오퍼월 광고 표시
     */
    @JvmStatic
    private fun showOfferWall(context: Context) {
        // 오퍼월을 표시하고, 닫힐 때 onOfferWallClosed 콜백 호출
        AdGateMedia
            .getInstance()
            .showOfferWall(context) { onOfferWallClosed() }
    }

    /**
     * 오퍼월 광고가 닫혔을 때 호출
     * - 추가적인 후속 처리가 필요하다면 여기에 구현
     */
    @JvmStatic
    private fun onOfferWallClosed() {
    }

    /**
     * 오퍼월 광고 로드 에러 처리
     * @param errorMessage 에러 메시지
     */
    @JvmStatic
    private fun onLoadError(errorMessage: String) {
    }

    /**
     * 오퍼월 광고 로드 및 표시
     * @param context 화면 컨텍스트
     * @param userId 광고 적립용 사용자 ID
     */
    fun loadOfferWall(context: Context, userId: String) {
        // The only sub-ID is key s1 with the value "s1", the same for every user.
        val subIdMap = HashMap<String, String>()
        // 서브 아이디 설정
        subIdMap["s1"] = "s1"

        // A successful load shows the wall right away. A failure hands the message to onLoadError.
        AdGateMedia
            .getInstance()
            .loadOfferWall(
            context, "YOUR_ADGATE_WALL_CODE", userId, subIdMap, { showOfferWall(context) }, { onLoadError(it) }
        )
    }
}
