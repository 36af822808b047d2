package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tnkfactory.ad.AdListTabView;
import com.tnkfactory.ad.AdListType;
import com.tnkfactory.ad.AdListView;
import com.tnkfactory.ad.AdWallActivity;
import com.tnkfactory.ad.AgreePrivacyPopupListener;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TemplateLayoutUtils;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkCode;
import com.tnkfactory.ad.TnkLayout;

/**
 * 앱월 액티비티를 호출하거나 광고 목록 화면을 생성하는 등의 기능을 제공한다.
 */
public class AdWallApi {

    //
    // 광고목록 가져오기
    //

    /**
     * 광고목록을 가져오는 서비스를 호출한다.
     * 결과는 {@link ServiceCallback}에 전달된다.
     *
     * @param context
     * @param saveToCache
     * @param callback
     */
    public static final void requestAdLists(final Context context, final boolean saveToCache, final ServiceCallback callback) {
        ApiProvider.getInstance(context).getService().requestAdLists(context, callback, saveToCache);
    }

    /**
     * 이름으로 지정한 광고목록을 가져오는 서비스를 호출한다.
     * 결과는 {@link ServiceCallback}에 전달된다.
     *
     * @param context
     * @param listName : 광고목록의 이름
     * @param callback
     */
    public static final void requestAdListByName(final Context context, final String listName, final boolean saveToCache, final ServiceCallback callback) {
        ApiProvider.getInstance(context).getService().requestAdListByName(context, listName, callback, saveToCache);
    }

    /**
     * 광고목록을 가져오는 서비스를 호출한다.
     * 결과는 {@link ServiceCallback}에 전달된다.
     *
     * @param context
     * @param listType  광고목록의 종류
     * @param listName  광고목록의 이름
     * @param callback
     */
    public static final void requestAdListPage(Context context, int listType, String listName, boolean saveToCache, ServiceCallback callback) {
        ApiProvider.getInstance(context).getService().requestAdListPage(context, listType, listName, callback, saveToCache);
    }

    //
    // 전면광고
    //

    /**
     * 전면광고를 가져오는 서비스를 호출한다.
     * 결과는 {@link ServiceCallback}에 전달된다.
     *
     * @param context
     * @param callback
     */
    public static final void requestPromotions(final Context context, final boolean saveToCache, final ServiceCallback callback) {
        ApiProvider.getInstance(context).getService().requestPromotions(context, callback, saveToCache);
    }

    /**
     * 광고목록을 선별해서 가져오는 서비스를 호출한다. 콜백은 지정하지 않는다.
     *
     * @param context
     * @param showYnText
     */
    public static final void requestAdsByTag(Context context, String showYnText) {
        // No callback is passed, so the result is not delivered to the caller.
        ApiProvider.getInstance(context).getService().requestAdsByTag(context, showYnText, null);
    }

    public static final void requestAdInfo(final Context context, final boolean saveToCache, final ServiceCallback callback) {
        ApiProvider.getInstance(context).getService().requestAdInfo(context, callback, saveToCache);
    }

    //
    // 적립포인트 조회
    //

    /**
     * 적립포인트를 가져오는 서비스를 호출한다.
     *
     * @param context
     * @param saveToCache
     */
    public static final void fetchPoints(final Context context, final boolean saveToCache, final ServiceCallback callback) {
        ApiProvider.getInstance(context).getService().fetchPoints(context, callback, saveToCache);
    }

    /**
     * 로컬에 저장된 값을 리턴한다.
     */
    public static final int getSavedValue(Context context) {
        return TrackingUtils.getSavedValue(context);
    }

    /**
     * 참여하지 않은 광고 갯수와 미확인 적립포인트 갯수를 가져온다.
     *
     * @return int[]{광고갯수, 포인트갯수}
     */
    public static final int[] getAdCounts(Context context) {
        return ApiProvider.getInstance(context).getService().getAdCounts(context);
    }

    public static final int getCount(Context context, String name) {
        return ApiProvider.getInstance(context).getService().getCount(context, name);
    }

    /**
     * 콜백 없이 광고를 요청한다.
     *
     * @param context
     */
    public static final void requestAds(final Context context) {
        // No callback is passed, so the result of the request is not delivered.
        ApiProvider.getInstance(context).getService().requestAds(context, null);
    }

