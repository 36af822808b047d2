package com.tnkfactory.ad.reward;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.common.TlsSocketFactory;
import com.tnkfactory.framework.vo.ValueObject;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 주어진 리워드 액션과 광고 플레이스먼트의 배너 광고 정보
 * 
 * <pre>
 * {@link AdItem} 객체는 리워드 처리에 필요한 정보를 가지고 있습니다. 자세한 사항은 아래의 메소드 설명을 참고하세요.
 * 
 * <strong>1. 광고/앱 정보</strong>
 *   {@link #getAppId()}, {@link #getTitle()}, {@link #getAppDescription()}, {@link #getCampaignMessage(Context, int)} 등
 * <strong>2. 이미지/동영상 정보</strong>
 *   {@link #getFeatureImageUrl()}, {@link #getIconUrl()}, {@link #getVideoUrl()}
 * <strong>3. 마켓 다운로드 정보</strong>
 *   {@link #isInstalled(Context)}, {@link #gotoMarket(Context, ViewGroup, AdLayout.OnCompleteListener)}
 * </pre>
 *
 */
public class AdItem extends AdItem2 implements Parcelable, Cloneable {

	/**
	 * 리워드 액션 객체 생성
	 */
	AdItem() {
		// With appId 0, getErrorMessage reports authFailMessage whatever retCode holds.
		this.appId = 0L;
		genMills = System.currentTimeMillis();
	}

	/**
	 * 객체가 여러개의 리워드 액션을 가지고 있을 때, 액션의 순서에 따라(idx값) 액션의 타입 값을 조회
	 * 
	 * @param idx 액션의 조회 순서
	 * @return 액션 타입 값, 유효하지 않는 경우 -1
	 */
	public int getCampaignActionType(int idx) {
		// The -1 fallback covers only a null or empty list. idx must still be below
		// getCampaignCount().
		if (campaignItems != null && campaignItems.size() > 0) {
			return campaignItems.get(idx).actionId;
		}
		return -1;
	}

	/**
	 * 객체의 여러개의 리워드 액션 중 원하는 액션을 조회
	 * 
	 * @param idx 액션의 조회 순서
	 * @return {@link AdCampaignItem} 객체
	 */
	public AdCampaignItem getCampaign(int idx) {
		// An idx out of range throws; getCampaignMessage turns that into null.
		return this.campaignItems.get(idx);
	}

	/**
	 * 객체가 여러개의 리워드 액션을 가지고 있을 때, 액션의 순서에 따라(idx값) 액션 양의 값을 반환
	 * 
	 * @param idx 액션의 조회 순서
	 * @return 액션의 양 값, 유효하지 않는 경우 0
	 */
	public long getCampaignPointAmount(int idx) {
		if (campaignItems != null && campaignItems.size() > 0) {
			return campaignItems.get(idx).pointAmount;
		}
		return 0;
	}

	/**
	 * 객체가 가지고 있는 리워드 액션의 개수를 반환
	 * 
	 * @return 리워드 액션의 개수
	 */
	public int getCampaignCount() {
		return campaignItems.size();
	}

	public int getRewardAmount(Context context) {
		return super.checkStatus(context);
	}

	// Parcel을 Reward 객체로 변환
	private AdItem(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * 광고 기능 처리
	 * 
	 * @param context Activity
	 * @param listener 처리 성공 또는 실패 후 마지막으로 호출되는 콜백 객체
	 * @return 처리 결과(성공/실패) 값
	 */
	private boolean handleClick(Context context, ViewGroup viewGroup, AdLayout.OnCompleteListener listener) {
		boolean marketIntentResult = false;
		String clickResult;

		// adType 2 goes to the market through clickUrl and reports the result to the listener
		// here, but records no click. Other types open the ad, inside viewGroup only when
		// webviewYn is "Y".
		if (this.adType == 2) {
			marketIntentResult = Utils.goWebPageToMarket(context, this.clickUrl, false) != null;
			if (listener == null) {
				return marketIntentResult;
			}

			if (marketIntentResult) {
				listener.onSuccess();
			} else {
				listener.onFailure();
			}
		} else {
			clickResult = openAd(context, "Y".equals(webviewYn) ? viewGroup : null, listener);
			// On success the listener is not called here; it was handed to openAd.
			if (clickResult != null) {
				marketIntentResult = true;

				// 클릭 기록
				TrackingUtils.recordClick(context, this.appId, this.getActionType() == 0, clickResult,
				        appPackage);

				return marketIntentResult;
			}
			if (listener != null) {
				listener.onFailure();
			}
		}

		return marketIntentResult;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int requestReward(Context context, boolean video) {

		// The video id is used only when video is requested and media exists. A banner id
		// overrides both.
		final int imageId_ = (video && hasMedia()) ? videoId : imageId;

		return super.fetchAppInfoWithAction(context, 0, hasBanner() ? bannerId : imageId_, null);
	}

	/**
	 * @return 랜딩 페이지 주소
	 */
	public String getLandingUrl() {
		return bannerUrl;
	}

	/**
	 * 객체가 여러개의 리워드 액션을 가지고 있을 때, 액션의 순서에 따라(idx값) 리워드 단위를 반환
	 * 
	 * @param idx 액션의 조회 순서
	 * @return 리워드 단위, 유효하지 않는 경우 null
	 */
	public String getCampaignPointUnit(int idx) {
		if (campaignItems != null && campaignItems.size() > 0) {
			return campaignItems.get(idx).pointUnit;
		}
		return null;
	}

	public String getJoinDescription() {
		return joinDesc;
	}

	/**
	 * CPC URL 호출
	 * 
	 * @return 응답 코드가 200 또는 303이면 true
	 */
	public boolean invokeCpcUrl(Context context, String url) {
		HttpsURLConnection connection = null;
		try {
			// The cast needs an https URL. Any other scheme fails the cast, which is caught and
			// gives false.
			connection = (HttpsURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(NetworkConfig.connectTimeout);
			connection.setReadTimeout(NetworkConfig.readTimeout);
			connection.setSSLSocketFactory(new TlsSocketFactory());
			int responseCode = connection.getResponseCode();
			connection.disconnect();
			return responseCode == 200 || responseCode == 303;
		} catch (Exception | AssertionError e) {
			Logger.e("invokeCpcUrl : error " + e.toString());
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 객체의 여러개의 리워드 액션 중(순서에 따른 idx 값) 액션 정보를 문자열로 반환
	 * 
	 * @param idx 액션의 조회 순서
	 * @return 액션 정보 문자열, 조회할 수 없는 경우 null
	 */
	public String getCampaignMessage(Context context, int idx) {
		// A bad idx, a null list, or a null inside getMessage all give null.
		try {
			return getCampaign(idx).getMessage(context);
		} catch (IndexOutOfBoundsException ex) {
		} catch (NullPointerException e) {
		}
		return null;
	}

	/**
	 * 첫번째 액션 정보를 문자열로 반환
	 * 
	 * @param context Activity
	 * @return 액션 정보 문자열
	 */
	public String getMessage(Context context) {
		return getCampaignMessage(context, 0);
	}

	/**
	 * Reward 객체 생성자
	 * 
	 * @param ip 리워드 객체 정보를 가지고 있는 {@link ValueObject}
	 */
	public AdItem(ValueObject ip) {
		fillFrom(ip);
		genMills = System.currentTimeMillis();
	}

	/**
	 * 광고 정보가 갱신된 시간을 리턴
	 * 
	 * @return 갱신 시간
	 */
	public long getUpdatedAt() {
		return updateDate;
	}

	/**
	 * 해당 광고에서 동영상을 스트리밍할 수 있는지 결과값을 반환
	 * 
	 * @return 동영상을 스트리밍할 수 있는지 결과값
	 */
	public boolean hasMedia() {
		return !Utils.isNull(youtubeId) || !Utils.isNull(videoUrl);
	}

	/**
	 * 앱의 리워드 액션 타입 (첫번째 액션 기준, 0: 설치 액션)
	 * 
	 * @return 리워드 액션 타입
	 */
	public int getActionType() {
		return getCampaignActionType(0);
	}

	/**
	 * 광고 객체의 배너 타입
	 * 
	 * @return Banner Type
	 */
	public int getAdType() {
		return this.adType;
	}

	/**
	 * 앱 설명
	 * 
	 * @return 앱 설명
	 */
	public String getAppDescription() {
		return this.appDesc;
	}

	/**
	 * 해당 앱의 고유 ID
	 * 
	 * @return 앱 ID
	 */
	public long getAppId() {
		return this.appId;
	}

	/**
	 * 앱 패키지 네임
	 * 
	 * @return 패키지 네임
	 */
	public String getAppPackage() {
		return this.appPackage;
	}

	/**
	 * 캠페인 타입
	 * 
	 * @return 캠페인 타입
	 */
	public int getCampnType() {
		return this.campaignType;
	}

	/**
	 * 에러 발생시 에러메세지 반환
	 * 
	 * @return 에러 메시지
	 */
	public String getErrorMessage() {
		// appId 0 is checked before retCode. retCode 0 means no error. Unlisted codes fall back to
		// retMessage, then to the default message.
		if (appId == 0L) {
			return ServerConfig.getInstance().authFailMessage;
		}
		
		if (retCode == 0) {
		    return null;
		} else if (retCode == 2) {
			return ServerConfig.getInstance().authFailMessage;
		} else if (retCode == 1) {
			return ServerConfig.getInstance().apiNotExistsMessage;
		} else if (retCode == 4) {
			return ServerConfig.getInstance().serverErrorMessage;
		} else if (retCode == 9) {
			return ServerConfig.getInstance().authFailMessage;
		} else if (retCode == 6) {
			return ServerConfig.getInstance().geoLocationMessage;
		} else if (retCode == 3) {
			return ServerConfig.getInstance().appNotExistMessage;
		} else if (retCode == 10) {
			return ServerConfig.getInstance().dataNotExistMessage;
		} else if (retCode == 5) {
			return ServerConfig.getInstance().incorrectParameterMessage;
		} else if (retCode == 11) {
			// retCode 11 fills "{left_hour}" with leftHour.
			return ServerConfig.getInstance().notOpenHoursMessage.replace("{left_hour}", leftHour);
		}
		String msg = retMessage;
		if (msg != null) {
			return msg;
		}
		return ServerConfig.getInstance().defaultErrorMessage;
	}

	/**
	 * 피처드 이미지 URL
	 * 
	 * @return 앱 이미지 URL
	 */
	public String getFeatureImageUrl() {
		return this.imageUrl;
	}

	/**
	 * 앱 아이콘 이미지 URL
	 * 
	 * @return 앱 아이콘 URL
	 */
	public String getIconUrl() {
		return this.iconUrl;
	}

	/**
	 * 리워드 액션을 가진 객체의 첫번째 리워드 액션의 액션 양 값
	 * 
	 * @return 액션의 양 값, 유효하지 않는 경우 0
	 */
	public long getPointAmount() {
		return this.getCampaignPointAmount(0);
	}

	/**
	 * 리워드 액션의 기본 리워드 단위
	 * 
	 * @return 기본 리워드 단위
	 */
	public String getPointUnit() {
		return this.getCampaignPointUnit(0);
	}

	/**
	 * 광고 서브 타이틀
	 * 
	 * @return 코프 디스크립션
	 */
	public String getSubtitle() {
		return this.corpDesc;
	}

	/**
	 * 광고 제목(앱 이름)
	 * 
	 * @return 앱 이름
	 */
	public String getTitle() {
		return this.appName;
	}

	/**
	 * 동영상 주소
	 * 
	 * @return 동영상 주소
	 */
	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * 마켓 이동 및 app store 이동 기능
	 * 
	 * @param context Activity
	 * @param listener 실행결과 콜백
	 * @return marketIntentResult 실행결과(성공/실패) 값
	 */
	public boolean gotoMarket(Context context, ViewGroup viewGroup, AdLayout.OnCompleteListener listener) {
		return handleClick(context, viewGroup, listener);
	}

	/**
	 * 캠페인 Click 유효성 체크 (클릭 후 설정된 시간 이내인지 여부)
	 * 
	 * @return true: Click 유효, false: 유효하지 않음.
	 */
	public boolean hasValidClick(Context context) {

		long clickTime = TrackingUtils.getClickTime(context, appId);

		// A validHour of 0 or less means a recorded click never expires.
		if (validHour <= 0 && clickTime > 0L) {
			return true;
		}

		// If clickTime is 0, the elapsed time equals the full current epoch milliseconds, which
		// fails any realistic window.
		long millis = System.currentTimeMillis() - clickTime;

		// The window is validHour in milliseconds: 24 hours gives 86,400,000.
		return (millis < validHour * 3600 * 1000L);
	}

	/**
	 * 광고 유효성 체크 (앱이 디바이스에 설치되어있는지 여부 확인)
	 * 
	 * @return true: 디바이스에 설치되어 있음, false: 설치되어 있지 않음
	 */
	public boolean isInstalled(Context context) {
		if (appPackage == null)
			return false;
		// Web content ("W") never counts as installed.
		if ("W".equals(osType)) {
			return false;
		}
		return Utils.isPackageInstalled(context, this.appPackage);
	}

	public boolean isWebContents() {
		return "W".equals(osType);
	}

	public Bitmap loadFeaturedImage(Context context) {
		if (this.imageUrl == null) {
			return null;
		}

		return ImageCache.loadCachedAndPurge(context, imageUrl, imageDate);
	}

	/**
	 * The field order must match writeToParcel exactly. Fields not listed here, such as
	 * updateDate, do not travel through a Parcel.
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

		// The campaign items sit in the stream as a count followed by each item in place, so the
		// list is cleared before refilling.
		int size = in.readInt();
		this.campaignItems.clear();
		for (int i = 0; i < size; i++) {
			this.campaignItems.add(new AdCampaignItem(in));
		}

		imageUrl = in.readString();
		imageDate = in.readLong();
		videoUrl = in.readString();
		clickUrl = in.readString();
		this.infoYn = in.readString();
		this.infoId = in.readInt();
		this.installAppsNot = in.readString();
		this.installAppsOr1 = in.readString();
		this.installAppsOr2 = in.readString();
		this.installAppsAnd = in.readString();

		this.installAppsOr1Count = in.readInt();
		this.installAppsOr2Count = in.readInt();
		this.retCode = in.readInt();
		this.retMessage = in.readString();
		this.extraInfo = in.readString();

		marketId = in.readString();
		apkKey = in.readString();
		webviewYn = in.readString();
		weight = in.readInt();
		// The creation time is restored rather than renewed, so a parceled copy keeps its original
		// genMills.
		genMills = in.readLong();
		extraValue = in.readInt();

	}

	/**
	 * @param context Activity
	 * @param idx 액션의 조회 순서(0 = 기본 액션)
	 * @return 결과 값
	 */
	public int requestInfo(Context context, int idx) {
		return super.loadCampaignAction(context, idx);
	}

	/**
	 * @param context Activity
	 * @return 결과 값
	 */
	public int requestRewardForAttend(Context context) {
		return super.checkInstall(context);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(appId);
		parcel.writeInt(adType);
		parcel.writeString(trType);
		parcel.writeString(appName);
		parcel.writeString(corpDesc);
		parcel.writeString(appPackage);
		parcel.writeString(osType);
		parcel.writeString(appDesc);
		parcel.writeString(joinDesc);
		parcel.writeInt(starRate);
		parcel.writeInt(styleInfo);
		// The count goes first so that readFromParcel knows how many AdCampaignItem records
		// follow.
		parcel.writeInt(campaignItems.size());

		for (int i = 0; i < campaignItems.size(); i++)
			campaignItems.get(i).writeToParcel(parcel, 0);

		parcel.writeString(imageUrl);
		parcel.writeLong(imageDate);
		parcel.writeString(videoUrl);
		parcel.writeString(clickUrl);
		parcel.writeString(infoYn);
		parcel.writeInt(infoId);
		parcel.writeString(installAppsNot);
		parcel.writeString(installAppsOr1);
		parcel.writeString(installAppsOr2);
		parcel.writeString(installAppsAnd);

		parcel.writeInt(installAppsOr1Count);
		parcel.writeInt(installAppsOr2Count);
		parcel.writeInt(retCode);
		parcel.writeString(retMessage);
		parcel.writeString(extraInfo);
		parcel.writeString(marketId);
		parcel.writeString(apkKey);
		parcel.writeString(webviewYn);
		parcel.writeInt(weight);
		parcel.writeLong(genMills);
		parcel.writeInt(extraValue);
	}

	// Parcel을 Parcelable 객체로 변환할 클래스
	public static final Creator<AdItem> CREATOR = new Creator<AdItem>() {
		@Override
		public AdItem createFromParcel(Parcel pc) {
			return new AdItem(pc);
		}

		@Override
		public AdItem[] newArray(int size) {
			return new AdItem[size];
		}
	};

}
