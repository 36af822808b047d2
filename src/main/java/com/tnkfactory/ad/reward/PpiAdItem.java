package com.tnkfactory.ad.reward;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tnkfactory.framework.vo.ValueObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 앱 정보. 단일 광고 아이템을 표현하는 클래스입니다.
 */
public class PpiAdItem extends AdItem2 implements Parcelable {

    /**
     * Receives 0 when the installed app was launched (or had no launch intent), and -1 when it is
     * not installed or launching throws.
     */
    public interface InstallCallback {
        void onResult(int result);
    }

    /**
     * appId 0 marks an empty item. getErrorMessage returns the general error for it, and list
     * filtering drops it.
     */
    PpiAdItem() {
        appId = 0;
        genMills = System.currentTimeMillis();
    }

    public PpiAdItem(AdItem2 baseItem) {
        super(baseItem);
        genMills = System.currentTimeMillis();
    }

    public PpiAdItem(ValueObject vo) {
        fillFrom(vo);
        genMills = System.currentTimeMillis();
    }

    public static final Parcelable.Creator<PpiAdItem> CREATOR =
            new Parcelable.Creator<PpiAdItem>() {
                public PpiAdItem createFromParcel(Parcel in) {
                    return new PpiAdItem(in);
                }

                public PpiAdItem[] newArray(int size) {
                    return new PpiAdItem[size];
                }
            };

    /**
     * genMills is not reset here; readFromParcel restores the creation time of the original item.
     */
    private PpiAdItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 첫번째 캠페인의 광고 액션 아이디를 반환합니다.
     * @return 광고 액션 아이디
     */
    public int getActionType() {
        // Uses only the first campaign, so the item must hold at least one.
        return getCampaignActionType(0);
    }

    /**
     * 광고 타입을 반환합니다.
     * @return 광고 타입
     */
    public int getAdType() {
        return adType;
    }

    /**
     * 광고 유형을 반환합니다.
     * @return 광고 유형
     */
    public int getAdvertiseType() {
        return actionId;
    }

    /**
     * 앱 상세 설명을 반환합니다.
     * @return 앱 설명
     */
    public String getAppDescription() {
        return appDesc;
    }

    /**
     * 앱 아이디를 반환합니다.
     * @return 앱 아이디
     */
    public long getAppId() {
        return appId;
    }

    /**
     * 광고 대상 앱의 패키지명을 반환합니다.
     * @return 패키지명
     */
    public String getAppPackage() {
        return appPackage;
    }

    /**
     * 배지 타입을 반환합니다.
     * @return 배지타입
     */
    public int getBadgeType() {
        return badgeTag;
    }

    /**
     * 광고 상태 타입을 반환합니다.
     * @return 광고 상태
     */
    public int getCampnType() {
        return campaignType;
    }

    /**
     * 유저의 광고 액션 수행 일시를 반환합니다.
     * @return 액션 수행 일시
     */
    public long getCompleteDateTime() {
        return actionDate;
    }