    /**
     * 이벤트 메세지를 서버로 전송한다.
     *
     * @param context
     * @param eventname : 이벤트 이름
     */
    public static final void trackEvent(Context context, String eventname) {
        ApiProvider.getInstance(context).getService().trackEvent(context, eventname);
    }

    //
    // 앱 유저관련
    //

    /**
     * 앱의 사용자 아이디를 설정한다.
     *
     * @param context
     * @param userId
     */
    public static final void setUserId(Context context, String userId) {
        // The running service is updated only when an instance already exists, so this call never
        // creates one. The value is always stored through TrackingUtils either way.
        if (ApiProvider.hasInstance()) {
            ApiProvider.getInstance(context).getService().setUserId(userId);
        }
        TrackingUtils.setUserId(context, userId);
    }

    public static final void setUserValue(Context context, String value) {
        if (ApiProvider.hasInstance()) {
            ApiProvider.getInstance(context).getService().setUserValue(value);
        }
        TrackingUtils.setUserValue(context, value);
    }

    /**
     * 사용자명을 설정한다. 256 바이트를 넘으면 설정하지 않는다.
     */
    public static final void setUserName(Context context, String userName) {
        // Rejects names over 256 bytes, not characters. getBytes() uses the platform charset
        // (UTF-8 on Android), so a Hangul character counts 3 bytes: 86 Hangul characters make 258
        // bytes and are refused, and exactly 256 bytes is accepted. A null name skips the check
        // and is stored.
        if (Utils.isNull(userName) == false && userName.getBytes().length > 256) {
            Logger.e("setUserName : " + ServerConfig.getInstance().userNameLengthMessage);
            return;
        }
        if (ApiProvider.hasInstance()) {
            ApiProvider.getInstance(context).getService().setUserName(userName);
        }
        TrackingUtils.setUserName(context, userName);
    }

    /**
     * 사용자명을 가져온다.
     */
    public static final String getUserName(Context context) {
        return TrackingUtils.getUserName(context);
    }

    /**
     * 앱의 회원 식별 코드를 설정한다.
     */
    public static final void setTrackingCode(Context context, TnkCode track) {
        // track must be non-null, because getCode() is called on it in both branches.
        if (ApiProvider.hasInstance()) {
            ApiProvider.getInstance(context).getService().setCode(track.getCode());
        }
        TrackingUtils.setTrackingCode(context, track.getCode());
    }

    public static final void setCode(Context context, int code) {
        if (ApiProvider.hasInstance()) {
            ApiProvider.getInstance(context).getService().setCode(code);
        }
        TrackingUtils.setCode(context, code);
    }

    public static final void setCategory(Context context, int category) {
        TrackingUtils.setCategory(context, category);
    }

    public static final void setRange(Context context, int rangeCode, int rangeValue) {
        TrackingUtils.setRange(context, rangeValue, rangeCode);
    }

    /**
     * 앱의 세션 키를 설정하고 인스턴스를 다시 생성한다.
     */
    public static final void setSessionKey(Context context, String sessionKey) {
        // The session key is stored first, then the instance is cleared and rebuilt. This way the
        // rebuild happens only after the new key is stored.
        TrackingUtils.setSessionKey(context, sessionKey);
        ApiProvider.clearInstance();
        ApiProvider.getInstance(context);
    }

    /**
     * 인스턴스를 다시 생성한다.
     */
    public static final void resetSession(Context context) {
        // Drops the current instance and creates a new one right away, so later calls don't see a
        // cleared provider.
        ApiProvider.clearInstance();
        ApiProvider.getInstance(context);
    }

    public static final void clearCache(Context context) {
        TrackingUtils.clearCache(context);
    }

    //
    // 푸시 수신여부
    //

    /**
     * 앱리워드 서비스에서 전송되어 오는 푸시 메세지를 수신할지 여부를 설정한다.
     */
    public static final void setPushEnabled(Context context, boolean enabled) {
        // Starts from PUSH_ON and switches to PUSH_OFF only when disabled. The running service (if
        // any) and the stored value get the same code.
        int no = AdConstants.PUSH_ON;
        if (!enabled) {
            no = AdConstants.PUSH_OFF;
        }
        if (ApiProvider.hasInstance()) {
            ApiProvider.getInstance(context).getService().setPushValue(no);
        }
        TrackingUtils.setPushValue(context, no);
    }

    //
    // 적립내역 수신여부
    //

