/*
 * A RelativeLayout hosts one ad web view, reports its failures and destroy events to a listener,
 * and tracks how visible it is. bindAd must run first: it stores the ad data and listener and
 * builds the request builder. requestAd checks the device and app state, posts creation of the web
 * view to the main looper, and gives AdRequester a callback that runs fetchAdInfo. fetchAdInfo
 * reads stored ids and hands the built request parameters to the web view controller. Two
 * checkers, ViewabilityTracker and MraidScrollChecker, share visibleState and drive setViewable
 * and JavaScript bridge calls until destroy or detach stops them.
 */
package ad.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.mmc.man.data.AdData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

import app.ad.request.AdRequestBuilder;
import app.ad.request.AdSharedManager;
import app.ads2.Constants;
import app.ads2.ErrorLogger;
import app.ads2.LinkHandler;
import app.ads2.MraidScrollChecker;
import app.ads2.ScreenUtil;
import app.ads2.ViewabilityTracker;
import app.ads2.VisibilityCallback;
import app.ads2.VisibilityCallback2;

import bridge.AdBridge;
import bridge.AdWebViewController;
import bridge.WebViewSetup;

import requester.AdRequester;

import tracking.OmSdkTracker;

import logging.AdLog;

import ad.listener.AdListener2;
import ad.listener.AdTracker;

public class AdManView extends RelativeLayout {
    /**
     * Set by buildWebView and cleared by destroy with detachWebview true. While it is null,
     * fetchAdInfo reports error 499 and the visibility callbacks only log.
     */
    public AdWebViewController mzWebView = null;
    public Context context = null;
    public AdRequestBuilder adConfig = null;
    /**
     * Set by attachTo and reset only by destroy with detachWebview true, so a second attachTo call
     * does nothing until then.
     */
    public boolean attached = false;
    /**
     * Bound to the main looper. Every listener callback and buildWebView run through it.
     */
    public Handler eventHandler = null;
    public MraidScrollChecker mraidScroll;
    /**
     * Defaults to "1" and is changed by setApiType. requestAd uses it only when c() is "1" to "4";
     * for any other value it uses "1".
     */
    public String apiType = "1";
    public AdData adData;
    public AdListener2 adListener;
    public ViewabilityTracker viewability;
    /**
     * Hides only the AdLog.trace and AdLog.event lines. Listener calls still happen when this is
     * true.
     */
    public boolean quiet = false;
    /**
     * Reset to -1 in requestAd and destroy, so the next visible or hide callback always gets
     * through its state-change test.
     */
    public int visibleState = -1;    // -1: unknown, 1: visible, 0: hidden


    public AdManView(Context context) {
        this(context, null);
    }

    public AdManView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A null context is only logged, so this.context stays null. bindAd then returns early and
     * requestAd reports "Context is null" with code 499.
     */
    public AdManView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (context != null) {
            this.context = context;
        } else {
            Log.e("MZ_", "admanview context is null");
        }

        apiType = "1";
        // Created here, so the notify methods find a handler unless the public field is later set
        // to null.
        eventHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * With no handler or no listener, it only traces and returns, and the failure reaches no one.
     * The listener method runs on the main looper after current work, even when called from the
     * main thread. A null config sends the fixed name "mezzobanner" in place of config.q().
     */
    public final void notifyFail(final AdManView owner, final AdData config, final String errType, final String errCode, final String errMsg) {
        if (!quiet) {
            AdLog.trace("F_" + errType + " " + errCode);
        }

        if (null == eventHandler) {
            AdLog.trace("ADMANVIEW_EVENTHANDLER_NULL");
            return;
        }

        if (adListener == null) {
            AdLog.trace("ADMANVIEW_ADLISTENER_NULL");
            return;
        }
        // The worker thread only posts to the handler, so the listener itself never runs on it.
        Thread t = new Thread(() -> {
            eventHandler.post(() -> {
                AdListener2 listener = adListener;
                if (listener != null) { // 프레임 워크 쓰레드로 인해 해당 listener할당이 해제될 수 있다.
                    if (config != null) {
                        listener.onAdFailCode(owner, config.q(), errType, errCode, errMsg);
                    } else {
                        listener.onAdFailCode(owner, "mezzobanner", errType, errCode, errMsg);
                    }
                }
            });
        });
        t.start();
    }

