/*
 * A lazy singleton holding the wall's Korean default texts; its fields are package-private and
 * mutable, so code in the package can change them on the shared instance.
 */
package com.tnkfactory.ad.reward;

/** The offer wall's own texts. */
class AdConfig {
    private static AdConfig instance;

    /**
     * synchronized, so two threads that ask at the same moment cannot build two instances.
     */
    static synchronized AdConfig getInstance() {
        if (instance == null) instance = new AdConfig();
        return instance;
    }

    String titleText = "무료 포인트 받기";
    String sortOnText = "최신순";
    String sortOffText = "포인트순";
    String allText = "전체";
    String foodText = "식품";
    String merchandiseText = "상품";
    String lifeText = "생활";
    String healthText = "건강";
    String beautyText = "뷰티";
    String confirmText = "확인";
    String cancelText = "닫기";
    String hideText = "더 이상 안보기";
    String resetText = "초기화";
    String resetMessage = "숨긴 광고를 다시 표시하고 목록을 새로 불러올까요?";
    /**
     * Holds a {0} placeholder, as privacyContent holds {device_id}; unless they are replaced, the
     * braces show as they are.
     */
    String longClickMessage = "{0} 광고를 더 이상 보지 않을까요?";
    String privacyTitle = "개인정보 수집 및 이용 동의";
    String privacyContent = "리워드 적립을 위해 광고 ID와 참여 기록을 수집하여 광고 참여 확인과 적립에 이용합니다.{device_id}";
    String privacyCancelText = "동의 안함";
    String privacyConfirmText = "동의";
    String privacyNoticeTitle = "개인정보 처리 안내";
    String privacyNotice = "광고 참여 확인과 포인트 적립을 위해 광고 ID, 앱 설치 여부와 참여 기록을 광고 서버에 보냅니다. 수집한 정보는 적립이 끝난 뒤 1년 동안 보관합니다.";
}
