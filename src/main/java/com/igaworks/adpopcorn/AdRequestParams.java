/*
 * Collects the device, app and user parameters that go with each ad request, and writes them out
 * as a JSON object or as an ampersand-joined query string. The constructor starts a background
 * thread that resolves the advertising id once. It uses either the AdIdLoader callback or, when
 * requestAdInfo returns null, a timer that falls back to the values stored under
 * "adpopcorn_parameter". Both builders query the device again on every call and overwrite the
 * matching fields, so those fields hold whatever the last build produced. refreshSignState must
 * run first for the sign flags and timestamp to hold anything but false and 0.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.igaworks.adpopcorn.cores.common.APUpdateLog;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRequestParams {

	/**
	 * Receives every key passed to setParameter other than the recognized app key, hash key and
	 * test country keys.
	 */
	private Map<String, String> extraParams = new HashMap<String, String>();

	private String appKey = "";
	private String usn = "";
	private String adid = "";
	private String network = "";
	private String carrier = "";
	private String model = "";
	private String manufacturer = "";
	private String osVersion = "";
	private String sdkVersion = APUpdateLog.SDK_VERSION;
	private String country = "";
	private boolean useGoogleAccount = false;
	private String googleAccountText = "";
	/**
	 * Stays true unless setHasOneStore changes it; both builders emit it as is.
	 */
	private boolean hasOneStore = true;
	private String oneStoreAccountText = "";
	private JSONArray oneStoreAccountList;
	private JSONArray googleAccountList;
	private float utcOffset;

	private String market = "";
	private String age = "";
	private String gender = "";
	/**
	 * Defaults to true until the advertising id thread replaces it, either from the callback or
	 * from the stored preference, whose default there is false.
	 */
	private boolean androidOptOutEnabled = true;
	private String installer = "";

	private String hashKey = "";

	/**
	 * Written only by refreshSignState, so all three stay false until it first runs.
	 */
	private boolean sign1 = false;
	private boolean sign2 = false;
	private boolean sign3 = false;

	/**
	 * Seconds since the epoch, set by refreshSignState; 0 until then.
	 */
	private long timestamp;

	private final String keyAppKey = "app_key";
	private final String keyUsn = "usn";
	private final String keyAdid = "adid";
	private final String keyNetwork = "network";
	private final String keyCarrier = "carrier";
	private final String keyModel = "model";
	private final String keyManufacturer = "manufacturer";
	private final String keyOsVersion = "os_version";
	private final String keySdkVersion = "sdk_version";
	private final String keyWidth = "width";
	private final String keyHeight = "height";
	private final String keyCountry = "country";
	private final String keyLanguage = "language";
	private final String keyUseGoogleAccount = "use_google_account";
	private final String keyGoogleAccountList = "google_account_list";
	private final String keyHasOneStore = "has_one_store";
	private final String keyOneStoreAccountList = "one_store_account_list";
	private final String keyUtcOffset = "utc_offset";
	private final String keyPageIdx = "page_idx";
	private final String keyParticipatedCkey = "participated_ckey";
	private final String keyPlatform = "platform";
	private final String keyMarket = "market";
	private final String keyAndroidOptOutEnabled = "android_opt_out_enabled";
	private final String keyAge = "age";
	private final String keyGender = "gender";
	private final String keySign1 = "sign_1";
	private final String keySign2 = "sign_2";
	private final String keySign3 = "sign_3";
	private final String keyTimestamp = "timestamp";
	private final String keyImeiSha1 = "imei_sha1";
	private final String keyInstaller = "installer";
	private final String keyBuildTargetVersion = "build_target_version";

	private boolean initialized = false;

	private boolean adIdFetched = false;

	/**
	 * Guard read and set by refreshSignState; while it is true, further calls to that method do
	 * nothing.
	 */
	private boolean updating = false;

	/**
	 * 60 * 60 * 1000 = 3,600,000 milliseconds, one hour.
	 */
	private final int cacheTimeoutMs = 60 * 60 * 1000;

	/**
	 * adIdFetched is cleared before the thread starts, so callers polling getAdIdFetched see false
	 * until one of the thread's paths sets it.
	 */
	public AdRequestParams(Context context) {
		this.setAdIdFetched(false);

		new AdIdThread(context).start();
	}

	private class AdIdThread extends Thread {
		private Context context;
		private final String tag = "ADIDThread";
		/**
		 * Cleared by the callback and read by the fallback timer, so the timer applies stored
		 * values only when no result has arrived yet.
		 */
		private boolean waiting = true;

		public AdIdThread(Context context) {
			super();
			this.context = context;
		}

		@Override
		public void run() {
			super.run();

			try {
				// If adid already holds a value, no lookup is made and the fetch counts as done at
				// once.
				if (adid != null && adid.length() >= 1) {
					setAdIdFetched(true);
					return;
				}

				// Only a null return from requestAdInfo schedules the fallback timer; with any
				// other return, only the callback completes the fetch.
				if (AdIdLoader.getInstance(context).requestAdInfo(context, new AdIdClient.AdInfoCallback() {
					@Override
					public void onResult(AdIdClient.AdInfo adInfo) {
						// Cleared before any other work so that a timer firing meanwhile sees the
						// result as delivered and skips its fallback.
						waiting = false;

						PreferenceStore preferenceStore = PreferenceStore
								.getInstance();

						if (adInfo != null) {
							adid = adInfo.getId();
							androidOptOutEnabled = adInfo.isOptOutEnabled();

							AdLog.log(context, tag,
									"AdInfo onResult, adid : "
											+ adInfo.getId()
											+ ", optOutEnabled : "
											+ androidOptOutEnabled,
											3);

							// Persisted under the same file and key names the builders read back
							// when adid is empty, and the null-result and timeout paths reload
							// them.
							preferenceStore.putString(context,
									"adpopcorn_parameter",
									"google_ad_id", adid);
							preferenceStore.putBoolean(context,
									"adpopcorn_parameter",
									"optout_enabled",
									androidOptOutEnabled);

							// The stored user id is restored first, so it wins; adid becomes the
							// user id only when usn is still empty afterwards.
							AdPopcornManager.getInstance(context)
									.restoreUserId(context);

							if (getUsn() == null
									|| getUsn().equals("")) {
								AdPopcornManager.getInstance(context)
										.updateUserId(adid);
							}
						} else {
							try {
								AdLog.log(context, tag,
										"AdInfo onResult, adInfo is null",
										3);
								// With no result, the last persisted id and opt-out flag are used;
								// on first run these are "" and false.
								adid = preferenceStore
										.getString(context,
												"adpopcorn_parameter",
												"google_ad_id", "");
								androidOptOutEnabled = preferenceStore
										.getBoolean(context,
												"adpopcorn_parameter",
												"optout_enabled", false);

								AdPopcornManager.getInstance(context)
										.restoreUserId(context);

								if (getUsn() == null
										|| getUsn().equals("")) {
									AdPopcornManager.getInstance(context)
											.updateUserId(adid);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Runs after adid is settled, so sign1 is computed from the final id;
						// adIdFetched is set last, once the sign state is ready.
						refreshSignState(context, adid);
						setAdIdFetched(true);
					}
				}) == null) {
					// Falls back to the stored values if no result arrives within 3 seconds
					new Timer()
							.schedule(
									new TimerTask() {
										@Override
										public void run() {
											if (waiting) {
												try {
													AdLog.log(context,
															tag,
															"AdInfo timeout",
															3);

													PreferenceStore preferenceStore = PreferenceStore
															.getInstance();
													adid = preferenceStore
															.getString(context,
																	"adpopcorn_parameter",
																	"google_ad_id",
																	"");
													androidOptOutEnabled = preferenceStore
															.getBoolean(context,
																	"adpopcorn_parameter",
																	"optout_enabled",
																	false);

													AdPopcornManager
															.getInstance(
																	context)
															.restoreUserId(
																	context);

													if (getUsn() == null
															|| getUsn()
																	.equals("")) {
														AdPopcornManager
																.getInstance(
																		context)
																.updateUserId(
																		adid);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}

												// Set even if the fallback above threw, so waiters
												// are not left blocked on a failed reload.
												setAdIdFetched(true);
											}
										}
									}, 3000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAdid() {
		return adid;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getHashKey() {
		return hashKey;
	}

	/**
	 * Returns null when no app key is set. Otherwise keys are added in a fixed order; any
	 * exception ends the build early and the object is returned holding only the keys added so
	 * far.
	 */
	public JSONObject buildParamsJson(Context c) {
		if (appKey == null || appKey.length() == 0) {
			return null;
		}

		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put(keyAppKey, appKey);

			if (usn != null && usn.length() != 0) {
				paramsJson.put(keyUsn, getUsn());
			} else
				paramsJson.put(keyUsn, "");

			// An empty adid, as before the background thread finishes, falls back to the id
			// persisted in shared preferences, and then to "".
			if (adid != null && adid.length() > 0)
				paramsJson.put(keyAdid, adid);
			else {
				try {
					String preferAdid = c.getSharedPreferences(
							"adpopcorn_parameter", 0).getString(
							"google_ad_id", "");

					if (preferAdid != null && preferAdid.length() > 0) {
						paramsJson.put(keyAdid, preferAdid);
					} else {
						paramsJson.put(keyAdid, "");
					}
				} catch (Exception e) {
					e.printStackTrace();
					paramsJson.put(keyAdid, "");
				}
			}

			// If the network type lookup throws, the value from the previous build is emitted.
			try {
				setNetwork(NetworkUtil.getNetworkType(c));
			} catch (Exception e1) {

			}
			paramsJson.put(keyNetwork, network);

			try {
				TelephonyManager manager = (TelephonyManager) c
						.getSystemService(Context.TELEPHONY_SERVICE);

				if (manager != null)
					carrier = manager.getNetworkOperatorName();

				// A null or blank operator name becomes "unknown"; if the lookup throws, carrier
				// keeps its earlier value.
				if (carrier == null || carrier.equalsIgnoreCase(""))
					carrier = "unknown";

			} catch (Exception e) {

			}
			// The one-argument URLEncoder.encode uses the platform default charset; for example
			// "My Carrier" becomes "My+Carrier".
			carrier = URLEncoder.encode(carrier);
			paramsJson.put(keyCarrier, carrier);

			// Model, manufacturer and OS version keep their previous values when the Build field
			// is null or blank.
			String modelString = Build.MODEL;
			if (modelString != null && !modelString.equalsIgnoreCase(""))
				model = modelString;
			paramsJson.put(keyModel, model);

			String manufacturerString = Build.MANUFACTURER;
			if (manufacturerString != null
					&& !manufacturerString.equalsIgnoreCase(""))
				manufacturer = manufacturerString;
			paramsJson.put(keyManufacturer, manufacturer);

			String osVersionString =  Build.VERSION.RELEASE;
			if (osVersionString != null
					&& !osVersionString.equalsIgnoreCase(""))
				osVersion = osVersionString;
			paramsJson.put(keyOsVersion, osVersion);

			paramsJson.put(keySdkVersion, sdkVersion);

			Display dm = NetworkUtil.getDisplay(c);
			paramsJson.put(keyWidth, dm.getWidth());
			paramsJson.put(keyHeight, dm.getHeight());

			Locale locale = Locale.getDefault();
			// A country set through setParameter("igaworks_test_country", ...) overrides the
			// locale's country.
			if (country != null && country.length() > 0)
				paramsJson.put(keyCountry, country);
			else
				paramsJson.put(keyCountry, locale.getCountry());
			paramsJson.put(keyLanguage, locale.getLanguage());

			paramsJson.put(keyUseGoogleAccount, useGoogleAccount);
			// The list is always a fresh empty array, and the call also forces useGoogleAccount to
			// false for later builds.
			paramsJson.put(keyGoogleAccountList, resetGoogleAccountList(c));

			paramsJson.put(keyHasOneStore, hasOneStore);
			paramsJson.put(keyOneStoreAccountList,
					resetOneStoreAccountList(c));
			// Whole or fractional hours from the raw offset, for example 19,800,000 ms gives 5.5.
			paramsJson.put(keyUtcOffset, computeUtcOffset());

			paramsJson.put(keyMarket, market);
			paramsJson.put(keyAndroidOptOutEnabled, androidOptOutEnabled);
			paramsJson.put(keyPlatform, "android");

			// Age and gender are reloaded from preferences on each build and left out entirely
			// when empty.
			loadAge(c);
			if (age != null && age.length() > 0)
				paramsJson.put(keyAge, age);

			loadGender(c);
			if (gender != null && gender.length() > 0)
				paramsJson.put(keyGender, gender);

			paramsJson.put(keySign1, sign1);
			paramsJson.put(keySign2, sign2);
			paramsJson.put(keySign3, sign3);
			paramsJson.put(keyTimestamp, timestamp);

			// With org.json, putting a null installer removes the key, so it is absent when the
			// installer is unknown.
			paramsJson.put(keyInstaller, loadInstaller(c));

			paramsJson.put(keyBuildTargetVersion,
					TextStyler.getTargetSdkVersion(c));

		} catch (Exception e) {
			return paramsJson;
		}
		return paramsJson;
	}

	/**
	 * Returns "ERROR" when no app key is set. Fields follow the same order and refresh rules as
	 * buildParamsJson, but values are concatenated raw; only carrier is URL-encoded.
	 */
	public String buildQueryString(Context c) {
		if (appKey == null || appKey.length() == 0) {
			return "ERROR";
		}

		String query = "";
		query += keyAppKey;
		query += "=";
		query += appKey;

		// The usn key is always present, with an empty value when no user id is set.
		if (usn != null && usn.length() != 0) {
			query += "&";
			query += keyUsn;
			query += "=";
			query += getUsn();
		} else {
			query += "&";
			query += keyUsn;
			query += "=";
		}

		if (adid != null && adid.length() > 0) {
			query += "&";
			query += keyAdid;
			query += "=";
			query += adid;
		} else {
			try {
				String preferAdid = c.getSharedPreferences(
						"adpopcorn_parameter", 0).getString(
						"google_ad_id", "");

				if (preferAdid != null && preferAdid.length() > 0) {
					query += "&";
					query += keyAdid;
					query += "=";
					query += preferAdid;
				} else {
					query += "&";
					query += keyAdid;
					query += "=";
				}
			} catch (Exception e) {
				e.printStackTrace();
				query += "&";
				query += keyAdid;
				query += "=";
			}
		}

		try {
			setNetwork(NetworkUtil.getNetworkType(c));
		} catch (Exception e1) {

		}
		query += "&";
		query += keyNetwork;
		query += "=";
		query += network;

		try {
			TelephonyManager manager = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (manager != null)
				carrier = manager.getNetworkOperatorName();

			if (carrier == null || carrier.equalsIgnoreCase(""))
				carrier = "unknown";

		} catch (Exception e) {

		}
		carrier = URLEncoder.encode(carrier);
		query += "&";
		query += keyCarrier;
		query += "=";
		query += carrier;

		String modelString = Build.MODEL;
		if (modelString != null && !modelString.equalsIgnoreCase(""))
			model = modelString;
		query += "&";
		query += keyModel;
		query += "=";
		query += model;

		String manufacturerString = Build.MANUFACTURER;
		if (manufacturerString != null
				&& !manufacturerString.equalsIgnoreCase(""))
			manufacturer = manufacturerString;
		query += "&";
		query += keyManufacturer;
		query += "=";
		query += manufacturer;

		String osVersionString = Build.VERSION.RELEASE;
		if (osVersionString != null && !osVersionString.equalsIgnoreCase(""))
			osVersion = osVersionString;
		query += "&";
		query += keyOsVersion;
		// Unlike the JSON form, the OS version gets an "a_" prefix, for example "11" becomes
		// "a_11".
		query += "=a_";
		query += osVersion;

		query += "&";
		query += keySdkVersion;
		query += "=";
		query += sdkVersion;

		Display dm = NetworkUtil.getDisplay(c);
		query += "&";
		query += keyWidth;
		query += "=";
		query += dm.getWidth();

		query += "&";
		query += keyHeight;
		query += "=";
		query += dm.getHeight();

		Locale locale = Locale.getDefault();
		query += "&";
		query += keyCountry;
		query += "=";
		if (country != null && country.length() > 0)
			query += country;
		else
			query += locale.getCountry();
		query += "&";
		query += keyLanguage;
		query += "=";
		query += locale.getLanguage();

		query += "&";
		query += keyUseGoogleAccount;
		query += "=";
		query += useGoogleAccount;

		query += "&";
		query += keyGoogleAccountList;
		query += "=";
		// Always appends an empty value, because resetGoogleAccounts returns "".
		query += resetGoogleAccounts(c);

		query += "&";
		query += keyHasOneStore;
		query += "=";
		query += hasOneStore;

		query += "&";
		query += keyOneStoreAccountList;
		query += "=";
		// Likewise always empty.
		query += resetOneStoreAccounts(c);

		query += "&";
		query += keyUtcOffset;
		query += "=";
		query += computeUtcOffset();

		query += "&";
		query += keyMarket;
		query += "=";
		query += market;

		query += "&";
		query += keyAndroidOptOutEnabled;
		query += "=";
		query += androidOptOutEnabled;

		query += "&";
		query += keyPlatform;
		query += "=android";

		loadAge(c);
		if (age != null && age.length() > 0) {
			query += "&";
			query += keyAge;
			query += "=";
			query += age;
		}

		loadGender(c);
		if (gender != null && gender.length() > 0) {
			query += "&";
			query += keyGender;
			query += "=";
			query += gender;
		}

		query += "&";
		query += keySign1;
		query += "=";
		query += sign1;

		query += "&";
		query += keySign2;
		query += "=";
		query += sign2;

		query += "&";
		query += keySign3;
		query += "=";
		query += sign3;

		query += "&";
		query += keyTimestamp;
		query += "=";
		query += timestamp;

		query += "&";
		query += keyInstaller;
		query += "=";
		// A null installer is concatenated as the text "null" here, whereas the JSON form drops
		// the key.
		query += loadInstaller(c);

		query += "&";
		query += keyBuildTargetVersion;
		query += "=";
		query += TextStyler.getTargetSdkVersion(c);

		return query;
	}

	public String getUsn() {
		return usn;
	}

	/**
	 * Replaces the field with a new empty array each call, so nothing accumulates between builds.
	 */
	private JSONArray resetOneStoreAccountList(Context c) {
		try {
			oneStoreAccountList = new JSONArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oneStoreAccountList;
	}

	private String resetOneStoreAccounts(Context c) {
		try {
			oneStoreAccountText = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oneStoreAccountText;
	}

	/**
	 * Also clears useGoogleAccount each time.
	 */
	private JSONArray resetGoogleAccountList(Context c) {
		try {
			googleAccountList = new JSONArray();
			useGoogleAccount = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return googleAccountList;
	}

	private String resetGoogleAccounts(Context c) {
		try {
			googleAccountText = "";
			useGoogleAccount = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return googleAccountText;
	}

	private float computeUtcOffset() {
		// Zeroed first so a failure below yields 0 rather than the previous offset.
		utcOffset = 0;
		try {
			TimeZone timezone = Calendar.getInstance().getTimeZone();
			// The raw offset excludes daylight saving; dividing by 3,600,000.0f turns milliseconds
			// into hours, for example 32,400,000 gives 9.0.
			float timeZoneOffset = (timezone.getRawOffset()
					/ (60 * 60 * 1000.0f));
			utcOffset = timeZoneOffset;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return utcOffset;
	}

	public String loadAge(Context c) {
		PreferenceStore preferenceStore = PreferenceStore.getInstance();
		// Returns "" when nothing is stored, which makes the builders leave the age key out.
		age = preferenceStore.getString(c, "adpopcorn_parameter",
				"adpopcorn_sdk_age", "");
		return age;
	}

	public String loadGender(Context c) {
		PreferenceStore preferenceStore = PreferenceStore.getInstance();
		gender = preferenceStore.getString(c, "adpopcorn_parameter",
				"adpopcorn_sdk_gender", "");
		return gender;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setUsn(String usn) {
		this.usn = usn;
	}

	public boolean getSign3() {
		return sign3;
	}

	public String loadInstaller(Context c) {
		try {
			// If the lookup throws, the previous installer value, initially "", is returned.
			installer = c.getPackageManager().getInstallerPackageName(
					c.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return installer;
	}

	public boolean getInitialized() {
		return initialized;
	}

	/**
	 * A pageIdx of -1 leaves page_idx out. When buildParamsJson returns null, the put throws, the
	 * exception is swallowed, and null is returned.
	 */
	public String buildParamsJsonWithPageIdx(Context c, int pageIdx) {

		JSONObject paramsObj = buildParamsJson(c);
		try {
			if (pageIdx != -1) {
				paramsObj.put(keyPageIdx, pageIdx);
			}
		} catch (Exception e) {

		}

		return paramsObj == null ? null : paramsObj.toString();
	}

	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}

	public void setMarket(String market) {
		// Null becomes "unknown"; any other value, including "", is kept as given.
		this.market = market == null ? "unknown" : market;
	}

	public boolean getSign1() {
		return sign1;
	}

	public boolean getSign2() {
		return sign2;
	}

	/**
	 * A null or empty key returns the base parameters unchanged; with no app key the result is
	 * null.
	 */
	public String buildParamsJsonWithString(Context c, String key, String value) {
		JSONObject paramsObj = buildParamsJson(c);
		try {
			if (key != null && key.length() > 0)
				paramsObj.put(key, value);
		} catch (Exception e) {

		}

		return paramsObj == null ? null : paramsObj.toString();
	}

	public void setHasOneStore(boolean value) {
		hasOneStore = value;
	}

	public void setAdIdFetched(boolean value) {
		adIdFetched = value;
	}

	/**
	 * Same rules as buildParamsJsonWithString, with a JSON array as the value.
	 */
	public String buildParamsJsonWithArray(Context c, String key,
			JSONArray value) {

		JSONObject paramsObj = buildParamsJson(c);
		try {
			if (key != null && key.length() > 0)
				paramsObj.put(key, value);
		} catch (Exception e) {

		}

		return paramsObj == null ? null : paramsObj.toString();
	}

	/**
	 * Sets sign1 to true unless a non-empty id is given and CacheUtil.isCached returns true for
	 * it. The other two flags come from their check classes, and the timestamp is refreshed each
	 * time.
	 */
	public void refreshSignState(Context c, String adidString) {
		if (!updating) {
			updating = true;
			// Preset so that an empty id, or an exception in the block below, leaves sign1 true.
			sign1 = true;

			try {
				if (adidString != null && adidString.length() > 0) {
					// Same order as in the id thread: restore the stored user id, then use the ad
					// id only if usn is still empty.
					AdPopcornManager.getInstance(c).restoreUserId(c);

					if (getUsn() == null || getUsn().equals("")) {
						AdPopcornManager.getInstance(c).updateUserId(
								adidString);
					}

					sign1 = !CacheUtil.isCached(c, adidString);
				} else {
					sign1 = true;
				}
			} catch (Exception e) {
			}

			sign2 = SecondSignCheck.check(c);
			sign3 = ThirdSignCheck.check(c);

			// Integer division drops the milliseconds, for example 12,345 ms gives 12.
			timestamp = System.currentTimeMillis() / 1000;

			updating = false;
		}
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean getAdIdFetched() {
		return adIdFetched;
	}

	public void setParameter(String key, String value) {
		// Two alias names each set the app key and the hash key; a null key throws a
		// NullPointerException from equals.
		if (key.equals("igaworks_app_key") || key.equals("adpopcorn_app_key")) {
			appKey = value;
		} else if (key.equals("igaworks_hash_key")
				|| key.equals("adpopcorn_hash_key")) {
			hashKey = value;
		} else if (key.equals("igaworks_test_country")) {
			country = value;
		} else {
			extraParams.put(key, value);
		}
	}

}
