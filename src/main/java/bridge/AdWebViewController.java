/*
 * Hosts a transparent, full-size WebView that loads the ad page and relays what the page reports
 * to an AdListener2. request stores the listener thread's Handler, fills requestParams and adUrl
 * through buildRequestParams, then posts the page load. handleVideoEvent receives page events,
 * drops a repeated type, drives the OM video tracker and the AdManView's viewability, and passes
 * MRAID events to handleMraidEvent. Listener calls go out through dispatchAdEvent, dispatchAdFail
 * or dispatchAdSuccess, which post to eventHandler; this class sets that handler only in request,
 * so nothing reaches the listener before request runs. setViewable and sendSupports push state
 * into the page, and destroy ends the tracker session, tears down the WebView and resets the
 * client connection.
 */
package bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.mmc.man.data.AdData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ad.view.AdManView;
import client.ClientConnection;
import client.ClientController;
import ad.listener.AdListener2;
import logging.AdLog;
import ads.omid.OmSessionBase;
import app.ads2.ErrorLogger;
import app.ads2.LinkHandler;
import app.ads2.MraidCommandHandler;
import tracking.OmSdkTracker;

public final class AdWebViewController {
    public Context context;
    public AdBridge bridge;
    public WebView webView = null;
    /**
     * Bound to the main looper; it is passed to bridge.javascriptCall by sendSupports and
     * setViewable.
     */
    public final Handler mainHandler;
    public boolean ready;
    /**
     * Uses the looper of the thread that built the controller; request and destroy remove
     * pendingRequest from it.
     */
    public final Handler handler;
    public JSONObject requestParams;
    /**
     * Thread on which listener callbacks run. It stays null until request sets it, and while it is
     * null every dispatch method only logs.
     */
    public Handler eventHandler;
    public final AdData adData;
    public String adUrl;
    public AdListener2 adListener;
    public MraidCommandHandler mraidLoader;
    public AdManView adController;
    public OmSessionBase videoTracker;
    public final ClientController omSdk;
    public final OmSdkTracker tracker = new OmSdkTracker();
    public int impCount;
    /**
     * String flag that stays "0" until an endcard_start payload carries used_mraid. A value of "1"
     * enables sendSupports and MRAID scroll setup and, when adData.c() is not "4", the mraid flag
     * passed on "imp".
     */
    public String usedMraid;
    /**
     * Type of the last event handled on the non-MRAID path of handleVideoEvent; a next event with
     * the same type is ignored.
     */
    public String lastType;
    public ArrayList pendingEvents;
    public Runnable pendingRequest;
    public static int timeoutMs = 10000;

    /**
     * Creates the WebView and the MRAID command handler at once, so webView is non-null from
     * construction until destroy's delayed task clears it. adUrl starts at the default page and is
     * replaced by buildRequestParams.
     */
    public AdWebViewController(Context context, AdData adData) {
        this.eventHandler = null;
        this.adUrl = "https://static.adserver.example/sdk/js/ver/200/contents.html";
        this.mraidLoader = null;
        this.impCount = 0;
        this.usedMraid = "0";
        this.lastType = "";
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.handler = new Handler();
        this.ready = true;
        this.requestParams = null;
        this.context = null;
        this.pendingEvents = new ArrayList();
        AdLog.debug("MZWebview");
        this.omSdk = new ClientController(context);
        this.context = context;
        this.adData = adData;
        this.lastType = "";

        AdWebViewController mZWebview = this;

        RelativeLayout.LayoutParams wv = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // MATCH_PARENT in both directions with background color 0 (fully transparent), so the ad
        // fills its parent and lets it show through.
        mZWebview.webView = new WebView(context);
        mZWebview.webView.setBackgroundColor(0);
        mZWebview.webView.setLayoutParams(wv);
        mZWebview.mraidLoader = new MraidCommandHandler(context);
        // The MRAID command handler reports back through an AdHolder built on this controller and
        // adData.
        mZWebview.mraidLoader.callback = new AdHolder(this, adData);
    }

