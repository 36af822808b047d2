/*
 * Holds device, app and user attributes as package-visible fields and turns them into ValueObject
 * request parameters under short keys. buildFullRequest combines phone info, user info and the
 * TrackingUtils tracking and device parameters. buildRequestWithTracking adds those same
 * TrackingUtils parameters on top of the larger set from buildBaseRequest. A build call can change
 * the object's own state: user fields that are still unset are looked up through TrackingUtils and
 * stored back.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.os.Build;

import com.tnkfactory.framework.vo.ValueObject;

class RewardRequest {
	String appId = null;						// 앱 ID
	String appPackage = null;					// 앱 패키지명
	String appVersion = null;					// 앱 버전명
	String osVersion = null;					// OS 버전
	String phoneModel = null;       			// 휴대폰 모델명
	String phoneOs = null;          			// 휴대폰 OS명
	String phoneNation = null; 					// 휴대폰 국가 코드
	String phoneLang = null;    				// 휴대폰 언어
	int phoneTimezone = 0;						// 휴대폰 타임존
	String trackingId = null;					// 광고 추적용 ID
	String deviceKey = null;					// 단말 고유키
	String campaignId = null;					// 캠페인 ID
	String level1Token = null;
	String level3Token = null;
	String sessionKey = null;					// 세션키
	long prevAppId = 0;							// 이전 앱 ID
	boolean isTablet = false;					// 태블릿 여부
	String phoneTelco = null;       			// 휴대폰 이통사
	String networkCode = null;
	String userSex = null;						// 유저 성별
	/**
	 * -1 marks the birth year as unset. addUserInfo treats any value of 0 or less the same way,
	 * looks it up again, and sends user_brth only when the result is positive.
	 */
	int userBirth = -1;							// 유저 생년
	String userCategory = null;					// 유저 카테고리
	String userCategoryExt = null;				// 유저 추가 카테고리
	int coppa = 0;								// coppa
	int gdpr = -1;								// gdpr

	float ratio = 0;							// 비율
	boolean trackTnk = false;					// TNK 추적 여부
	boolean trackKakao = false;					// Kakao 추적 여부
	boolean trackOther = false;					// 그 외 추적 여부
	boolean doTrace = false;					// 추적 요청 여부
	boolean adidLimit = false;					// AdID Limit 상태 여부
	boolean debugMode = false;					// 디버그 여부
	boolean packageRecheck = false;				// 다른 패키지로 재확인
	boolean isInvalidInstall = false;			// 비정상 설치 여부
	String installMarket = null;				// 설치된 마켓 패키지명
	/**
	 * The root, VM and market detection flags default to "N". buildBaseRequest sends them
	 * unchanged as root_yn, vm_yn and cn_yn.
	 */
	String rootState = "N"; 					// Root Detection
	String vmState = "N"; 						// Virtual Machine Detection
	String cnState = "N"; 						// Chinese Market Detection
	int resultCode = 0;
	float widthRatio = 1; 						// width ratio
	float heightRatio = 1;						// height ratio
	String errorMessage = null;

	// 전체 요청 정보
	public ValueObject buildFullRequest(Context context) {
		ValueObject param = new ValueObject();
		addPhoneInfo(param);
		addUserInfo(context, param);
		TrackingUtils.addTrackingParams(context, param);
		TrackingUtils.addDeviceParams(context, param);
		return param;
	}

	// 광고 추적 정보
	public ValueObject buildRequestWithTracking(Context context) {
		ValueObject param = buildBaseRequest(context);
		TrackingUtils.addTrackingParams(context, param);
		TrackingUtils.addDeviceParams(context, param);
		return param;
	}

	// 기본 요청 정보
	public ValueObject buildBaseRequest(Context context) {
		ValueObject param = new ValueObject();
		addPhoneInfo(param);
		param.set("res_cd", resultCode);
		param.set("app_ver", appVersion);
		param.set("app_pkg", appPackage);
		param.set("os_type", "A");
		param.set("all_ext_mkt", buildAllExtMarket());
		param.set("vdo_yn", "Y");
		param.set("root_yn", rootState);
		param.set("vm_yn", vmState);
		param.set("cn_yn", cnState);
		param.set("os_ver", osVersion);
		// prev_app_id is omitted while prevAppId keeps its default 0 or is negative.
		if (this.prevAppId > 0) {
			param.set("prev_app_id", this.prevAppId);
		}
		param.set("dsp_yn", "Y");
		param.set("do_trace", (doTrace ? "Y" : "N"));
		addUserInfo(context, param);
		param.set("cpm_yn", "Y");
		if (errorMessage != null) {
			param.set("err_msg", errorMessage);
		}
		param.set("adid_limit", (adidLimit ? "Y" : "N"));
		param.set("bld_osv", System.getProperty("os.version"));
		param.set("bld_prd", Build.PRODUCT);
		param.set("jcp", System.getProperty("java.class.path"));
		param.set("pkgr_yn", (packageRecheck ? "Y" : "N"));
		// When AdConstants.useGooglePlay is set, the Play Store package name is sent regardless of
		// installMarket. Otherwise installMarket is sent as it is, possibly null.
		param.set("inst_mkt", (AdConstants.useGooglePlay ? "com.android.vending" : installMarket));
		param.set("iv_yn", (isInvalidInstall ? "Y" : "N"));

		// Only which token is present is reported, never the token itself. level1Token wins over
		// level3Token, giving "L1" or "L3". With neither token, the request returns without w_lvl.
		String level = null;
		if (level1Token != null) {
			level = "L1";
		} else if (level3Token != null) {
			level = "L3";
		} else {
			return param;
		}

		param.set("w_lvl", level);

		return param;
	}

	// 모든 추가 마켓 목록
	public String buildAllExtMarket() {
		// Joins the set tracking flags with "|" in T, K, O order. For example, trackTnk and
		// trackOther give "|T|O", and dropping the first character leaves "T|O". With no flag set
		// it returns null, not an empty string.
		StringBuilder arg = new StringBuilder();
		if (trackTnk) {
			arg.append("|").append("T");
		}
		if (trackKakao) {
			arg.append("|").append("K");
		}
		if (trackOther) {
			arg.append("|").append("O");
		}

		String mkts = arg.toString();
		if (mkts.length() > 0) {
			mkts = mkts.substring(1);
		} else {
			mkts = null;
		}

		return mkts;
	}

	// 전송할 사용자 정보를 설정할 수 있다.
	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public void setUserBirth(int userBirth) {
		this.userBirth = userBirth;
	}

	public void setUserCategory(String userCategory) {
		this.userCategory = userCategory;
	}

	public void setUserCategoryExt(String userCategoryExt) {
		this.userCategoryExt = userCategoryExt;
	}

	public void setCoppa(int coppa) {
		this.coppa = coppa;
	}

	public void setGdpr(int gdpr) {
		this.gdpr = gdpr;
	}

	private void addUserInfo(Context context, ValueObject param) {
		if (userSex == null) {
			this.userSex = TrackingUtils.getUserSex(context);
		}
		if (userSex != null) {
			param.set("user_sex", userSex);
		}
		if (userBirth <= 0) {
			this.userBirth = TrackingUtils.getUserBirth(context);
		}
		if (userBirth > 0) {
			param.set("user_brth", userBirth);
		}
		if (userCategory == null) {
			this.userCategory = TrackingUtils.getUserCategory(context);
		}
		if (userCategory != null) {
			param.set("user_cat", userCategory);
		}
		if (userCategoryExt == null) {
			this.userCategoryExt = TrackingUtils.getUserCategoryExt(context);
		}
		if (userCategoryExt != null) {
			param.set("user_cat_ext", userCategoryExt);
		}
		// coppa and gdpr are read from TrackingUtils on every build and stored back, replacing any
		// value passed to setCoppa or setGdpr.
		this.coppa = TrackingUtils.getCoppa(context);
		param.set("coppa", coppa);
		this.gdpr = TrackingUtils.getGdpr(context);
		param.set("gdpr", gdpr);
	}

	/**
	 * Copies the phone fields under ph_ keys as they stand, nulls included, and sends isTablet as
	 * "Y" or "N".
	 */
	private void addPhoneInfo(ValueObject param) {
		param.set("ph_mdl", this.phoneModel);
		param.set("ph_os", this.phoneOs);
		param.set("ph_ntn", this.phoneNation);
		param.set("ph_lang", this.phoneLang);
		param.set("ph_telco", this.phoneTelco);
		param.set("ph_tz", this.phoneTimezone);
		param.set("tblt_yn", (isTablet ? "Y" : "N"));
	}
}