    /**
     * Uses the same delivery path as notifyFail: onAdEvent with type and status "destroy" and
     * empty data, posted to the main looper. It does nothing when the handler or listener is
     * missing.
     */
    public final void notifyDestroy(final AdManView owner, final AdData config) {
        AdLog.debug("onAdEvent type destroy status destroy jsonDataString ");

        if (!quiet) {
            AdLog.trace("E_destroy");
        }

        if (null == eventHandler) {
            AdLog.trace("ADMANVIEW_EVENTHANDLER_NULL");
            return;
        }

        if (adListener == null) {
            AdLog.trace("ADMANVIEW_ADLISTENER_NULL");
            return;
        }
        Thread t = new Thread(() -> {
            eventHandler.post(() -> {
                AdListener2 listener = adListener;
                if (listener != null) { // 프레임 워크 쓰레드로 인해 해당 listener할당이 해제될 수 있다.
                    if (config != null) {
                        listener.onAdEvent(owner, config.q(), "destroy", "destroy", "");
                    } else {
                        listener.onAdEvent(owner, "mezzobanner", "destroy", "destroy", "");
                    }
                }
            });
        });
        t.start();
    }

    public final void fetchAdInfo(AdSharedManager adSharedManager, String adId, boolean isLimit) {
        // When isLimit is true, Constants.adid is set to an empty string whatever adId holds.
        Constants.adid = isLimit ? "" : adId;

        String sharedSid;
        try {
            // Mode 0 is Context.MODE_PRIVATE. A null preferences object or any exception leaves
            // sid as an empty string. did is read the same way below.
            SharedPreferences preferences = context.getSharedPreferences("AdManData", 0);
            if (preferences == null) {
                sharedSid = "";
            } else {
                AdLog.debug("getInitInfo : sid");
                sharedSid = preferences.getString("sid", "");
            }
        } catch (Exception e) {
            ErrorLogger.appendStackTrace(e, new StringBuilder("AdSharedManager.getInitInfo : "));
            sharedSid = "";
        }
        Constants.sid = sharedSid;

        String sharedDid;
        try {
            SharedPreferences preferences = context.getSharedPreferences("AdManData", 0);
            if (preferences == null) {
                sharedDid = "";
            } else {
                AdLog.debug("getInitInfo : did");
                sharedDid = preferences.getString("did", "");
            }
        } catch (Exception e) {
            ErrorLogger.appendStackTrace(e, new StringBuilder("AdSharedManager.getInitInfo : "));
            sharedDid = "";
        }
        // This compares against the did stored before saveInitInfo runs. For example, a stored ""
        // and a current id "abc" give true. Only the "ad_plus" body builder uses the flag.
        boolean withGpsTest = !Constants.adid.equals(sharedDid);

        AdLog.debug("MzConfig.isLimit " + isLimit);
        AdLog.debug("MzConfig.device.adid " + Constants.adid);
        AdLog.debug("MzConfig.device.file.adid " + sharedDid);
        AdLog.debug("MzConfig.device.file.sid " + Constants.sid);

        // Runs even when the web view is missing and the request is not sent.
        AdSharedManager.saveInitInfo(context, Constants.adid, Constants.sid);
        if (mzWebView != null) {
            String installationId;
            // Installation id is created once and kept in a file inside the app's files directory
            synchronized (AdSharedManager.class) {
                AdLog.debug("context.getFilesDir()     " + context.getFilesDir());
                installationId = AdSharedManager.installationId;
                // The id is cached in the static AdSharedManager.installationId, so the file is
                // touched only once per process. The lock keeps two views from creating the file
                // at the same time.
                if (installationId == null) {
                    File file = new File(context.getFilesDir(), "INSTALLATION");
                    try {
                        // An existing file is kept. The id is always read back from the file, so
                        // an older stored value takes priority over a new UUID.
                        if (!file.exists()) {
                            FileOutputStream out = new FileOutputStream(file);
                            out.write(UUID.randomUUID().toString().getBytes());
                            out.close();
                        }
                        RandomAccessFile in = new RandomAccessFile(file, "r");
                        // The length is cast to int and the whole file is read into one buffer.
                        byte[] bytes = new byte[(int) in.length()];
                        in.readFully(bytes);
                        in.close();
                        installationId = AdSharedManager.installationId = new String(bytes);
                    } catch (Exception e) {
                        // This exception is thrown outside the request try block, so it leaves
                        // fetchAdInfo and no listener is notified.
                        throw new RuntimeException(e);
                    }
                }
            }
            try {
                // "ad_plus" sends the keys "param" and "body". Every other value of E() sends
                // "mparam" and "sspparam", both built by buildRequest with "base" and "ssp".
                // Exceptions here are only logged and reach no listener.
                if (adData.E().equals("ad_plus")) {
                    String[] requestParam = {"param", adConfig.buildRequest(Constants.adid, Constants.sid, installationId, "base")};
                    String[] sspparam = {"body", adConfig.buildJsonRequest(Constants.adid, Constants.sid, installationId, withGpsTest)};
                    // Both branches pass the same last four arguments; only the two key/value
                    // pairs differ.
                    mzWebView.request(requestParam, sspparam, adData, Constants.adid, installationId, eventHandler);
                } else {
                    String[] mParam = {"mparam", adConfig.buildRequest(Constants.adid, Constants.sid, installationId, "base")};
                    String[] sspParam = {"sspparam", adConfig.buildRequest(Constants.adid, Constants.sid, installationId, "ssp")};
                    mzWebView.request(mParam, sspParam, adData, Constants.adid, installationId, eventHandler);
                }
            } catch (Exception e) {
                ErrorLogger.appendStackTrace(e, new StringBuilder("AdManview requestAD: "));
            }
        } else {
            // Reached when buildWebView has not yet run or failed, or after destroy has cleared
            // the controller.
            notifyFail(this, adData, "error", "499", "webview is null");
            AdLog.info("adSharedManager.checkAdCall : webview is null");
        }
    }

