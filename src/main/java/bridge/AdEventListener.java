/*
 * Receives ad outcome callbacks for a WebView-hosted ad and routes them to the controller reached
 * through holder.manager. A success message is parsed as JSON, which updates ad data, static
 * settings, MRAID support and the viewability count. The same parse collects verification entries
 * and starts an OMID session once an entry exists. After that the WebView is sized and colored,
 * and any of these steps that throws ends in dispatchAdFail with "499". Success and failure both
 * ask omSdk whether to request the next ad before dispatching, while errors go through
 * ErrorNotifier to the eventHandler.
 */
package bridge;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.meverage.sdk.model.VerificationData;
import com.mmc.man.data.AdData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ads.omid.OmBannerSession;
import ads.omid.OmVideoSession;
import app.ad.request.AdSharedManager;
import app.ads2.Constants;
import app.ads2.ErrorLogger;
import ad.listener.AdListener2;
import logging.AdLog;

public final class AdEventListener implements AdListener2 {
    /**
     * Gives access to the controller through holder.manager and to the ad view through
     * holder.adView; every callback below works on that controller's state.
     */
    public final WebViewSetup holder;

    public AdEventListener(WebViewSetup holder) {
        this.holder = holder;
    }

    /**
     * Forwards the event to handleVideoEvent unchanged, except that adCode is dropped and the
     * controller's own adData is used.
     */
    @Override
    public final void onAdEvent(Object sender, String adCode, String type, String code, String message) {
        AdWebViewController adWebViewController = this.holder.manager;
        adWebViewController.handleVideoEvent(sender, adWebViewController.adData, type, code, message);
    }

