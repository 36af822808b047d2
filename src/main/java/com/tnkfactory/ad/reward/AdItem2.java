/*
 * Holds one ad campaign that is filled from server responses by fillFrom and then driven through
 * network calls: loadCampaign or loadCampaignAction fetch and fill it, fetchAppInfo or
 * fetchAppInfoWithAction fetch market details, and buildAdUrl and openAd open the destination.
 * checkInstall, checkStatus and requestPayForVideoView report reward progress. Every network
 * method stores its outcome in retCode and retMessage and returns retCode, using 99 for an empty
 * response or a thrown Throwable. openAd depends on marketId, marketAppId and apkKey, which only
 * the fetchAppInfo methods set, so they must run first. Lists of items sort by rank, highest
 * first.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.view.ViewGroup;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.framework.vo.ValueObject;

import java.util.ArrayList;
import java.util.List;

/** TNK 캠페인 아이템. 서버 응답으로 채워지며 rank 내림차순으로 정렬된다. */
public class AdItem2 implements Comparable<AdItem2> {

    /** 클라이언트가 이 객체를 빌드한 millis. */
    protected long genMills = 0;


    protected String useYn = "Y";
    protected long appId = 0;
    protected String appName = "";
    protected String corpDesc = "";
    protected String appDesc = null;
    protected int starRate = 0;
    protected int styleInfo = 0;
    protected String clickUrl = null;
    protected int adType = 0;
    protected int adForm = 0;
    protected int campaignType = 0;
    protected boolean enabled = false;
    /**
     * Defaults to 24 * 7 = 168; fillFrom replaces it only when the response carries "valid_hour".
     */
    protected int validHour = 24 * 7;
    protected String osType = "A";
    protected String freeYn = "Y";
    protected String trType = "P";
    protected String appPackage = null;
    protected String joinDesc = null;
    /**
     * fillFrom rebuilds this list from the response rows. checkInstall, checkStatus and
     * reportAction read only element 0, so an empty list makes them throw; the thrown exception is
     * caught and logged, and the two check methods then return 99.
     */
    protected List<AdCampaignItem> campaignItems = new ArrayList<AdCampaignItem>();
    protected long updateDate = 0;
    protected String noInstall = "N";
    protected int badgeTag = 0;

    protected String imageUrl = null;
    protected long imageDate = 0;

    protected String infoYn = null;
    protected int infoId = 0;
    protected String videoUrl = null;
    protected String youtubeId = null;
    /**
     * Unlike most fields, fillFrom resets the four video settings below to fixed defaults (mute 0,
     * start 1, skip -1, id 0) when their keys are absent, rather than keeping the current values.
     */
    protected int videoMute = 0;
    protected int videoStart = 0;
    protected int videoSkip = 0;
    protected int videoId = 0;
    protected String installAppsNot = null;
    protected String installAppsOr1 = null;
    protected String installAppsOr2 = null;
    protected String installAppsAnd = null;
    protected int installAppsOr1Count = 0;
    protected int installAppsOr2Count = 0;

    /**
     * 0 means success, and fillFrom and the copy constructor skip the remaining fields for any
     * other value. 99 is set locally on an empty response or an exception; other values come from
     * "ret_cd".
     */
    protected int retCode = 0;
    protected String retMessage = null;
    protected String leftHour = null;
    protected long attendDate = 0;
    protected String marketAppId = null;
    protected String marketId = null;
    protected String apkKey = null;

    /**
     * -1 until a response supplies "actn_id"; it is sent as-is by loadCampaignAction and
     * fetchAppInfoWithAction.
     */
    protected int actionId = -1;
    protected long clickDate = 0;
    protected long actionDate = 0;
    protected String webviewYn = "Y";

    protected int weight = 1;

    protected int displayOrder = 0;

    /** 아이콘 이미지 URL. */
    protected String iconUrl = null;

    /** 정렬 가중치 - 높을수록 앞에 정렬. */
    protected long rank = 0;

    /** 이미지 ID. */
    protected int imageId = 0;

    /** 보조 순위 값. */
    protected long secondaryRank = 0;

