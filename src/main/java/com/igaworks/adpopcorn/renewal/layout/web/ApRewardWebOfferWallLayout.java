/*
 * Hosts the offerwall web pages in a WebView and registers this object as their JavaScript bridge,
 * so page scripts drive campaign checks, joins, completions, app launches and reward video ads.
 * Bridge methods build JSON requests tagged with a request code and send them through
 * ApNetworkController with this object as listener; onNetResponseListener routes codes 0, 3, 35
 * and 36 to handlers that parse the server reply and answer the page through callEvent, which
 * dispatches a "NativeEvent" CustomEvent into it. The current campaign, its check status, the
 * pending-join flag and the single progress dialog are state shared across these asynchronous
 * steps, so a handler acts on whichever campaign the page selected last. initOfferwallLayout has
 * to run first, because it creates the network controller, the manager reference and the WebView
 * that the other paths use.
 */
package com.igaworks.adpopcorn.renewal.layout.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.ApWebViewDialog;
import com.igaworks.adpopcorn.ApiResponse;
import com.igaworks.adpopcorn.CampaignData;
import com.igaworks.adpopcorn.CampaignParser;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.RewardCompleteListener;
import com.igaworks.adpopcorn.RewardWebView;
import com.igaworks.adpopcorn.RewardSplashDialog;
import com.igaworks.adpopcorn.StringResources2;
import com.igaworks.adpopcorn.TextStyler;
import com.igaworks.adpopcorn.renewal.ApRewardStyle;
import com.igaworks.adpopcorn.renewal.ApRewardWebOfferWallActivity;
import com.igaworks.adpopcorn.style.StyleConfig;
import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.SdkInitListener;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the network listener so it can pass itself as the callback for the check,
 * package-check, join and completion requests; tracking requests get separate empty listeners
 * instead.
 */
public class ApRewardWebOfferWallLayout extends FrameLayout implements ApNetworkController.NetResponseListener {

    private final String LOG_TAG = "ApRewardWebOfferWallLayout";

    /**
     * Also cast to Activity by the progress-dialog methods, so with a non-Activity context the
     * cast throws inside their try blocks and no progress dialog appears.
     */
    private Context context;

    /**
     * Created by createWebLayout during initOfferwallLayout; callEvent dereferences it without a
     * null check, so events can only be sent after initialization.
     */
    private RewardWebView webView;
    /**
     * Created in initOfferwallLayout; tracking creates its own when it is still null.
     */
    private ApNetworkController netRequester;
    /**
     * Holds at most one progress popup: showProgressDialog dismisses the old one before making a
     * new one, and dismissProgressDialog sets it back to null.
     */
    private PopupDialogs.PopupParams progressDialog;
    /**
     * Supplies the app key, usn and adid for requests and URLs, and receives participation,
     * completion, privacy and close notifications.
     */
    private AdPopcornManager offerwallManager;

    private final String sspClassName = "com.igaworks.ssp.AdPopcornSSP";
    /**
     * Must equal the name createWebLayout registers with, so that bindBridge's
     * removeJavascriptInterface takes off that same binding.
     */
    private final String jsInterfaceName = "APRewardOfferwall";

    /**
     * Set by touchListener when a touch ends as a tap; handleUrl reads it to send the next
     * navigation to an external app, while onPageFinished and the load helpers clear it.
     */
    private boolean isClicked = false;
    /**
     * True when the splash reward dialog already appeared today according to the stored day, or
     * when the offerwall runs as an embedded view (type 1).
     */
    private boolean splashRewardShown = false;
    /**
     * Set by the page's load success or failure callback; the splash dismiss listener brings up a
     * progress dialog only while this is still false.
     */
    private boolean offerwallLoaded = false;
    /**
     * Total reward saved by setTotalReward and read back by loadSplashRewardState; the splash
     * dialog appears only when it is above zero.
     */
    private long splashRewardQuantity = 0;
    /**
     * Filled by loadSplashRewardState before any dialog is built; progress, splash and web-view
     * dialogs all take it.
     */
    private int dialogTheme = 0;

    /**
     * Set by the page through isTestMode and read by getApiUrl at request time, so it only affects
     * requests sent after that call.
     */
    private boolean testMode = false;
    /**
     * Set from ParticipatedTid in a successful join reply and passed to notifyParticipated; a
     * reply without that key leaves the previous value in place.
     */
    private String participatedTid = "";

    /**
     * Replaced by each checkCampaign, joinCampaign and completeCampaign call that carries a
     * non-null parameter; response handlers and completeSelectedCampaign read whichever campaign
     * is current when they run.
     */
    private CampaignData campaign;
    /**
     * Source of the user-facing texts placed into normalDialog and rewardSuccess events.
     */
    private StringResources2 messageSet;
    /**
     * Status from the last check reply, which handleCheckPackageResult branches on. It is stored
     * before Result is looked at, so a failed check also overwrites it.
     */
    private int campaignStatus = 0;
    /**
     * Set when a package check asks the page to request a join; the next successful join then
     * completes the campaign at once instead of opening the redirect, and clears the flag.
     */
    private boolean pendingJoin = false;

    /**
     * Recomputed by loadOfferwall and loadBridge; the type 2 path calls neither, so there it stays
     * false and reward video loads report "RV initialize failed".
     */
    private boolean rewardVideoIntegrated = false;

    /**
     * The last ApWebViewDialog opened from a join reply; each new one replaces the reference.
     */
    private ApWebViewDialog confirmDialog;
    /**
     * Reward video ads keyed by placement id, so showRewardVideo finds the ad that loadRewardVideo
     * created and loaded for the same placement.
     */
    private Map<String, AdPopcornSSPRewardVideoAd> rewardVideoAds = new HashMap<>();

    /**
     * URL given to initOfferwallLayout for type 2 and loaded by loadPendingUrl.
     */
    private String offerwallUrl = "";
    /**
     * Value given to initOfferwallLayout for type 3, sent as the PID query parameter of the bridge
     * URL.
     */
    private String pid = "";

    /**
     * The mode passed to initOfferwallLayout (0 to 3); with 1 the progress-dialog methods do
     * nothing, and loadBridge turns it into isViewType.
     */
    private int offerwallType = 0;
    /**
     * Written by setApOfferWallOrientation and read while the first URL is built inside
     * initOfferwallLayout, so it has to be set before that call.
     */
    private boolean landscape = false;

    /**
     * Finished by closeNewInAppBrowser and closeOfferwall.
     */
    private Activity browserActivity;
    /**
     * Passed to every AdPopcornSSPRewardVideoAd this layout creates.
     */
    private Activity rewardVideoActivity;

    /**
     * Fills its parent and resets the splash flag; everything else waits for initOfferwallLayout.
     */
    public ApRewardWebOfferWallLayout(Context context) {
        super(context);
        this.context = context;
        splashRewardShown = false;
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflation path: takes its size from the XML attributes and, like the other constructor,
     * leaves setup to initOfferwallLayout.
     */
    public ApRewardWebOfferWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Maps a request code to its endpoint: 0 to checkcampaign, 35 to the v2 join, 36 to conversion
     * complete, using the staging host while testMode is set. Any other code yields an empty
     * string. For example, with testMode false, code 36 gives the production conversion-complete
     * URL.
     */
    private String getApiUrl(int resultCode) {
        if (testMode) {
            if (resultCode == 0) {
                return "https://apapi-staging.adpopcorn.com/ap/v1/sdk/media/checkcampaign";
            } else if (resultCode == 35) {
                return "https://apapi-staging.adpopcorn.com/ap/v2/sdk/media/join";
            } else if (resultCode == 36) {
                return "https://apapi-staging.adpopcorn.com/ap/v2/common/conversion/complete";
            }
        } else {
            if (resultCode == 0) {
                return "https://apapi.adpopcorn.com/ap/v1/sdk/media/checkcampaign";
            } else if (resultCode == 35) {
                return "https://apapi.adpopcorn.com/ap/v2/sdk/media/join";
            } else if (resultCode == 36) {
                return "https://apapi.adpopcorn.com/ap/v2/common/conversion/complete";
            }
        }
        return "";
    }

    /**
     * Builds a FrameLayout holding a vertical LinearLayout holding the WebView, and stores the
     * WebView in the webView field. JavaScript, DOM storage and database are enabled for the
     * page's scripts, caching is turned off and cleared so each load fetches from the network,
     * scroll bars are hidden, and text zoom is pinned at 100 percent. initOfferwallLayout adds the
     * returned frame to this layout.
     */
    private View createWebLayout() {
        FrameLayout webFrameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webFrameLayout.setLayoutParams(layoutParam);

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        containerLayout.setLayoutParams(params2);
        webFrameLayout.addView(containerLayout);

        // Built with the application context rather than the layout's own context.
        webView = new RewardWebView(context.getApplicationContext());
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(p);
        // Remote debugging of the page follows whether the host app's manifest is marked
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        // Page navigations go through handleUrl, and touches feed the tap detection that handleUrl
        // relies on.
        webView.setWebViewClient(webViewClient);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setBackgroundColor(0xffffffff);
        webView.setOnTouchListener(touchListener);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);

        // Registered under the same name jsInterfaceName holds; bindBridge adds or removes it
        // again before each load according to the URL's host.
        webView.addJavascriptInterface(this, "APRewardOfferwall");

        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.getSettings().setTextZoom(100);

        containerLayout.addView(webView);

        return webFrameLayout;
    }