    @Override
    public final void onAdSuccessCode(Object sender, String adCode, String type, String code, String message) {
        AdWebViewController adWebViewController = this.holder.manager;
        // lastType is cleared at the start of every success, failure and error callback.
        adWebViewController.lastType = "";
        // With an empty message, all parsing, sizing and coloring is skipped. The JSON parse near
        // the end then fails, so its catch dispatches success directly.
        if (message != null && !message.isEmpty()) {
            try {
                // Reset before parsing, so a message without viewability_time leaves the count at
                // 0.
                adWebViewController.impCount = 0;
                // Stays "1", which means top alignment below, when mobileweb_type is absent or
                // parsing stops before reaching it.
                String mobileWebType = "1";
                // An empty bgColor means the WebView is made transparent after parsing.
                String bgColor = "";
                try {
                    JSONObject getJsonData = new JSONObject(message);
                    // Each key is read only when it is present and not JSON null. A value of the
                    // wrong type throws, which ends the whole parse in the inner catch, where it
                    // is only logged. Sizing and coloring still run with whatever was read before
                    // that point.
                    if (getJsonData.has("bg_color") && !getJsonData.isNull("bg_color")) {
                        bgColor = getJsonData.getString("bg_color");
                    }
                    if (getJsonData.has("duration") && !getJsonData.isNull("duration")) {
                        this.holder.manager.adData.X(getJsonData.getInt("duration"));
                    }
                    if (getJsonData.has("isSkip") && !getJsonData.isNull("isSkip")) {
                        this.holder.manager.adData.Z(getJsonData.getString("isSkip"));
                    }
                    if (getJsonData.has("skipOffset") && !getJsonData.isNull("skipOffset")) {
                        this.holder.manager.adData.b0(getJsonData.getInt("skipOffset"));
                    }
                    if (getJsonData.has("click_url") && !getJsonData.isNull("click_url")) {
                        getJsonData.getString("click_url");
                    }
                    if (getJsonData.has("volume") && !getJsonData.isNull("volume")) {
                        Float.parseFloat(getJsonData.getString("volume"));
                    }
                    if (getJsonData.has("click_tracking_api") && !getJsonData.isNull("click_tracking_api")) {
                        getJsonData.getString("click_tracking_api");
                    }
                    // A non-empty sid replaces the static Constants.sid for the whole process and
                    // is saved together with Constants.adid through AdSharedManager.saveInitInfo.
                    // An empty sid is only logged.
                    if (getJsonData.has("sid") && !getJsonData.isNull("sid")) {
                        String sid = getJsonData.getString("sid");
                        if (!sid.isEmpty()) {
                            Constants.sid = sid;
                            AdSharedManager.saveInitInfo(this.holder.manager.context, Constants.adid, sid);
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append("MzConfig.js.jsonObject.sid ");
                        sb.append(getJsonData.getString("sid"));
                        AdLog.debug(sb.toString());
                    }
                    StringBuilder sidMessage = new StringBuilder();
                    sidMessage.append("MzConfigjs.device.js.sid ");
                    sidMessage.append(Constants.sid);
                    AdLog.debug(sidMessage.toString());
                    StringBuilder adIdMessage = new StringBuilder();
                    adIdMessage.append("MzConfig.device.js.adid ");
                    adIdMessage.append(Constants.adid);
                    AdLog.debug(adIdMessage.toString());
                    // A mobileweb_type of "1" aligns the WebView to the parent's top and "2"
                    // aligns it to the bottom; any other value adds no alignment rule.
                    if (getJsonData.has("mobileweb_type") && !getJsonData.isNull("mobileweb_type")) {
                        mobileWebType = getJsonData.getString("mobileweb_type");
                    } else {
                        mobileWebType = "1";
                    }
                    if (getJsonData.has("click_action_type") && !getJsonData.isNull("click_action_type")) {
                        getJsonData.getString("click_action_type");
                    }
                    if (getJsonData.has("response_time") && !getJsonData.isNull("response_time")) {
                        // response_time sets the static timeoutMs, which all controllers share.
                        // Only render timeouts scheduled afterwards in
                        // AdWebViewClient.onPageStarted use the new value.
                        AdWebViewController.timeoutMs = getJsonData.getInt("response_time");
                    }
                    if (getJsonData.has("used_mraid") && !getJsonData.isNull("used_mraid")) {
                        this.holder.manager.usedMraid = getJsonData.getString("used_mraid");
                    }
                    if (getJsonData.has("ad_info") && !getJsonData.isNull("ad_info")) {
                        getJsonData.getString("ad_info");
                    }
                    // Runs whenever usedMraid is "1", whether this message set it or it was kept
                    // from an earlier one.
                    if ("1".equals(this.holder.manager.usedMraid)) {
                        this.holder.manager.sendSupports();
                    }
                    if (getJsonData.has("viewability_time") && !getJsonData.isNull("viewability_time")) {
                        String viewabilityTime = getJsonData.getString("viewability_time");
                        // An empty string or "0" turns the count off. Otherwise "2", for example,
                        // gives 2. A non-numeric value throws NumberFormatException into the inner
                        // catch, which also skips verification handling.
                        if (viewabilityTime.isEmpty() || "0".equals(viewabilityTime)) {
                            this.holder.manager.impCount = 0;
                        } else {
                            this.holder.manager.impCount = Integer.parseInt(viewabilityTime);
                        }
                    }
                    // A fresh list replaces the previous one on every success, so verification
                    // entries from an earlier response are dropped even when this response has
                    // none.
                    this.holder.manager.pendingEvents = new ArrayList<>();
                    StringBuilder countMessage = new StringBuilder();
                    countMessage.append("__verificationListverificationListverificationList : ");
                    countMessage.append(this.holder.manager.pendingEvents.size());
                    AdLog.debug(countMessage.toString());
                    // The verification value is a JSON array string. Each element needs vendor,
                    // verificationparameters and a javascriptresource object holding apiframework
                    // and url. A value that is not a valid array throws into the inner catch.
                    if (getJsonData.has("verification")) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("verification : ");
                        sb.append(getJsonData.getString("verification"));
                        AdLog.debug(sb.toString());
                        if (!getJsonData.isNull("verification")) {
                            String verificationString = getJsonData.getString("verification");
                            JSONArray jsonArray = new JSONArray(verificationString);
                            int verifySize = jsonArray.length();
                            int index = 0;
                            while (true) {
                                int i = index;
                                if (i >= verifySize) {
                                    break;
                                }
                                // The index advances before the per-element try, so a failing
                                // element is logged and the loop moves on to the next one.
                                index = i + 1;
                                try {
                                    VerificationData verificationScript = new VerificationData();
                                    if (jsonArray.getJSONObject(i) != null) {
                                        JSONObject verification = jsonArray.getJSONObject(i);
                                        verification.getJSONObject("javascriptresource");
                                        verificationScript.vendor = verification.getString("vendor");
                                        verificationScript.parameters = verification.getString("verificationparameters");
                                        JSONObject javascriptresource = verification.getJSONObject("javascriptresource");
                                        verificationScript.apiFramework = javascriptresource.getString("apiframework");
                                        verificationScript.url = javascriptresource.getString("url");
                                        this.holder.manager.pendingEvents.add(verificationScript);
                                    }
                                    // This check runs after every element. Because of the null
                                    // test on videoTracker, only one session is created here while
                                    // videoTracker stays set, and that happens right after the
                                    // first entry that parses.
                                    ArrayList<VerificationData> pendingEvents = this.holder.manager.pendingEvents;
                                    if (!(pendingEvents == null || pendingEvents.isEmpty())) {
                                        AdLog.info("omsdk used");
                                        AdWebViewController controller = this.holder.manager;
                                        if (controller.videoTracker == null) {
                                            // adData.c() equal to "4" selects OmVideoSession; any
                                            // other value selects OmBannerSession.
                                            if ("4".equals(controller.adData.c())) {
                                                AdWebViewController target = this.holder.manager;
                                                target.videoTracker = new OmVideoSession(target.context);
                                            } else {
                                                AdWebViewController target = this.holder.manager;
                                                target.videoTracker = new OmBannerSession(target.context);
                                            }
                                            // OmidSessionStarter is attached before start() is
                                            // called, and it reads pendingEvents and videoTracker
                                            // from this same controller.
                                            this.holder.manager.videoTracker.listener = new OmidSessionStarter(this);
                                            this.holder.manager.videoTracker.start();
                                        }
                                    }
                                } catch (Exception e) {
                                    if (AdLog.debug) {
                                        StringBuilder errorMessage = new StringBuilder();
                                        errorMessage.append("DataVerification exception ");
                                        errorMessage.append(e);
                                        AdLog.info(errorMessage.toString());
                                    }
                                    AdLog.info(Log.getStackTraceString(e));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("setting JSONObject jsonObject = new JSONObject ");
                    sb.append(Log.getStackTraceString(e));
                    AdLog.info(sb.toString());
                }
                // Sizing applies only when adData.c() and adData.t() both return "1". The height
                // is adData.a() taken as dp and truncated to whole pixels, so 50 at a density of
                // 3.0 becomes 150.
                if ("1".equals(this.holder.manager.adData.c()) && "1".equals(this.holder.manager.adData.t())) {
                    int bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.holder.manager.adData.a(), this.holder.manager.context.getResources().getDisplayMetrics());
                    // The cast expects RelativeLayout parameters. Any other layout type throws
                    // ClassCastException into the outer catch, which fails the ad with "499".
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.holder.manager.webView.getLayoutParams();
                    params.height = bannerHeight;
                    if ("1".equals(mobileWebType)) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    } else if ("2".equals(mobileWebType)) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    try {
                        this.holder.manager.webView.setLayoutParams(params);
                    } catch (Exception e) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("setting onAdSuccessCode : bgcolor ");
                        sb.append(Log.getStackTraceString(e));
                        AdLog.info(sb.toString());
                        this.holder.manager.dispatchAdFail(this.holder.adView, this.holder.manager.adData, "error", "499", Log.getStackTraceString(e));
                        return;
                    }
                }
                // bgColor must be a form that Color.parseColor accepts, such as "#RRGGBB" or
                // "#AARRGGBB". Otherwise the ad fails with "499" and the method returns without
                // dispatching success.
                if (!bgColor.isEmpty()) {
                    try {
                        this.holder.manager.webView.setBackgroundColor(Color.parseColor(bgColor));
                    } catch (Exception e) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("setting onAdSuccessCode : bgcolor ");
                        sb.append(Log.getStackTraceString(e));
                        AdLog.info(sb.toString());
                        this.holder.manager.dispatchAdFail(this.holder.adView, this.holder.manager.adData, "error", "499", Log.getStackTraceString(e));
                        return;
                    }
                } else {
                    try {
                        // Color value 0 is fully transparent.
                        this.holder.manager.webView.setBackgroundColor(0);
                    } catch (Exception e) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("setting onAdSuccessCode : TRANSPARENT ");
                        sb.append(Log.getStackTraceString(e));
                        AdLog.info(sb.toString());
                        this.holder.manager.dispatchAdFail(this.holder.adView, this.holder.manager.adData, "error", "499", Log.getStackTraceString(e));
                        return;
                    }
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("setting JSONException");
                ErrorLogger.appendStackTrace(e, sb);
                // Returning here keeps a failed setup from also reporting success.
                this.holder.manager.dispatchAdFail(this.holder.adView, this.holder.manager.adData, "error", "499", Log.getStackTraceString(e));
                return;
            }
        }
        // After setup, omSdk decides from the parsed message whether to request the next ad
        // instead of reporting this one. A message that is not JSON skips that check and reports
        // success.
        AdWebViewController controller = this.holder.manager;
        // Only the type "house" passes true to getNext.
        boolean equals = "house".equals(type);
        try {
            JSONObject resultJson = new JSONObject(message);
            if (controller.omSdk.shouldRequestNext(type, code, resultJson)) {
                controller.omSdk.getNext(equals).request();
            } else {
                controller.dispatchAdSuccess(sender, controller.adData, type, code, message);
            }
        } catch (Exception e) {
            controller.dispatchAdSuccess(sender, controller.adData, type, code, message);
        }
    }