    public void attachTo(ViewGroup vg) {
        if (!attached) {
            // A View can have only one parent, and addView throws IllegalStateException if one is
            // set, so the view is removed from its old parent first.
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            if (!quiet) {
                AdLog.trace("ADD " + vg.toString());
            }
            vg.addView(this);
            attached = true;
        }
    }

    /**
     * Checks run in this order, and each failure returns after notifyFail: context (499), adData
     * (499), screen on (4000), app in foreground (5000), T() (2000), then network (1000).
     */
    public void requestAd(Handler handler) {
        AdLog.info("AdManView request");

        visibleState = -1;

        boolean isBackground;
        try {
            if (context == null) {
                notifyFail(this, adData, "error", "499", "Context is null");
                return;
            }

            if (adData == null) {
                notifyFail(this, null, "error", "499", "adData is null");
                return;
            }

            // This local shadows the field. c() values "1" to "4" keep the field's value and
            // anything else uses "1". The result is used for tracking and the background check.
            String apiType;
            if ("1".equals(adData.c())) {
                apiType = this.apiType;
            } else if ("2".equals(adData.c())) {
                apiType = this.apiType;
            } else if ("3".equals(adData.c())) {
                apiType = this.apiType;
            } else if ("4".equals(adData.c())) {
                apiType = this.apiType;
            } else {
                apiType = "1";
            }

            // The "R" row is tracked unless c() is "2" while u() is not "1". For example, c()="2"
            // with u()="0" tracks nothing, and c()="3" always tracks.
            if (!"2".equals(adData.c())) {
                AdTracker.track(context, "R " + AdLog.stamp(), adData, apiType, "-1");
            } else if ("2".equals(adData.c()) && "1".equals(adData.u())) {
                AdTracker.track(context, "R " + AdLog.stamp(), adData, apiType, "-1");
            }


            if (!LinkHandler.isScreenOn(context)) {
                AdLog.debug("AdManView 화면 꺼짐상태");
                notifyFail(this, adData, "device_screen_off", "4000", "");
                return;
            }

            isBackground = LinkHandler.isAppInBackground(context, apiType);
            AdLog.info("admanview 화면 켜짐상태");
            if (isBackground) {
                AdLog.debug("AdManView app background");
                notifyFail(this, adData, "app_lifecycle_back", "5000", "");
                return;
            }
            AdLog.info("AdManView app foreground");


            if (!adData.T()) {
                notifyFail(this, adData, "device_setting_error", "2000", "");
                return;
            }

            AdLog.debug("isonline : " + LinkHandler.isOnline(context));
            if (!LinkHandler.isOnline(context)) {
                notifyFail(this, adData, "devicenetworkerror", "1000", "");
                return;
            }

            try {
                AdSharedManager adSharedManager = new AdSharedManager();
                // createWebView only posts buildWebView, so mzWebView is still unset when
                // AdRequester starts. If fetchAdInfo runs before the posted task, it reports
                // "webview is null".
                createWebView();
                AdRequester adRequester = new AdRequester(context, (adId, isLimit) -> {
                    fetchAdInfo(adSharedManager, adId, isLimit);
                });
                adRequester.request();
            } catch (Exception e) {
                notifyFail(this, adData, "error", "499", Log.getStackTraceString(e));
                AdLog.info("adSharedManager.checkAdCall : " + Log.getStackTraceString(e));
            }
        } catch (Exception e) {
            // Catches anything thrown before the inner block, such as by tracking or the link
            // checks, and reports it with code 499 and the stack trace as the message.
            notifyFail(this, adData, "error", "499", Log.getStackTraceString(e));
            ErrorLogger.appendStackTrace(e, new StringBuilder("adSharedManager.checkAdCall : "));
        }
    }

