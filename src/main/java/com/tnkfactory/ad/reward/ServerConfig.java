/*
 * Holds one shared set of default screen texts and display values, created lazily by getInstance
 * and read as plain fields by the SDK's views. Message templates carry placeholders that the code
 * reading them fills in before showing them. getPointInfo reaches the session request through
 * ApiProvider rather than through an instance field.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.content.res.Resources;

import com.tnkfactory.framework.vo.ValueObject;

/** The texts and display settings of the SDK's screens. */
class ServerConfig {
    private static ServerConfig instance;

    /**
     * Synchronized so two threads asking first cannot create two instances; all later calls return
     * the same object.
     */
    static synchronized ServerConfig getInstance() {
        if (instance == null) instance = new ServerConfig();
        return instance;
    }

    /**
     * Read from the system resources once, when the instance is made, so later display or
     * configuration changes are not picked up.
     */
    float scale = Resources.getSystem().getDisplayMetrics().density;
    /**
     * A smallest width of 600 dp or more counts as a tablet in either orientation; e.g. a 360 dp
     * phone gives false.
     */
    boolean isTablet = Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;

    String defaultTitle = "무료 포인트 받기";
    String headerTitle = "참여 방법";
    String cpsHeaderTitle = "구매 적립 방법";
    String okText = "확인";
    String cancelText = "취소";
    String installButtonText = "설치하기";
    String actionButtonText = "참여하기";
    String joinButtonText = "참여하기";
    String launchButtonText = "실행하기";
    String attendButtonText = "출석하기";
    String defaultConfirmText = "참여하기";
    String defaultJoinDesc = "앱을 설치하고 실행하면 포인트가 적립됩니다.";
    String webContentsDesc = "페이지에 참여하면 포인트가 적립됩니다.";
    String userNameLengthMessage = "사용자명은 256 바이트를 넘을 수 없습니다.";
    /**
     * A String.format pattern whose %d takes an integer count.
     */
    String waitCountMessage = "%d초 후에 건너뛸 수 있습니다.";
    String noClickMessage = "영상을 끝까지 시청해 주세요.";

    /**
     * Braced names such as {unit}, {attend} and {left_hour} are literal markers that the code
     * reading these fields must replace; nothing here substitutes them.
     */
    String installMessage = "설치 후 실행하면 {unit}이(가) 적립됩니다.";
    String wowInstallMessage = "설치 후 실행하면 {unit}이(가) 바로 적립됩니다.";
    String executeMessage = "실행하면 {unit}이(가) 적립됩니다.";
    String specialActionMessage = "특별 미션을 완료하면 적립됩니다.";
    String fixedActionMessage = "참여를 완료하면 적립됩니다.";
    String attendMessage = "{attend}일째 출석하면 적립됩니다.";

    String errorMessage = "광고를 열 수 없습니다.";
    String defaultErrorMessage = "잠시 후 다시 시도해 주세요.";
    String authFailMessage = "참여할 수 없는 광고입니다.";
    String apiNotExistsMessage = "지원하지 않는 요청입니다.";
    String serverErrorMessage = "서버 오류가 발생했습니다.";
    String geoLocationMessage = "참여할 수 없는 지역입니다.";
    String appNotExistMessage = "광고가 종료되었습니다.";
    String dataNotExistMessage = "광고 정보가 없습니다.";
    String incorrectParameterMessage = "요청 값이 올바르지 않습니다.";
    String notOpenHoursMessage = "{left_hour}시간 후에 참여할 수 있습니다.";
    String installConfirmMessage = "앱을 설치하시겠습니까?";
    String installerMissingMessage = "앱을 설치할 마켓이 없습니다.";
    String notInstalledMessage = "앱이 설치되어 있지 않습니다.";
    String launchErrorMessage = "앱을 실행할 수 없습니다.";
    String launchFailedMessage = "앱을 실행하지 못했습니다.";

    /**
     * Labels for campaign types; each field holds only the text, and the choice of label for a
     * type is made where these fields are read.
     */
    String campnFirstSell = "첫 판매";
    String campnBest = "베스트";
    String campnNew = "신규";
    String campnSpecial = "스페셜";
    String campnPlusOne = "+1";
    String campnPlusTwo = "+2";
    String campnPlusRetention = "재방문";
    String campnSpecialPpa = "스페셜 참여";
    String campnSpecialNew = "스페셜 신규";
    String campnMyCampaign = "나의 캠페인";
    String campnPlusBonus = "보너스";
    String campnPlusOneBonus = "+1 보너스";
    String campnPlusTwoBonus = "+2 보너스";
    String campnPlusThreeBonus = "+3 보너스";
    String campnPlusNoAction = "간편 적립";
    String campnPlusReaction = "반응형";
    String campnPlusConsumn = "구매형";
    String campnPlusOneDayBonus = "오늘의 보너스";
    String campnPlusExtraBonus = "추가 보너스";
    String campnDevColBest = "개발사 베스트";
    String campnDevColNew = "개발사 신규";
    String campnDevColSpecial = "개발사 스페셜";
    String campnDevColPlusOne = "개발사 +1";
    String campnRewardPreOpen = "사전 오픈";
    String campnRewardPlusHint = "힌트";
    String campnCpa = "참여형";
    String campnDefault = "리워드";

    // the list filter popup
    String privacyThirdPartyTitle = "정렬";
    String privacyAgreeLabel = "최신순";
    String privacyDisagreeLabel = "포인트순";
    String privacyCollectTitle = "광고 종류";
    String privacyRequiredLabel = "참여형";
    String privacyOptionalLabel = "쇼핑";
    String privacyOptionalItemTitle = "쇼핑 분류";
    String privacyOptionalItemLabel1 = "식품";
    String privacyOptionalItemLabel2 = "상품";
    String privacyOptionalItemLabel3 = "생활";
    String privacyOptionalItemLabel4 = "건강";
    String privacyOptionalItemLabel5 = "뷰티";
    String privacyCancelLabel = "취소";
    String privacyConfirmLabel = "적용";

    String formatPoint(long point) {
        // Formatting is left entirely to Utils.setNumDecimal.
        return Utils.setNumDecimal(point);
    }

    /** The user's point request: the session's base request, which names the user. */
    ValueObject getPointInfo(Context context) {
        // Asks ApiProvider for the context's request on each call instead of keeping it, so each
        // result is built from the request current at that moment.
        return ApiProvider.getInstance(context).getRequest().buildBaseRequest(context);
    }
}