    /** 카테고리 식별자. */
    protected String categoryId = null;

    /** 원래 가격. */
    protected int originalPrice = 0;

    /** 상품 가격. */
    protected int productPrice = 0;

	/** 배너 광고 id **/
	protected int bannerId = 0;

	/** 배너 이미지 URL **/
	protected String bannerUrl = null;

	/** 배너 상세 페이지 유무 **/
	protected String detailYn = null;

	/** 배너 롤링 유무 **/
	protected String rollYn = null;

	/** 광고아이디 설정값 유무 **/
	protected String adIdYn = null;

	/** 버튼 표시 문구 **/
	protected String buttonLabel = null;

	/** 부가 정보 (parcel로 전달) **/
	protected String extraInfo = null;
	protected int extraValue = 0;

	/** 설치하고 클릭이 유효해 적립이 끝난 광고 (목록에 체크 표시) **/
	protected boolean completed = false;

	/** 사전 오픈(더 보기) 표시를 아직 알리지 않음 **/
	protected String preOpenYn = "Y";

    /**
     * Leaves every field at its declared default; fillFrom or the copy constructor populates it.
     */
    protected AdItem2() {
    }



    /**
     * Only rewrites videoUrl through UrlResolver. It does nothing when there is no URL, and the
     * result depends on videoStart as set by fillFrom.
     */
    private void resolveVideoUrl(Context context) {
        if (Utils.isNull(videoUrl)) return;

        // Wi-Fi 상태인지 확인
        Boolean isWifi = false;
        // videoStart 1 resolves on any network, while 0 resolves only on Wi-Fi. Any other value,
        // e.g. 2, never resolves and leaves the raw URL.
        if( videoStart == 1 || (videoStart == 0 && Utils.isWifiConnected(context)) ) {
            isWifi = true;
        }

        // 광고영상 URL 처리
        if( isWifi ) {
            videoUrl = UrlResolver.resolve(context, videoUrl);
        }
    }

    /**
     * Sends the first campaign item's campaignId and actionId, together with the package's first
     * install time and the recorded click time for appId. It copies the returned code, message,
     * remaining hours and attend date into the fields.
     */
    protected int checkInstall(Context context) {
        try {
            AdApi apiService = ApiProvider.getInstance(context).getApi();

            long productId = campaignItems.get(0).campaignId;
            int prodType = campaignItems.get(0).actionId;
            long installTime = Utils.getPackageFirstInstallTime(context, appPackage); // 설치완료 체크에는 패키지 최초 설치 시각을 사용한다
            long clickTime = TrackingUtils.getClickTime(context, appId);

            ValueObject response = apiService.requestAttendPay(context, appId, productId, prodType, installTime, clickTime);
            if (response == null || response.size() == 0) {
                // The assignment returns 99 and also stores it, while retMessage keeps its
                // previous value.
                return retCode = 99;
            }
            retCode = response.getInt("ret_cd");
            retMessage = response.getString("ret_msg");
            leftHour = response.getString("left_hour");
            attendDate = response.getLong("attnd_dt");
        } catch (Throwable t) {
            retCode = 99;
            retMessage = t.toString();
            Logger.e(t.toString());
        }
        return retCode;
    }

