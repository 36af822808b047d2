/*
 * Shows a benefit campaign page from the benefit server in a full-screen WebView and lets that
 * page drive native work through a JavaScript bridge. onCreate reads the media key, placement and
 * content type from the launching Intent, builds the view and calls loadPlacement. Scripts on the
 * page then call bridge methods such as joinCampaign or completeCampaign, which post JSON requests
 * through ApNetworkController with this activity as listener. onNetResponseListener routes replies
 * by request code to onJoinCampaignResult or onCompleteRewardResult, which open landing pages,
 * dialogs or apps and report back to the page as NativeEvent DOM events through callEvent. The
 * campaign field carries state from a join to its later completion.
 */
package com.igaworks.adpopcorn.benefit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.ApiResponse;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.CampaignData;
import com.igaworks.adpopcorn.CampaignParser;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.RewardCompleteListener;
import com.igaworks.adpopcorn.RewardWebView;
import com.igaworks.adpopcorn.StringResources2;
import com.igaworks.adpopcorn.ApWebViewDialog;
import com.igaworks.adpopcorn.style.StyleConfig;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApRewardBenefitActivity extends Activity implements ApNetworkController.NetResponseListener {

    private final String logTag = "ApRewardBenefitActivity";

    private Context context;
    private Activity activity;

    /**
     * Built in createContentView. Most UI work from bridge methods and network callbacks is posted
     * through it to the main thread, so a call that arrives before it exists fails inside that
     * method's catch block.
     */
    private RewardWebView webView;

    private AdPopcornManager sessionManager;
    private ApNetworkController apiManager;

    /**
     * Theme resource read once in onCreate through initDialogStyle and passed to every progress
     * dialog and reward dialog this activity opens.
     */
    private int dialogStyle;
    private PopupDialogs.PopupParams progressDialog;
    private StringResources2 resultMessages;

    /**
     * The campaign currently being joined or completed. joinCampaign and completeCampaign replace
     * it from page JSON, and the join and completion reply handlers read it, so a second join
     * started before the first reply arrives changes which campaign that reply is applied to.
     */
    private CampaignData campaign;

    /**
     * Holds the most recent in-app reward dialog opened for types 46, 53 and 51; a new one
     * replaces the reference without dismissing the old one.
     */
    private ApWebViewDialog rewardDialog;

    /**
     * Gates shutdown work: onResume finishes the activity while it is true and onDestroy skips
     * loading pending rewards.
     */
    private boolean restarting = false;

    /**
     * Name under which this activity is exposed to page scripts; bindBridge adds and removes the
     * bridge by this same name.
     */
    private final String jsInterfaceName = "APRewardBenefit";

    /**
     * Filled from the Intent extras in onCreate and placed into the placement URL by
     * loadPlacement.
     */
    private int contentType = 0;
    private String placementId = "";
    private String mediaKey = "";

    /**
     * Set by the page through isTestMode; getApiUrl reads it on every request to choose the
     * staging endpoints over the production ones.
     */
    private boolean testMode = false;
    /**
     * Kept as a decimal string from a join reply's ParticipatedTid and passed to
     * notifyParticipated; it stays empty until such a reply arrives.
     */
    private String participatedTid = "";
    private int selectedIndex = 0;

    /**
     * When true as a generic-type join reply arrives, the campaign is completed at once instead of
     * being opened, and the flag is cleared.
     */
    private boolean pendingCompletion = false;

    private Map<String, AdPopcornSSPRewardVideoAd> rewardVideoAds = new HashMap<>();

    /**
     * Set by touchListener when the user taps the WebView; handleUrl uses it to send the next
     * navigation out to an external viewer, and onPageFinished, handleUrl and both in-app browser
     * methods clear it.
     */
    private boolean clicked = false;
    /**
     * Tells a tap apart from a drag so that only a link the user actually touched leaves the app.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // In pixels on each axis: a press at (100,100) released at (250,180) moves 150 and 80,
        // which counts as a tap, while a release at (350,100) moves 250 on x and does not.
        private int TAP_THRESHOLD = 200;
        private float downX;
        private float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float upX = event.getX();
                    float upY = event.getY();

                    // Only ACTION_UP decides; a gesture that ends in ACTION_CANCEL never sets the
                    // flag.
                    if (isTap(downX, upX, downY, upY)) {
                        clicked = true;
                    }

                    break;
            }

            // Returning false leaves the event unconsumed, so the WebView still scrolls and clicks
            // as usual.
            return false;
        }

        // Both axes are checked separately, so a diagonal move of 200 by 200 pixels still counts
        // as a tap even though its straight-line distance is larger.
        private boolean isTap(float startX, float endX, float startY, float endY) {
            // 터치 시작과 끝 좌표의 차이를 계산
            float distanceX = Math.abs(startX - endX);
            float distanceY = Math.abs(startY - endY);

            // 터치가 임계값 내에 있으면 탭으로 간주
            return distanceX <= TAP_THRESHOLD && distanceY <= TAP_THRESHOLD;
        }
    };

    /**
     * Must run before showProgressDialog or any reward dialog is built, since both read
     * dialogStyle.
     */
    private void initDialogStyle() {
        dialogStyle = PopupDialogs.getThemeStyle(context);
    }

    /**
     * Builds a FrameLayout holding a vertical LinearLayout holding the WebView, each sized -1 by
     * -1, which is MATCH_PARENT, and sets webView as a side effect before returning the root for
     * setContentView.
     */
    private View createContentView() {
        FrameLayout frameContainer = new FrameLayout(context);
        frameContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        LinearLayout contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        frameContainer.addView(contentContainer);

        // The WebView is built on the application context rather than the activity, while dialogs
        // and toasts elsewhere use the activity context.
        webView = new RewardWebView(context.getApplicationContext());
        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(-1, -1);
        webView.setLayoutParams(webViewParams);
        // Remote debugging of the page is switched on only when the host app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        // Opaque white paints the page area even though onCreate makes the window background
        // transparent.
        webView.setBackgroundColor(0xFFFFFFFF);
        // Feeds the tap detector; without it clicked is never set and handleUrl keeps every
        // navigation inside the WebView.
        webView.setOnTouchListener(touchListener);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // No-cache mode plus clearCache makes each launch fetch the campaign page fresh rather
        // than show a stored copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        // Registers the bridge before the first load; bindBridge later adds or removes it for each
        // URL that is loaded.
        webView.addJavascriptInterface(this, this.jsInterfaceName);
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Fixing text zoom at 100 percent keeps the page layout unaffected by the system font
        // scale.
        webView.getSettings().setTextZoom(100);
        contentContainer.addView(webView);

        return frameContainer;
    }

    /**
     * The bridge is for the benefit server's own pages: it is taken off before any other page
     * loads in this WebView, and put back before one of the server's pages loads again.
     */
    private void bindBridge(String url) {
        // Compares only hosts, so any path or query on the server's host keeps the bridge. A null
        // url becomes the string "null", which has no host, so the bridge is removed for it.
        if (Uri.parse(ApNetworkController.server("https://benefits.adpopcorn.com/")).getHost().equals(Uri.parse(String.valueOf(url)).getHost())) {
            webView.addJavascriptInterface(this, jsInterfaceName);
        } else {
            webView.removeJavascriptInterface(jsInterfaceName);
        }
    }

    /**
     * Posted so the script runs on the main thread even when called from the bridge thread or a
     * network callback; the JSON text is placed into the script as is, not quoted.
     */
    public void callEvent(String eventDetailJson) {
        AdLog.log(context, logTag, "callEvent : " + eventDetailJson, 3);

        webView.post(() -> dispatchNativeEvent(eventDetailJson));
    }

    /**
     * Runs a raw script on the main thread and discards its result; it does nothing when the
     * WebView has not been built yet.
     */
    public void callJavascript(final String script) {
        try {
            AdLog.log(context, logTag, "callJavascript = " + script, 3);
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(script, null);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called by the page to leave; the zero animations make the activity vanish without a
     * transition.
     */
    @JavascriptInterface
    public void closeContents() {
        try {
            AdLog.log(context, logTag, "closeContents", 3);

            finish();
            overridePendingTransition(0, 0);
        } catch (Exception ignore) {
        }
    }

    /**
     * Same as closeContents but keeps the default exit animation.
     */
    @JavascriptInterface
    public void closeNewInAppBrowser() {
        try {
            AdLog.log(context, logTag, "closeNewInAppBrowser", 3);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts completion from campaign JSON sent by the page. Unlike completeSelectedCampaign, it
     * replaces campaign first and signs with its auth value instead of the join auth, then posts
     * to the completion endpoint under request code 36, whose reply reaches
     * onCompleteRewardResult.
     */
    @JavascriptInterface
    public void completeCampaign(String param) {
        try {
            if (param == null) {
                AdLog.log(context, logTag, "completeCampaign jsonParameter is null", 3);
                return;
            }
            AdLog.log(context, logTag, "completeCampaign = " + param, 3);
            // Overwrites the shared campaign, so any join reply still in flight will be applied to
            // this campaign.
            this.campaign = CampaignParser.parseCampaignDetail(param);

            showProgressDialog(true);

            // Installer of the campaign's package, or null when it has no package, the package is
            // not installed, or the lookup throws; null is still sent as the installer field.
            String installer = null;
            try {
                String packageName = campaign.getPackageName();
                if (packageName != null && packageName.length() > 0) {
                    installer = context.getPackageManager().getInstallerPackageName(packageName);
                }
            } catch (Exception e) {
            }

            showProgressDialog(true);
            String urlComplete = getApiUrl(36);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("participation_type_no", campaign.getParticipationType());
            jsonObject.put("auth", campaign.getAuth());
            // The signature pairs the campaign key with the same auth value sent alongside it;
            // changing one without the other would make the two disagree.
            jsonObject.put("sign", NetworkUtil.makeSign(campaign.getCampaignKey(), campaign.getAuth()));
            jsonObject.put("network", NetworkUtil.getNetworkType(context));
            jsonObject.put("installer", installer);

            apiManager.requestWithJsonObject(36, urlComplete, jsonObject, this);
        } catch (Exception e) {
            // Any failure, including a null campaign from the parser, closes the spinner and shows
            // the request-failed toast.
            dismissProgressDialog();
            showToast(resultMessages.requestFailedMessage);
        }
    }

    /**
     * Completes the campaign already held in campaign, using the join auth that
     * onJoinCampaignResult stored from the join reply, so it must only run after a successful
     * join. Callers are the join handler and reward dialog listeners.
     */
    public void completeSelectedCampaign() {
        try {
            showProgressDialog(true);

            String installer = null;
            try {
                String packageName = campaign.getPackageName();
                if (packageName != null && packageName.length() > 0) {
                    installer = context.getPackageManager().getInstallerPackageName(packageName);
                }
            } catch (Exception e) {
            }

            showProgressDialog(true);
            String urlComplete = getApiUrl(36);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("participation_type_no", campaign.getParticipationType());
            jsonObject.put("auth", campaign.getJoinAuth());
            jsonObject.put("sign", NetworkUtil.makeSign(campaign.getCampaignKey(), campaign.getJoinAuth()));
            jsonObject.put("network", NetworkUtil.getNetworkType(context));
            jsonObject.put("installer", installer);

            apiManager.requestWithJsonObject(36, urlComplete, jsonObject, this);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            // Unlike completeCampaign, a failure here shows the network-error toast.
            showToast(resultMessages.networkErrorMessage);
        }
    }

    /**
     * Launches the campaign's app and then reports completion with the join auth. Launch and
     * installer lookup share one inner try, so if the app has no launch intent the resulting
     * exception skips the installer lookup, leaves installer null, and the completion request is
     * still sent.
     */
    @JavascriptInterface
    public void executeAppAndReward() {
        try {
            AdLog.log(context, logTag, "executeAppAndReward", 3);

            String installer = null;
            try {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(campaign.getPackageName());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);

                String packageName = campaign.getPackageName();
                if (packageName != null && packageName.length() > 0) {
                    installer = context.getPackageManager().getInstallerPackageName(packageName);
                }
            } catch (Exception e) {
            }

            // No progress dialog is shown for this request, although onCompleteRewardResult still
            // calls dismiss.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("participation_type_no", campaign.getParticipationType());
            jsonObject.put("auth", campaign.getJoinAuth());
            jsonObject.put("sign", NetworkUtil.makeSign(campaign.getCampaignKey(), campaign.getJoinAuth()));
            jsonObject.put("network", NetworkUtil.getNetworkType(context));
            jsonObject.put("installer", installer);

            String urlComplete = getApiUrl(36);
            apiManager.requestWithJsonObject(36, urlComplete, jsonObject, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the given package's launcher activity in a new task; a package with no launch intent
     * throws inside the try and nothing happens.
     */
    @JavascriptInterface
    public void executeApplication(String packageName) {
        try {
            AdLog.log(context, logTag, "executeApplication", 3);

            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the SDK parameters to the caller and also pushes them to the page as a getParameter
     * NativeEvent, so the page receives them either way; returns null on any failure.
     */
    @JavascriptInterface
    public Object getParameter() {
        try {
            String parameter = sessionManager.getSdkConfig().buildParamsJson(context).toString();
            AdLog.log(context, logTag, "getParameter : " + parameter, 3);
            // The parameter JSON is wrapped in single quotes, so EventBody reaches the page as a
            // string it must parse itself.
            callEvent("{Result:true, EventName:'getParameter', EventBody:'" + parameter + "'}");
            return parameter;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Answers false whenever the activity is in multi-window mode on API 24 and later, and also
     * when isRequired is false; otherwise it checks the current orientation.
     */
    public boolean isLandscapeMode(Context context, boolean isRequired) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (activity != null && activity.isInMultiWindowMode()) {
                return false;
            }
        }

        if (isRequired) {
            // isRequired true needs an Activity context; any other Context throws
            // ClassCastException here.
            Activity targetActivity = (Activity) context;
            Configuration currentConfiguration = targetActivity.getResources().getConfiguration();
            if (currentConfiguration != null) {
                if (currentConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the exact lowercase string "true" turns test mode on; null, "TRUE" or anything else
     * turns it off.
     */
    @JavascriptInterface
    public void isTestMode(String isTest) {
        try {
            AdLog.log(context, logTag, "isTestMode : " + isTest, 3);

            if (isTest != null && isTest.equals("true")) {
                testMode = true;
            } else {
                testMode = false;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Maps a request code to an endpoint for the current mode: 0 gives the campaign check path, 35
     * the join path and 36 the conversion completion path, each on the staging host when testMode
     * is set.
     */
    private String getApiUrl(int campaigns) {
        if (testMode) {
            if (campaigns == 0) {
                return "https://apapi-staging.adpopcorn.com/ap/v1/sdk/media/checkcampaign";
            } else if (campaigns == 35) {
                return "https://apapi-staging.adpopcorn.com/ap/v2/sdk/media/join";
            } else if (campaigns == 36) {
                return "https://apapi-staging.adpopcorn.com/ap/v2/common/conversion/complete";
            }
        } else {
            if (campaigns == 0) {
                return "https://apapi.adpopcorn.com/ap/v1/sdk/media/checkcampaign";
            } else if (campaigns == 35) {
                return "https://apapi.adpopcorn.com/ap/v2/sdk/media/join";
            } else if (campaigns == 36) {
                return "https://apapi.adpopcorn.com/ap/v2/common/conversion/complete";
            }
        }

        // Any other code, such as 14, yields an empty URL.
        return "";
    }

    /**
     * Joins the campaign described by the page JSON: it replaces campaign, shows a spinner and
     * posts the join body to the join endpoint under request code 35, whose reply goes to
     * onJoinCampaignResult. The spinner stays up until that handler dismisses it.
     */
    @JavascriptInterface
    public void joinCampaign(String param) {
        try {
            if (param == null) {
                AdLog.log(context, logTag, "joinCampaign jsonParameter is null", 3);
                return;
            }

            AdLog.log(context, logTag, "joinCampaign = " + param, 3);

            this.campaign = CampaignParser.parseCampaignDetail(param);

            showProgressDialog(true);
            String urlJoin = getApiUrl(35);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("participation_type_no", campaign.getParticipationType());
            jsonObject.put("auth", campaign.getAuth());
            jsonObject.put("network", NetworkUtil.getNetworkType(context));
            jsonObject.put("app_key", sessionManager.getSdkConfig().getAppKey());
            jsonObject.put("integration_type_no", campaign.getIntegrationTypeNo());
            jsonObject.put("usn", sessionManager.getSdkConfig().getUsn());
            jsonObject.put("adid", sessionManager.getSdkConfig().getAdid());
            jsonObject.put("point", campaign.getRewardAmount());
            jsonObject.put("contents_id", campaign.getCampaignId());
            jsonObject.put("custom_param", campaign.getCustomParam());

            apiManager.requestWithJsonObject(35, urlJoin, jsonObject, this);

        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            showToast(resultMessages.requestFailedMessage);
        }
    }

    /**
     * Passes an action name and message from the page to AdPopcornManager.collectAction without
     * checking either.
     */
    @JavascriptInterface
    public void logging(String action, String message) {
        AdPopcornManager.getInstance(context).collectAction(action, message);
    }

    /**
     * Walks back through the WebView history first and only leaves the activity once there is no
     * earlier page.
     */
    @Override
    public void onBackPressed() {
        try {
            if (webView != null && webView.canGoBack()) {
                AdLog.log(context, logTag, "onBackPressed : webview canGoBack", 3);
                WebBackForwardList history = webView.copyBackForwardList();
                // The bridge is set for the entry one step back before goBack loads it, since a
                // registration change only reaches the page on its next load.
                bindBridge(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
                webView.goBack();
            } else {
                AdLog.log(context, logTag, "onBackPressed", 3);

                // Finishing the activity comes first; the offer wall closed notice is then sent
                // with a null argument.
                super.onBackPressed();

                if (sessionManager != null) {
                    sessionManager.notifyOfferWallClosed((String) null);
                }

                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hooks for the page to report its load outcome; they only log.
     */
    @JavascriptInterface
    public void onContentsLoadFailed() {
        try {
            AdLog.log(context, logTag, "onContentsLoadFailed", 3);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void onContentsLoadSuccess() {
        try {
            AdLog.log(context, logTag, "onContentsLoadSuccess", 3);

        } catch (Exception e) {
        }
    }

    /**
     * Order matters: the Intent extras and sessionManager must be set, and createContentView must
     * build webView, before loadPlacement reads them. An exception at any step is only logged,
     * leaving the activity open with whatever was built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restarting = false;
        context = this;
        activity = this;

        try {
            resultMessages = StringResources2.getInstance();
            apiManager = new ApNetworkController(context);

            if (!restarting) {
                Intent intent = getIntent();
                // getStringExtra returns null for a missing extra, replacing the empty defaults,
                // and loadPlacement then formats such a value as the text null.
                contentType = intent.getIntExtra("benefitContentType", 0);
                placementId = intent.getStringExtra("benefitPlacementId");
                mediaKey = intent.getStringExtra("benefitMediaKey");

                // A transparent window background with hardware acceleration set on the window.
                getWindow().getDecorView().setBackgroundColor(0);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                sessionManager = AdPopcornManager.getInstance(context);
                // Registers this activity as the current one with AdPopcornManager.
                AdPopcornManager.setCurrentActivity(this);
            }

            // A stored preference lets the page appear over the lock screen.
            if (PreferenceStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }

            initDialogStyle();

            setContentView(this.createContentView());

            // load benefit content
            loadPlacement();
        } catch (Exception e) {
            AdLog.log(context, logTag, "onCreate Exception", 3);
        }
    }

    /**
     * Unless restarting is set, closing the activity asks sessionManager to load pending rewards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (!restarting && sessionManager != null) {
                sessionManager.loadPendingRewardsIfEnabled(false);
            }
        } catch (Exception e) {
        }

    }

    /**
     * The teardown is posted to the main looper so it runs after detaching finishes: it blanks the
     * page, drops child views and removes the WebView from its parent.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            AdLog.log(context, logTag, "onDetachedFromWindow", 3);
            Handler handler = new Handler(Looper.getMainLooper()); // UI 핸들러
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (webView != null) {
                            webView.loadUrl("about:blank");
                            webView.clearDisappearingChildren();
                            webView.removeAllViews();

                            if (webView.getParent() != null) {
                                ((ViewGroup) webView.getParent()).removeView(webView);
                            }
                        }
                    } catch (Exception e) {
                        AdLog.log(context, logTag, "onDetachedFromWindow" + e, 3);
                    }
                }
            });
        } catch (Exception e) {
            AdLog.log(context, logTag, "onDetachedFromWindow" + e, 3);
        }
    }

    /**
     * Only request codes 35 and 36 use this listener; tracking calls pass their own empty
     * listeners, and any other code is ignored.
     */
    @Override
    public void onNetResponseListener(int requestCode, ApiResponse response) {
        switch (requestCode) {
            case 35: {
                onJoinCampaignResult(response);
                break;
            }
            case 36: {
                onCompleteRewardResult(response);
                break;
            }
        }
    }

    /**
     * Asks the session to flush pending actions whenever the activity leaves the foreground; a
     * null sessionManager throws and is ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            sessionManager.flushPendingActions();
        } catch (Exception ignored) {
        }
    }

    /**
     * While restarting is set, coming back to the foreground closes the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (this.restarting) {
                finish();
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Adds an app_restart flag to the saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // app restart 처리
            outState.putBoolean("app_restart", true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Callback for NativeEvent scripts; the script result is not used.
     */
    private static void onScriptResult(String result) {

    }

    /**
     * Loads a page-supplied URL inside this WebView. Clearing clicked first stops an earlier tap
     * from sending this load's navigations out of the app, and the bridge is set for the URL's
     * host before loading.
     */
    @JavascriptInterface
    public void openInAppBrowser(String url) {
        try {
            clicked = false;
            final String openUrl = url;
            AdLog.log(context, logTag, "openInAppBrowser = " + url, 3);

            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        bindBridge(openUrl);
                        webView.loadUrl(openUrl);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Behaves the same as openInAppBrowser; it loads into the same WebView rather than a new one.
     */
    @JavascriptInterface
    public void openNewInAppBrowser(String url) {
        try {
            clicked = false;
            final String openUrl = url;
            AdLog.log(context, logTag, "openNewInAppBrowser = " + url, 3);

            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        bindBridge(openUrl);
                        webView.loadUrl(openUrl);
                    }
                });
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Opens the offer wall and always returns null to the script.
     */
    @JavascriptInterface
    public Object openOfferwall() {
        try {
            Adpopcorn.openOfferwall(context);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Hands the URL to any app that can view it; a missing handler or malformed URL throws and is
     * ignored without feedback.
     */
    @JavascriptInterface
    public void openWebBrowser(String url) {
        try {
            AdLog.log(context, logTag, "openWebBrowser = " + url, 3);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Posted because toasts must be shown from the main thread; the finishing check runs when the
     * post executes, not when the page calls.
     */
    @JavascriptInterface
    public void toastMessage(final String msg) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isFinishing()) {
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ignore) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires a tracking GET with request code 14 and an empty body and ignores the reply;
     * apiManager is recreated if onCreate failed before setting it.
     */
    @JavascriptInterface
    public void tracking(final String url) {
        try {
            AdLog.log(context, logTag, "tracking = " + url, 3);

            if (apiManager == null) {
                apiManager = new ApNetworkController(context);
            }

            apiManager.requestWithStrings(14, url, "", new ApNetworkController.NetResponseListener() {
                @Override
                public void onNetResponseListener(int requestCode, ApiResponse response) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses any current spinner first, so at most one is referenced, and skips creating one
     * while the activity is finishing.
     */
    public void showProgressDialog(boolean cancelable) {
        try {
            dismissProgressDialog();

            if (((Activity) context).isFinishing()) {
                return;
            }

            progressDialog = new PopupDialogs.PopupParams(context, dialogStyle);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the join reply. A timeout or an empty body ends in a toast. A successful body stores
     * the join auth, then branches on participation type to open a landing page, a reward dialog,
     * a reward video event or the redirect URL; missing JSON keys throw and end in the
     * network-error toast.
     */
    private void onJoinCampaignResult(final ApiResponse response) {
        String alertMsg;

        // A null response skips both the timeout and body checks and falls to the empty-response
        // toast.
        if (response != null && response.isTimeout()) {
            dismissProgressDialog();
            alertMsg = resultMessages.networkErrorMessage;
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(context, logTag, "callbackJoinCampaign result = " + response.getBody(), 3);

                JSONObject jsonObject = new JSONObject(response.getBody());
                boolean joinResult = jsonObject.getBoolean("Result");
                String resultMsg = jsonObject.getString("ResultMsg");
                int resultCode = jsonObject.getInt("ResultCode");

                // On a failed join the spinner closes; codes 999 and 1000 show the local
                // campaign-closed text and any other code shows the server's message.
                if (!joinResult) {
                    dismissProgressDialog();
                    if (resultCode == 999 || resultCode == 1000) {
                        showToast(resultMessages.campaignClosedMessage);
                    } else {
                        showToast(resultMsg);
                    }
                    return;
                }

                // getString throws when Auth is missing, so every successful reply must carry it;
                // the stored join auth is what completeSelectedCampaign and the redirect URLs sign
                // with.
                String auth = jsonObject.getString("Auth");
                if (auth != null && campaign != null) {
                    campaign.setJoinAuth(auth);
                }

                // Type 43 opens the landing page in an external browser and fires the campaign's
                // tracking URLs; the spinner is not dismissed on this path.
                if (campaign.getParticipationType() == 43) {
                    String tid = jsonObject.getString("Tid");
                    String landingUrl;
                    // For integration type 16 the tid goes back to the landing page: tid abc
                    // becomes custom={"tid":"abc"}, URL-encoded and appended with &custom=, so the
                    // landing URL must already contain a query string.
                    if (campaign.getIntegrationTypeNo() == 16) {
                        JSONObject customObject = new JSONObject();
                        customObject.put("tid", tid);
                        String custom = customObject.toString();
                        try {
                            custom = URLEncoder.encode(customObject.toString(), "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If encoding fails, the raw JSON text is appended as is.
                        landingUrl = campaign.getLandingUrl() + "&custom=" + custom;
                    } else {
                        // Integration type 40 completes the campaign immediately on join, guarded
                        // by the completed flag so a repeated join reply does not complete twice.
                        if (campaign.getIntegrationTypeNo() == 40) {
                            if (!campaign.isCompleted()) {
                                completeSelectedCampaign();

                                campaign.setCompleted(true);
                            } else {
                                AdLog.log(context, logTag, "callbackJoinCPMCampaign already completed", 3);
                            }
                        }
                        landingUrl = campaign.getLandingUrl();
                    }

                    openWebBrowser(landingUrl);

                    try {
                        // Each tracking URL is fired once, replies ignored; one failure stops the
                        // remaining ones.
                        for (String countUrl : campaign.getTrackingUrls()) {
                            apiManager.requestWithStrings(14, countUrl, "", new ApNetworkController.NetResponseListener() {
                                @Override
                                public void onNetResponseListener(int requestCode, ApiResponse response) {
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                } else if (campaign.getParticipationType() == 46) {
                    // With an external browser the page is told the campaign is completed right
                    // away, before any completion request; the in-app dialog path instead
                    // completes only when the dialog reports it.
                    if (campaign.isExternalBrowser()) {
                        callEvent("{Result:true, EventName:'newsCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}");
                        // For landing L, join auth A, 10 seconds and threshold 50 this yields
                        // L?auth=A&minViewSec=10&scrollTH=50&sign=S&network=N, where S signs A
                        // with the campaign key; the landing URL must not already have a query.
                        String joinRedirectURL = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                campaign.getLandingUrl(), campaign.getJoinAuth(), campaign.getMinViewSeconds(), campaign.getScrollThreshold(),
                                NetworkUtil.makeSign(campaign.getCampaignKey(), campaign.getJoinAuth()), NetworkUtil.getNetworkType(context));
                        openWebBrowser(joinRedirectURL);

                        return;
                    } else {
                        // The dialog calls onComplete when its own reward condition is met; the
                        // completed flag makes repeated calls send only one completion.
                        rewardDialog = new ApWebViewDialog(context, this.dialogStyle, campaign, this.resultMessages, new RewardCompleteListener() {
                            @Override
                            public void onComplete() {
                                super.onComplete();

                                if (!campaign.isCompleted()) {
                                    completeSelectedCampaign();
                                    campaign.setCompleted(true);
                                }
                            }
                        });
                        rewardDialog.show();
                        rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });
                    }
                } else if (campaign.getParticipationType() == 53) {
                    // Type 53 records the campaign as viewed before opening externally; the
                    // redirect uses the local auth, which equals the join auth stored above.
                    if (campaign.isExternalBrowser()) {
                        PreferenceStore.getInstance().markWebtoonViewed(context, campaign.getCampaignId());
                        String joinRedirectURL = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                campaign.getLandingUrl(), auth, campaign.getMinViewSeconds(), campaign.getScrollThreshold(),
                                NetworkUtil.makeSign(campaign.getCampaignKey(), auth), NetworkUtil.getNetworkType(context));
                        openWebBrowser(joinRedirectURL);

                        return;
                    } else {
                        // On completion the page gets webtoonCampaignCompleted at once, without
                        // waiting for the server's completion reply.
                        rewardDialog = new ApWebViewDialog(context, this.dialogStyle, campaign, this.resultMessages, new RewardCompleteListener() {
                            @Override
                            public void onComplete() {
                                super.onComplete();

                                if (!campaign.isCompleted()) {
                                    completeSelectedCampaign();

                                    callEvent("{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}");

                                    campaign.setCompleted(true);
                                }
                            }
                        });
                        rewardDialog.show();
                        // Closing the dialog asks the page to refresh its campaign list, whether
                        // or not the reward was completed.
                        rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                callEvent("{Result:true, EventName:'refreshCampaignList', ResultMessage:'success'}");
                            }
                        });
                    }
                } else if (campaign.getParticipationType() == 74) {
                    // Type 74 leaves the reward video to the page: it only sends the
                    // showRewardVideo event.
                    dismissProgressDialog();

                    callEvent("{Result:true, EventName:'showRewardVideo', ResultMessage:'success'}");
                } else {
                    // Other types take RedirectURL from the reply, using an empty string when it
                    // is absent or JSON null, and store it on the campaign.
                    String joinRedirectURL;
                    if (jsonObject.has("RedirectURL") && !jsonObject.isNull("RedirectURL")) {
                        joinRedirectURL = jsonObject.getString("RedirectURL");
                    } else {
                        joinRedirectURL = "";
                    }
                    if (joinRedirectURL != null && campaign != null) {
                        campaign.setRedirectUrl(joinRedirectURL);
                    }
                    // ParticipatedTid is read as a long and kept as its decimal string; a
                    // non-numeric value throws into the network-error path.
                    if (jsonObject.has("ParticipatedTid") && !jsonObject.isNull("ParticipatedTid")) {
                        participatedTid = jsonObject.getLong("ParticipatedTid") + "";
                    }

                    AdLog.log(context, logTag, "callbackJoinCampaign success, joinRedirectURL = " + joinRedirectURL, 3);

                    if (pendingCompletion) {
                        completeSelectedCampaign();
                        pendingCompletion = false;
                    } else {
                        // Type 10 treats the custom redirect value as a package name and launches
                        // that app.
                        if (campaign.getParticipationType() == 10) {
                            dismissProgressDialog();
                            executeApplication(campaign.getCustomRedirectUrl());
                        } else if (campaign.getParticipationType() == 51) {
                            // Type 51 shows the custom redirect in a reward dialog whose
                            // onComplete has no completed guard, so each call sends another
                            // completion request and event.
                            dismissProgressDialog();
                            this.campaign.setRedirectUrl(campaign.getCustomRedirectUrl());
                            rewardDialog = new ApWebViewDialog(context, this.dialogStyle, campaign, this.resultMessages, new RewardCompleteListener() {
                                @Override
                                public void onComplete() {
                                    super.onComplete();

                                    completeSelectedCampaign();
                                    callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}");

                                    if (sessionManager != null) {
                                        sessionManager.loadPendingRewardsIfEnabled(false);
                                    }
                                }
                            });
                            rewardDialog.show();
                            rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });
                        } else {
                            dismissProgressDialog();
                            // Type 48 counts as completed as soon as the join succeeds: it marks
                            // the campaign, tells the page and fires tracking URLs, then still
                            // goes on to the redirect handling below.
                            if (campaign.getParticipationType() == 48) {
                                campaign.setCompleted(true);
                                callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}");

                                try {
                                    for (String countUrl : campaign.getTrackingUrls()) {
                                        apiManager.requestWithStrings(14, countUrl, "", new ApNetworkController.NetResponseListener() {
                                            @Override
                                            public void onNetResponseListener(int requestCode, ApiResponse response) {
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // When this style flag is set the redirect is only passed to
                            // notifyParticipated and nothing is opened here.
                            if (StyleConfig.getInstance().getBoolean("PASS_PARTICIPATE_EVENT")) {
                                sessionManager.notifyParticipated(joinRedirectURL, campaign.getCampaignKey(), participatedTid, null);
                            } else {
                                // External campaigns open the redirect in another app, with a
                                // browser-error toast if none can handle it; others load it in
                                // this WebView. An empty redirect from a reply without RedirectURL
                                // is opened too.
                                if (campaign.isExternalBrowser()) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(joinRedirectURL));

                                    try {
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        showToast(resultMessages.browserErrorMessage);
                                        e.printStackTrace();
                                    }
                                } else {
                                    openInAppBrowser(joinRedirectURL);
                                }
                            }
                        }
                    }
                }
                return;
            } catch (Exception e) {
                // Any exception while handling a successful body, not only JSON errors, ends in
                // the network-error toast.
                e.printStackTrace();
                dismissProgressDialog();
                showToast(resultMessages.networkErrorMessage);
                return;
            }
        } else {
            // A reply with an empty body is treated like a missing one.
            dismissProgressDialog();
            alertMsg = resultMessages.emptyResponseMessage;
        }

        showToast(alertMsg);
    }

    /**
     * Routes link navigations from the page: tapped links go to an external viewer, others load in
     * place with the bridge set for their host.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Used on API 24 and later; the String overload below serves older versions, and both
            // go through handleUrl.
            try {
                String urlLoading = request.getUrl().toString();

                AdLog.log(context, logTag, "shouldOverrideUrlLoading : " + urlLoading, 3);

                return handleUrl(view, urlLoading);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // Deprecated
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                String urlLoading = url;

                AdLog.log(context, logTag, "shouldOverrideUrlLoading : " + url, 3);
                return handleUrl(view, urlLoading);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // A navigation right after a user tap, seen through clicked, is opened in another app and
        // cancelled here by returning true. Otherwise the bridge is set for the target host and
        // the URL is loaded.
        private boolean handleUrl(WebView view, String url) {
            AdLog.log(context, logTag, "mIsClicked : " + clicked + ", urlLoading : " + url, 3);

            if (clicked) {
                if (url != null) {
                    // The flag is cleared before launching, so only the first navigation after a
                    // tap leaves the app.
                    clicked = false;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                    return true;
                }
            }

            // Without this step a page on another host would keep the bridge, or a return to the
            // server would lack it.
            bindBridge(url);
            view.loadUrl(url);

            return false;
        }

        // Clearing clicked when a page finishes keeps a tap on one page from affecting later
        // navigations on the next.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            AdLog.log(context, logTag, "onPageFinished : " + url, 3);
            clicked = false;
        }
    };

    /**
     * Nulling the reference makes repeated calls no-ops, which the handlers rely on since many
     * paths dismiss more than once.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();

                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the completion reply. The spinner closes first. Type 23 never shows a toast on
     * timeout, empty body or bad JSON, and always gets a campaignCompleted event when the server
     * answers; other types get a type-specific completion event on success or on code 2000.
     */
    private void onCompleteRewardResult(ApiResponse response) {
        dismissProgressDialog();

        String alertMsg;

        if (response != null && response.isTimeout()) {
            // Both this and the empty-body branch read campaign, so a completion reply that
            // arrives while campaign is null throws.
            if (campaign.getParticipationType() == 23) {
                return;
            }

            alertMsg = resultMessages.networkErrorMessage;
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(context, logTag, "callbackCompleteReward result = " + response.getBody(), 3);

                JSONObject jsonObject = new JSONObject(response.getBody());

                boolean result = jsonObject.getBoolean("Result");
                int resultCode = jsonObject.getInt("ResultCode");
                String resultMsg = jsonObject.getString("ResultMsg");
                String scriptId;

                // A ScriptId in the reply, when present, is stored on the campaign.
                if (jsonObject.has("ScriptId")) {
                    scriptId = jsonObject.getString("ScriptId");
                    if (scriptId != null && campaign != null) {
                        campaign.setScriptId(scriptId);
                    }
                }

                if (result) {
                    if (campaign.getParticipationType() != 23) {
                        // The event name and parameter depend on type: types 43, 46, 53 and 75
                        // send the campaign id, 74 sends the placement id, and any other type
                        // sends the campaign key as campaignCompleted.
                        if (campaign.getParticipationType() == 43) {
                            String jsonAction = "{Result:true, EventName:'cpmCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}";
                            callEvent(jsonAction);
                        } else if (campaign.getParticipationType() == 46) {
                            String jsonAction = "{Result:true, EventName:'newsCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}";
                            callEvent(jsonAction);
                        } else if (campaign.getParticipationType() == 53) {
                            String jsonAction = "{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}";
                            callEvent(jsonAction);
                        } else if (campaign.getParticipationType() == 74) {
                            String jsonAction = "{Result:true, EventName:'rewardVideoCampaignCompleted', EventParam:'" + campaign.getPlacementId() + "', ResultMessage:'success'}";
                            callEvent(jsonAction);
                        } else if (campaign.getParticipationType() == 75) {
                            String jsonAction = "{Result:true, EventName:'rcpcCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}";
                            callEvent(jsonAction);
                        } else {
                            String jsonAction = "{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}";
                            callEvent(jsonAction);
                        }

                        // After a successful completion for any type but 23, pending rewards are
                        // loaded.
                        if (sessionManager != null) {
                            sessionManager.loadPendingRewardsIfEnabled(false);
                        }
                    } else {
                        // Type 23 gets two events in order: rewardSuccess with the local reward
                        // text, then campaignCompleted with the campaign key.
                        String jsonAction = "{Result:true, EventName:'rewardSuccess', ResultMessage:'" + resultMessages.rewardCompletedMessage + "'}";
                        callEvent(jsonAction);

                        jsonAction = "{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}";
                        callEvent(jsonAction);
                    }

                    return;
                } else {
                    // A failed type 23 completion still sends campaignCompleted, so the page
                    // treats it the same as success.
                    if (campaign.getParticipationType() == 23) {
                        String jsonAction = "{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}";
                        callEvent(jsonAction);
                        return;
                    } else
                    {
                        switch (resultCode)
                        {
                            // Code 2000 shows the already-completed toast and then sends the same
                            // completion event as a success, so the page still marks the campaign
                            // done.
                            case 2000:
                                showToast(resultMessages.alreadyCompletedMessage);

                                if (campaign.getParticipationType() == 43) {
                                    String jsonAction = "{Result:true, EventName:'cpmCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}";
                                    callEvent(jsonAction);
                                } else if (campaign.getParticipationType() == 46) {
                                    String jsonAction = "{Result:true, EventName:'newsCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}";
                                    callEvent(jsonAction);
                                } else if (campaign.getParticipationType() == 53) {
                                    String jsonAction = "{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}";
                                    callEvent(jsonAction);
                                } else if (campaign.getParticipationType() == 74) {
                                    String jsonAction = "{Result:true, EventName:'rewardVideoCampaignCompleted', EventParam:'" + campaign.getPlacementId() + "', ResultMessage:'success'}";
                                    callEvent(jsonAction);
                                } else if (campaign.getParticipationType() == 75) {
                                    String jsonAction = "{Result:true, EventName:'rcpcCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}";
                                    callEvent(jsonAction);
                                } else {
                                    String jsonAction = "{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}";
                                    callEvent(jsonAction);
                                }
                                break;
                            // Code 2050 only asks the page to refresh its list, without a toast.
                            case 2050:
                                String jsonAction = "{Result:true, EventName:'refreshCampaignList', ResultMessage:'success'}";
                                callEvent(jsonAction);
                                break;
                            default:
                                showToast(resultMsg);
                        }
                        return;
                    }
                }
            } catch (JSONException e) {
                // Only JSONException is caught here; for types other than 23 a malformed body
                // shows the request-failed toast.
                if (campaign.getParticipationType() != 23) {
                    showToast(resultMessages.requestFailedMessage);
                }

                return;
            }
        } else {
            if (campaign.getParticipationType() == 23) {
                return;
            }

            alertMsg = resultMessages.emptyResponseMessage;
        }

        // Reached only for a timeout or an empty response on types other than 23.
        showToast(alertMsg);
    }

    /**
     * Posted through the WebView to reach the main thread from bridge or network callbacks; if
     * webView is null the exception is swallowed and no toast appears.
     */
    private void showToast(final String msg)
    {
        try {
            final ApRewardBenefitActivity self = this;

            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!self.isFinishing()) {
                            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } catch (Exception ignore) {

                    }
                }
            });

        } catch (Exception ignore) {

        }
    }

    /**
     * Runs on the main thread, posted by callEvent. Line breaks become br tags because the event
     * text is placed into the script as is, and a raw line break inside a single-quoted value
     * would end that string literal: a message a\nb is sent as a<br>b.
     */
    private void dispatchNativeEvent(String eventDetailJson) {
        if (eventDetailJson != null)
            eventDetailJson = eventDetailJson.replace("\n", "<br>");

        webView.evaluateJavascript(
                this.buildNativeEventScript("NativeEvent", eventDetailJson),
                result -> onScriptResult(result)
        );
    }

    /**
     * For eventName NativeEvent and detail {Result:true} the script is window.dispatchEvent(new
     * CustomEvent("NativeEvent", {detail: {data: {Result:true}}})), so the page reads
     * event.detail.data; detailsJson must already be a valid JavaScript expression.
     */
    private String buildNativeEventScript(String eventName, String detailsJson) {
        return
                "window.dispatchEvent(\n"
                        + "   new CustomEvent(\"" + eventName + "\", {\n"
                        + "           detail: {\n"
                        + "               data: " + detailsJson + "\n"
                        + "           }\n"
                        + "       }\n"
                        + "   )\n"
                        + ");";
    }

    /**
     * 보상형 혜택 로드
     */
    private void loadPlacement() {
        try {
            restarting = false;
            // With media key m1, placement p1, query a=1 and content type 2 the path part is
            // m1/p1?a=1&contents_type=2; the whole URL then passes through
            // ApNetworkController.server before loading.
            String url = ApNetworkController.server(String.format("https://benefits.adpopcorn.com/%s/%s?%s&contents_type=%d",
                    mediaKey, placementId, sessionManager.getSdkConfig().buildQueryString(context), contentType));
            AdLog.log(context, logTag, "loadPlacement : " + url, 3);
            // Posted so the bridge is set and the page loaded on the main thread after
            // setContentView has attached the WebView.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    bindBridge(url);
                    webView.loadUrl(url);
                }
            });

        } catch (Exception e) {
        }
    }

}