    /**
     * Uses the same next-ad check as success, always with getNext(false). A non-JSON or empty
     * message goes straight to dispatchAdFail.
     */
    @Override
    public final void onAdFailCode(Object sender, String adCode, String type, String code, String message) {
        AdWebViewController adWebViewController = this.holder.manager;
        adWebViewController.lastType = "";
        try {
            JSONObject getJsonData = new JSONObject(message);
            if (adWebViewController.omSdk.shouldRequestNext(type, code, getJsonData)) {
                adWebViewController.omSdk.getNext(false).request();
            } else {
                adWebViewController.dispatchAdFail(sender, adWebViewController.adData, type, code, message);
            }
        } catch (Exception e) {
            adWebViewController.dispatchAdFail(sender, adWebViewController.adData, type, code, message);
        }
    }

    /**
     * Without an eventHandler or an adListener, the error is only logged and dropped. Otherwise
     * ErrorNotifier posts it to eventHandler from a new thread.
     */
    @Override
    public final void onAdErrorCode(Object sender, String adCode, String type, String code, String message) {
        AdWebViewController adWebViewController = this.holder.manager;
        adWebViewController.lastType = "";
        AdData adData = adWebViewController.adData;
        Handler eventHandler = adWebViewController.eventHandler;
        if (eventHandler == null) {
            AdLog.debug("MZWebview : eventHandler is null");
        } else if (adWebViewController.adListener == null) {
            AdLog.debug("MZWebview : adListener미적용");
        } else {
            ErrorNotifier notifier = new ErrorNotifier(adWebViewController, sender, adData, type, code, message);
            new Thread(notifier).start();
        }
    }
}