    /**
     * Tells the page which MRAID features the ad allows. It returns quietly unless adData.c() is
     * "1", "2" or "3" and webView, bridge and mainHandler are all set.
     */
    public final void sendSupports() {
        if (adData == null || !("2".equals(adData.c()) || "1".equals(adData.c()) || "3".equals(adData.c())) ||
                webView == null || bridge == null || mainHandler == null) {
            return;
        }

        new Thread(() -> {
            // A feature becomes "false" only when its adData value is exactly "0"; any other
            // value, null included, gives "true".
            String sms = "0".equals(adData.G()) ? "false" : "true";
            String tel = "0".equals(adData.K()) ? "false" : "true";
            String calendar = "0".equals(adData.j()) ? "false" : "true";
            String storePicture = "0".equals(adData.I()) ? "false" : "true";
            String inlineVideo = "0".equals(adData.r()) ? "false" : "true";


            StringBuilder sb = new StringBuilder("mraid Support = {");
            sb.append("sms : ").append(sms).append(", ")
                    .append("tel : ").append(tel).append(", ")
                    .append("calendar : ").append(calendar).append(", ")
                    .append("storePicture : ").append(storePicture).append(", ")
                    .append("inlineVideo : ").append(inlineVideo).append(" ")
                    .append("}");

            AdLog.debug(sb.toString());

            // The five strings go to the page's setSupports in the fixed order sms, tel, calendar,
            // storePicture, inlineVideo.
            bridge.javascriptCall(
                    mainHandler,
                    webView,
                    "setSupports",
                    sms,
                    tel,
                    calendar,
                    storePicture,
                    inlineVideo
            );
        }).start();
    }

    /**
     * Handles an event whose status is "mraid". A non-empty payload is read for an optional "url".
     * "open" opens that url even when it is empty, and "close" reports the close; both end
     * viewability and report to the listener only when adController is set. The raw event is then
     * always forwarded to the listener with an empty position. lastType is not updated here.
     */
    public final void handleMraidEvent(Object adView, AdData adData, String type, String jsonDataString) {
        AdLog.debug("MZWebview : mAdMraid type : " + type + " status : " + " jsonDataString : " + jsonDataString);
        if (jsonDataString != null && !"".equals(jsonDataString)) {
            try {
                String url = "";

                JSONObject jsonObject = new JSONObject(jsonDataString);
                if (jsonObject.has("url") && !jsonObject.isNull("url")) {
                    url = jsonObject.getString("url");
                }

                if ("open".equals(type)) {
                    if (this.adController != null) {
                        this.adController.destroyViewability();
                        dispatchAdEvent(this.adController, adData, "adclick", "", "");
                    }
                    LinkHandler.openUrl(this.context, url);
                } else if ("close".equals(type) && this.adController != null) {
                    this.adController.destroyViewability();
                    dispatchAdEvent(this.adController, adData, "close", "", "");
                } else if ("playVideo".equals(type)) {
                } else if ("storePicture".equals(type)) {
                }
            } catch (JSONException e) {
                // A malformed payload is only printed; the event is still forwarded below.
                e.printStackTrace();
            }
        }

        if (this.eventHandler == null) {
            AdLog.debug("MZWebview : eventHandler is null");
        } else {
            // Unlike dispatchAdEvent, the listener is checked only inside the posted task, so the
            // thread starts even without one.
            new Thread(() -> {
                this.eventHandler.post(() -> {
                    if (this.adListener != null) {
                        this.adListener.onAdEvent(adView,
                                adData != null ? adData.q() : "",
                                type, "", jsonDataString);
                    } else {
                        AdLog.debug("MZWebview : adListener미적용");
                    }
                });
            }).start();
        }
    }

    /**
     * Delivers an event to adListener.onAdEvent on eventHandler's thread. Nothing is sent when
     * eventHandler or adListener is null at call time. The listener is checked again inside the
     * task, since the public field can be cleared before it runs, and a null adData becomes an
     * empty string.
     */
    public final void dispatchAdEvent(Object adView, AdData adData, String type, String physicalPosition, String jsonDataString) {
        if (this.eventHandler == null) {
            AdLog.debug("MZWebview : eventHandler is null");
        } else if (this.adListener == null) {
            AdLog.debug("MZWebview : adListener미적용");
        } else {
            new Thread(() -> {
                this.eventHandler.post(() -> {
                    if (this.adListener != null) {
                        if (adData != null) {
                            this.adListener.onAdEvent(adView, adData.q(), type, physicalPosition, jsonDataString);
                        } else {
                            this.adListener.onAdEvent(adView, "", type, physicalPosition, jsonDataString);
                        }
                    }
                });
            }).start();
        }
    }