    public void setQuiet(boolean _quiet) {
        quiet = _quiet;
    }

    /**
     * Data and listener are stored before the context check. On that early return they are set,
     * but adConfig is not built. Any exception, including one from a null adData, is only logged.
     */
    public void bindAd(AdData adData, AdListener2 listener) {
        try {
            this.adData = adData;
            this.adListener = listener;

            if (context == null) {
                Log.e("MZ_", "Context is null");
                return;
            }

            // Only when u() is "0" and c() is "2" are width and height recalculated from the
            // screen; otherwise the ad data is left as given.
            if ("0".equals(adData.u())) {
                float deviceW = ScreenUtil.getScreenWidth(context);
                float deviceH = ScreenUtil.getScreenHeight(context);

                AdLog.debug(adData.toString());
                AdLog.debug("device width : " + deviceW);
                AdLog.debug("device height : " + deviceH);

                if (adData.c().equals("2")) {
                    AdLog.debug("전면광고는 내부적으로 다시 계산한다. ");
                    int interW, interH;
                    // Width comes from largestMultiple(160, deviceW) and height is 1.5 times that.
                    // For example, 320 gives 480. If that is taller than the screen, height is
                    // rebuilt from largestMultiple(240, deviceH) and width is that height divided
                    // by 1.5, so 240 gives 160.
                    if ("1".equals(adData.Q())) {
                        interW = LinkHandler.largestMultiple(160, deviceW);
                        interH = (int) (interW * 1.5);

                        if (interH > deviceH) {
                            interH = LinkHandler.largestMultiple(240, deviceH);
                            interW = (int) (interH / 1.5);
                        }
                    } else {
                        // The full screen is used unless its ratio is under 1.5. A 1080×1920
                        // screen (ratio 1.78) keeps 1080×1920. A 1080×1440 screen (ratio 1.33)
                        // narrows to 960×1440.
                        interW = (int) deviceW;
                        if (deviceH / deviceW < 1.5) {
                            interW = (int) (deviceH / 1.5);
                        }
                        interH = (int) deviceH;
                    }
                    AdLog.debug("inter width : " + interW);
                    AdLog.debug("inter height : " + interH);
                    // The computed width goes to V and the height to U before the request builder
                    // reads the ad data.
                    adData.V(interW);
                    adData.U(interH);
                }
            }

            AdLog.debug(adData.toString());
            adConfig = new AdRequestBuilder(context, adData);

        } catch (Exception e) {
            ErrorLogger.appendStackTrace(e, new StringBuilder("adSharedManager.checkAdCall : "));
        }
    }

    public final void createWebView() {
        AdLog.debug("createWebView");
        // buildWebView runs later on the main looper, where views can be created and added, not
        // inside this call.
        eventHandler.post(this::buildWebView);
    }

    /**
     * It links the controller back to this view in both directions: its listener wrapper, its
     * adController, and its tracker's view and listener. WebViewSetup is posted on the
     * controller's handler, so it runs after the web view has been added here. Any exception
     * becomes a 499 failure.
     */
    public final void buildWebView() {
        try {
            mzWebView = new AdWebViewController(context, adData);
            String apiType = this.apiType;
            AdListenerWrapper adListenerWrapper = new AdListenerWrapper(this);
            AdLog.debug("MZWebview: setting");
            mzWebView.adListener = adListenerWrapper;
            mzWebView.adController = this;
            OmSdkTracker tracker = mzWebView.tracker;
            tracker.view = this;
            tracker.listener = adListenerWrapper;
            mzWebView.handler.post(new WebViewSetup(mzWebView, this, apiType));
            AdLog.debug("MZWebview: getWebviewArea");
            addView(mzWebView.webView);
        } catch (Exception e) {
            notifyFail(this, adData, "error", "499", Log.getStackTraceString(e));
            ErrorLogger.appendStackTrace(e, new StringBuilder("createWebView : "));
        }
    }