    /**
     * Keys use the server's field names. actn_desc, user_desc, pnt_unit and pnt_amt come from the
     * first campaign.
     */
    public Map<String, Object> getData() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("app_id", appId);
        data.put("app_nm", appName);
        data.put("corp_desc", corpDesc);
        data.put("os_type", osType);
        data.put("app_pkg", appPackage);
        data.put("updt_dt", updateDate);
        data.put("badge_tag", badgeTag);
        data.put("no_inst", noInstall);
        data.put("fad_url", imageUrl);
        data.put("img_dt", imageDate);
        data.put("vdo_url", videoUrl);
        data.put("clck_url", clickUrl);
        data.put("free_yn", freeYn);
        data.put("tr_type", trType);
        data.put("ad_type", adType);
        data.put("actn_id", getActionType());
        data.put("pnt_unit", getPointUnit());
        data.put("pnt_amt", getPointAmount());
        data.put("actn_desc", campaignItems.get(0).actionDesc);
        data.put("user_desc", campaignItems.get(0).userDesc);
        data.put("weight", weight);
        data.put("webview_yn", webviewYn);
        return data;
    }

    /**
     * 에러 메시지를 반환합니다.
     * @return 에러 메시지
     */
    public String getErrorMessage() {
        // Order matters: appId 0 wins over any retCode, and retCode 0 means no error (null). For
        // code 11, with leftHour "3", "{left_hour}" becomes "3". Unlisted codes use retMessage,
        // then defaultErrorMessage.
        if (appId == 0)
            return ServerConfig.getInstance().authFailMessage;
        if (retCode == 0)
            return null;
        if (retCode == 2)
            return ServerConfig.getInstance().authFailMessage;
        if (retCode == 1)
            return ServerConfig.getInstance().apiNotExistsMessage;
        if (retCode == 4)
            return ServerConfig.getInstance().serverErrorMessage;
        if (retCode == 9)
            return ServerConfig.getInstance().authFailMessage;
        if (retCode == 6)
            return ServerConfig.getInstance().geoLocationMessage;
        if (retCode == 3)
            return ServerConfig.getInstance().appNotExistMessage;
        if (retCode == 10)
            return ServerConfig.getInstance().dataNotExistMessage;
        if (retCode == 5)
            return ServerConfig.getInstance().incorrectParameterMessage;
        if (retCode == 11)
            return ServerConfig.getInstance().notOpenHoursMessage.replace("{left_hour}", leftHour);
        if (retMessage != null)
            return retMessage;
        return ServerConfig.getInstance().defaultErrorMessage;
    }

    /**
     * 광고 액션시 필요한 추가 정보를 반환합니다.
     * @return 추가 정보
     */
    public String getExtraDescription() {
        return joinDesc;
    }

    public int getExtraValue() {
        return extraValue;
    }

    /**
     * 배너 이미지 URL을 반환합니다.
     * @return 배너 URL
     */
    public String getFeatureImageUrl() {
        return imageUrl;
    }

    /**
     * 앱 아이콘 URL을 반환합니다.
     * @return 앱 아이콘 URL
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * 배너 이미지 최종 수정 일시(millis)를 반환합니다.
     * @return Last Updated 정보
     */
    public long getImageUpdateMillis() {
        return imageDate;
    }

    /**
     * 유저의 광고 최종 클릭 일시를 반환합니다.
     * @return 최종 클릭 일시
     */
    public long getLastClickDateTime() {
        return clickDate;
    }

    /**
     * market id 값을 반환합니다.
     * @return market id
     */
    public String getMarketId() {
        return marketId;
    }

    /**
     * market url을 반환합니다.
     * @return market url
     */
    public String getMarketUrl() {
        return buildAdUrl();
    }

    /**
     * 광고 액션 보상(포인트) 값을 반환합니다. multi-action campaign의 경우 첫번째 보상 값이
     * 반환됩니다.
     * @return 포인트
     */
    public long getPointAmount() {
        return getCampaignPointAmount(0);
    }

    /**
     * 광고 포인트 단위를 반환합니다.
     * @return 포인트 단위
     */
    public String getPointUnit() {
        return campaignItems.get(0).pointUnit;
    }

    /**
     * 광고 설명을 반환합니다.
     * @return 광고 설명
     */
    public String getSubtitle() {
        return corpDesc;
    }

    /**
     * 광고 타이틀을 반환합니다.
     * @return 타이틀
     */
    public String getTitle() {
        return appName;
    }

    /**
     * 영상 URL을 반환합니다.
     * @return 영상 URL
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * 유효한 클릭인지 확인합니다. (클릭 유효 시간 제한이 있는 광고 캠페인일 경우 계산하여
     * 결과를 반환합니다.)
     * @param context context
     * @return 클릭 유효 여부
     */
    public boolean hasValidClick(Context context) {
        // lastClickTime 0 means no recorded click. With validHour <= 0, any recorded click is
        // valid forever; with no click, now - 0 is compared against a non-positive window, giving
        // false. With validHour 24, the window is 86,400,000 ms.
        long lastClickTime = TrackingUtils.getClickTime(context, appId);
        if (validHour <= 0 && lastClickTime > 0) {
            return true;
        } else {
            return (System.currentTimeMillis() - lastClickTime) < (validHour * 3600 * 1000L);
        }
    }

    /**
     * 무료 유저 컨텐츠 여부를 반환합니다.
     * @return 무료 유저 컨텐츠 여부
     */
    public boolean isFreeContents() {
        return "Y".equals(freeYn);
    }

    /**
     * 광고 대상 앱의 설치 여부를 반환합니다.
     * @param context context
     * @return 설치 여부
     */
    public boolean isInstalled(Context context) {
        // A null package returns false before the web-content check.
        if (appPackage == null)
            return false;
        if ("W".equals(osType)) {
            return false; // 웹 컨텐츠는 설치 대상이 아님
        }
        return Utils.isPackageInstalled(context, appPackage);
    }

    /**
     * 웹 컨텐츠 광고 여부를 반환합니다.
     * @return 광고상품이 웹컨텐츠인지의 여부
     */
    public boolean isWebContents() {
        return "W".equals(osType);
    }

    /**
     * 광고 대표 이미지를 로드합니다.
     *
     * @param context context
     * @return 대표 이미지
     */
    public Bitmap loadFeaturedImage(Context context) {
        // The cache lookup is keyed by URL and imageDate, so a changed imageDate can force a
        // reload.
        if (imageUrl == null)
            return null;
        return ImageCache.loadCachedAndPurge(context, imageUrl, imageDate);
    }

    /**
     * 확인 다이얼로그를 띄운 뒤 대상 광고 앱의 설치 여부를 확인하여 결과를 콜백으로 반환합니다.
     * @param context context
     * @param callback 콜백
     */
    public void processPayForInstall(final Context context, final InstallCallback callback) {
        // Cancel does nothing and never calls back. If the app is installed but has no installer
        // package, only a toast is shown and the callback is not called either.
        Utils.showAlert(context, "", //
                ServerConfig.getInstance().installConfirmMessage, //
                ServerConfig.getInstance().okText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (Utils.isPackageInstalled(context, getAppPackage())) {
                            if (Utils.isNull(context.getPackageManager().getInstallerPackageName(
                                    getAppPackage()))) {
                                Toast.makeText(context, ServerConfig.getInstance().installerMissingMessage,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = Utils.getLaunchIntent(context, getAppPackage());
                                if (intent != null) {
                                    try {
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        callback.onResult(-1);
                                        return;
                                    }
                                }
                                // The status refresh runs on its own thread, so
                                // callback.onResult(0) does not wait for it.
                                refreshInBackground(context);
                                callback.onResult(0);
                            }
                        } else {
                            callback.onResult(-1);
                        }
                    }
                }, ServerConfig.getInstance().cancelText, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * The read order must mirror writeToParcel field by field. Any mismatch shifts every later
     * field.
     */
    public void readFromParcel(Parcel in) {
        appId = in.readLong();
        adType = in.readInt();
        trType = in.readString();
        appName = in.readString();
        corpDesc = in.readString();
        appPackage = in.readString();
        osType = in.readString();
        appDesc = in.readString();
        joinDesc = in.readString();
        starRate = in.readInt();
        styleInfo = in.readInt();

        // Campaigns are prefixed with their count. Existing ones are cleared first so re-reading
        // does not append duplicates.
        int acnt = in.readInt();
        campaignItems.clear();
        for (int i = 0; i < acnt; i++) {
            AdCampaignItem adci = new AdCampaignItem(in);
            campaignItems.add(adci);
        }

        imageUrl = in.readString();
        imageDate = in.readLong();
        videoUrl = in.readString();
        clickUrl = in.readString();
        installAppsNot = in.readString();
        installAppsOr1 = in.readString();
        installAppsOr2 = in.readString();
        installAppsAnd = in.readString();
        installAppsOr1Count = in.readInt();
        installAppsOr2Count = in.readInt();
        retCode = in.readInt();
        retMessage = in.readString();
        extraInfo = in.readString();
        marketId = in.readString();
        apkKey = in.readString();
        webviewYn = in.readString();
        weight = in.readInt();
        genMills = in.readLong();
        extraValue = in.readInt();
    }

    public int requestInfo(Context context, int adId) {
        return super.loadCampaign(context, adId);
    }

    public int requestJoin(Context context) {
        return super.fetchAppInfoWithAction(context, 0, 0, null);
    }


    public int requestRewardForAttend(Context context) {
        return super.checkInstall(context);
    }

    public int requestRewardForVideoView(Context context) {
        return super.requestPayForVideoView(context);
    }

    public void setExtraValue(int extraValue) {
        this.extraValue = extraValue;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(appId);
        dest.writeInt(adType);
        dest.writeString(trType);
        dest.writeString(appName);
        dest.writeString(corpDesc);
        dest.writeString(appPackage);
        dest.writeString(osType);
        dest.writeString(appDesc);
        dest.writeString(joinDesc);
        dest.writeInt(starRate);
        dest.writeInt(styleInfo);

        // The count is written before the items so readFromParcel knows how many AdCampaignItems
        // to read.
        dest.writeInt(campaignItems.size());
        for (int i = 0; i < campaignItems.size(); i++) {
            campaignItems.get(i).writeToParcel(dest, 0);
        }

        dest.writeString(imageUrl);
        dest.writeLong(imageDate);
        dest.writeString(videoUrl);
        dest.writeString(clickUrl);
        dest.writeString(installAppsNot);
        dest.writeString(installAppsOr1);
        dest.writeString(installAppsOr2);
        dest.writeString(installAppsAnd);
        dest.writeInt(installAppsOr1Count);
        dest.writeInt(installAppsOr2Count);
        dest.writeInt(retCode);
        dest.writeString(retMessage);
        dest.writeString(extraInfo);
        dest.writeString(marketId);
        dest.writeString(apkKey);
        dest.writeString(webviewYn);
        dest.writeInt(weight);
        dest.writeLong(genMills);
        dest.writeInt(extraValue);

    }

    private int refreshInfo(Context context) {
        return super.checkStatus(context);
    }

    private void refreshInBackground(final Context context) {
        new Thread() {
            @Override
            public void run() {
                refreshInfo(context);
            }
        }.start();
    }

    private int getCampaignActionType(int index) {
        return campaignItems.get(index).actionId;
    }

    /**
     * market url에 해당하는 페이지를 오픈하고 클릭 정보를 기록합니다.
     * @param context context
     * @return 성공 여부
     */
    public boolean gotoMarket(Context context, ViewGroup adLayout) {
        return gotoMarket(context, adLayout, null);
    }

    public boolean gotoMarket(Context context, ViewGroup adLayout, AdLayout.OnCompleteListener onCompleteListener) {
        // The layout is handed to openAd only when webviewYn is "Y"; otherwise null is passed.
        String actionUrl = openAd(context, "Y".equals(webviewYn) ? adLayout : null, onCompleteListener);
        if (actionUrl != null) {
            // The flag passed to recordClick is true when the first campaign's action type is 0.
            TrackingUtils.recordClick(context, appId, getActionType() == 0, actionUrl,
                    appPackage);
            return true;
        }
        // The listener is notified here only on failure; success is left to openAd.
        if (onCompleteListener != null) onCompleteListener.onFailure();
        return false;
    }

    private long getCampaignPointAmount(int index) {
        return campaignItems.get(index).pointAmount;
    }

}