    /**
     * Pushes the visibility flag to the page's setIsViewable as "true" or "false". It uses the
     * same guards as sendSupports, but each failed guard logs a warning, and the call is made on
     * the calling thread.
     */
    public final void setViewable(boolean isViewable) {
        if (adData == null) {
            AdLog.warn("bridgeMraidSetViewable : adData is null");
            return;
        }

        boolean isAdTypeValid = "2".equals(adData.c()) || "1".equals(adData.c()) || "3".equals(adData.c());
        if (!isAdTypeValid) {
            AdLog.warn("bridgeMraidSetViewable : AdConfig.API is " + adData.c());
            return;
        }

        if (webView == null || bridge == null || mainHandler == null) {
            AdLog.warn("bridgeMraidSetViewable : webviewArea is " + webView);
            AdLog.warn("bridgeMraidSetViewable : bridgeCall is " + bridge);
            return;
        }

        // 조건 검증 통과 후에만 실행
        bridge.javascriptCall(mainHandler, webView, "setIsViewable", isViewable ? "true" : "false");
    }


    /**
     * Starts loading the ad. It stores eventHandler, cancels any earlier pendingRequest, fills
     * requestParams and adUrl, then posts the load to eventHandler. Any exception, including one
     * thrown by buildRequestParams, is reported through dispatchAdFail as "error" with code "499"
     * and the stack trace. Because eventHandler is assigned first, that report can still reach the
     * listener.
     */
    public final void request(String[] firstPair, String[] secondPair, AdData adData, String adId, String installId, Handler eventHandler) {
        AdLog.debug("MZWebview: request");
        try {
            this.eventHandler = eventHandler;

            // 기존 지연 콜백 정리
            if (this.pendingRequest != null) {
                this.handler.removeCallbacks(this.pendingRequest);
                this.pendingRequest = null;
            }

            buildRequestParams(firstPair, secondPair, adId, installId);

            // With no WebView, nothing is loaded and no failure is reported.
            if (this.webView == null) {
                return;
            }

            eventHandler.post(() -> {
                try {
                    // Checked again inside the task, since destroy's delayed step may have cleared
                    // webView before the post runs.
                    if (this.webView == null) {
                        AdLog.warn("MZWebview request : webview is null");
                        dispatchAdFail(this.adController, adData, "error",
                                "499", "webview is null");
                    } else {
                        this.webView.loadUrl(this.adUrl);
                    }
                } catch (Exception e) {
                    ErrorLogger.appendStackTrace(e, new StringBuilder("MZWebview request : "));
                    dispatchAdFail(this.adController, adData, "error",
                            "499", Log.getStackTraceString(e));
                }
            });

            AdLog.debug("⛤⛥⛦⛧☆★✩✫✬ webview version : " + this.webView.getSettings().getUserAgentString());

            this.webView.setBackgroundColor(0);
            // long presses on the ad are consumed
            this.webView.setOnLongClickListener(view -> {
                AdLog.debug("On Long Press Web View");
                return true;
            });

        } catch (Exception e) {
            ErrorLogger.appendStackTrace(e, new StringBuilder("MZWebview request : "));
            dispatchAdFail(this.adController, adData, "error",
                    "499", Log.getStackTraceString(e));
        }
    }