    public AdData getAdData() {
        return adData;
    }

    /**
     * Both visibility checkers always stop. Only when detachWebview is true are the controller
     * destroyed, the children removed and attached cleared, so attachTo can add the view again.
     */
    public void destroy(String reason, boolean detachWebview) {

        AdLog.debug("admanview destroy -> " + reason);
        visibleState = -1;

        destroyViewability();
        destroyMraidScroll();

        if (detachWebview) {
            if (mzWebView != null) {
                mzWebView.destroy();
            }

            mzWebView = null;
            removeAllViews();
            attached = false;
        }
    }

    // MraidScroll에 사용되는 함수
    public void setupMraidScroll(boolean isMraid) {
        // Stops any previous checker first, so only one scroll checker runs at a time.
        destroyMraidScroll();

        if (isMraid) {
            mraidScroll = new MraidScrollChecker(this.context);
            mraidScroll.callback = new VisibilityCallback() {
                @Override
                public void onResize(int percent) {
                    AdLog.debug("AdManView : mraidScrollcheck visible");
                    if (mzWebView != null) {
                        if (visibleState != 1) {
                            visibleState = 1;
                            mzWebView.setViewable(true);
                        }
                    } else {
                        AdLog.info("MraidScrollListener : visible mzWebview is null");
                    }
                }

                @Override
                public void onOrientationChange(int percent) {
                    AdWebViewController webView = mzWebView;
                    if (webView != null) {
                        AdData data = webView.adData;
                        if (data == null) {
                            AdLog.info("bridgeExposureEvent : adData is null");
                            return;
                        }
                        // The percent is forwarded only when c() is "1", "2" or "3". For example,
                        // 50 is passed to bridgeExposureEvent as the single argument "50".
                        if (!"2".equals(data.c()) && !"1".equals(webView.adData.c()) && !"3".equals(webView.adData.c())) {
                            AdLog.info("bridgeExposureEvent : AdConfig.API is " + webView.adData.c());
                            return;
                        }
                        // The JavaScript call needs the web view, the bridge and the handler all
                        // present; otherwise the missing ones are logged.
                        if (webView.webView != null && webView.bridge != null && webView.handler != null) {
                            String[] args = {Integer.toString(percent)};
                            webView.bridge.javascriptCall(webView.handler, webView.webView, "bridgeExposureEvent", args);
                        } else {
                            AdLog.info("bridgeExposureEvent : webviewArea is " + webView.webView);
                            AdLog.info("bridgeExposureEvent : bridgeCall is " + webView.bridge);
                        }
                    } else {
                        AdLog.info("MraidScrollListener : percent mzWebview is null");
                    }
                }

                @Override
                public void hide() {
                    AdLog.debug("AdManView : mraidScrollcheck hide");
                    if (mzWebView != null) {
                        // Like onResize, this sends setViewable(false) only when the state
                        // changes.
                        if (visibleState != 0) {
                            visibleState = 0;
                            mzWebView.setViewable(false);
                        }
                    } else {
                        AdLog.info("MraidScrollListener : hide mzWebview is null");
                    }
                }
            };
            mraidScroll.start(this);
        } else {
            AdLog.info("MraidScrollListener : isMraid is " + isMraid);
        }
    }

    public void destroyMraidScroll() {
        AdLog.info("destroyMraidScroll");
        if (mraidScroll != null) {
            AdLog.debug("MraidScrollcheck destroy");
            mraidScroll.stop();
            mraidScroll = null;
        }
    }