    /**
     * Same flow as checkInstall but asks only for status with the first item's campaignId, so
     * leftHour and attendDate stay untouched.
     */
    protected int checkStatus(Context context) {
        try {
            AdApi apiService = ApiProvider.getInstance(context).getApi();
            long productId = campaignItems.get(0).campaignId;

            ValueObject response = apiService.requestRewardStatus(context, appId, productId);

            if (response == null || response.size() == 0) {
                return retCode = 99;
            }

            retCode = response.getInt("ret_cd");
            retMessage = response.getString("ret_msg");
        } catch (Throwable t) {
            retCode = 99;
            retMessage = t.toString();
            Logger.e(t.toString());
        }
        return retCode;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(AdItem2 another) {
        // Descending order, e.g. rank 5 against rank 3 returns -1, so 5 sorts first. Explicit
        // comparisons are used because casting a long difference to int could flip its sign.
        long v1 = this.rank;
        long v2 = another.rank;

        if (v1 > v2) return -1;
        if (v1 == v2) return 0;
        return 1;
    }

    /**
     * A null source yields a default item with appId 0. A source whose retCode is non-zero copies
     * only the code and message.
     */
    protected AdItem2(AdItem2 other) {
        if (other == null) {
            appId = 0;
            return;
        }
        retCode = other.retCode;
        retMessage = other.retMessage;
        if (retCode != 0) return; // 만일 error code 면 이후는 세팅하지 않음.

		this.useYn = other.useYn;
		this.appId = other.appId;
		this.appName = other.appName;
		this.corpDesc = other.corpDesc;
		this.osType = other.osType;
		this.appPackage = other.appPackage;
		this.appDesc = other.appDesc;
		this.joinDesc = other.joinDesc;
		this.starRate = other.starRate;
		this.styleInfo = other.styleInfo;
		this.updateDate = other.updateDate;
		this.badgeTag = other.badgeTag;
        this.noInstall = other.noInstall;

		this.imageUrl = other.imageUrl;
		this.imageDate = other.imageDate;

		this.videoUrl = other.videoUrl;

		this.infoYn = other.infoYn;
		this.infoId = other.infoId;

		this.clickUrl = other.clickUrl;
		this.freeYn = other.freeYn;
        this.installAppsNot = other.installAppsNot;
        this.installAppsOr1 = other.installAppsOr1;
        this.installAppsOr2 = other.installAppsOr2;
        this.installAppsAnd = other.installAppsAnd;
        this.installAppsOr1Count = other.installAppsOr1Count;
        this.installAppsOr2Count = other.installAppsOr2Count;
        this.validHour = other.validHour;
        this.trType = other.trType;
        this.adType = other.adType;
        this.adForm = other.adForm;
        this.campaignType = other.campaignType;

        // Each item is wrapped in a new AdCampaignItem, so the two lists are separate objects.
        // Fields not assigned here, such as iconUrl, youtubeId, the video flags, marketAppId and
        // apkKey, keep their defaults.
        for (int i = 0; i < other.campaignItems.size(); i++) {
            AdCampaignItem item = new AdCampaignItem(other.campaignItems.get(i));
            this.campaignItems.add(item);
        }

        this.weight = other.weight;
		this.webviewYn = other.webviewYn;

		this.actionId = other.actionId;
        this.clickDate = other.clickDate;
        this.actionDate = other.actionDate;

        this.rank = other.rank;

        this.imageId = other.imageId;
        this.secondaryRank = other.secondaryRank;
        this.categoryId = other.categoryId;

        this.originalPrice = other.originalPrice;
        this.productPrice = other.productPrice;

		this.bannerId = other.bannerId;
		this.bannerUrl = other.bannerUrl;
        this.detailYn = other.detailYn;
        this.rollYn = other.rollYn;
        this.buttonLabel = other.buttonLabel;
    }

    /**
     * Fills the item from the app info response and then ensures an icon is cached. The icon load
     * runs even when fillFrom stopped early on a non-zero "ret_cd".
     */
    protected int loadCampaign(Context context, int syncMode) {
        try {
            AdApi apiService = ApiProvider.getInstance(context).getApi();

            ValueObject response = apiService.requestAppInfo(context, appId, syncMode);
            if (response == null || response.size() == 0) {
                return retCode = 99;
            }

            fillFrom(response);

            // A cached bitmap counts as fresh only against updateDate, which fillFrom has just
            // set, so a newer server update date triggers a reload.
            if (IconCache.getInstance().loadFreshFileBitmap(context, appId, updateDate) == null) {
                IconCache.getInstance().loadBitmap(context, appId);
            }
        } catch (Throwable t) {
            retCode = 99;
            retMessage = t.toString();
            Logger.e(t.toString());
        }

        return retCode;
    }

    /**
     * Like loadCampaign but also sends adform and actionId.
     */
    protected int loadCampaignAction(Context context, int adform) {
        try {
            AdApi apiService = ApiProvider.getInstance(context).getApi();
            ValueObject response = apiService.requestAppAction(context, appId, adform, actionId);
            if (response == null || response.size() == 0) {
                return retCode = 99;
            }
            fillFrom(response);
            // Wi-Fi 상태인지 확인
            resolveVideoUrl(context);
            if (IconCache.getInstance().loadFreshFileBitmap(context, appId, updateDate) == null) {
                IconCache.getInstance().loadBitmap(context, appId);
            }
        } catch (Throwable t) {
            retCode = 99;
            retMessage = t.toString();
            Logger.e(t.toString());
        }
        return retCode;
    }

    // 이벤트 로그 생성
    protected void reportAction(Context context, int action, int trigger, String pubath) {
        try {
            AdApi apiService = ApiProvider.getInstance(context).getApi();
            if (adType == 1) {
                apiService.requestEventLog(context, appId, campaignItems.get(0).actionId, action, trigger, pubath);
            } else if (adType == 2) {
                // The detailed log flags "Y" whenever a video URL is present, whether or not it
                // was resolved.
                String videoYn = "N";
                if (videoUrl != null)
                    videoYn = "Y";

                apiService.requestEventLogDetail(context, appId, campaignItems.get(0).actionId, action, trigger, pubath, videoYn, infoId);
            }

        } catch (Exception e) {
            Logger.e("SIP " + e.toString());
        }
    }

    /**
     * There is no null or empty check here: a null response throws NullPointerException, which the
     * catch turns into 99. The market fields are overwritten even when ret_cd is non-zero.
     */
    protected int fetchAppInfo(Context context, int style, int t, String productId) {
        try {
            AdApi apiService = ApiProvider.getInstance(context).getApi();

            ValueObject response = apiService.requestInstall(context, appId, style, t, productId);
            retCode = response.getInt("ret_cd");
            retMessage = response.getString("ret_msg");

            marketAppId = response.getString("mkt_app_id");
            marketId = response.getString("mkt_id");
            apkKey = response.getString("apk_key");
            // Falls back to "Y" when the response has no "webview_yn".
            webviewYn = response.getString("webview_yn", "Y");
        } catch (Throwable e) {
            retCode = 99;
            retMessage = e.toString();
            Logger.e(e.toString());
        }
        return retCode;
    }

    /**
     * Same as fetchAppInfo but calls the action log endpoint with actionId.
     */
    protected int fetchAppInfoWithAction(Context context, int style, int t, String productId) {
        try {
            AdApi apiService = ApiProvider.getInstance(context).getApi();

            ValueObject response = apiService.requestActionLog(context, appId, style, t, productId, actionId);
            retCode = response.getInt("ret_cd");
            retMessage = response.getString("ret_msg");

            marketAppId = response.getString("mkt_app_id");
            marketId = response.getString("mkt_id");
            apkKey = response.getString("apk_key");
            webviewYn = response.getString("webview_yn", "Y");

        } catch (Throwable e) {
            retCode = 99;
            retMessage = e.toString();
            Logger.e(e.toString());
        }
        return retCode;
    }

    // apk 키가 있으면 마켓 앱 id URL에 adkey 파라미터를 붙인다
    protected String buildAdUrl() {
        // Returns null when marketAppId is null. Otherwise, e.g. "page?id=1" with apkKey "K"
        // becomes "page?id=1&adkey=K", and "page" becomes "page?adkey=K".
        String url = marketAppId;

        if (marketAppId != null && !Utils.isNull(apkKey)) {
            String insertAdId = (url.contains("?")) ? "&adkey=" + apkKey : "?adkey=" + apkKey;
            url += insertAdId;
        }
        return url;
    }

    /**
     * Requires a non-zero bannerId and a bannerUrl that passes Utils.isNull. toString uses this to
     * choose between banner and app output.
     */
    boolean hasBanner() {
    	return ( bannerId != 0 && !Utils.isNull(bannerUrl) );
    }


    /**
     * Dispatches on marketId. An unknown or null marketId, e.g. before fetchAppInfo has run, shows
     * the configured error alert and returns null.
     */
    protected String openAd(Context context, ViewGroup parent, AdLayout.OnCompleteListener completeListener) {
        String retValue = null;

        if ("W".equals(marketId)) {
            String url = buildAdUrl();
            if (url == null) {
                Utils.showAlert(context, ServerConfig.getInstance().errorMessage);
                return null;
            }

            // The URL opens as a web page when the OS type is "W", no parent view was given, or
            // the URL is plain http or https. Otherwise it is treated as a custom scheme.
            if ("W".equals(osType) || parent == null || url.startsWith("http://") || url.startsWith("https://")) {
                retValue = Utils.goWebPage(context, url, false);
            } else {
                retValue = Utils.goCustomeUrl(context, url, false);
            }
        } else if ("T".equals(marketId)) {
            retValue = Utils.goTStore(context, marketAppId, false);
        } else if ("G".equals(marketId)) {
            retValue = Utils.goAndroidMarket(context, marketAppId, false);
        } else if ("K".equals(marketId)) {
            retValue = Utils.goOllehMarket(context, marketAppId, false);
        } else if ("O".equals(marketId)) {
            retValue = Utils.goOzStore(context, marketAppId, false);
        } else {
            Utils.showAlert(context, ServerConfig.getInstance().errorMessage);
            return null;
        }

        // The listener fires only when the launch helper returned a non-null value.
        if (retValue != null) {
            if (completeListener != null) completeListener.onSuccess();
        }

        return retValue;
    }




 	/**
 	 * A null or empty object clears only appId and leaves everything else as it was. A non-zero
 	 * "ret_cd" stores only the code and message.
 	 */
 	void fillFrom(ValueObject vo) {
        if (vo == null || vo.size() == 0) {
            appId = 0;
            return;
        }
        retCode = vo.getInt("ret_cd");
        retMessage = vo.getString("ret_msg");
        if (retCode != 0) return; // 만일 error code 면 이후는 설정하지 않음.

		// Most keys fall back to the current value, so a partial response keeps earlier data.
		// clickUrl, the install app filters and imageId have no fallback and take whatever the
		// response gives for a missing key.
		useYn = vo.getString("use_yn", this.useYn);
		appId = vo.getLong("app_id", this.appId);
		appName = vo.getString("app_nm", this.appName);
		corpDesc = vo.getString("corp_desc", this.corpDesc);
		osType = vo.getString("os_type", this.osType);
		appPackage = vo.getString("app_pkg", this.appPackage);
		appDesc = vo.getString("app_desc", this.appDesc);
		joinDesc = vo.getString("join_desc", this.joinDesc);
		starRate = vo.getInt("star_rate", this.starRate);
		styleInfo = vo.getInt("style_info", this.styleInfo);
		updateDate = vo.getLong("updt_dt", this.updateDate);
		badgeTag = vo.getInt("badge_tag", this.badgeTag);
        noInstall = vo.getString("no_inst", this.noInstall);

        String imgUrl1 = vo.getString("img_url", this.imageUrl);
        // "fad_url" wins over "img_url", which in turn falls back to the current imageUrl. For
        // example, if only "img_url" is present, it is used.
        String imgUrl2 = vo.getString("fad_url", imgUrl1);

        imageUrl = imgUrl2;
		imageDate = vo.getLong("img_dt", this.imageDate);

		videoUrl = vo.getString("vdo_url", this.videoUrl);
        youtubeId = vo.getString("youtube_id", this.youtubeId);
        videoMute = vo.getInt("vdo_mute", 0);
        videoStart = vo.getInt("vdo_start", 1);
        videoSkip = vo.getInt("vdo_skip", -1);
        videoId = vo.getInt("vdo_id", 0);

		infoYn = vo.getString("info_yn", this.infoYn);
		infoId = vo.getInt("info_id", this.infoId);

		this.clickUrl = vo.getString("clck_url");
		freeYn = vo.getString("free_yn", this.freeYn);
        installAppsNot = vo.getString("inst_apps_not");
        installAppsOr1 = vo.getString("inst_apps_or1");
        installAppsOr2 = vo.getString("inst_apps_or2");
        installAppsAnd = vo.getString("inst_apps_and");
        installAppsOr1Count = vo.getInt("ia_or1_cnt", 0);
        installAppsOr2Count = vo.getInt("ia_or2_cnt", 0);
        validHour = vo.getInt("valid_hour", validHour);
        trType = vo.getString("tr_type", this.trType);
        adType = vo.getInt("ad_type", this.adType);
        adForm = vo.getInt("ad_form", this.adForm);
        campaignType = vo.getInt("cmpn_type", this.campaignType);

        // Clearing first keeps repeated fills from piling up items. Each row is built with
        // this.adType, so adType must already be assigned above.
        campaignItems.clear();
        // vo.size() is used as the row count here, the same value checked for emptiness at the
        // top.
        for (int i = 0; i < vo.size(); i++) {
            ValueObject adVo = vo.getRowAsVo(i);
            AdCampaignItem adItem = new AdCampaignItem(this.adType, adVo);
            campaignItems.add(adItem);
        }

        this.weight = vo.getInt("weight", weight);
        this.webviewYn = vo.getString("webview_yn", this.webviewYn);

        this.iconUrl = vo.getString("icon_url", iconUrl);

        this.actionId = vo.getInt("actn_id", actionId);
        this.clickDate = vo.getLong("clck_dt", clickDate);
        this.actionDate = vo.getLong("actn_dt", actionDate);

        this.rank = vo.getLong("rank", rank);
        this.imageId = vo.getInt("img_id");
        this.secondaryRank = vo.getLong("rank2", secondaryRank);
        this.categoryId = vo.getString("cat_id", categoryId);

        this.originalPrice = vo.getInt("org_price", originalPrice);
        this.productPrice = vo.getInt("prd_price", productPrice);

		bannerId = vo.getInt("bnr_id", bannerId);
		bannerUrl = vo.getString("bnr_url", bannerUrl);
        detailYn = vo.getString("detail_yn", detailYn);
        rollYn = vo.getString("roll_yn", rollYn);
        adIdYn = vo.getString("adid_yn", adIdYn);
        this.buttonLabel = vo.getString("btn_lbl", buttonLabel);
    }

	/*
	 * 동영상보기 광고 결제프로세스
	 */
	public int requestPayForVideoView(Context context) {
		try {
	        AdApi apiService = ApiProvider.getInstance(context).getApi();
		    ValueObject response = apiService.requestProductInfo(context, appId);
		    if (response == null || response.size() == 0) {
		        // An empty response returns 99 without touching retMessage.
		        return retCode = 99;
		    }
		    retCode = response.getInt("ret_cd");
		    retMessage = response.getString("ret_msg");
		    
		    if( retCode == 0 ) {
		    	TrackingUtils.saveTracking(context, String.valueOf(appId), 3, "__tnk_install_", null);
		    } else if( retCode == 4 ) {
		        TrackingUtils.saveTracking(context, String.valueOf(appId), 3, "__tnk_install_", null);
		    }
		} catch (Throwable t) {
		    retCode = 99;
		    retMessage = t.toString();
		    Logger.e(t.toString());
		}
		return retCode;
	}
	
 	/**
 	 * Prints banner fields when hasBanner is true and app fields otherwise, then each campaign
 	 * item and genMills.
 	 */
 	@Override
 	public String toString() {
 		StringBuilder sb = new StringBuilder();
 		if( hasBanner() ) {
 	 		sb.append("{(");
 	 		sb.append(adType);
 	 		sb.append(") bnr_id="); sb.append(bannerId);
 	 		sb.append(", bnr_url="); sb.append(bannerUrl);
 	 		sb.append(", detail_yn="); sb.append(detailYn);
 	 		sb.append(", roll_yn="); sb.append(rollYn);
 		} else {
	 		sb.append("{(");
	 		sb.append(adType);
	 		sb.append(") app_id="); sb.append(appId);
	 		sb.append(", title="); sb.append(appName);
	 		sb.append(", subtitle="); sb.append(corpDesc);
 		}
 		for( AdCampaignItem item : campaignItems ) {
 			sb.append(item.toString());
 		}
 		sb.append(",gen_mills="); sb.append(genMills);
 		sb.append("}");
 		return sb.toString();
 	}


}