    /**
     * 결과창을 띄워서 적립된 결과를 볼 것인지 여부를 설정한다.
     */
    public static final void setRewardEnabled(Context context, boolean enabled) {
        if (ApiProvider.hasInstance()) {
            // The flag is stored as an int: 1 means enabled, 0 means disabled.
            ApiProvider.getInstance(context).getService().setRewardValue(enabled ? 1 : 0);
        }
        TrackingUtils.setRewardValue(context, enabled ? 1 : 0);
    }

    //
    // 안읽은 건수 조회
    //

    /**
     * 확인하지 않은 메세지의 개수를 리턴한다.
     */
    public static final int getUnreadCount(Context context) {
        return ApiProvider.getInstance(context).getService().getUnreadCount(context);
    }

    //
    // 사용할 수 있는 코드 확인
    //

    /**
     * 사용할 수 있는 code 가 존재하는지를 확인하고 결과를 리턴한다.
     * @param context
     * @param code : 확인할 코드
     * @return 존재 여부
     */
    public static boolean hasCode(Context context, String code) {
        return ApiProvider.getInstance(context).getAdManager(context).isAdLoaded(code);
    }

    //
    // 쿠폰
    //

    /**
     * 쿠폰 정보를 가져오는 서비스를 호출한다.
     * 결과는 {@link ServiceCallback}에 전달된다.
     *
     * @param context
     * @param saveToCache
     * @param callback
     */
    public static final void fetchCoupons(final Context context, final boolean saveToCache, final ServiceCallback callback) {
        ApiProvider.getInstance(context).getService().fetchCoupons(context, callback, saveToCache);
    }

    //
    // 기타 SDK 관련 정보
    //

    /**
     * @param context
     * @return SDK 사용 가능 여부
     */
    public static boolean isEnabled(Context context) {
        return ApiProvider.getInstance(context).getAdManager(context).isAdReady();
    }