    /**
     * Fills requestParams with the values the ad page receives and chooses adUrl. adData must be
     * set, and each pair needs two elements: a key at index 0 and a value at index 1. A shorter
     * array throws, and request turns that into a failure report.
     */
    public final void buildRequestParams(String[] firstPair, String[] secondPair, String adId, String installId)
            throws UnsupportedEncodingException, JSONException {

        // showclose keeps adData.s() unless it is "-1". In that case it becomes "0" when
        // adData.c() is "1" or "3", and "1" for any other value; for example, c() of "2" or "4"
        // gives "1".
        String showclose = "-1".equals(adData.s()) ?
                ("2".equals(adData.c()) || (!"3".equals(adData.c()) && !"1".equals(adData.c())) ?
                        "1" : "0") :
                adData.s();

        this.requestParams = new JSONObject();
        this.requestParams.put("requestmode", adData.B());
        this.requestParams.put("apimodule", adData.d());
        this.requestParams.put("adno", adData.c());
        this.requestParams.put("sdktype", adData.C());
        this.requestParams.put("bridgetype", "and");
        this.requestParams.put("adid", adId);
        this.requestParams.put("installID", installId);
        this.requestParams.put("w", adData.b());
        this.requestParams.put("h", adData.a());
        this.requestParams.put("sdk_v", "3.1.1");
        this.requestParams.put("appId", adData.e());
        this.requestParams.put("appName", adData.g());
        this.requestParams.put("showclose", showclose);

        // logtype follows the debug logging switch: "1" when AdLog.debug is on, otherwise "0".
        String logtype = AdLog.debug ? "1" : "0";
        this.requestParams.put("logtype", logtype);

        // adData.E() must be non-null, since equals is called on it; "ad_plus" selects the
        // alternate page.
        String adPlusPath = adData.E().equals("ad_plus")
                ? "https://bridge.partner.example/sdk/3.1.0/contents.html"
                : "https://static.adserver.example/sdk/js/ver/200/contents.html";
        this.adUrl = adPlusPath;

        // The scheme is then forced by adData.B(): "real" gives https, anything else gives http.
        // Splitting on "://" keeps host and path, so an https page with B() "test" becomes http
        // with the same host and path; a string without a scheme just gets one prefixed.
        String[] urlParts = this.adUrl.split("://");
        if (urlParts.length > 1) {
            String protocol = "real".equals(adData.B()) ? "https://" : "http://";
            this.adUrl = protocol + urlParts[1];
        } else {
            String protocol = "real".equals(adData.B()) ? "https://" : "http://";
            this.adUrl = protocol + this.adUrl;
        }

        // When adData.c() is "4", player options are added and viewability is sent as "0". adUrl
        // is chosen again from the movie pages with the same scheme rule, replacing the earlier
        // choice.
        if ("4".equals(adData.c())) {
            this.requestParams.put("auto_play", adData.h());
            this.requestParams.put("auto_replay", adData.i());
            this.requestParams.put("click_full_area", adData.l());
            this.requestParams.put("muted", adData.y());
            this.requestParams.put("viewability", "0");
            this.requestParams.put("sound_btn_show", adData.H());
            this.requestParams.put("click_btn_show", adData.k());
            this.requestParams.put("skip_btn_show", adData.F());
            this.requestParams.put("elementMode", adData.o());

            // 동영상 관련 URL 설정
            String videoPath = adData.E().equals("ad_plus")
                    ? "https://bridge.partner.example/sdk/3.1.0/contents.html"
                    : "https://static.adserver.example/sdk/js/ver/200/contents_movie.html";
            this.adUrl = videoPath;

            // URL 재처리
            String[] videoUrlParts = this.adUrl.split("://");
            if (videoUrlParts.length > 1) {
                String protocol = "real".equals(adData.B()) ? "https://" : "http://";
                this.adUrl = protocol + videoUrlParts[1];
            } else {
                String protocol = "real".equals(adData.B()) ? "https://" : "http://";
                this.adUrl = protocol + this.adUrl;
            }
        }

        // Applied after both choices, so an override replaces the scheme and host of whichever
        // page was chosen.
        this.adUrl = adServer(this.adUrl);

        // 인코딩 처리 (ad_plus 는 두 번 인코딩)
        String firstValue = firstPair[1];
        String secondValue = secondPair[1];

        // Null or empty values are stored unchanged. Other values are URL-encoded as UTF-8, twice
        // for ad_plus; for example, "a b" becomes "a+b", then "a%2Bb".
        if (firstValue != null && !"".equals(firstValue)) {
            firstValue = URLEncoder.encode(firstValue, "UTF-8");
            if ("ad_plus".equals(adData.E())) {
                firstValue = URLEncoder.encode(firstValue, "UTF-8");
            }
        }

        if (secondValue != null && !"".equals(secondValue)) {
            secondValue = URLEncoder.encode(secondValue, "UTF-8");
            if ("ad_plus".equals(adData.E())) {
                secondValue = URLEncoder.encode(secondValue, "UTF-8");
            }
        }

        // Put last, so a pair key equal to a built-in key such as "adid" overwrites it. Putting a
        // null value removes the key from the JSONObject.
        this.requestParams.put(firstPair[0], firstValue);
        this.requestParams.put(secondPair[0], secondValue);
    }