    // VA 용 설정
    public void setupViewability(int timer, final boolean isMraid) {
        // A timer of zero or less creates no tracker, but the MRAID scroll checker is still set up
        // according to isMraid.
        destroyViewability();

        AdLog.debug("AdManView : va viewability_time : " + timer);

        if (timer > 0) {
            viewability = new ViewabilityTracker(context);
            viewability.visibleDelay = timer;
            viewability.callback = new VisibilityCallback2() {
                @Override
                public void setVisiblePercent(int percent) {
                    AdLog.debug("AdManView : va visible");

                    if (mzWebView != null) {
                        // visibleState and setViewable change only for MRAID ads; for others this
                        // callback only logs.
                        if (isMraid && (visibleState != 1)) {
                            visibleState = 1;
                            mzWebView.setViewable(true);
                        }
                    } else {
                        AdLog.info("viewability : visible mzWebview is null");
                    }

                }

                @Override
                public void onImpression() {
                    AdLog.debug("AdManView : va impression");
                    // The tracker is destroyed first, so each setup delivers at most one
                    // impression call to the web view.
                    destroyViewability();
                    AdWebViewController webView = mzWebView;
                    if (webView != null) {
                        WebView webviewArea = webView.webView;
                        if (webviewArea != null) {
                            AdBridge bridgeCall = webView.bridge;
                            if (bridgeCall != null) {
                                Handler handler = webView.handler;
                                if (handler != null) {
                                    // Sent only when the controller, its web view, bridge and
                                    // handler are all non-null. The logged adController is the
                                    // view set by buildWebView.
                                    bridgeCall.javascriptCall(handler, webviewArea, "bridgeViewabilityCall");
                                    AdLog.event("V " + webView.adController.toString());
                                }
                            }
                        }
                    }
                }

                @Override
                public void hide() {
                    AdLog.debug("AdManView : va hide");
                    if (mzWebView != null) {
                        if (isMraid && (visibleState != 0)) {
                            visibleState = 0;
                            mzWebView.setViewable(false);
                        }
                    } else {
                        AdLog.info("viewability : hide mzWebview is null");
                    }
                }
            };

            // At this point only the tracker is new. The scroll checker is replaced afterwards by
            // setupMraidScroll.
            requestViewability();
        }

        // mraid scroll
        setupMraidScroll(isMraid);
    }

    public void destroyViewability() {
        AdLog.info("destroyViewability");
        if (viewability != null) {
            AdLog.debug("va destroy");
            // Stops tracking and cancels any pending impression before the field is cleared, so no
            // delayed impression is sent after this.
            viewability.stopTracking();
            viewability.cancelImpression();
            viewability = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (!quiet) {
            AdLog.event("DETACHED");
        }
        AdLog.debug("banner : ondetachedfromwindow");
        // A full teardown happens first. The listener then gets the destroy event later on the
        // main looper, while adData stays set so q() is still passed.
        destroy("ondetachedfromwindow()", true);
        notifyDestroy(this, adData);

        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        AdLog.info("onWindowFocusChanged hasWindowFocus : " + hasWindowFocus);

        if (!quiet) {
            AdLog.event("OVERRIDE_ONWINDOWFOCUSCHANGED_" + hasWindowFocus);
        }

        // Each checker has its last status reset and its enabled flag set to the focus state, then
        // checks visibility again at once.
        if (viewability != null) {
            viewability.lastStatus = "none";
            viewability.enabled = hasWindowFocus;
            viewability.checkVisibility();
        }

        if (mraidScroll != null) {
            mraidScroll.lastStatus = "statusnone";
            mraidScroll.checkEnabled = hasWindowFocus;
            mraidScroll.checkVisibility();
        }
    }

    public void setApiType(String type) {
        apiType = type;
    }

    /** The video or its end card is over: both visibility checkers stop. */
    public void onPlaybackEnded() {
        destroyViewability();
        destroyMraidScroll();
    }

    public void onDestroyAd() {
        // Tracking uses the field apiType, not the mapped value from requestAd. Unlike detaching,
        // this sends no destroy event to the listener.
        AdTracker.track(context, "D " + AdLog.stamp(), adData, apiType, "-1");
        destroy("ONDESTROY", true);
    }

    public void requestViewability() {
        AdLog.debug("AdManView : reqeustViewability");
        if (viewability != null) {
            AdLog.debug("AdManView : Viewability reqeustViewability");
            // The tracker starts watching this view.
            viewability.startTracking(this);
        }
        if (mraidScroll != null) {
            // A scroll checker with no view is stopped but stays in the field until
            // destroyMraidScroll clears it.
            if (mraidScroll.view != null) {
                mraidScroll.checkVisibility();
            } else {
                AdLog.info("MraidScrollcheck visibleCheck if(checkView != null && checkView.getParent() != null){ else");
                mraidScroll.stop();
            }
        }
    }
}