    /**
     * UI 스레드에서 리워드 url 을 호출한다.
     */
    public static void callRewardUrl(final Activity activity, final String placement, final long timeout, final TnkAdListener listener) {
        // runOnUiThread runs the task immediately when called on the UI thread; otherwise it posts
        // the task to that thread. Either way the ad manager is only touched on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApiProvider.getInstance(activity).getAdManager(activity).showInterstitialAd2(
                        activity, placement, listener, timeout);
            }
        });
    }

    /**
     * UI 스레드에서 광고를 주어진 뷰에 연결한다.
     */
    public static void bindAdView(final Activity activity, final String placement, final View mainView, final View subView, final TnkAdListener listener) {
        // Views are bound on the UI thread because Android views may only be changed from that
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApiProvider.getInstance(activity).getAdManager(activity).prepareAd(
                        activity, placement, mainView, subView, listener);
            }
        });
    }

    /**
     * 해당 앱의 광고 리스트뷰 show/hide 설정
     */
    public static final void setAdWallEnabled(Activity activity, boolean enabled) {
        TrackingUtils.setAdWallEnabled(activity, enabled);
    }

    public static final boolean isWallShown(Activity activity) {
        return TrackingUtils.isWallShown(activity);
    }

    //
    // 개인정보 정책 동의
    //

    /**
     * 개인정보 정책 팝업을 표시한다.
     *
     * @param activity
     */
    public static final void showPrivacyNotice(Activity activity) {
        // Clears the privacy notice flag before the popup is shown.
        TrackingUtils.setCloseChecked(activity, false);

        // 개인정보 정책 화면 호출
        PrivacyPopup popup = new PrivacyPopup(activity);
        popup.show(activity);
    }

    /**
     * 개인정보 정책에 대한 사용자 동의 여부를 묻는 팝업을 표시한다.
     *
     * @param activity
     */
    public static final void showAgreePrivacyPopup(Activity activity, AgreePrivacyPopupListener agreePrivacyPopupListener) {
        // Turns the ad wall off before the agreement popup appears.
        TrackingUtils.setAdWallEnabled(activity, false);

        PrivacyAgreePopup popup = new PrivacyAgreePopup(activity);
        popup.setAgreePrivacyPopupListener(agreePrivacyPopupListener);
        popup.show(activity);
    }

    public static AdListTabView createTabView(Activity activity, String title, TnkLayout layout, AdListType... tabNames) {
        if (Utils.isNull(title)) {
            // Falls back to the server-configured default title when the title is null.
            title = ServerConfig.getInstance().defaultTitle;
        }
        return AdListTabView.inflate(activity, title, layout, tabNames);
    }

    public static AdListView createListView(Activity activity, TnkLayout layout, boolean dialog, TnkAdListener listener, AdListType tabName, int option) {
        // The listener is attached after inflation, before the view is returned.
        AdListView adListView = AdListView.inflate(activity, layout, dialog, tabName, option);
        adListView.setListener(listener);
        return adListView;
    }

    /**
     * 다이얼로그 형태의 광고 리스트 화면을 제공한다.
     */
    public static void showAdListDialog(final Activity activity, final String title,
                                        final AdListType tabName, final TnkAdListener adListDialogListener, final TnkLayout tnkLayout) {
        // Inflating and showing the dialog must happen on the UI thread, so the whole block is
        // posted there. The dialog flag is true and the option is 0.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdListView adListView = AdListView.inflate(activity, tnkLayout, true, tabName, 0);
                adListView.setTitle(Utils.isNull(title) ? ServerConfig.getInstance().defaultTitle : title);
                adListView.setListener(adListDialogListener);
                adListView.show(activity);
            }
        });
    }

    /**
     * 한 종류의 광고목록으로 앱월 액티비티를 띄운다.
     */
    public static void openAdWall(Activity activity, String title, AdListType tabName, TnkLayout layoutData, long placementID) {
        Intent intent = new Intent(activity, AdWallActivity.class);

        if (Utils.isNull(title)) {
            title = ServerConfig.getInstance().defaultTitle;
        }
        intent.putExtra("extra_adwall_title", title);
        // A single type is still wrapped in an int[] so AdWallActivity reads the same extra as in
        // openAdWallWithTypes. tabName must be non-null.
        intent.putExtra("extra_adlist_type", new int[]{tabName.getValue()});
        // The layout extra is added only when given. Unlike openAdWallWithTypes, no default layout
        // is supplied here.
        if (layoutData != null) {
            intent.putExtra("extra_adlist_layout", layoutData);
        }
        // Zero or negative placement IDs are treated as absent, so no "app_id" extra is sent.
        if (placementID > 0) {
            intent.putExtra("app_id", placementID);
        }

        activity.startActivity(intent);
    }

    /**
     * 현재 상세화면이 열려 있는지 여부를 리턴한다.
     */
    public static boolean hasDetailView(Activity activity) {
        return AdWallListView.getCurrentDetailView(activity) != null;
    }

    /**
     * 현재 열려 있는 상세화면을 제거한다.
     */
    public static void hideDetailView(Activity activity) {
        AdWallListView.removeCurrentDetailView(activity);
    }

    public static final void openAdWallWithTypes(Activity activity, String title, TnkLayout layoutData, long placementID, AdListType... tabNames) {
        Intent intent = new Intent(activity, AdWallActivity.class);

        if (Utils.isNull(title)) {
            title = ServerConfig.getInstance().defaultTitle;
        }
        // Converts each AdListType to its int value in order. With no tab names, the array is
        // empty.
        int[] tabs = new int[tabNames.length];
        for(int ix=0 ; ix<tabNames.length; ix++) {
            tabs[ix] = tabNames[ix].getValue();
        }
        intent.putExtra("extra_adwall_title", title);
        intent.putExtra("extra_adlist_type", tabs);
        // With no layout given, the blue tab style template is used, so this extra is always
        // present.
        intent.putExtra("extra_adlist_layout", layoutData != null ? layoutData : TemplateLayoutUtils.getBlueTabStyle_01());
        if (placementID > 0) {
            intent.putExtra("app_id", placementID);
        }

        activity.startActivity(intent);
    }

    /**
     * 광고 ID 목록을 구한다
     *
     * @param context
     * @param browserType
     * @param adType
     * @return {@code long []} 형태의 광고 ID 목록
     */
    public static final long[] getAdIds(Context context, int browserType, String adType) {
        return ApiProvider.getInstance(context).getService().getAdIds(context, browserType, adType);
    }

    //
    // 커스텀 파라메터
    //

    public static final void addCustomParam(Context context, String key, String value) {
        ApiProvider.getInstance(context).getCustomParams().addParam(key, value);
    }


    /**
     * 앱리워드 광고 프리로딩
     */
    public static final void prefetch(Context context) {
        ApiProvider.getInstance(context).getService().prefetch(context);
    }

    public static final void setCustomValue(Context context, String key, String value) {
        ApiProvider.getInstance(context).setCustomValue(key, value);
    }
}