    /**
     * The ad server's pages are on the hosts that the code names. The system property
     * "kdol.adServer" (scheme://host:port) puts another server in their place, such as a stand-in
     * on 127.0.0.1.
     */
    public static String adServer(String url) {
        String server = System.getProperty("kdol.adServer", "");
        if (server.isEmpty()) {
            return url;
        }
        // The path starts at the first slash after the scheme separator. For a URL with path
        // "/a/b", the result is the property value followed by "/a/b"; a URL with no path after
        // the host gives the property value alone.
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Releases what the controller holds, in order: it finishes the OM video session, cancels a
     * pending request, detaches and destroys the WebView, then sends "destroy" on the client
     * connection and resets its fields. The WebView steps run only when both webView and bridge
     * are set. Any exception skips the remaining steps without being reported.
     */
    public final void destroy() {
        try {
            if (videoTracker != null) {
                AdLog.warn("omsdk : omsdk is alive ");
                videoTracker.finishSession();
                AdLog.warn("omsdk : omsdk is finish ");
                videoTracker = null;
            } else {
                AdLog.warn("omsdk : omsdk is gone ");
            }

            if (webView != null && bridge != null) {
                AdLog.debug("MZWebview: onDestroy");

                if (pendingRequest != null) {
                    handler.removeCallbacks(pendingRequest);
                    pendingRequest = null;
                }

                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }

                webView.setLayerType(View.LAYER_TYPE_NONE, null);
                webView.removeAllViews();

                // the web view itself is destroyed a little later on the main thread
                Handler destroyHandler = new Handler(Looper.getMainLooper());
                // The 300 ms delay lets work already queued on the main thread run first; webView
                // keeps its value until then.
                destroyHandler.postDelayed(() -> {
                    if (webView != null) {
                        webView.destroy();
                        webView = null;
                    }
                }, 300);
            }

            ClientController omSdk = this.omSdk;
            // The client state is reset only when a connection exists; an initialized controller
            // without one stays initialized.
            if (omSdk != null && omSdk.initialized) {
                ClientConnection connection = omSdk.connection;
                if (connection != null) {
                    connection.send("destroy", null);
                    omSdk.connection = null;
                    omSdk.connected = false;
                    omSdk.callback = null;
                    omSdk.offset = 0;
                    omSdk.length = 0;
                    omSdk.initialized = false;
                }
            }
        } catch (Exception e) {
            // errors during cleanup are ignored
        }
    }


