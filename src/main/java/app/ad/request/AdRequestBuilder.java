/*
 * Builds ad request payloads from an AdData configuration plus details read from the device.
 * buildRequest fills the shared params list and hands it to joinParams, which renders an
 * ampersand-joined key=value string. For the "ad_plus" type buildRequest sends only the
 * identifiers and SDK fields. For every other type it adds app identity, banner and video sizes,
 * device model, screen, orientation, language, optional network data and fixed SDK settings.
 * buildJsonRequest works the other way round: it returns an empty string unless the type is
 * "ad_plus", and otherwise returns a nested JSON object with device, app, user and size sections.
 */
package app.ad.request;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mmc.man.data.AdData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import app.ads2.ErrorLogger;
import app.ads2.LinkHandler;
import app.ads2.NetworkTypeDetector;
import app.ads2.NetworkTypePair;

import logging.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequestBuilder {
	
	public final AdData adData;
	public final Context context;
	/**
	 * Holds Param entries in insertion order, which becomes the order of the query string. Each
	 * buildRequest call replaces the list, so it only reflects the latest call.
	 */
	public ArrayList params = new ArrayList();

	public AdRequestBuilder(Context context, AdData adData) {
		this.context = context;
		this.adData = adData;
	}

	/**
	 * serialNo is preferred as the ad id, and sid is the fallback when serialNo is blank. puid is
	 * passed through unchanged. responseFormat only matters for type "4", where an empty value
	 * selects xml.
	 */
	public final String buildRequest(String serialNo, String sid, String puid, String responseFormat) {
		String pn;
		if (this.adData.E().equals("ad_plus")) {
			// A fresh list keeps entries from an earlier call out of this request; the ad_plus
			// branch returns here without reading any device data.
			this.params = new ArrayList();
			this.params.add(new Param(String.valueOf(this.adData.z()), ""));
			this.params.add(new Param(String.valueOf(this.adData.x()), "media"));
			this.params.add(new Param(String.valueOf(this.adData.D()), "section"));
			ParamUtils.addParam("d_sdk_date", "", this.params);
			ParamUtils.addParam("d_sdk_minsdk", "23", this.params);
			ParamUtils.addParam("d_sdk_targetsdk", "35", this.params);
			ParamUtils.addParam("used_type", "and_sdk", this.params);
			return joinParams(this.params);
		}
		// Same reset for the full request; everything below is appended in order, so moving a
		// block changes the parameter order in the output.
		this.params = new ArrayList();
		DeviceInfo deviceInfo = new DeviceInfo(this.context);
		this.params.add(new Param(String.valueOf(this.adData.z()), "a_publisher"));
		this.params.add(new Param(String.valueOf(this.adData.x()), "a_media"));
		this.params.add(new Param(String.valueOf(this.adData.D()), "a_section"));
		// Example: if serialNo is blank and sid is "abc", then d_adid=abc and d_sdid=abc are both
		// sent. If both are blank, d_adid carries the blank sid and d_sdid is skipped.
		String adid = LinkHandler.isBlank(serialNo) ? sid : serialNo;
		this.params.add(new Param(adid, "d_adid"));
		if (!LinkHandler.isBlank(sid)) {
			ParamUtils.addParam("d_sdid", sid, this.params);
		}
		// A non-blank app name from AdData wins and is URL-encoded; otherwise the name comes from
		// DeviceInfo.
		this.params.add(new Param(!LinkHandler.isBlank(this.adData.g()) ? LinkHandler.urlEncode(this.adData.g()) : deviceInfo.getAppName(), "d_app_name"));
		// The app id follows the same priority: the AdData value is used first, then the package
		// manager lookup. If the lookup throws, the catch falls back to the context package name,
		// so the id is set on every path.
		if (!LinkHandler.isBlank(adData.e())) {
			pn = LinkHandler.urlEncode(adData.e());
		}
		else
			try {
			pn = LinkHandler.urlEncode(this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).packageName);
		} catch (Exception e) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("getAppId : ");
			ErrorLogger.appendStackTrace(e, stringBuilder);
			pn = LinkHandler.urlEncode(deviceInfo.context.getPackageName());
		}
		this.params.add(new Param(pn, "d_app_id"));
		this.params.add(new Param(deviceInfo.getVersionName(), ""));
		this.params.add(new Param(String.valueOf(this.adData.b()), "i_banner_w"));
		this.params.add(new Param(String.valueOf(this.adData.a()), "i_banner_h"));
		ParamUtils.addParam("i_inter_multi", "", this.params);
		// d_os_index is added as an Integer; joinParams renders it through toString.
		this.params.add(new Param(Integer.valueOf(3), "d_os_index"));
		if (!LinkHandler.isBlank(this.adData.w())) {
			this.params.add(new Param(LinkHandler.urlEncode(this.adData.w()), "keyword"));
		}
		this.params.add(new Param(String.valueOf(this.adData.L()), "u_age_level"));
		// A new random UUID per call gives each request its own id.
		this.params.add(new Param(UUID.randomUUID().toString(), "i_request_id"));
		String storeUrl = "";
		// Type "4" reuses the banner size as the video size and adds m_vcode and i_video_category
		// only when they are non-null and non-empty. Types "2" and "3" send the width unchanged
		// below 640 and replace it with 1024 otherwise. Example: b()=720, a()=1280 gives
		// i_video_w=1024 and i_video_h=1280. Any other type adds no video size.
		if ("4".equals(this.adData.c())) {
			this.params.add(new Param(String.valueOf(this.adData.b()), "i_video_w"));
			this.params.add(new Param(String.valueOf(this.adData.a()), "i_video_h"));
			if (!(this.adData.N() == null || "".equals(this.adData.N()))) {
				this.params.add(new Param(this.adData.N(), "m_vcode"));
			}
			if (!(this.adData.M() == null || "".equals(this.adData.M()))) {
				this.params.add(new Param(this.adData.M(), "i_video_category"));
			}
		} else if ("2".equals(this.adData.c())) {
			if (this.adData.b() < 640) {
				this.params.add(new Param(String.valueOf(this.adData.b()), "i_video_w"));
				this.params.add(new Param(String.valueOf(this.adData.a()), "i_video_h"));
			} else {
				ParamUtils.addParam("i_video_w", "1024", this.params);
				this.params.add(new Param(String.valueOf(this.adData.a()), "i_video_h"));
			}
		} else if ("3".equals(this.adData.c())) {
			if (this.adData.b() < 640) {
				this.params.add(new Param(String.valueOf(this.adData.b()), "i_video_w"));
				this.params.add(new Param(String.valueOf(this.adData.a()), "i_video_h"));
			} else {
				ParamUtils.addParam("i_video_w", "1024", this.params);
				this.params.add(new Param(String.valueOf(this.adData.a()), "i_video_h"));
			}
		}
		ParamUtils.addParam("d_screen", "1", this.params);
		this.params.add(new Param(DeviceInfo.getManufacturer(), "d_maker"));
		// Spaces are stripped before encoding, so "Pixel 7" becomes "Pixel7". If encoding throws,
		// the stripped model is sent as is.
		String model = Build.MODEL.replaceAll(" ", "");
		try {
			model = URLEncoder.encode(model, "");
		} catch (UnsupportedEncodingException e2) {
			// the model is sent unencoded
		}
		this.params.add(new Param(model, "d_model"));
		this.params.add(new Param(deviceInfo.getCarrierName(), "d_carrier"));
		ParamUtils.addParam("", "Android", this.params);
		this.params.add(new Param(Build.VERSION.RELEASE, ""));
		this.params.add(new Param(String.valueOf(deviceInfo.getScreenSize()[0]), ""));
		this.params.add(new Param(String.valueOf(deviceInfo.getScreenSize()[1]), ""));
		this.params.add(new Param(String.valueOf(deviceInfo.getDensityDpi()), "d_densty"));
		// Rotations 1 and 3 are the 90 and 270 degree display rotations, reported as orientation
		// "2"; 0 and 180 degrees report "1".
		int rotation = ((WindowManager) deviceInfo.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		this.params.add(new Param((rotation == 1 || rotation == 3) ? "2" : "1", "d_orientation"));
		this.params.add(new Param(deviceInfo.context.getResources().getConfiguration().locale.getLanguage(), "d_language"));
		try {
			// Network data is only added when R() is "1". The detector is created lazily in a
			// static field and shared with buildJsonRequest. Both network entries are skipped if
			// either value is -1, but the two telephony entries are added either way. Any
			// exception here is caught, so entries added before the failure stay and the request
			// is still built.
			if ("1".equals(this.adData.R())) {
				if (NetworkTypeDetector.instance == null) {
					NetworkTypeDetector.instance = new NetworkTypeDetector(this.context);
				}
				NetworkTypePair network = NetworkTypeDetector.instance.detectNetwork();
				if (!(network.category == -1 || network.rawType == -1)) {
					StringBuilder stringBuilder2 = new StringBuilder();
					stringBuilder2.append("");
					stringBuilder2.append(network.category);
					stringBuilder2.append("");
					stringBuilder2.append(network.rawType);
					AdLog.e(stringBuilder2.toString());
					StringBuilder stringBuilder3 = new StringBuilder();
					stringBuilder3.append("");
					stringBuilder3.append(network.category);
					stringBuilder3.append("");
					stringBuilder3.append(network.rawType);
					AdLog.i(this.context, stringBuilder3.toString());
					this.params.add(new Param(network.category, "d_network_index"));
					this.params.add(new Param(network.rawType, "d_network"));
				}
				this.params.add(new Param(deviceInfo.getTelephonyInfo(0), ""));
				this.params.add(new Param(deviceInfo.getTelephonyInfo(1), ""));
			}
		} catch (Exception e3) {
			StringBuilder stringBuilder4 = new StringBuilder();
			stringBuilder4.append("apimanager.makeOriginAd : ");
			ErrorLogger.appendStackTrace(e3, stringBuilder4);
		}
		// The fixed SDK fields always follow the device fields, whatever the ad type.
		ParamUtils.addParam("d_sdk_v", "3.1.1", this.params);
		ParamUtils.addParam("d_sdk_date", "", this.params);
		ParamUtils.addParam("d_sdk_minsdk", "23", this.params);
		ParamUtils.addParam("d_sdk_targetsdk", "35", this.params);
		ParamUtils.addParam("d_used_type", "and_sdk", this.params);
		ParamUtils.addParam("d_puid", puid, this.params);
		ParamUtils.addParam("i_rich_flag", "0", this.params);
		// xml is chosen only for type "4" with an empty responseFormat; every other combination
		// gets json. Example: type "4" with responseFormat "json" gives json.
		if ("4".equals(this.adData.c()) && "".equals(responseFormat)) {
			ParamUtils.addParam("i_response_format", "xml", this.params);
		} else {
			ParamUtils.addParam("i_response_format", "json", this.params);
		}
		this.params.add(new Param(this.adData.O(), "i_native_asset"));
		// The store URL is only sent when J() is non-empty. If encoding throws, storeUrl stays
		// empty and the parameter is still added.
		if (!"".equals(this.adData.J())) {
			try {
				storeUrl = URLEncoder.encode(this.adData.J(), "");
			} catch (Exception e4) {
				StringBuilder stringBuilder5 = new StringBuilder();
				stringBuilder5.append("makeOriginAd2 : ");
				ErrorLogger.appendStackTrace(e4, stringBuilder5);
			}
			ParamUtils.addParam("i_app_storeurl", storeUrl, this.params);
		}
		if (!LinkHandler.isBlank(this.adData.p())) {
			// Stored under the key "external" so that joinParams writes only its value for
			// non-ad_plus types.
			this.params.add(new Param(this.adData.p(), "external"));
		}
		try {
			return joinParams(this.params);
		} catch (Exception e5) {
			// Any failure while joining surfaces as an unchecked exception instead of returning a
			// partial string.
			throw new RuntimeException(e5);
		}
	}

	/**
	 * adidChanged only affects the ad id prefix. JSONException from any put propagates to the
	 * caller.
	 */
	public final String buildJsonRequest(String serialNo, String sid, String puid, boolean adidChanged) throws JSONException {
		String adid;
		if (!this.adData.E().equals("ad_plus")) {
			return "";
		}
		JSONObject json;
		DeviceInfo deviceInfo = new DeviceInfo(this.context);
		JSONObject request = new JSONObject();
		request.put("", this.adData.A());
		request.put("used_type", "and_sdk");
		json = new JSONObject();
		// A non-empty serialNo becomes the ad id, prefixed with "+" when adidChanged is set; for
		// example "X1" becomes "+X1". An empty serialNo falls back to sid.
		if (!serialNo.isEmpty()) {
			if (adidChanged) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("+");
				stringBuilder.append(serialNo);
				adid = stringBuilder.toString();
			} else {
				adid = serialNo;
			}
		}
		else adid = sid;
		json.put("adid", adid);
		
		json.put("", sid);
		json.put("puid", puid);
		json.put("os_type", 3);
		json.put("os_name", "Android");
		json.put("", Build.VERSION.RELEASE);
		json.put("manufacturer", Build.MANUFACTURER.replaceAll(" ", ""));
		String value = Build.MODEL.replaceAll(" ", "");
		try {
			value = URLEncoder.encode(value, "");
		} catch (UnsupportedEncodingException e) {
			// the model is sent unencoded
		}
		json.put("model", value);
		// large screens with a diagonal of 7 inches or more report device type 5
		int i = 4;
		Context context = this.context;
		try {
			// Masking with 15 keeps the screen-size bits of screenLayout; 3 and above are the
			// large and extra-large size classes, and only those get the diagonal check.
			if ((context.getResources().getConfiguration().screenLayout & 15) >= 3) {
				try {
					DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
					float heightInches = ((float) displayMetrics.heightPixels) / displayMetrics.ydpi;
					float widthInches = ((float) displayMetrics.widthPixels) / displayMetrics.xdpi;
					// Example: 1200x1920 pixels at 240 dpi on both axes gives 5 by 8 inches, a
					// diagonal of about 9.43, so the device type becomes 5.
					if (Math.sqrt((heightInches * heightInches) + (widthInches * widthInches)) >= 7.0d) {
						i = 5;
					}
				} catch (Exception e3) {
					// keep the default device type
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		json.put("devicetype", i);
		AdLog.d("MzConfig.send adidChange " + adidChanged);
		AdLog.d("MzConfig.send adid " + serialNo);
		AdLog.d("MzConfig.send sid " + sid);
		// Same gate and shared detector as buildRequest, but with no catch, so a detector
		// exception propagates. Here the telephony entries need both a valid network and API level
		// 24 or higher.
		if ("1".equals(this.adData.R())) {
			if (NetworkTypeDetector.instance == null) {
				NetworkTypeDetector.instance = new NetworkTypeDetector(this.context);
			}
			NetworkTypePair network = NetworkTypeDetector.instance.detectNetwork();
			if (!(network.category == -1 || network.rawType == -1)) {
				StringBuilder stringBuilder2 = new StringBuilder();
				stringBuilder2.append("");
				stringBuilder2.append(network.category);
				stringBuilder2.append("");
				stringBuilder2.append(network.rawType);
				AdLog.e(stringBuilder2.toString());
				StringBuilder stringBuilder3 = new StringBuilder();
				stringBuilder3.append("");
				stringBuilder3.append(network.category);
				stringBuilder3.append("");
				stringBuilder3.append(network.rawType);
				AdLog.i(this.context, stringBuilder3.toString());
				json.put("network_type", network.category);
				json.put("network", network.rawType);
				if (Build.VERSION.SDK_INT >= 24) {
					json.put("", deviceInfo.getTelephonyInfo(0));
					json.put("", deviceInfo.getTelephonyInfo(1));
				}
			}
		}
		json.put("carrier", deviceInfo.getCarrierName());
		json.put("", String.valueOf(deviceInfo.getScreenSize()[0]));
		json.put("", String.valueOf(deviceInfo.getScreenSize()[1]));
		json.put("densty", String.valueOf(deviceInfo.context.getResources().getDisplayMetrics().densityDpi));
		// i is reused for the rotation. Rotations 1 and 3 fall through to the tail with
		// orientation "2"; any other value runs this block and returns with orientation "1". Both
		// paths build the same remaining sections, so a change to one must be repeated in the
		// other.
		i = ((WindowManager) deviceInfo.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		if (i != 1) {
			if (i != 3) {
				json.put("orientation", "1");
				json.put("language", deviceInfo.context.getResources().getConfiguration().locale.getLanguage());
				json.put("", "3.1.1");
				json.put("sdk_date", "");
				json.put("sdk_minsdk", "23");
				json.put("sdk_targetsdk", "35");
				request.put("device", json);
				json = new JSONObject();
				json.put("country", Locale.getDefault().getISO3Country());
				request.put("", json);
				json = new JSONObject();
				try {
					// If the package lookup throws, an empty package value is sent instead of
					// failing the request.
					value = deviceInfo.context.getPackageManager().getPackageInfo(deviceInfo.context.getPackageName(), 0).packageName;
				} catch (Exception e3) {
					StringBuilder stringBuilder4 = new StringBuilder();
					stringBuilder4.append("getPackageName : ");
					ErrorLogger.appendStackTrace(e3, stringBuilder4);
					value = "";
				}
				json.put("", value);
				json.put("", deviceInfo.getVersionName());
				json.put("name", deviceInfo.getAppName());
				if (!"".equals(this.adData.J())) {
					try {
						// On an encoding failure an empty store_url is still put.
						value = URLEncoder.encode(this.adData.J(), "");
					} catch (Exception e4) {
						value = "";
						StringBuilder stringBuilder5 = new StringBuilder();
						stringBuilder5.append("makeOriginAd2 : ");
						ErrorLogger.appendStackTrace(e4, stringBuilder5);
					}
					json.put("store_url", value);
				}
				request.put("app", json);
				json = new JSONObject();
				// The size section mirrors buildRequest: type "4" adds the optional video fields
				// and rich_flag 0, and types "2" and "3" send 1024 as the width once it reaches
				// 640.
				if ("4".equals(this.adData.c())) {
					json.put("", String.valueOf(this.adData.b()));
					json.put("", String.valueOf(this.adData.a()));
					if (!(this.adData.N() == null || "".equals(this.adData.N()))) {
						json.put("vcode", String.valueOf(this.adData.N()));
					}
					if (!(this.adData.M() == null || "".equals(this.adData.M()))) {
						json.put("video_category", String.valueOf(this.adData.M()));
					}
					json.put("rich_flag", Integer.parseInt("0"));
				} else if ("2".equals(this.adData.c()) || "3".equals(this.adData.c())) {
					json.put("", this.adData.b() < 640 ? String.valueOf(this.adData.b()) : "1024");
					json.put("", "" + this.adData.a());
				} else {
					json.put("", String.valueOf(this.adData.b()));
					json.put("", String.valueOf(this.adData.a()));
				}
				json.put("section", String.valueOf(this.adData.D()));
				request.put("", json);
				json = new JSONObject();
				// age_level is put as the raw L() value, not converted to a string as the query
				// version does.
				json.put("age_level", this.adData.L());
				request.put("user", json);
				json = new JSONObject();
				if (!LinkHandler.isBlank(this.adData.w())) {
					json.put("keyword", this.adData.w());
				}
				request.put("", json);
				AdLog.d("JSON : " + request.toString());
				return request.toString();
			}
		}
		// Landscape tail for rotations 1 and 3, identical to the block above apart from
		// orientation.
		json.put("orientation", "2");
		json.put("language", deviceInfo.context.getResources().getConfiguration().locale.getLanguage());
		json.put("", "3.1.1");
		json.put("sdk_date", "");
		json.put("sdk_minsdk", "23");
		json.put("sdk_targetsdk", "35");
		request.put("device", json);
		json = new JSONObject();
		json.put("country", Locale.getDefault().getISO3Country());
		request.put("", json);
		json = new JSONObject();
		try {
			value = deviceInfo.context.getPackageManager().getPackageInfo(deviceInfo.context.getPackageName(), 0).packageName;
		} catch (Exception e3) {
			StringBuilder stringBuilder4 = new StringBuilder();
			stringBuilder4.append("getPackageName : ");
			ErrorLogger.appendStackTrace(e3, stringBuilder4);
			value = "";
		}
		json.put("", value);
		json.put("", deviceInfo.getVersionName());
		json.put("name", deviceInfo.getAppName());
		if (!"".equals(this.adData.J())) {
			try {
				value = URLEncoder.encode(this.adData.J(), "");
			} catch (Exception e4) {
				value = "";
				StringBuilder stringBuilder5 = new StringBuilder();
				stringBuilder5.append("makeOriginAd2 : ");
				ErrorLogger.appendStackTrace(e4, stringBuilder5);
			}
			json.put("store_url", value);
		}
		request.put("app", json);
		json = new JSONObject();
		if ("4".equals(this.adData.c())) {
			json.put("", String.valueOf(this.adData.b()));
			json.put("", String.valueOf(this.adData.a()));
			if (!(this.adData.N() == null || "".equals(this.adData.N()))) {
				json.put("vcode", String.valueOf(this.adData.N()));
			}
			if (!(this.adData.M() == null || "".equals(this.adData.M()))) {
				json.put("video_category", String.valueOf(this.adData.M()));
			}
			json.put("rich_flag", Integer.parseInt("0"));
		} else if ("2".equals(this.adData.c()) || "3".equals(this.adData.c())) {
			json.put("", this.adData.b() < 640 ? String.valueOf(this.adData.b()) : "1024");
			json.put("", ""+this.adData.a());
		} else {
			json.put("", String.valueOf(this.adData.b()));
			json.put("", String.valueOf(this.adData.a()));
		}
		json.put("section", String.valueOf(this.adData.D()));
		request.put("", json);
		json = new JSONObject();
		json.put("age_level", this.adData.L());
		request.put("user", json);
		json = new JSONObject();
		if (!LinkHandler.isBlank(this.adData.w())) {
			json.put("keyword", this.adData.w());
		}
		request.put("", json);
		AdLog.d("JSON : " + request.toString());
		return request.toString();
	}

	/**
	 * Example: [(a_publisher,"7"), (a_media,"9")] gives "a_publisher=7&a_media=9". Values are
	 * appended through toString and are not encoded here, so callers encode where needed. An empty
	 * list gives an empty string.
	 */
	public final String joinParams(ArrayList arrayList) {
		int size = arrayList.size();
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < size; i++) {
			Param param = (Param) arrayList.get(i);
			if (i > 0) {
				stringBuilder.append("&");
			}
		  // outside ad_plus, the external value is appended as a raw query fragment
		  if ("external".equals(param.key) && !this.adData.E().equals("ad_plus")) {
		      stringBuilder.append(param.value);
			} else {
				stringBuilder.append(param.key);
				stringBuilder.append("=");
				stringBuilder.append(param.value);
			}
		}
		return stringBuilder.toString();
	}
}