    /**
     * Handles request code 36. A timeout shows a network error dialog, a success reply sends a
     * completion event named after the participation type, and a failure reply is mapped by
     * ResultCode. Type 23 gets no dialog on timeouts, empty or malformed replies, and is reported
     * as completed even when Result is false.
     */
    private void handleCompleteReward(ApiResponse response) {
        dismissProgressDialog();
        if (response != null && response.isTimeout()) {
            if (campaign.getParticipationType() != 23) {
                this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.networkErrorMessage + "'}");
            }
        } else {
            // A null response also lands here, because isTimeout was only checked on a non-null
            // one, and is reported with the empty-response message.
            if (response != null && response.getBody().length() > 0) {
                try {
                    AdLog.log(context, LOG_TAG, "callbackCompleteReward result = " + response.getBody(), 3);

                    // Result, ResultCode and ResultMsg use getters that throw JSONException when a
                    // key is missing, which sends a malformed reply to the requestFailed message
                    // below.
                    JSONObject jobj = new JSONObject(response.getBody());
                    boolean result = jobj.getBoolean("Result");
                    int resultCode = jobj.getInt("ResultCode");
                    String resultMsg = jobj.getString("ResultMsg");

                    // ScriptId is stored on the campaign before the outcome is examined, so it is
                    // kept on failure too.
                    if (jobj.has("ScriptId")) {
                        if (campaign != null) {
                            campaign.setScriptId(jobj.getString("ScriptId"));
                        }
                    }

                    if (result) {
                        // Type 23 gets a reward message plus a completion event and skips the
                        // pending-rewards reload that the other types trigger.
                        if (campaign.getParticipationType() == 23) {
                            this.callEvent("{Result:true, EventName:'rewardSuccess', ResultMessage:'" + this.messageSet.rewardCompletedMessage + "'}");
                            this.callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}");
                        } else {
                            // Event name and parameter depend on type: 43, 46, 53 and 75 send the
                            // campaign id, 74 sends the placement id, and any other type sends the
                            // campaign key with campaignCompleted. For example, type 46 yields
                            // newsCampaignCompleted with the campaign id.
                            if (campaign.getParticipationType() == 43) {
                                this.callEvent("{Result:true, EventName:'cpmCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}");
                            } else if (campaign.getParticipationType() == 46) {
                                this.callEvent("{Result:true, EventName:'newsCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}");
                            } else if (campaign.getParticipationType() == 53) {
                                this.callEvent("{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}");
                            } else if (campaign.getParticipationType() == 74) {
                                this.callEvent("{Result:true, EventName:'rewardVideoCampaignCompleted', EventParam:'" + campaign.getPlacementId() + "', ResultMessage:'success'}");
                            } else if (campaign.getParticipationType() == 75) {
                                this.callEvent("{Result:true, EventName:'rcpcCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}");
                            } else {
                                this.callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}");
                            }

                            if (offerwallManager != null) {
                                offerwallManager.loadPendingRewardsIfEnabled(false);
                            }
                        }

                        // Runs for every successful completion, type 23 included.
                        if (offerwallManager != null) {
                            offerwallManager.notifyCompletedCampaign();
                        }

                    } else {
                        if (campaign.getParticipationType() == 23) {
                            this.callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}");
                        } else {
                            // 2000 shows the already-completed message and then sends the same
                            // completion event a success reply would; 2050 asks the page to
                            // refresh its list; other codes show the server's ResultMsg.
                            switch (resultCode) {
                                case 2000:
                                    String callback = "{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.alreadyCompletedMessage + "'}";
                                    this.callEvent(callback);

                                    if (campaign.getParticipationType() == 43) {
                                        this.callEvent("{Result:true, EventName:'cpmCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}");
                                    } else if (campaign.getParticipationType() == 46) {
                                        this.callEvent("{Result:true, EventName:'newsCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}");
                                    } else if (campaign.getParticipationType() == 53) {
                                        this.callEvent("{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}");
                                    } else if (campaign.getParticipationType() == 74) {
                                        this.callEvent("{Result:true, EventName:'rewardVideoCampaignCompleted', EventParam:'" + campaign.getPlacementId() + "', ResultMessage:'success'}");
                                    } else if (campaign.getParticipationType() == 75) {
                                        this.callEvent("{Result:true, EventName:'rcpcCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}");
                                    } else {
                                        this.callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}");
                                    }
                                    break;
                                case 2050:
                                    this.callEvent("{Result:true, EventName:'refreshCampaignList', ResultMessage:'success'}");
                                    break;
                                default:
                                    this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMsg + "'}");
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (campaign.getParticipationType() != 23) {
                        this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.requestFailedMessage + "'}");
                    }
                    return;
                }
            } else {
                if (campaign.getParticipationType() != 23) {
                    this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.emptyResponseMessage + "'}");
                }
            }
        }
    }

    /**
     * The bridge is for the offerwall server's own pages: it is taken off before any other page
     * loads in this WebView, and put back before one of the server's pages loads again.
     */
    private void bindBridge(String url) {
        // Compares only hosts: the host of the offerwall base URL as ApNetworkController.server
        // returns it, against the host of the URL about to load. String.valueOf turns a null URL
        // into the text null, which parses with no host and so never matches, removing the bridge.
        if (Uri.parse(ApNetworkController.server("https://offerwall.adpopcorn.com/")).getHost().equals(Uri.parse(String.valueOf(url)).getHost())) {
            webView.addJavascriptInterface(this, jsInterfaceName);
        } else {
            webView.removeJavascriptInterface(jsInterfaceName);
        }
    }

    /**
     * Loads offerwallUrl for type 2 on the WebView's own thread, binding or removing the bridge
     * for its host first; an exception from posting is dropped.
     */
    private void loadPendingUrl() {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        bindBridge(offerwallUrl);
                        webView.loadUrl(offerwallUrl);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows the splash dialog when it has not appeared today and a positive reward total is
     * stored, then records today's day of year. With no stored reward the progress dialog appears
     * at once instead. In both cases the progress dialog follows only while the page has not yet
     * reported loading.
     */
    private void showRewardSplashDialog() {
        try {
            if (!splashRewardShown) {
                if (splashRewardQuantity > 0) {
                    // Currency name saved earlier by setRewardCurrency.
                    String currency = PreferenceStore.getInstance().getString(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", "");
                    RewardSplashDialog dialog = new RewardSplashDialog(context, splashRewardQuantity, currency, dialogTheme);
                    dialog.show();
                    // Set after show(); when the dialog is dismissed, the progress dialog appears
                    // if the page has not finished loading.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!offerwallLoaded) {
                                showProgressDialog(true);
                            }
                        }
                    });
                    // Only the day of year is stored, so loadSplashRewardState compares day
                    // numbers, not full dates.
                    Calendar calendar = Calendar.getInstance();
                    int day = calendar.get(Calendar.DAY_OF_YEAR);
                    PreferenceStore.getInstance().putInt(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day", day);
                } else {
                    if (!offerwallLoaded) {
                        showProgressDialog(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored reward total, the day the splash last appeared and the dialog theme. The
     * stored day defaults to 0, which DAY_OF_YEAR (1 to 366) never returns, so a first run counts
     * as not shown. initOfferwallLayout calls this before any dialog, so dialogTheme is ready in
     * time.
     */
    private void loadSplashRewardState() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);

        this.splashRewardQuantity = PreferenceStore.getInstance().getLong(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", 0L);

        int imp_day = PreferenceStore.getInstance().getInt(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day", 0);

        if (day == imp_day) {
            this.splashRewardShown = true;
        }
        this.dialogTheme = PopupDialogs.getThemeStyle(context);
    }

    /**
     * Wraps the message in a script that dispatches a CustomEvent on window with the message as
     * detail.data. jsonData is pasted as source, not quoted, so it must be a valid JavaScript
     * expression; the callers' object literals with bare keys and single-quoted strings qualify. A
     * page listener then reads, for example, event.detail.data.EventName.
     */
    private String buildEventScript(String eventName, String jsonData) {
        StringBuffer eventScript = new StringBuffer();
        eventScript.append("window.dispatchEvent(\n");
        eventScript.append("   new CustomEvent(\"" + eventName + "\", {\n");
        eventScript.append("           detail: {\n");
        eventScript.append("               data: " + jsonData + "\n");
        eventScript.append("           }\n");
        eventScript.append("       }\n");
        eventScript.append("   )\n");
        eventScript.append(");");
        return eventScript.toString();
    }

    /**
     * Builds the list page URL and loads it on the WebView's thread. %b writes true or false, so
     * placeType 1 gives isViewType=true and any other value gives false; the main color goes
     * through TextStyler.toHexColor with 100 as its second argument. It also refreshes
     * rewardVideoIntegrated, which the URL reports to the page.
     */
    private void loadOfferwall(int placeType) {
        try {
            isClicked = false;

            // Agreement saved by onAgreePrivacy or onDisagreePrivacy; false until one of them
            // runs.
            boolean check_user_agreement = PreferenceStore.getInstance().getBoolean(context, "adpopcorn_parameter", "check_user_agreement", false);
            String mediaKey = offerwallManager.getSdkConfig().getAppKey();
            rewardVideoIntegrated = checkRewardVideoIntegrated();
            // Passed through ApNetworkController.server, the same function bindBridge applies to
            // the base URL when deciding whether to keep the bridge.
            String offerwallURL = ApNetworkController.server(String.format(
                    "https://offerwall.adpopcorn.com/SDK/list?mediakey=%s&agreement=%b&isRewardVideoIntegrated=%b&platform=android&offerwallTitle=%s&primaryColor=%s&startTabIndex=%d&isViewType=%b&isLandscape=%b",
                    mediaKey,
                    check_user_agreement,
                    rewardVideoIntegrated,
                    ApRewardStyle.offerwallTitle,
                    TextStyler.toHexColor(ApRewardStyle.mainOfferwallColor, 100),
                    ApRewardStyle.startTabIndex,
                    (placeType == 1),
                    landscape
            ));
            AdLog.log(context, LOG_TAG, "loadOfferwall : " + offerwallURL, 3);
            // Posting runs bindBridge and loadUrl on the WebView's thread, so the bridge matches
            // this host before the load starts.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        bindBridge(offerwallURL);
                        webView.loadUrl(offerwallURL);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and loads the bridge page for type 3 with the pid as PID. It is called only from
     * initOfferwallLayout's type 3 branch, so isViewType comes out false there. The pid parameter
     * shadows the field of the same name.
     */
    private void loadBridge(String pid) {
        try {
            isClicked = false;

            boolean check_user_agreement = PreferenceStore.getInstance().getBoolean(context, "adpopcorn_parameter", "check_user_agreement", false);
            String mediaKey = offerwallManager.getSdkConfig().getAppKey();
            // Refreshed here too although the bridge URL does not carry it, because the reward
            // video methods read it later.
            rewardVideoIntegrated = checkRewardVideoIntegrated();
            String bridgeURL = ApNetworkController.server(String.format(
                    "https://offerwall.adpopcorn.com/bridge?mediakey=%s&agreement=%b&platform=android&isViewType=%b&isLandscape=%b&PID=%s",
                    mediaKey,
                    check_user_agreement,
                    (offerwallType == 1),
                    landscape,
                    pid
            ));
            AdLog.log(context, LOG_TAG, "loadBridge : " + bridgeURL, 3);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        bindBridge(bridgeURL);
                        webView.loadUrl(bridgeURL);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles request code 35. On success it stores the join Auth and optional view limits, then
     * branches by participation type: 43 opens the landing URL, 46 and 53 open a browser or an
     * in-app dialog, 74 asks the page to show the video, and the others launch an app, open a
     * dialog or the redirect, or complete at once when a join was pending. Failure and malformed
     * replies end in a dialog event.
     */
    private void handleJoinCampaignResult(ApiResponse response) {
        if (response != null && response.isTimeout()) {
            dismissProgressDialog();
            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.networkErrorMessage + "'}");
        } else {
            if (response != null && response.getBody().length() > 0) {
                try {
                    AdLog.log(context, LOG_TAG, "callbackJoinCampaign result = " + response.getBody(), 3);

                    JSONObject jobj = new JSONObject(response.getBody());
                    boolean result = jobj.getBoolean("Result");
                    String resultMsg = jobj.getString("ResultMsg");
                    int resultCode = jobj.getInt("ResultCode");

                    if (result) {
                        dismissProgressDialog();

                        // getString throws when Auth is missing, and the outer catch turns that
                        // into the network error message; auth is therefore non-null after this
                        // call.
                        String auth = jobj.getString("Auth");

                        if (auth != null && campaign != null) {
                            campaign.setJoinAuth(auth);
                        }

                        // Optional limits: only positive values replace the campaign's own, and a
                        // bad value is dropped here without failing the join.
                        try {
                            if (jobj.has("MinViewSec")) {
                                if (!jobj.isNull("MinViewSec")) {
                                    int minViewSec = jobj.getInt("MinViewSec");
                                    if (minViewSec > 0) {
                                        campaign.setRewardConditionSec(minViewSec);
                                    }
                                }
                            }
                            if (jobj.has("ScrollTH")) {
                                if (!jobj.isNull("ScrollTH")) {
                                    int scrollTH = jobj.getInt("ScrollTH");
                                    if (scrollTH > 0) {
                                        campaign.setWebViewScrollThreshold(scrollTH);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        if (campaign.getParticipationType() == 43) {

                            // A missing Tid throws and ends in the network error message.
                            String tid = jobj.getString("Tid");
                            String webUrl = "";

                            // Integration 16 appends custom with {"tid":...} URL-encoded; for tid
                            // T1 that is &custom=%7B%22tid%22%3A%22T1%22%7D. If encoding throws,
                            // the raw JSON string is appended instead.
                            if (campaign.getIntegrationTypeNo() == 16) {
                                JSONObject joinParameterJSON = new JSONObject();
                                joinParameterJSON.put("tid", tid);

                                String joinParameter = joinParameterJSON.toString();
                                try {
                                    joinParameter = URLEncoder.encode(joinParameterJSON.toString(), "utf-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                webUrl = campaign.getLandingUrl() + "&custom=" + joinParameter;
                            } else if (campaign.getIntegrationTypeNo() == 40) {
                                if (!campaign.isCompleted()) {
                                    this.completeSelectedCampaign();
                                    campaign.setCompleted(true);
                                } else {
                                    AdLog.log(context, LOG_TAG, "callbackJoinCPMCampaign already completed", 3);
                                }
                                webUrl = campaign.getLandingUrl();
                            } else {
                                webUrl = campaign.getLandingUrl();
                            }

                            // Type 43 then falls out of the try, and its tracking URLs are fired
                            // below.
                            openWebBrowser(webUrl);

                        } else if (campaign.getParticipationType() == 46) {
                            String webUrl = "";
                            if (campaign.isExternalBrowser()) {
                                webUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                        campaign.getLandingUrl(),
                                        campaign.getJoinAuth(),
                                        campaign.getMinViewSeconds(),
                                        campaign.getScrollThreshold(),
                                        NetworkUtil.makeSign(campaign.getCampaignKey(), campaign.getJoinAuth()),
                                        NetworkUtil.getNetworkType(context)
                                );

                                openWebBrowser(webUrl);
                            } else {
                                confirmDialog = new ApWebViewDialog(context, dialogTheme, campaign, messageSet, new RewardCompleteListener() {
                                    @Override
                                    public void onComplete() {
                                        super.onComplete();

                                        if (!campaign.isCompleted()) {
                                            completeSelectedCampaign();
                                            campaign.setCompleted(true);
                                        }
                                    }
                                });
                                confirmDialog.show();
                                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                });
                            }
                            return;
                        } else if (campaign.getParticipationType() == 53) {
                            String webUrl = "";
                            if (campaign.isExternalBrowser()) {
                                webUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                        campaign.getLandingUrl(),
                                        auth,
                                        campaign.getMinViewSeconds(),
                                        campaign.getScrollThreshold(),
                                        NetworkUtil.makeSign(campaign.getCampaignKey(), auth),
                                        NetworkUtil.getNetworkType(context)
                                );

                                openWebBrowser(webUrl);
                            } else {
                                confirmDialog = new ApWebViewDialog(context, dialogTheme, campaign, messageSet, new RewardCompleteListener() {
                                    @Override
                                    public void onComplete() {
                                        super.onComplete();

                                        if (!campaign.isCompleted()) {
                                            completeSelectedCampaign();
                                            String event = "{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + campaign.getCampaignId() + "', ResultMessage:'success'}";
                                            callEvent(event);
                                            campaign.setCompleted(true);
                                        }
                                    }
                                }
                                );
                                confirmDialog.show();
                                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                });
                            }
                            return;
                        } else if (campaign.getParticipationType() == 74) {
                            dismissProgressDialog();
                            this.callEvent("{Result:true, EventName:'showRewardVideo', ResultMessage:'success'}");
                            return;
                        } else {
                            // RedirectURL is optional and defaults to an empty string.
                            String joinRedirectURL = "";
                            if (jobj.has("RedirectURL")) {
                                if (!jobj.isNull("RedirectURL")) {
                                    joinRedirectURL = jobj.getString("RedirectURL");
                                }
                            }

                            if (joinRedirectURL != null && campaign != null) {
                                campaign.setRedirectUrl(joinRedirectURL);
                            }
                            if (jobj.has("ParticipatedTid")) {
                                if (!jobj.isNull("ParticipatedTid")) {
                                    this.participatedTid = jobj.getLong("ParticipatedTid") + "";
                                }
                            }

                            AdLog.log(context, LOG_TAG, "callbackJoinCampaign success, joinRedirectURL = " + joinRedirectURL, 3);
                            // A join requested after a package check completes immediately; the
                            // completion result arrives through handleCompleteReward.
                            if (pendingJoin) {
                                completeSelectedCampaign();
                                pendingJoin = false;
                                return;
                            } else {
                                // Type 10 launches the app whose package name is the campaign's
                                // custom redirect value.
                                if (campaign.getParticipationType() == 10) {
                                    dismissProgressDialog();
                                    this.executeApplication(campaign.getCustomRedirectUrl());
                                } else if (campaign.getParticipationType() == 51) {
                                    dismissProgressDialog();

                                    campaign.setRedirectUrl(campaign.getCustomRedirectUrl());

                                    confirmDialog = new ApWebViewDialog(context, dialogTheme, campaign, messageSet, new RewardCompleteListener() {
                                        @Override
                                        public void onComplete() {
                                            super.onComplete();

                                            completeSelectedCampaign();
                                            if (offerwallManager != null) {
                                                offerwallManager.loadPendingRewardsIfEnabled(false);
                                            }
                                        }
                                    });
                                    confirmDialog.show();
                                    confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    });
                                } else {
                                    dismissProgressDialog();
                                    // Type 48 counts as completed at join: the campaign is marked,
                                    // the page is told, and the tracking URLs are fired.
                                    if (campaign.getParticipationType() == 48) {
                                        this.campaign.setCompleted(true);
                                        this.callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + campaign.getCampaignKey() + "', ResultMessage:'success'}");

                                        try {
                                            for (String trackingUrl : this.campaign.getTrackingUrls()) {
                                                this.netRequester.requestWithStrings(14, trackingUrl, "", new ApNetworkController.NetResponseListener() {
                                                    @Override
                                                    public void onNetResponseListener(int i, ApiResponse apiResponse) {
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                        }
                                    }

                                    // With the PASS_PARTICIPATE_EVENT style flag set, the redirect
                                    // goes to notifyParticipated instead of being opened here;
                                    // otherwise it opens through ACTION_VIEW, and a failure to
                                    // start shows openUrlFailedMessage.
                                    if (StyleConfig.getInstance().getBoolean("PASS_PARTICIPATE_EVENT")) {
                                        offerwallManager.notifyParticipated(joinRedirectURL, campaign.getCampaignKey(), participatedTid, null);
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(joinRedirectURL));
                                        try {
                                            this.context.startActivity(intent);
                                        } catch (Exception e) {
                                            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.openUrlFailedMessage + "'}");
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return;
                            }
                        }
                    } else {
                        dismissProgressDialog();
                        // 999 and 1000 show the campaign-closed text; other codes show the
                        // server's message.
                        if (resultCode == 999 || resultCode == 1000) {
                            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.campaignClosedMessage + "'}");
                        } else {
                            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + resultMsg + "'}");
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.networkErrorMessage + "'}");
                    return;
                }

                // Only the CPM join reaches this point
                try {
                    for (String trackingUrl : this.campaign.getTrackingUrls()) {
                        this.netRequester.requestWithStrings(14, trackingUrl, "", new ApNetworkController.NetResponseListener() {
                            @Override
                            public void onNetResponseListener(int i, ApiResponse apiResponse) {
                            }
                        });
                    }
                } catch (Exception e) {
                }
            } else {
                dismissProgressDialog();
                this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.emptyResponseMessage + "'}");
            }
        }
    }

    /**
     * Does nothing for type 1 or while the Activity is finishing, and in that case the field keeps
     * its reference. Exceptions, such as from a non-Activity context, are dropped.
     */
    private void dismissProgressDialog() {
        try {
            if (offerwallType != 1) {
                if (progressDialog != null) {
                    if (!((Activity) context).isFinishing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles request code 3, sent after a successful check for types 6, 7, 23 and 63. The reply's
     * installed flag and campaignStatus choose the event, with showDetailPage as the default.
     * Branches that return early send no event; status 125 for types 7 and 23, or an unlisted
     * status for type 63, sets pendingJoin and asks the page to request a join while the progress
     * dialog stays up.
     */
    private void handleCheckPackageResult(ApiResponse response) {
        try {
            String callback = "{Result:true, EventName:'showDetailPage', ResultMessage:'success'}";
            if (response != null && response.isPackageInstalled()) {
                AdLog.log(context, LOG_TAG, "callbackCheckPackageName result = " + response.getBody(), 3);

                // Worked case: type 7, installed, status 50 calls completeSelectedCampaign and
                // returns, while type 23 with the same status is told executeAppAndReward.
                if (campaign.getParticipationType() == 23 || campaign.getParticipationType() == 7) {
                    if (campaignStatus == 0) {
                        dismissProgressDialog();
                        callback = "{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.campaignUnavailableMessage + "'}";
                    } else if (campaignStatus == 50) {
                        if (campaign.getParticipationType() != 23) {
                            this.completeSelectedCampaign();
                            return;
                        }
                        dismissProgressDialog();
                        callback = "{Result:true, EventName:'executeAppAndReward', ResultMessage:'" + this.messageSet.launchAppMessage + "'}";
                    } else if (campaignStatus == 125) {
                        this.pendingJoin = true;
                        callback = "{Result:true, EventName:'requestJoinCampaign', ResultMessage:'success'}";
                    } else {
                        return;
                    }
                } else if (campaign.getParticipationType() == 6) {
                    dismissProgressDialog();
                    if (campaignStatus == 50 || campaignStatus == 125) {
                    } else if (campaignStatus == 0) {
                        callback = "{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.campaignUnavailableMessage + "'}";
                    } else {
                        return;
                    }
                } else {
                    if (campaign.getParticipationType() == 63) {
                        if (campaignStatus == 50) {
                            dismissProgressDialog();
                            callback = "{Result:true, EventName:'executeAppAndReward', ResultMessage:'" + this.messageSet.launchAppMessage + "'}";
                        } else if (campaignStatus == 75) {
                            dismissProgressDialog();
                        } else if (campaignStatus == 0) {
                            dismissProgressDialog();
                            callback = "{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.campaignUnavailableMessage + "'}";
                        } else {
                            this.pendingJoin = true;
                            callback = "{Result:true, EventName:'requestJoinCampaign', ResultMessage:'success'}";
                        }
                    } else {
                        dismissProgressDialog();
                    }
                }
            } else {
                dismissProgressDialog();
                if (campaign.getParticipationType() == 6) {
                    if (campaignStatus != 0 && campaignStatus != 50 && campaignStatus != 125) {
                        return;
                    }
                } else if (campaign.getParticipationType() == 7 || campaign.getParticipationType() == 23) {
                    if (campaignStatus != 0 && campaignStatus != 50 && campaignStatus != 125) {
                        return;
                    }
                }
            }
            this.callEvent(callback);
        } catch (Exception e) {
            dismissProgressDialog();
        }
    }

    /**
     * Naming AdPopcornSSP.class makes the runtime load that class; when the library is absent the
     * NoClassDefFoundError is caught and false is returned.
     */
    private boolean checkRewardVideoIntegrated() {
        try {
            AdLog.log(context, LOG_TAG, "AdPopcornSSP RewardVideo integrated : " + AdPopcornSSP.class, 3);
            return true;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Handles request code 0. A successful reply stores Auth as the join auth and, by
     * participation type, either answers at once or chains a package check; a failed reply shows
     * already-completed for 2000 and check-failed otherwise. Example: type 1 with status 0, 50 or
     * 125 opens the detail page, and with any other status shows the reward success text.
     */
    private void handleCheckCampaignResult(ApiResponse response) {
        if (response != null && response.isTimeout()) {
            dismissProgressDialog();
            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.networkErrorMessage + "'}");
        } else {
            if (response != null && response.getBody().length() > 0) {
                try {
                    AdLog.log(context, LOG_TAG, "callbackCheckCampaign result = " + response.getBody(), 3);
                    String callback = "";

                    JSONObject jobj = new JSONObject(response.getBody());
                    int resultCode = jobj.getInt("ResultCode");
                    boolean result = jobj.getBoolean("Result");
                    campaignStatus = jobj.getInt("Status");

                    if (result) {
                        String auth = jobj.getString("Auth");

                        if (auth != null && campaign != null) {
                            campaign.setJoinAuth(auth);
                        }
                        int participateType = this.campaign.getParticipationType();
                        if (participateType == 1 || participateType == 2) {
                            dismissProgressDialog();
                            if (campaignStatus == 0 || campaignStatus == 50 || campaignStatus == 125) {
                                callback = "{Result:true, EventName:'showDetailPage', ResultMessage:'success'}";
                            } else {
                                callback = "{Result:true, EventName:'rewardSuccess', ResultMessage:'" + this.messageSet.rewardCompletedMessage + "'}";
                            }
                        } else if (participateType == 6 || participateType == 7 || participateType == 23 || participateType == 63) {
                            // Types needing an installed-app check chain request code 3 for the
                            // campaign's package; the progress dialog stays up and
                            // handleCheckPackageResult sends the event.
                            netRequester.requestWithStrings(3, campaign.getPackageName(), "", this);
                            return;
                        } else {
                            dismissProgressDialog();
                            callback = "{Result:true, EventName:'showDetailPage', ResultMessage:'success'}";
                        }
                    } else {
                        dismissProgressDialog();
                        if (resultCode == 2000) {
                            callback = "{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.alreadyCompletedMessage + "'}";
                        } else {
                            callback = "{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.checkFailedMessage + "'}";
                        }
                    }

                    this.callEvent(callback);
                } catch (JSONException e) {
                    dismissProgressDialog();
                    this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.requestFailedMessage + "'}");
                    return;
                }
            } else {
                dismissProgressDialog();
                this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.emptyResponseMessage + "'}");
            }
        }
    }

    /**
     * Codes match those given when sending: 0 check, 3 package check, 35 join, 36 completion; any
     * other code is ignored.
     */
    @Override
    public void onNetResponseListener(int resultCode, ApiResponse response) {
        switch (resultCode) {
            case 0:
                handleCheckCampaignResult(response);
                break;
            case 3:
                handleCheckPackageResult(response);
                break;
            case 35:
                // 참여하기 콜백
                handleJoinCampaignResult(response);
                break;
            case 36:
                // 리워드 콜백
                handleCompleteReward(response);
                break;
            default:
                break;
        }
    }

    /**
     * Sets up services, splash state and the WebView, then starts loading by mode: 0 the full list
     * behind a splash or progress dialog, 1 the embedded list with no dialogs, 2 a given URL, 3
     * the bridge page for a pid. Other modes build the view but load nothing. Exceptions are only
     * logged.
     */
    public void initOfferwallLayout(int ofType, String data) {
        // Reset so a splash dismissed before the new page reports loading still brings up the
        // progress dialog.
        offerwallLoaded = false;
        offerwallType = ofType;
        try {
            messageSet = StringResources2.getInstance();
            netRequester = new ApNetworkController(context);
            offerwallManager = AdPopcornManager.getInstance(context);
            loadSplashRewardState();

            View webLayout = createWebLayout();
            addView(webLayout);

            if (ofType == 0) {
                if (!splashRewardShown) {
                    showRewardSplashDialog();
                } else {
                    showProgressDialog(true);
                }
                loadOfferwall(ofType);
            } else if (ofType == 1) {
                splashRewardShown = true;
                // offerwallType is already 1 here, so this call does nothing.
                showProgressDialog(true);
                loadOfferwall(ofType);
            } else if (ofType == 2) {
                this.offerwallUrl = data;
                loadPendingUrl();
            } else if (ofType == 3) {
                this.pid = data;
                showProgressDialog(true);
                loadBridge(pid);
            }
        } catch (Exception e) {
            AdLog.log(context, LOG_TAG, "onCreate Exception", 3);
        }
    }

    /**
     * Parses the page's campaign JSON, makes it current and sends request code 0 with its auth and
     * network type; handleCheckCampaignResult answers. A null argument returns with no event, and
     * a parse or request error shows requestFailed.
     */
    @JavascriptInterface
    public void checkCampaign(final String jsonParameter) {
        try {
            if (jsonParameter == null) {
                AdLog.log(context, LOG_TAG, "checkCampaign jsonParameter is null", 3);
                return;
            }
            AdLog.log(context, LOG_TAG, "checkCampaign = " + jsonParameter, 3);

            this.campaign = CampaignParser.parseCampaignDetail(jsonParameter);
            showProgressDialog(true);
            JSONObject agrs = new JSONObject();
            agrs.put("auth", campaign.getAuth());
            agrs.put("network", NetworkUtil.getNetworkType(context));
            netRequester.requestWithJsonObject(0, getApiUrl(0), agrs, this);
        } catch (Exception e) {
            dismissProgressDialog();
            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.requestFailedMessage + "'}");
        }
    }

    /**
     * The result starts true and stays true when order is null or empty; otherwise it is true only
     * if some package in order is installed, and turns false again if any package in target is
     * installed. Example: order [a, b] with only b installed and target [c] not installed gives
     * true. Errors give false.
     */
    @JavascriptInterface
    public void checkCampaignPackageTargetList(List<String> order, List<String> target) {
        boolean result = false;
        try {
            AdLog.log(context, LOG_TAG, "checkCampaignPackageTargetList", 3);
            boolean installed = true;
            if (order != null) {
                int i = 0;
                while (i < order.size()) {
                    String packageName = order.get(i);
                    // The assignment keeps the last check's result, so after the loop installed is
                    // true only if the loop stopped on an installed package.
                    if ((installed = isPackageInstalled(context, packageName))) {
                        break;
                    }
                    i++;
                }
            }

            // Any installed package from the target list makes the check fail
            if (target != null && installed) {
                for (int i = 0; i < target.size(); i++) {
                    String packageName = target.get(i);
                    if (isPackageInstalled(context, packageName)) {
                        installed = false;
                        break;
                    }
                }
            }
            result = installed;
        } catch (Exception e) {
        }
        this.callEvent("{Result:" + result + ", EventName:'checkCampaignPackageTargetList', ResultMessage:'check success'}");
    }

    /**
     * Finishes the separate browser activity with no exit animation.
     */
    @JavascriptInterface
    public void closeNewInAppBrowser() {
        try {
            AdLog.log(context, LOG_TAG, "closeNewInAppBrowser", 3);
            if (browserActivity != null) {
                browserActivity.finish();
                browserActivity.overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The manager is notified before the activity finishes, so the notice goes out even when
     * browserActivity is null.
     */
    @JavascriptInterface
    public void closeOfferwall() {
        try {
            AdLog.log(context, LOG_TAG, "closeOfferwall", 3);
            if (offerwallManager != null) {
                offerwallManager.notifyOfferWallClosed(null);
            }
            if (browserActivity != null) {
                browserActivity.finish();
                browserActivity.overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses the campaign from the page and sends request code 36 with the page-supplied auth and
     * its sign, whereas completeSelectedCampaign uses the join auth. The installer package name is
     * looked up when a package name exists; when it stays null, JSONObject.put removes the
     * installer key, so the request omits it.
     */
    @JavascriptInterface
    public void completeCampaign(final String jsonParameter) {
        try {
            if (jsonParameter == null) {
                AdLog.log(context, LOG_TAG, "completeCampaign jsonParameter is null", 3);
                return;
            }
            AdLog.log(context, LOG_TAG, "completeCampaign = " + jsonParameter, 3);
            this.campaign = CampaignParser.parseCampaignDetail(jsonParameter);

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
            JSONObject joinCampaignParams = new JSONObject();

            joinCampaignParams.put("participation_type_no", campaign.getParticipationType());
            joinCampaignParams.put("auth", campaign.getAuth());
            joinCampaignParams.put("sign", NetworkUtil.makeSign(campaign.getCampaignKey(), campaign.getAuth()));
            joinCampaignParams.put("network", NetworkUtil.getNetworkType(context));
            joinCampaignParams.put("installer", installer);

            netRequester.requestWithJsonObject(36, getApiUrl(36), joinCampaignParams, this);
            return;
        } catch (Exception e) {
            dismissProgressDialog();
            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.requestFailedMessage + "'}");
        }
    }

    /**
     * Sends request code 36 for the current campaign using the auth stored from a check or join
     * reply; handleCompleteReward processes the reply. It is called from the in-app dialogs, video
     * play completion, and the package-check and join handlers. Failures show the network error
     * message.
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
            JSONObject joinCampaignParams = new JSONObject();

            joinCampaignParams.put("participation_type_no", campaign.getParticipationType());
            joinCampaignParams.put("auth", campaign.getJoinAuth());
            joinCampaignParams.put("sign", NetworkUtil.makeSign(campaign.getCampaignKey(), campaign.getJoinAuth()));
            joinCampaignParams.put("network", NetworkUtil.getNetworkType(context));
            joinCampaignParams.put("installer", installer);

            netRequester.requestWithJsonObject(36, getApiUrl(36), joinCampaignParams, this);

        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.networkErrorMessage + "'}");
        }
    }

    /**
     * Launches the campaign's app in a new task, then sends request code 36 with the join auth.
     * When the app has no launch intent, the inner catch swallows the failure, installer stays
     * null and the completion request is still sent.
     */
    @JavascriptInterface
    public void executeAppAndReward() {
        try {
            AdLog.log(context, LOG_TAG, "executeAppAndReward", 3);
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
            JSONObject joinCampaignParams = new JSONObject();

            joinCampaignParams.put("participation_type_no", campaign.getParticipationType());
            joinCampaignParams.put("auth", campaign.getJoinAuth());
            joinCampaignParams.put("sign", NetworkUtil.makeSign(campaign.getCampaignKey(), campaign.getJoinAuth()));
            joinCampaignParams.put("network", NetworkUtil.getNetworkType(context));
            joinCampaignParams.put("installer", installer);

            netRequester.requestWithJsonObject(36, getApiUrl(36), joinCampaignParams, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called by the join handler for type 10. A missing launch intent makes setFlags throw,
     * which is ignored.
     */
    @JavascriptInterface
    public void executeApplication(String packageName) {
        try {
            AdLog.log(context, LOG_TAG, "executeApplication", 3);
            Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(packageName);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(launchIntent);
        } catch (Exception e) {
        }
    }

    /**
     * getApplicationInfo throws when the package is not installed, so any exception counts as not
     * installed.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when any listed package is installed. An empty list keeps the starting true, and a null
     * list throws and gives false. Example: [a, b] with only a installed stops at a and reports
     * true.
     */
    @JavascriptInterface
    public void isInstalledPackageList(List<String> packageList) {
        boolean result = false;
        try {
            AdLog.log(context, LOG_TAG, "isInstalledPackageList", 3);
            String packageName;
            boolean installed = true;
            for (int i = 0; i < packageList.size(); i++) {
                packageName = packageList.get(i);
                installed = isPackageInstalled(context, packageName);
                if (installed) {
                    break;
                }
            }
            result = installed;
        } catch (Exception e) {
        }

        this.callEvent("{Result:" + result + ", EventName:'isInstalledPackageList', ResultMessage:'check success'}");
    }

    /**
     * getApiUrl reads the flag at request time; list and bridge URLs are not affected.
     */
    @JavascriptInterface
    public void isTestMode(boolean test) {
        this.testMode = test;
    }

    /**
     * Parses the campaign, makes it current, and sends request code 35 with the campaign's auth,
     * type, reward and ids plus the SDK's app key, usn and adid; handleJoinCampaignResult handles
     * the reply.
     */
    @JavascriptInterface
    public void joinCampaign(final String jsonParameter) {
        try {
            if (jsonParameter == null) {
                AdLog.log(context, LOG_TAG, "joinCampaign jsonParameter is null", 3);
                return;
            }
            AdLog.log(context, LOG_TAG, "joinCampaign = " + jsonParameter, 3);
            this.campaign = CampaignParser.parseCampaignDetail(jsonParameter);
            showProgressDialog(true);

            JSONObject joinCampaignParams = new JSONObject();
            joinCampaignParams.put("participation_type_no", campaign.getParticipationType());
            joinCampaignParams.put("auth", campaign.getAuth());
            joinCampaignParams.put("network", NetworkUtil.getNetworkType(context));
            joinCampaignParams.put("app_key", offerwallManager.getSdkConfig().getAppKey());
            joinCampaignParams.put("integration_type_no", campaign.getIntegrationTypeNo());
            joinCampaignParams.put("usn", offerwallManager.getSdkConfig().getUsn());
            joinCampaignParams.put("adid", offerwallManager.getSdkConfig().getAdid());
            joinCampaignParams.put("point", campaign.getRewardAmount());
            joinCampaignParams.put("contents_id", campaign.getCampaignId());
            joinCampaignParams.put("custom_param", campaign.getCustomParam());

            this.netRequester.requestWithJsonObject(35, getApiUrl(35), joinCampaignParams, this);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            this.callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + this.messageSet.requestFailedMessage + "'}");
        }
    }

    /**
     * Loads a reward video for a placement, creating the ad on first use and reusing it
     * afterwards; the load starts at once when the SSP library is initialized, otherwise after
     * init finishes with the given app key. The listener set here reports events to the page but
     * completes no campaign; showRewardVideo replaces it with one that does. When
     * rewardVideoIntegrated is false the page gets "RV initialize failed"; a missing class or
     * other error gives "RV load failed".
     */
    @JavascriptInterface
    public void loadRewardVideo(String appKey, String placementId, boolean isProgress) {
        try {
            AdLog.log(context, LOG_TAG, "Offerwall RewardVideo isRVIntegrated : " + rewardVideoIntegrated, 3);
            AdLog.log(context, LOG_TAG, "Offerwall RewardVideo loadRewardVideo : " + appKey + "/" + placementId, 3);

            if (rewardVideoAds == null) {
                rewardVideoAds = new HashMap<>();
            }

            if (rewardVideoIntegrated) {
                // isProgress lets the page choose whether a progress dialog covers the load; load
                // success or failure dismisses it.
                if (isProgress) {
                    showProgressDialog(true);
                }

                if (AdPopcornSSP.isInitialized(context)) {
                    AdPopcornSSPRewardVideoAd rewardVideoAd = null;
                    // Reuse keeps one instance per placement, so a later showRewardVideo for the
                    // same id finds it.
                    if (rewardVideoAds.containsKey(placementId)) {
                        AdLog.log(context, LOG_TAG, "Offerwall RewardVideo already created : " + placementId, 3);
                        rewardVideoAd = rewardVideoAds.get(placementId);
                    } else {
                        AdLog.log(context, LOG_TAG, "Offerwall RewardVideo create : " + placementId, 3);
                        rewardVideoAd = new AdPopcornSSPRewardVideoAd(rewardVideoActivity);
                        rewardVideoAds.put(placementId, rewardVideoAd);
                    }

                    AdPopcornSSPRewardVideoAd finalRewardVideoAd = rewardVideoAd;
                    finalRewardVideoAd.setPlacementAppKey(appKey);
                    finalRewardVideoAd.setPlacementId(placementId);
                    finalRewardVideoAd.setRewardVideoAdEventCallbackListener(new IRewardVideoAdEventCallbackListener() {
                        @Override
                        public void OnRewardVideoAdClicked() {
                            callEvent("{Result:true, EventName:'OnRewardVideoAdClicked', EventParam:'" + placementId + "'}");
                        }

                        @Override
                        public void OnRewardVideoAdClosed() {
                            callEvent("{Result:true, EventName:'OnRewardVideoAdClosed', EventParam:'" + placementId + "'}");
                        }

                        @Override
                        public void OnRewardVideoAdLoadFailed(SSPErrorCode sspErrorCode) {
                            dismissProgressDialog();
                            callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', EventParam:'" + placementId + "', ResultMessage:'" + sspErrorCode.getErrorMessage() + "'}");
                        }

                        @Override
                        public void OnRewardVideoAdLoaded() {
                            dismissProgressDialog();
                            callEvent("{Result:true, EventName:'OnRewardVideoAdLoaded', EventParam:'" + placementId + "'}");
                        }

                        @Override
                        public void OnRewardVideoAdOpenFalied() {
                            callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', EventParam:'" + placementId + "'}");
                        }

                        @Override
                        public void OnRewardVideoAdOpened() {
                            callEvent("{Result:true, EventName:'OnRewardVideoAdOpened', EventParam:'" + placementId + "'}");
                        }

                        @Override
                        public void OnRewardVideoPlayCompleted(int i, boolean b) {
                            // Only a play completion whose flag is true is reported.
                            if (b) {
                                callEvent("{Result:true, EventName:'OnRewardVideoPlayCompleted', EventParam:'" + placementId + "'}");
                            }
                        }
                    });
                    finalRewardVideoAd.loadAd();
                } else {
                    // Initializes with the caller's app key; the same create-or-reuse and load
                    // steps then run in its callback.
                    AdPopcornSSP.init(context, appKey, new SdkInitListener() {
                        @Override
                        public void onInitializationFinished() {
                            AdPopcornSSPRewardVideoAd rewardVideoAd = null;
                            if (rewardVideoAds.containsKey(placementId)) {
                                AdLog.log(context, LOG_TAG, "Offerwall RewardVideo already created : " + placementId, 3);
                                rewardVideoAd = rewardVideoAds.get(placementId);
                            } else {
                                AdLog.log(context, LOG_TAG, "Offerwall RewardVideo create : " + placementId, 3);
                                rewardVideoAd = new AdPopcornSSPRewardVideoAd(rewardVideoActivity);
                                rewardVideoAds.put(placementId, rewardVideoAd);
                            }

                            AdPopcornSSPRewardVideoAd finalRewardVideoAd = rewardVideoAd;
                            finalRewardVideoAd.setPlacementAppKey(appKey);
                            finalRewardVideoAd.setPlacementId(placementId);
                            finalRewardVideoAd.setRewardVideoAdEventCallbackListener(new IRewardVideoAdEventCallbackListener() {
                                @Override
                                public void OnRewardVideoAdClicked() {
                                    callEvent("{Result:true, EventName:'OnRewardVideoAdClicked', EventParam:'" + placementId + "'}");
                                }

                                @Override
                                public void OnRewardVideoAdClosed() {
                                    callEvent("{Result:true, EventName:'OnRewardVideoAdClosed', EventParam:'" + placementId + "'}");
                                }

                                @Override
                                public void OnRewardVideoAdLoadFailed(SSPErrorCode sspErrorCode) {
                                    dismissProgressDialog();
                                    callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', EventParam:'" + placementId + "', ResultMessage:'" + sspErrorCode.getErrorMessage() + "'}");
                                }

                                @Override
                                public void OnRewardVideoAdLoaded() {
                                    dismissProgressDialog();
                                    callEvent("{Result:true, EventName:'OnRewardVideoAdLoaded', EventParam:'" + placementId + "'}");
                                }

                                @Override
                                public void OnRewardVideoAdOpenFalied() {
                                    callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', EventParam:'" + placementId + "'}");
                                }

                                @Override
                                public void OnRewardVideoAdOpened() {
                                    callEvent("{Result:true, EventName:'OnRewardVideoAdOpened', EventParam:'" + placementId + "'}");
                                }

                                @Override
                                public void OnRewardVideoPlayCompleted(int i, boolean b) {
                                    if (b) {
                                        callEvent("{Result:true, EventName:'OnRewardVideoPlayCompleted', EventParam:'" + placementId + "'}");
                                    }
                                }
                            });
                            finalRewardVideoAd.loadAd();
                        }
                    });
                }
            } else {
                callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', ResultMessage:'RV initialize failed', EventParam:'" + placementId + "'}");
            }
            // The return skips the fallback failure event below on the normal path.
            return;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', ResultMessage:'RV load failed', EventParam:'" + placementId + "'}");
        dismissProgressDialog();
    }

    /**
     * Forwards the page's data and type to the manager's collectAction; unlike the other bridge
     * methods, no exception is caught here.
     */
    @JavascriptInterface
    public void logging(String data, String type) {
        AdPopcornManager.getInstance(context).collectAction(data, type);
    }

    /**
     * Persists the agreement, which the next list or bridge URL carries as agreement=true, tells
     * the manager, and shows a progress dialog.
     */
    @JavascriptInterface
    public void onAgreePrivacy() {
        try {
            AdLog.log(context, LOG_TAG, "onAgreePrivacy", 3);
            PreferenceStore.getInstance().putBoolean(context, "adpopcorn_parameter", "check_user_agreement", true);

            if (offerwallManager != null) {
                this.offerwallManager.notifyAgreePrivacy();
            }
            showProgressDialog(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the WebView stepped back in its history and true when the caller should
     * handle back itself, including after any error. The bridge is bound for the previous history
     * entry's URL before goBack.
     */
    public boolean onBackPressed() {
        try {
            if (webView != null) {
                if (webView.canGoBack()) {
                    AdLog.log(context, LOG_TAG, "onBackPressed : webview canGoBack", 3);
                    WebBackForwardList history = webView.copyBackForwardList();
                    bindBridge(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
                    webView.goBack();
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Tears the WebView down on the main thread after detach: loads about:blank, clears its child
     * views and removes it from its parent. The field keeps its reference.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            AdLog.log(context, LOG_TAG, "onDetachedFromWindow", 3);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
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
                        AdLog.log(context, LOG_TAG, "onDetachedFromWindow" + e.toString(), 3);
                    }
                }
            };
            mainHandler.post(myRunnable);
        } catch (Exception e) {
            AdLog.log(context, LOG_TAG, "onDetachedFromWindow" + e.toString(), 3);
        }
    }

    /**
     * Stores disagreement; the manager hears of it only when finish is true.
     */
    @JavascriptInterface
    public void onDisagreePrivacy(boolean finish) {
        try {
            AdLog.log(context, LOG_TAG, "onDisagreePrivacy", 3);
            PreferenceStore.getInstance().putBoolean(context, "adpopcorn_parameter", "check_user_agreement", false);
            if (finish && offerwallManager != null) {
                offerwallManager.notifyDisagreePrivacy();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Treated like a successful load: both callbacks mark the page loaded, dismiss progress and
     * call OnLoadedOfferwall.
     */
    @JavascriptInterface
    public void onOfferwallLoadFailed() {
        try {
            AdLog.log(context, LOG_TAG, "onOfferwallLoadFailed", 3);
            this.offerwallLoaded = true;
            dismissProgressDialog();
            if (viewTypeListener != null) {
                viewTypeListener.OnLoadedOfferwall();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks the page loaded so a later splash dismiss does not bring up a progress dialog.
     */
    @JavascriptInterface
    public void onOfferwallLoadSuccess() {
        try {
            AdLog.log(context, LOG_TAG, "onOfferwallLoadSuccess", 3);
            this.offerwallLoaded = true;
            dismissProgressDialog();
            if (viewTypeListener != null) {
                viewTypeListener.OnLoadedOfferwall();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resumes WebView JavaScript timers, which apply to all WebViews in the process.
     */
    public void onResume() {
        try {
            if (webView != null) {
                webView.resumeTimers();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the URL in this same WebView. isClicked is cleared so the tap that led to this call
     * does not divert the next navigation to an external app.
     */
    @JavascriptInterface
    public void openInAppBrowser(final String url) {
        try {
            this.isClicked = false;
            AdLog.log(context, LOG_TAG, "openInAppBrowser = " + url, 3);
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        bindBridge(url);
                        webView.loadUrl(url);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the URL in a new ApRewardWebOfferWallActivity; page type 2 is the value
     * initOfferwallLayout uses to load a given URL. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start it, and the transition is suppressed when context is an Activity.
     */
    @JavascriptInterface
    public void openNewInAppBrowser(String openURL) {
        try {
            AdLog.log(context, LOG_TAG, "openNewInAppBrowser : " + openURL, 3);
            Intent intent = new Intent(context, ApRewardWebOfferWallActivity.class);
            intent.putExtra("offerwallWebPageType", 2);
            intent.putExtra("offerwallOpenURL", openURL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to Adpopcorn.openOfferwall; errors are dropped.
     */
    @JavascriptInterface
    public void openOfferwall() {
        try {
            AdLog.log(context, LOG_TAG, "JavascriptInterface openOfferwall", 3);
            Adpopcorn.openOfferwall(context);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW; without FLAG_ACTIVITY_NEW_TASK this
     * needs an Activity context, and any failure, including no handler, is dropped. The join
     * handler calls it too.
     */
    @JavascriptInterface
    public void openWebBrowser(String openURL) {
        try {
            AdLog.log(context, LOG_TAG, "openWebBrowser = " + openURL, 3);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(openURL));

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the SDK parameter JSON as a string and also dispatches it as a getParameter event,
     * wrapped in single quotes as EventBody. Returns null on any error.
     */
    @JavascriptInterface
    public Object getParameter() {
        try {
            String param = offerwallManager.getSdkConfig().buildParamsJson(context).toString();
            AdLog.log(context, LOG_TAG, "getParameter : " + param, 3);
            this.callEvent("{Result:true, EventName:'getParameter', EventBody:'" + param + "'}");
            return param;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Stored for the splash dialog's currency label on later opens.
     */
    @JavascriptInterface
    public void setRewardCurrency(String currencyName) {
        try {
            AdLog.log(context, LOG_TAG, "setRewardCurrency : " + currencyName, 3);
            PreferenceStore.getInstance().putString(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", currencyName);
        } catch (Exception e) {
        }
    }

    /**
     * Stored as the splash reward total; a value above zero makes the splash eligible next time.
     */
    @JavascriptInterface
    public void setTotalReward(long reward) {
        try {
            AdLog.log(context, LOG_TAG, "setTotalReward : " + reward, 3);
            PreferenceStore.getInstance().putLong(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", reward);
        } catch (Exception e) {
        }
    }

    // Marks a touch as a click when it ends close to where it started
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Where the current touch went down, recorded on ACTION_DOWN.
        private float downX;
        private float downY;
        // Largest movement, in the view's pixel coordinates, allowed on either axis for a touch to
        // count as a tap.
        private int slop = 200;

        // Both axes must move at most slop. Example: down at (100, 100), up at (250, 340): x moves
        // 150 but y moves 240, so it is not a tap.
        private boolean isTap(float startX, float endX, float startY, float endY) {
            float deltaX = Math.abs(startX - endX);
            float deltaY = Math.abs(startY - endY);
            int limit = this.slop;
            return deltaX > (float) limit || deltaY > (float) limit ? false : true;
        }

        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; other actions are ignored. Returning false
        // leaves the event to the WebView, so taps still reach the page.
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            if (action != 0) {
                if (action == 1) {
                    float upX = event.getX();
                    float upY = event.getY();
                    if (this.isTap(this.downX, upX, this.downY, upY)) {
                        isClicked = true;
                    }
                }
            } else {
                this.downX = event.getX();
                this.downY = event.getY();
            }

            return false;
        }
    };

    /**
     * Sends both shouldOverrideUrlLoading overloads through handleUrl; an exception there returns
     * false and the WebView loads the URL itself.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                String urlLoading = request.getUrl().toString();
                AdLog.log(context, LOG_TAG, "shouldOverrideUrlLoading : " + urlLoading, 3);
                return handleUrl(view, urlLoading);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // The String overload is the one older platforms call; it takes the same path.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                String urlLoading = url;
                AdLog.log(context, LOG_TAG, "shouldOverrideUrlLoading : " + urlLoading, 3);
                return handleUrl(view, urlLoading);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // After a tap, the navigation opens in an external app through ACTION_VIEW in a new task,
        // and returning true stops the WebView from loading it; the flag is cleared first so only
        // one navigation is diverted. Without a tap, the bridge is rebound for the new host and
        // the URL is loaded in place, returning false.
        private boolean handleUrl(WebView view, String urlLoading) {
            AdLog.log(context, LOG_TAG, "mIsClicked : " + isClicked + ", urlLoading : " + urlLoading, 3);
            if (isClicked && urlLoading != null) {
                isClicked = false;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLoading));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
            bindBridge(urlLoading);
            view.loadUrl(urlLoading);
            return false;
        }

        // Clears the tap flag once a page finishes, so an earlier tap cannot divert a later
        // navigation.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AdLog.log(context, LOG_TAG, "onPageFinished : " + url, 3);
            isClicked = false;
        }
    };


    /**
     * Posts to the WebView so the script runs on its thread, which lets bridge methods and network
     * callbacks call this alike; webView must already exist.
     */
    public void callEvent(final String message) {
        AdLog.log(context, LOG_TAG, "callEvent : " + message, 3);
        webView.post(() -> sendNativeEvent(message));
    }


    /**
     * Newlines become <br> because a raw line break inside a single-quoted string of the message
     * would break the JavaScript string literal.
     */
    private void sendNativeEvent(String message) {
        if (message != null) {
            message = message.replace("\n", "<br>");
        }
        final String jsonData = message;
        final String evName = "NativeEvent";
        webView.evaluateJavascript(buildEventScript(evName, jsonData), ApRewardWebOfferWallLayout::ignoreResult);
    }

    /**
     * Receiver for evaluateJavascript's result, which is not used.
     */
    private static void ignoreResult(String ignored) {
    }

    /**
     * Shows the video for the current campaign's placement. The listener set here completes the
     * campaign when playback finishes, through completeSelectedCampaign and request code 36. A
     * placement with no created ad returns silently; an ad that is not ready, or a missing
     * integration, sends an open-failed event.
     */
    @JavascriptInterface
    public void showRewardVideo() {
        try {
            dismissProgressDialog();
            final String placementId = campaign.getPlacementId();

            AdLog.log(context, LOG_TAG, "Offerwall RewardVideo show : " + placementId, 3);

            if (rewardVideoIntegrated) {
                AdPopcornSSPRewardVideoAd rewardVideoAd = null;
                if (rewardVideoAds.containsKey(placementId)) {
                    AdLog.log(context, LOG_TAG, "Offerwall RewardVideo already created : " + placementId, 3);
                    rewardVideoAd = rewardVideoAds.get(placementId);
                } else {
                    AdLog.log(context, LOG_TAG, "Offerwall RewardVideo is not created : " + placementId, 3);
                    return;
                }

                if (rewardVideoAd == null) {
                    return;
                }

                AdPopcornSSPRewardVideoAd finalRewardVideoAd = rewardVideoAd;
                finalRewardVideoAd.setRewardVideoAdEventCallbackListener(new IRewardVideoAdEventCallbackListener() {
                    @Override
                    public void OnRewardVideoAdClicked() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdClicked', EventParam:'" + placementId + "'}");
                    }

                    @Override
                    public void OnRewardVideoAdClosed() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdClosed', EventParam:'" + placementId + "'}");
                    }

                    @Override
                    public void OnRewardVideoAdLoadFailed(SSPErrorCode sspErrorCode) {
                        callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', EventParam:'" + placementId + "', ResultMessage:'" + sspErrorCode.getErrorMessage() + "'}");
                    }

                    @Override
                    public void OnRewardVideoAdLoaded() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdLoaded', EventParam:'" + placementId + "'}");
                    }

                    @Override
                    public void OnRewardVideoAdOpenFalied() {
                        callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', EventParam:'" + placementId + "'}");
                    }

                    @Override
                    public void OnRewardVideoAdOpened() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdOpened', EventParam:'" + placementId + "'}");
                    }

                    @Override
                    public void OnRewardVideoPlayCompleted(int i, boolean b) {
                        if (b) {
                            callEvent("{Result:true, EventName:'OnRewardVideoPlayCompleted', EventParam:'" + placementId + "'}");
                            completeSelectedCampaign();
                        }
                    }
                });

                // When the ad is not ready, the page is told opening failed.
                if (finalRewardVideoAd.isReady() && campaign != null) {
                    finalRewardVideoAd.showAd();
                } else {
                    callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', EventParam:'" + placementId + "'}");
                }
            } else {
                callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', ResultMessage:'RV is not integrated', EventParam:'" + placementId + "'}");
            }
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
        } catch (Exception e2) {
        }
    }

    /**
     * Fires request code 14 at the given URL with an empty listener, so the reply never reaches
     * onNetResponseListener; the controller is created if this runs before initOfferwallLayout.
     */
    @JavascriptInterface
    public void tracking(String url) {
        try {

            AdLog.log(context, LOG_TAG, "tracking = " + url, 3);
            if(netRequester == null){
                netRequester = new ApNetworkController(context);
            }
            this.netRequester.requestWithStrings(14, url, "", new ApNetworkController.NetResponseListener() {
                @Override
                public void onNetResponseListener(int i, ApiResponse apiResponse) {
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Null arguments keep the previously set activities.
     */
    public void setOfferwallActivity(Activity activity, Activity videoActivity) {
        if (activity != null) {
            browserActivity = activity;
        }
        if (videoActivity != null) {
            rewardVideoActivity = videoActivity;
        }
    }

    /**
     * Must be called before initOfferwallLayout for the first page URL to carry it.
     */
    public void setApOfferWallOrientation(boolean isLandscape) {
        this.landscape = isLandscape;
    }

    /**
     * Replaces any current progress dialog with a new one; does nothing for type 1 or while the
     * Activity is finishing, and exceptions are dropped.
     */
    public void showProgressDialog(boolean cancelable) {
        try {
            if (offerwallType != 1) {
                dismissProgressDialog();
                if (!((Activity) context).isFinishing()) {
                    progressDialog = new PopupDialogs.PopupParams(context, dialogTheme);
                    progressDialog.setCancelable(cancelable);
                    if (!((Activity) context).isFinishing()) {
                        progressDialog.show();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Optional; every call site checks it for null.
     */
    private IViewTypeEventListener viewTypeListener;

    /**
     * Callbacks for the embedding host: load finished, on success or failure, and the page's
     * measured height in pixels.
     */
    public interface IViewTypeEventListener {
        public void OnLoadedOfferwall();

        public void OnMeasuredOfferwallHeight(int height);
    }

    /**
     * The page reports a height in dp; positive values are converted to pixels with the display
     * metrics, and zero or negative values pass through unchanged. Example: 300 at a density of
     * 2.0 becomes 600 px.
     */
    @JavascriptInterface
    public void viewModeWebViewHeight(int height) {
        try {
            int px = height;
            if (height > 0) {
                px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());
            }
            AdLog.log(context, LOG_TAG, "viewModeWebViewHeight : " + height + ", convertedHeight : " + px, 3);
            if (viewTypeListener != null) {
                viewTypeListener.OnMeasuredOfferwallHeight(px);
            }
        } catch (Exception e) {
        }
    }

    public void setViewTypeEventListener(IViewTypeEventListener listener) {
        viewTypeListener = listener;
    }
}