    /**
     * Entry point for events from the page. An event whose type equals lastType is dropped. Status
     * "mraid" goes to handleMraidEvent; any other event first updates the OM tracker and the ad
     * view's viewability by type, then reaches the listener through dispatchAdEvent and becomes
     * lastType. adData must be non-null, since c() is read before any check.
     */
    public final void handleVideoEvent(Object adView, AdData adData, String type, String status, String jsonDataString) {
        AdLog.debug("MZWebview : type " + type);

        // the same event type is not handled twice in a row
        if (this.lastType != "") {
            if (this.lastType.equals(type)) {
                AdLog.info("DU_" + type);
                return;
            }
        }


        // Volume defaults to 0 and is read from the payload's "volume" field only when adData.c()
        // is "4"; for example, {"volume":"0.5"} gives 0.5. It feeds onStart and onVolumeChange.
        float volume = 0.0F;
        if ("4".equals(adData.c())) {
            if (jsonDataString != null && !"".equals(jsonDataString)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonDataString);
                    if (jsonObject.has("volume") && !jsonObject.isNull("volume")) {
                        String volumeText = jsonObject.getString("volume");
                        volume = Float.parseFloat(volumeText);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if ("mraid".equals(status)) {
            handleMraidEvent(adView, adData, type, jsonDataString);
        } else {
            // On "imp", viewability is set up with impCount. The mraid flag is usedMraid equal to
            // "1", except when adData.c() is "4", where it is always false.
            if ("imp".equals(type)) {
                if (this.adController != null) {
                    boolean mraidUsed = !"4".equals(adData.c()) ? "1".equals(this
                            .usedMraid) : false;
                    this.adController.setupViewability(this.impCount, mraidUsed);
                }
            } else if (!"start".equals(type)) {
                if ("firstQ".equals(type)) {
                    if (this.videoTracker != null) {
                        this.videoTracker.onStart(volume, adData.n());
                        this.videoTracker.onFirstQuartile();
                    }
                } else if ("midQ".equals(type)) {
                    if (this.videoTracker != null) {
                        this.videoTracker.onMidpoint();
                    }
                } else if ("thirdQ".equals(type)) {
                    if (this.videoTracker != null) {
                        this.videoTracker.onThirdQuartile();
                    }
                } else if ("complete".equals(type)) {
                    if (this.videoTracker != null) {
                        this.videoTracker.onComplete();
                    }

                    // Completion ends the tracker's playback and the view's viewability
                    // measurement; "skip" below does the same with onSkipped.
                    if (this.adController != null) {
                        this.adController.destroyViewability();
                    }
                } else if ("skip".equals(type)) {
                    if (this.videoTracker != null) {
                        this.videoTracker.onSkipped();
                    }

                    if (this.adController != null) {
                        this.adController.destroyViewability();
                    }
                } else if ("adclick".equals(type)) {
                    if (this.videoTracker != null) {
                        this.videoTracker.onClick();
                    }
                } else if ("close".equals(type)) {
                    if (this.adController != null) {
                        this.adController.destroyViewability();
                    }
                } else if ("endcard_start".equals(type)) {
                    // The end card is handled only when adData.c() is "4". used_mraid from the
                    // payload updates usedMraid, which then decides whether supports are sent and
                    // which flag setupMraidScroll receives.
                    if ("4".equals(adData.c())) {
                        if (jsonDataString != null && !"".equals(jsonDataString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonDataString);
                                if (jsonObject.has("used_mraid") && !jsonObject.isNull("used_mraid")) {
                                    this.usedMraid = jsonObject.getString("used_mraid");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if ("1".equals(this.usedMraid)) {
                            sendSupports();
                        }

                        if (this.adController != null) {
                            this.adController.destroyViewability();
                            boolean usedMraidFlag = "1".equals(this.usedMraid);
                            this.adController.setupMraidScroll(usedMraidFlag);
                        }
                    }
                } else if ("endcard_close".equals(type)) {
                    // "endcard_close" and "ended" both call onPlaybackEnded on the view.
                    if (this.adController != null) {
                        this.adController.onPlaybackEnded();
                    }
                } else if ("ended".equals(type)) {
                    if (this.adController != null) {
                        this.adController.onPlaybackEnded();
                    }
                } else if ("volume_change".equals(type)) {
                    if (this.videoTracker != null) {
                        this.videoTracker.onVolumeChange(volume);
                    }
                } else if ("video_pause".equals(type)) {
                    if (this.videoTracker != null) {
                        this.videoTracker.onPause();
                    }
                } else if ("video_resume".equals(type)) {
                    if (this.videoTracker != null) {
                        this.videoTracker.onResume();
                    }
                }
            }

            // Types not listed above still reach the listener and become lastType.
            dispatchAdEvent(adView, adData, type, status, jsonDataString);
            this.lastType = type;
        }
    }

    /**
     * Reports a failure to adListener.onAdFailCode on eventHandler's thread, with the same null
     * checks as dispatchAdEvent. request and dispatchAdSuccess call it with type "error" and code
     * "499".
     */
    public final void dispatchAdFail(Object adView, AdData adData, String type, String physicalPosition, String jsonDataString) {
        if (this.eventHandler == null) {
            AdLog.debug("MZWebview : eventHandler is null");
        } else if (this.adListener == null) {
            AdLog.debug("MZWebview : adListener미적용");
        } else {
            new Thread(() -> {
                this.eventHandler.post(() -> {
                    if (this.adListener != null) {
                        String appId = adData != null ? adData.q() : "";
                        this.adListener.onAdFailCode(adView, appId, type, physicalPosition,
                                jsonDataString);
                    }

                });
            }).start();
        }
    }

    /**
     * Ends viewability, then reports success on eventHandler's thread. With no WebView, it reports
     * the "499" failure instead, or nothing when eventHandler or adListener is missing. Any
     * exception is only logged.
     */
    public final void dispatchAdSuccess(Object adView, AdData adData, String type, String status, String jsonDataString) {
        try {
            if (this.adController != null) {
                this.adController.destroyViewability();
            }

            if (this.webView == null) {
                AdLog.debug("MZWebview is null");
                if (this.eventHandler == null || this.adListener == null) {
                    return;
                } else {
                    dispatchAdFail(this.adController, adData, "error", "499", "webview is null");
                    return;
                }
            }

            // The layer is dropped before the eventHandler check, so it happens even when the
            // listener cannot be reached.
            this.webView.setLayerType(View.LAYER_TYPE_NONE, null);

            if (this.eventHandler == null) {
                AdLog.debug("MZWebview : eventHandler is null");
                return;
            }

            new Thread(() -> {
                this.eventHandler.post(() -> {
                    if (this.adListener != null) {
                        String adId = adData != null ? adData.q() : "";
                        this.adListener.onAdSuccessCode(adView, adId, type, status, jsonDataString);
                    } else {
                        AdLog.debug("MZWebview : adListener미적용");
                    }
                });
            }).start();

        } catch (Exception e) {
            AdLog.debug("MZWebview : mAdSuccessCode " + e.getMessage());
        }
    }

    }
