/*
 * Acts as a single app-wide controller for a rewarded-ad service. It reads keys and the
 * reward-server type from manifest metadata, restores a saved user id and market, and sends
 * requests through a lazily created ApNetworkController. Every response returns through
 * onNetResponseListener, which routes by request code to a handler that parses the JSON and calls
 * the matching registered listener or shows a dialog. Shared state ties calls together:
 * loadVideoAds and loadPopupAds fill ad lists and cursors that the show methods advance, and a
 * pending-reward response fills rewardSession, which later complete-reward requests read.
 * Behaviour actions are queued in preferences and sent when the offer wall opens.
 */
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.igaworks.adpopcorn.activity.ApVideoAdActivity;
import com.igaworks.adpopcorn.benefit.ApBenefitPlacementEventListener;
import com.igaworks.adpopcorn.benefit.ApRewardBenefitActivity;
import com.igaworks.adpopcorn.cores.common.APPopupAdError;
import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.adpopcorn.cores.common.APVideoError;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPLoadVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAPOpenCampaignPageEventListener;
import com.igaworks.adpopcorn.interfaces.IAPPopupAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAPRewardInfoCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPShowVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPopcornParticipateEventListener;
import com.igaworks.adpopcorn.interfaces.IOnestoreEventListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the client-reward callback so its own handlers can relay results to whichever
 * listener the app registered, and the network listener so it can pass itself as the callback of
 * every request.
 */
public class AdPopcornManager implements IAPClientRewardCallbackListener, ApNetworkController.NetResponseListener {

    /**
     * Static and also overwritten by the "IsTest" field of an open-campaign response; when true,
     * join, video join, action, reward-info and benefit requests go to the staging or dev hosts
     * instead of production.
     */
    public static boolean isTestMode = false;
    private IAdPopcornParticipateEventListener participateListener; // 참여하기 콜백

    /**
     * Holds app key, user id and hash key for building pending-reward requests; it is rebuilt
     * whenever the user id or a key changes.
     */
    private RewardStore rewardStore = new RewardStore();
    /**
     * Builds complete-reward request bodies from the app key and hash key; the user id is not part
     * of its keys.
     */
    private SdkKeyStore keyStore = new SdkKeyStore();
    /**
     * Filled by parseClientRewardItems from the last pending-reward response; both complete-reward
     * senders read the user id, mac info and pending result from it.
     */
    private RewardSession rewardSession = new RewardSession();
    /**
     * Set from the manifest's reward-server type in getInstance; pending rewards are requested
     * only when this and a client reward listener are both present.
     */
    private boolean clientRewardEnabled = false;
    /**
     * Assigned by the constructor itself, so constructing an instance directly also replaces the
     * one getInstance returns.
     */
    private static AdPopcornManager instance;

    private IAPClientRewardCallbackListener clientRewardListener = null;
    private IAPRewardInfoCallbackListener rewardInfoListener = null;

    private boolean offerWallFlag = false;
    private boolean rewardFlag = false;

    /**
     * Parsed from the open-campaign response; the join click listener reads its auth and the join
     * response reads its custom redirect.
     */
    private Campaign campaign;
    private Dialog campaignDialog;
    private int retryCount = 0;
    /**
     * Replaced only when a video-list response succeeds; videoIndex points at the next ad to show.
     */
    private List<VideoAd> videoAds;
    private List<PopupAd> popupAds;
    /**
     * -1 means no video can be shown; loadVideoAds sets 0, and the show path moves it forward or
     * back to -1 or 0 after each attempt.
     */
    private int videoIndex = -1;
    /**
     * -1 means no popup is available; a successful popup load sets 0 and each popup dismissal
     * moves it forward or back to -1.
     */
    private int popupIndex = -1;

    /**
     * Replaced by most entry points, so dialogs, toasts and activity starts use whichever context
     * was set last.
     */
    Context context;
    /**
     * Static and read only by openBrowser, so that method works without an instance.
     */
    private static Activity currentActivity;
    /**
     * Created lazily by whichever request method runs first and then reused for every request.
     */
    private ApNetworkController apiRequester;
    /**
     * Keyed by app key; set back to null when the last listener is removed, which is why every
     * reader checks for null.
     */
    private HashMap<String, IOnestoreEventListener> onestoreListeners = null;
    /**
     * Returned by restoreUserId when no user id has been saved.
     */
    private String userId = "";
    /**
     * Used to choose the landscape or portrait image and popup layout; set by showPopupAd and
     * attachActivity.
     */
    private Activity topActivity;
    private IAPPopupAdEventListener popupAdListener;
    private IAPLoadVideoAdEventListener videoLoadListener;
    private IAPShowVideoAdEventListener videoShowListener;
    private IAPOpenCampaignPageEventListener openCampaignListener;
    private ApBenefitPlacementEventListener benefitPlacementListener;
    private final String logTagMain = "ADPOPCORN";
    private final String logTagReward = "ADPOPCORN_CLIENT_REWARD";
    private final String logTagVideo = "ADPOPCORN_VIDEO_AD";
    private IAdPOPcornEventListener eventListener = null;
    /**
     * Progress spinner shown while a request runs; at most one exists because showProgressDialog
     * dismisses the old one first.
     */
    private PopupDialogs.PopupParams progressDialog;
    private PopupDialogs.MessagePopup alertDialog;
    private StringResources2 resources;
    private AdRequestParams sdkConfig;


    /**
     * Must run before any request: it loads string resources, records the network type and pushes
     * the configured keys into both key stores.
     */
    public AdPopcornManager(Context context, AdRequestParams sdkConfig) {
        // Assigned first, so the singleton points at this object even if a later step throws.
        AdPopcornManager.instance = this;
        this.context = context;
        StringResources2 strResources = StringResources2.getInstance();
        this.resources = strResources;
        // Resources may be null here, but later methods read this.resources without a check, so
        // dialogs depend on getInstance returning an object.
        if (strResources != null) {
            strResources.load();
        }
        // Failures while recording the network type or setting keys are swallowed, and
        // construction carries on to the logging below.
        try {
            this.context = context;
            this.sdkConfig = sdkConfig;
            this.sdkConfig.setNetwork(NetworkUtil.getNetworkType(context));
            if (this.rewardStore == null) {
                this.rewardStore = new RewardStore();
            }
            this.rewardStore.setKeys(this.sdkConfig.getAppKey(), this.sdkConfig.getUsn(), this.sdkConfig.getHashKey());
            if (this.keyStore == null) {
                this.keyStore = new SdkKeyStore();
            }
            this.keyStore.setKeys(this.sdkConfig.getAppKey(), this.sdkConfig.getHashKey(), this.context);
        } catch (Exception ignored) {
        }

        AdLog.log(context, "AP_OFFER", "adpopcorn sdk version : " + APUpdateLog.SDK_VERSION, 3);
        AdLog.log(context, "AP_OFFER", "adpopcorn sdk app key : " + this.sdkConfig.getAppKey(), 3);
        // Only whether a hash key is set is logged; its value is replaced by asterisks.
        AdLog.log(context, "AP_OFFER", "adpopcorn sdk hash key : " + (this.sdkConfig.getHashKey() != null ? "****" : null), 3);
    }


    /**
     * Closes any spinner and earlier alert first, so one message popup at most is on screen and a
     * finished request leaves no spinner behind.
     */
    private void showAlert(String title, String message) {
        dismissProgressDialog();
        dismissAlertDialog();

        String positiveButtonText = this.resources.confirmText;
        try {
            this.alertDialog = new PopupDialogs.MessagePopup(this.context, PopupDialogs.getThemeStyle(this.context), title, message, -1, positiveButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdPopcornManager.this.dismissAlertDialog();
                }
            }, AdPopcornManager.this.isLandscape(AdPopcornManager.this.context), false);

            // The popup cannot be cancelled by back or outside touch, so the confirm button, which
            // calls dismissAlertDialog, is the only way to close it.
            this.alertDialog.setCancelable(false);
            this.alertDialog.setCanceledOnTouchOutside(false);
            this.alertDialog.show();
        } catch (Exception ignored) {
        }
    }


    /**
     * Returns false both when the context is not an Activity (the cast throws and is caught) and
     * when the orientation is portrait or undefined.
     */
    public boolean isLandscape(Context context) {
        try {
            Activity actContext = (Activity) context;
            Configuration config = actContext.getResources().getConfiguration();
            if (config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }


    public void setClientRewardListener(IAPClientRewardCallbackListener clientRewardListener) {
        this.clientRewardListener = clientRewardListener;
    }


    /**
     * On the first call it builds the configuration from manifest metadata, constructs the
     * instance, restores the saved user id and market, and records whether a carrier app store is
     * installed; later calls return the same object and ignore the context.
     */
    public static AdPopcornManager getInstance(Context context) {

        if (instance == null) {

            AdRequestParams config = new AdRequestParams(context);
            boolean clientRewardMode = false;
            String rewardType = "";


            // application info 태그에서 app key, hash key를 가져오는 부분
            try {
                // If the app has no metadata bundle, the first containsKey throws, the catch logs
                // it, and the instance is still built with a default configuration.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String mediaKey;
                String hashKey;
                String market;

                // For each setting, the first key name is used and the second is read only when
                // the first is absent.
                if (appInfo.metaData.containsKey("adpopcorn_app_key")) {
                    // Concatenating with "" turns a numeric metadata value into a string, and
                    // turns a missing value into "null".
                    mediaKey = appInfo.metaData.get("adpopcorn_app_key") + "";
                    config.setAppKey(mediaKey);
                } else if (appInfo.metaData.containsKey("igaworks_app_key")) {
                    mediaKey = appInfo.metaData.get("igaworks_app_key") + "";
                    config.setAppKey(mediaKey);
                }


                if (appInfo.metaData.containsKey("adpopcorn_hash_key")) {
                    hashKey = appInfo.metaData.get("adpopcorn_hash_key") + "";
                    config.setHashKey(hashKey);
                } else if (appInfo.metaData.containsKey("igaworks_hash_key")) {
                    hashKey = appInfo.metaData.get("igaworks_hash_key") + "";
                    config.setHashKey(hashKey);
                }

                if (appInfo.metaData.containsKey("igaworks_market_info")) {
                    market = appInfo.metaData.get("igaworks_market_info") + "";
                    config.setMarket(market);
                }

                if (appInfo.metaData.containsKey("adpopcorn_reward_server_type")) {
                    // The cast throws for a value that is not a string; the catch then skips the
                    // rest, and client reward mode stays off.
                    rewardType = (String) appInfo.metaData.get("adpopcorn_reward_server_type");
                } else if (appInfo.metaData.containsKey("igaworks_reward_server_type")) {
                    rewardType = (String) appInfo.metaData.get("igaworks_reward_server_type");
                }

                // Only the exact value "client" turns on client rewards; any other value,
                // including empty, is logged as s2s.
                if (rewardType != null && rewardType.equals("client")) {
                    clientRewardMode = true;
                    AdLog.log(context, "AP_OFFER", "reward server type : client", 3);
                } else {
                    AdLog.log(context, "AP_OFFER", "reward server type : s2s", 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The constructor runs only after metadata parsing, because it copies the app and hash
            // keys from config into the key stores.
            AdPopcornManager.instance = new AdPopcornManager(context, config);


            if (clientRewardMode) {
                AdPopcornManager.instance.setClientRewardEnabled(true);
            }

            // A user id saved in an earlier run is written back into config and rewardStore; a
            // market saved in preferences overrides the manifest market.
            AdPopcornManager.instance.restoreUserId(context);
            AdPopcornManager.instance.syncMarketFromPreferences(context);


            // carrier app stores of Korean telecoms
            final String skt = "com.skt.skaf.A000Z00040";
            final String kt1 = "com.kt.olleh.storefront";
            final String kt2 = "com.kt.olleh.istore";
            final String lgu1 = "com.lguplus.appstore";
            final String lgu2 = "android.lgt.appstore";

            // getApplicationInfo throws when a package is not installed, so reaching the
            // assignment means it exists; later probes are skipped once one store is found.
            boolean isOneStore = false;
            PackageManager packageManager = context.getPackageManager();

            try {
                packageManager.getApplicationInfo(skt, 0);
                isOneStore = true;
            } catch (Exception ignore) {
            }

            if (!isOneStore) {
                try {
                    packageManager.getApplicationInfo(kt1, 0);
                    isOneStore = true;
                } catch (Exception ignore) {
                }
            }

            if (!isOneStore) {
                try {
                    packageManager.getApplicationInfo(kt2, 0);
                    isOneStore = true;
                } catch (Exception ignore) {
                }
            }

            if (!isOneStore) {
                try {
                    packageManager.getApplicationInfo(lgu1, 0);
                    isOneStore = true;
                } catch (Exception ignore) {
                }
            }

            if (!isOneStore) {
                try {
                    packageManager.getApplicationInfo(lgu2, 0);
                    isOneStore = true;
                } catch (Exception ignore) {
                }
            }

            // config is the same object the instance kept as sdkConfig, so setting the flag after
            // construction is still visible through getSdkConfig.
            config.setHasOneStore(isOneStore);

        }

        return AdPopcornManager.instance;
    }


    /**
     * Each request code matches the sender: 22 loadPopupAds, 17 loadVideoAds, 18 showVideoAd, 25
     * openCampaignPage, 1 the join button, 24 tryParticipateCampaign, 16 both complete-reward
     * senders, 21 requestRewardInfo, 20 action sends, 37 requestBenefitPlacement, 15
     * requestPendingClientReward. Other codes are ignored.
     */
    @Override
    public void onNetResponseListener(int requestCode, ApiResponse response) {
        switch (requestCode) {
            case 22:
                this.handleLoadPopupAdResponse(response);
                break;
            case 17:
                this.handleLoadVideoAdResponse(response);
                break;
            case 18:
                this.handleShowVideoAdResponse(response);
                break;
            case 25:
                this.handleOpenCampaignPageResponse(response);
                break;
            case 1:
                this.handleJoinCampaignResponse(response);
                break;
            case 24:
                this.handleTryParticipateResponse(response);
                break;
            case 16:
                this.handleRewardCompletedResponse(response);
                break;
            case 21:
                this.handleEarnableRewardInfoResponse(response);
                break;
            case 20:
                this.handleCollectActionResponse(response);
                break;
            case 37:
                this.handleBenefitMetadataResponse(response);
                break;
            case 15:
                this.handlePendingRewardItemsResponse(response);
                break;
        }

    }


    /**
     * Clears the stored action queue only when the server answers Result true; on timeout, an
     * empty body, a false result or bad JSON the queue is kept for the next flush.
     */
    private void handleCollectActionResponse(ApiResponse APiResponse) {
        try {

            dismissProgressDialog();

            if (APiResponse != null && APiResponse.isTimeout()) {
                AdLog.log(this.context, "ADPOPCORN", "callbackCollectAdPopcornAction timeout", 3);
                return;
            }

            if (APiResponse != null && APiResponse.getBody().length() > 0) {
                AdLog.log(this.context, "ADPOPCORN", "callbackCollectAdPopcornAction return string = " + APiResponse.getBody(), 3);
            } else {
                return;
            }


            try {
                JSONObject root = new JSONObject(APiResponse.getBody());
                boolean result = false;

                if (root.has("Result")) {
                    result = root.getBoolean("Result");
                }

                if (result) {
                    AdLog.log(this.context, "ADPOPCORN", "callbackCollectAdPopcornAction success", 3);
                    // Clearing after a successful flush keeps the same actions from being sent
                    // twice; the one-off open_offerwall send also uses code 20, so its success
                    // clears the queue as well.
                    PreferenceStore.getInstance().putString(this.context, "adpopcorn_action", "collected_action_list", "");
                }
            } catch (Exception ignored) {
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On success it starts the benefit activity for the first placement in the returned array. A
     * timeout, an empty array or bad JSON reports the generic error message, and an empty body
     * reports the network error message.
     */
    private void handleBenefitMetadataResponse(ApiResponse apiResponse) {
        dismissProgressDialog();

        if (apiResponse != null && apiResponse.isTimeout()) {
            if (this.benefitPlacementListener != null) {
                this.benefitPlacementListener.onPlacementLoadFailed(this.resources.errorMessage);
            }
        } else if (apiResponse != null && apiResponse.getBody().length() > 0) {
            try {
                AdLog.log(this.context, "ADPOPCORN", "callbackBenefitMetadata result = " + apiResponse.getBody(), 3);

                JSONArray resultArray = new JSONArray(apiResponse.getBody());
                if (resultArray.length() > 0) {
                    // Only the first element is used; its required content_type field decides
                    // which benefit content the activity shows.
                    JSONObject campaignInfo = new JSONObject(resultArray.getString(0));
                    int contentType = campaignInfo.getInt("content_type");
                    Intent redirectIntent = new Intent(this.context, ApRewardBenefitActivity.class);
                    redirectIntent.putExtra("benefitContentType", contentType);
                    // requestBenefitPlacement passes the placement id as this request's extra
                    // string, and it is read back here.
                    redirectIntent.putExtra("benefitPlacementId", apiResponse.getRequestParam());
                    redirectIntent.putExtra("benefitMediaKey", this.sdkConfig.getAppKey());
                    // Needed when this.context is not an Activity.
                    redirectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(redirectIntent);
                    // The zero transition is applied only when the context is an Activity, because
                    // only an Activity has overridePendingTransition.
                    if (this.context instanceof Activity) {
                        ((Activity) this.context).overridePendingTransition(0, 0);
                    }
                } else if (this.benefitPlacementListener != null) {
                    this.benefitPlacementListener.onPlacementLoadFailed(this.resources.errorMessage);
                }
            } catch (Exception e) {
                if (this.benefitPlacementListener != null) {
                    this.benefitPlacementListener.onPlacementLoadFailed(this.resources.errorMessage);
                }
            }
        } else if (this.benefitPlacementListener != null) {
            this.benefitPlacementListener.onPlacementLoadFailed(this.resources.networkErrorMessage);
        }

    }


    /**
     * Package-private so the ad-id callback in RewardTaskCallback can call it. It differs from
     * sendCompleteClientRewardRequest only by sending the caller's transaction id where that
     * method sends the session's pending result.
     */
    void sendCompleteRewardForUnity(String transId, String payload, String adId) {
        try {
            String usn = this.rewardSession.getUsn();
            String macInfo = this.rewardSession.getMacInfo();
            JSONObject keyObj = this.keyStore.buildCompleteRewardRequest(usn, macInfo, transId, payload, adId);
            if (this.apiRequester == null) {
                this.apiRequester = new ApNetworkController(context);
            }
            // The payload goes as the request's extra string; handleRewardCompletedResponse
            // reports getRequestTag() as the transaction id.
            this.apiRequester.requestWithJsonObjectAndString(16, "https://api.rewardads.example/ap/v1/sdk/media/clientcompletereward", keyObj, payload, this);
        } catch (Exception exception) {
            AdLog.log(this.context, "ADPOPCORN_CLIENT_REWARD", "sendCompleteClientRewardRequestForUnity Exception - \n " + exception.getMessage(), 0);
            exception.printStackTrace();
        }

    }


    /**
     * Errors are checked in this order: timeout shows the generic error, an empty body shows the
     * network error, bad or incomplete JSON shows the generic error, and a false result shows a
     * participation error.
     */
    private void handleJoinCampaignResponse(ApiResponse apiResponse) {
        dismissProgressDialog();

        if (apiResponse == null || !apiResponse.isTimeout()) {
            if (apiResponse != null && apiResponse.getBody().length() > 0) {
                try {
                    AdLog.log(this.context, "ADPOPCORN", "callbackJoinOpenCampaign result = " + apiResponse.getBody(), 3);
                    JSONObject resultObj = new JSONObject(apiResponse.getBody());
                    // Result, ResultMsg and ResultCode are all required even on success; a missing
                    // one throws and leads to the generic error alert.
                    boolean isSuccess = resultObj.getBoolean("Result");
                    String resultMsg = resultObj.getString("ResultMsg");
                    int resultCode = resultObj.getInt("ResultCode");
                    String redirectUrl = "";
                    if (resultObj.has("RedirectURL") && !resultObj.isNull("RedirectURL")) {
                        redirectUrl = resultObj.getString("RedirectURL");
                    }

                    String dialogTitle;
                    String dialogMessage;

                    if (isSuccess) {
                        AdLog.log(this.context, "ADPOPCORN", "callbackJoinOpenCampaign success, redirectURL = " + redirectUrl, 3);
                        Intent browserIntent = new Intent("android.intent.action.VIEW");
                        Uri uri = Uri.parse(redirectUrl);
                        // A campaign configured for custom redirect replaces the server's
                        // RedirectURL, so an empty RedirectURL is fine for such campaigns.
                        if (this.campaign.useCustomRedirect()) {
                            uri = Uri.parse(this.campaign.getCustomRedirectUrl());
                        }

                        browserIntent.setData(uri);

                        try {
                            // If no app can open the URI, startActivity throws and the user sees
                            // the browser-error alert instead.
                            this.context.startActivity(browserIntent);
                            return;
                        } catch (Exception e) {
                            dialogTitle = this.resources.participationErrorTitle;
                            dialogMessage = this.resources.openBrowserErrorMessage;
                            this.showAlert(dialogTitle, dialogMessage);
                            return;
                        }
                    }

                    // Codes 999 and 1000 show the local invalid-campaign text instead of the
                    // server's message; for any other code the server's ResultMsg is shown as is.
                    if (resultCode != 999 && resultCode != 1000) {
                        this.showAlert(this.resources.participationErrorTitle, resultMsg);
                    } else {
                        dialogTitle = this.resources.participationErrorTitle;
                        dialogMessage = this.resources.invalidCampaignMessage;
                        this.showAlert(dialogTitle, dialogMessage);
                    }

                    return;
                } catch (Exception e) {
                    this.showAlert(this.resources.errorTitle, this.resources.errorMessage);
                    return;
                }
            } else {
                this.showAlert(this.resources.networkErrorTitle, this.resources.networkErrorMessage);
            }
        } else {
            this.showAlert(this.resources.errorTitle, this.resources.errorMessage);
        }

    }


    /**
     * Every failure reports (false, 200, "Exception", null); success reports code 1 with the
     * landing URL; a false result passes the server's code, message and URL through.
     */
    private void handleTryParticipateResponse(ApiResponse apiResponse) {
        try {
            // The null or empty-body check comes before the timeout check, so a timed-out response
            // with an empty body takes this branch; both branches give the same result.
            if (apiResponse == null || apiResponse.getBody().length() <= 0) {
                if (this.participateListener != null) {
                    this.participateListener.OnParticipateResult(false, 200, "Exception", null);
                }

                return;
            }

            if (apiResponse.isTimeout()) {
                if (this.participateListener != null) {
                    this.participateListener.OnParticipateResult(false, 200, "Exception", null);
                }

                return;
            }

            try {
                AdLog.log(this.context, "ADPOPCORN", "callbackTryParticipate result = " + apiResponse.getBody(), 3);
                JSONObject resultObj = new JSONObject(apiResponse.getBody());
                // Result, ResultCode and ResultMsg are required; a missing one raises
                // JSONException and reports the generic failure.
                boolean result = resultObj.getBoolean("Result");
                int resultCode = resultObj.getInt("ResultCode");
                String resultMsg = resultObj.getString("ResultMsg");
                String landingUrl = "";
                if (resultObj.has("RedirectURL") && !resultObj.isNull("RedirectURL")) {
                    landingUrl = resultObj.getString("RedirectURL");
                }

                if (result) {
                    AdLog.log(this.context, "ADPOPCORN", "callbackTryParticipate success, landingURL = " + landingUrl, 3);
                    if (this.participateListener != null) {
                        this.participateListener.OnParticipateResult(true, 1, "Success", landingUrl);
                    }

                    return;
                }

                // No spinner is shown by tryParticipateCampaign, so this dismiss only closes one
                // left over from another request.
                this.dismissProgressDialog();
                if (this.participateListener != null) {
                    this.participateListener.OnParticipateResult(false, resultCode, resultMsg, landingUrl);
                }
            } catch (JSONException jsonException) {
                if (this.participateListener != null) {
                    this.participateListener.OnParticipateResult(false, 200, "Exception", null);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (this.participateListener != null) {
                this.participateListener.OnParticipateResult(false, 200, "Exception", null);
            }
        }
    }


    /**
     * Handed to the coupon dialog as its join button action. It does nothing until an
     * open-campaign response has set campaign, which can only happen after openCampaignPage has
     * created apiRequester, so apiRequester is used here without a null check.
     */
    View.OnClickListener joinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AdPopcornManager.this.campaign != null) {
                AdPopcornManager.this.showProgressDialog();

                try {
                    JSONObject joinOpenCampObj = new JSONObject();
                    joinOpenCampObj.put("auth", AdPopcornManager.this.campaign.getAuth());
                    joinOpenCampObj.put("network", NetworkUtil.getNetworkType(AdPopcornManager.this.context));
                    // channel_code is always sent as 5 from this button.
                    joinOpenCampObj.put("channel_code", 5);
                    if (AdPopcornManager.isTestMode) {
                        AdPopcornManager.this.apiRequester.requestWithJsonObject(1, "https://api-staging.rewardads.example/ap/v1/sdk/media/joincampaign", joinOpenCampObj, AdPopcornManager.this);
                    } else {
                        AdPopcornManager.this.apiRequester.requestWithJsonObject(1, "https://api.rewardads.example/ap/v1/sdk/media/joincampaign", joinOpenCampObj, AdPopcornManager.this);
                    }
                } catch (Exception ex) {
                    // If building or sending the request fails, only the spinner is removed; the
                    // user gets no alert.
                    AdPopcornManager.this.dismissProgressDialog();
                }
            }

        }
    };

    /******************************
     *  IAPClientRewardCallbackListener method override
     * **********************************/


    @Override
    public void onDidGiveRewardItemResult(boolean isSuccess, String campKey, int payItem, String transactionId) {
        // The handlers call these overrides on this object; each one passes the call to the app's
        // client reward listener and does nothing when none is set.
        if (this.clientRewardListener != null) {
            this.clientRewardListener.onDidGiveRewardItemResult(isSuccess, campKey, payItem, transactionId);
        }

    }

    @Override
    public void onGetRewardInfo(boolean canWithTotalReward, String total, APClientRewardItem[] pendingRewardItems) {
        if (this.clientRewardListener != null) {
            this.clientRewardListener.onGetRewardInfo(canWithTotalReward, total, pendingRewardItems);
        }


    }

    /**
     * parseClientRewardItems refreshes rewardSession before the list is checked, so the success
     * flag and total passed to onGetRewardInfo come from this same response.
     */
    public void handlePendingRewardItemsResponse(ApiResponse response) {
        try {
            if (response != null && response.getBody() != null) {
                List<APClientRewardItem> rewardItems = this.parseClientRewardItems(response.getBody());
                if (rewardItems == null) {
                    AdLog.log(this.context, "ADPOPCORN_CLIENT_REWARD", "rewardItem null", 0);
                }

                // An empty or unparsed list produces no callback, so the app hears nothing when
                // there are no pending rewards.
                if (rewardItems != null && rewardItems.size() > 0) {
                    APClientRewardItem[] pendingRewardArr = rewardItems.toArray(new APClientRewardItem[0]);
                    this.onGetRewardInfo(this.rewardSession.isSuccess(), this.rewardSession.getTotalReward(), pendingRewardArr);
                }
            } else {
                AdLog.log(this.context, "ADPOPCORN_CLIENT_REWARD", "callbackGetPendingRewardItems response Null", 0);
            }
        } catch (Exception e) {
            AdLog.log(this.context, "ADPOPCORN_CLIENT_REWARD", "callbackGetPendingRewardItems = \n " + e.getMessage(), 0);
            e.printStackTrace();
        }

    }

    public void handleRewardCompletedResponse(ApiResponse response) {
        try {
            AdLog.log(this.context, "ADPOPCORN_CLIENT_REWARD", "callbackOnRewardCompleted", 3);
            if (response != null && response.getBody() != null) {
                // RewardResult extracts the completion flag, reward count and reward key; the
                // transaction id comes from the request tag, which carries the payload passed when
                // the request was sent.
                RewardResult reward = new RewardResult(this.context, response.getBody());
                reward.parse();
                boolean completed = reward.isCompleted();
                int rewardCount = reward.getRewardCount();
                String rewardKey = reward.getRewardKey();
                String transactionId = response.getRequestTag();
                AdLog.log(this.context, "ADPOPCORN_CLIENT_REWARD", "callback On Reward Completed " + completed + "/" + rewardKey + "/" + rewardCount + "/" + transactionId, 3);
                this.onDidGiveRewardItemResult(completed, rewardKey, rewardCount, transactionId);
            }
        } catch (Exception exception) {
            AdLog.log(this.context, "ADPOPCORN_CLIENT_REWARD", "callbackOnRewardCompleted Exception - \n" + exception.getMessage(), 0);
            exception.printStackTrace();
        }

    }


    /**
     * A timeout, a false or missing Result, bad JSON or a thrown exception all report (false, 0,
     * ""); an empty body reports nothing at all.
     */
    private void handleEarnableRewardInfoResponse(ApiResponse response) {
        try {

            if (response != null && response.isTimeout()) {
                AdLog.log(this.context, this.logTagMain, "callbackGetEarnableRewardInfo timeout", 3);
                if (this.rewardInfoListener != null) {
                    this.rewardInfoListener.OnEarnableTotalRewardInfo(false, 0, "");
                }

                return;
            }

            if (response != null && response.getBody().length() > 0) {
                AdLog.log(this.context, this.logTagMain, "callbackGetEarnableRewardInfo httpString : " + response.getBody(), 3);

                boolean isSuccess = false;
                String totalReward = "";
                int totalCount = 0;

                try {
                    JSONObject resp = new JSONObject(response.getBody());
                    if (resp.has("Result")) {
                        isSuccess = resp.getBoolean("Result");
                    }

                    // On success, a missing TotalCount or TotalReward is reported as 0 or ""
                    // rather than treated as a failure.
                    if (resp.has("TotalCount")) {
                        totalCount = resp.getInt("TotalCount");
                    }

                    if (resp.has("TotalReward")) {
                        totalReward = resp.getString("TotalReward");
                    }
                } catch (Exception ignored) {
                }

                if (isSuccess) {
                    if (this.rewardInfoListener != null) {
                        this.rewardInfoListener.OnEarnableTotalRewardInfo(true, totalCount, totalReward);
                    }

                    return;
                }

                if (this.rewardInfoListener != null) {
                    this.rewardInfoListener.OnEarnableTotalRewardInfo(false, 0, "");
                }

                return;
            }

            return;
        } catch (Exception exception) {
            if (this.rewardInfoListener != null) {
                this.rewardInfoListener.OnEarnableTotalRewardInfo(false, 0, "");
            }

        }

    }

    /**
     * On success it copies the server's non-empty fields into the current ad and plays it;
     * playVideoAd then advances the cursor and this method returns early. Every failure path,
     * including a timeout or an exception, shows a toast and ends at the cursor step below.
     */
    private void handleShowVideoAdResponse(ApiResponse response) {
        try {

            APVideoError error;

            dismissProgressDialog();

            if (response != null && response.isTimeout()) {
                Toast.makeText(this.context, this.resources.videoErrorMessage, Toast.LENGTH_LONG).show();
            } else if (response != null && response.getBody().length() > 0) {
                AdLog.log(this.context, logTagVideo, "return string = " + response.getBody(), 3);

                boolean isSuccess = false;
                String redirectUrl = "";
                String AuthKey = "";
                int errorCode = 0;
                String partiImpUrl = "";
                String clickUrl = "";

                try {
                    JSONObject resp = new JSONObject(response.getBody());
                    // Each field keeps its default when absent or JSON null, so a partial response
                    // still plays with the ad's existing values.
                    if (resp.has("Result") && !resp.isNull("Result")) {
                        isSuccess = resp.getBoolean("Result");
                    }

                    if (resp.has("RedirectURL") && !resp.isNull("RedirectURL")) {
                        redirectUrl = resp.getString("RedirectURL");
                    }

                    if (resp.has("Auth") && !resp.isNull("Auth")) {
                        AuthKey = resp.getString("Auth");
                    }

                    if (resp.has("ResultCode") && !resp.isNull("ResultCode")) {
                        errorCode = resp.getInt("ResultCode");
                    }

                    if (resp.has("VideoImpressionURL") && !resp.isNull("VideoImpressionURL")) {
                        partiImpUrl = resp.getString("VideoImpressionURL");
                    }

                    if (resp.has("MoreClickReportURL") && !resp.isNull("MoreClickReportURL")) {
                        clickUrl = resp.getString("MoreClickReportURL");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isSuccess) {
                    // videoIndex still points at the ad whose join request produced this response,
                    // because showVideoAd does not move the cursor before sending.
                    VideoAd videoAd = this.videoAds.get(this.videoIndex);
                    if (redirectUrl != null && redirectUrl.length() > 0) {
                        videoAd.setRedirectUrl(redirectUrl);
                    }

                    if (AuthKey != null && AuthKey.length() > 0) {
                        videoAd.setAuth(AuthKey);
                    }

                    if (partiImpUrl != null && partiImpUrl.length() > 0) {
                        videoAd.setVideoImpressionUrl(partiImpUrl);
                    }

                    if (clickUrl != null && clickUrl.length() > 0) {
                        videoAd.setMoreClickReportUrl(clickUrl);
                    }

                    this.playVideoAd(this.context, videoAd);
                    return;
                }

                Toast.makeText(this.context, this.resources.videoErrorMessage, Toast.LENGTH_LONG).show();
                if (this.videoShowListener != null) {
                    // Server codes 980 and 999 both become error 999, 2000 is kept as "Already
                    // completed campaign", and every other code becomes 9999.
                    if (errorCode != 980 && errorCode != 999) {
                        if (errorCode == 2000) {
                            error = new APVideoError(2000, "Already completed campaign");
                            this.videoShowListener.OnShowVideoAdFailure(error);
                        } else {
                            error = new APVideoError(9999, "Unknown excepton");
                            this.videoShowListener.OnShowVideoAdFailure(error);
                        }
                    } else {
                        error = new APVideoError(999, "Terminated or invalid campaign");
                        this.videoShowListener.OnShowVideoAdFailure(error);
                    }
                }
            } else {
                Toast.makeText(this.context, this.resources.videoErrorMessage, Toast.LENGTH_LONG).show();
                if (this.videoShowListener != null) {
                    error = new APVideoError(9999, "Unknown excepton");
                    this.videoShowListener.OnShowVideoAdFailure(error);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(this.context, this.resources.videoErrorMessage, Toast.LENGTH_LONG).show();
            if (this.videoShowListener != null) {
                APVideoError error = new APVideoError(9999, "Unknown excepton");
                this.videoShowListener.OnShowVideoAdFailure(error);
            }
        }

        // Skips past the failed ad. Example with 3 ads: a failure at index 2 wraps the cursor to 0
        // and reports 5005; a failure at index 0 moves it to 1 and reports a successful load.
        if (this.videoIndex >= this.videoAds.size() - 1) {
            this.videoIndex = 0;
            if (this.videoLoadListener != null) {
                APVideoError error = new APVideoError(5005, "All loaded video shown");
                this.videoLoadListener.OnLoadVideoAdFailure(error);
            }
        } else {
            ++this.videoIndex;
            if (this.videoLoadListener != null) {
                this.videoLoadListener.OnLoadVideoAdSuccess();
            }
        }
    }


    /**
     * loadVideoAds has already set the cursor to 0; this replaces the ad list only on success with
     * at least one parsed ad.
     */
    private void handleLoadVideoAdResponse(ApiResponse response) {
        try {

            APVideoError error;

            this.dismissProgressDialog();
            // A timeout shows only a toast; the load listener gets no callback.
            if (response != null && response.isTimeout()) {
                Toast.makeText(this.context, this.resources.videoErrorMessage, Toast.LENGTH_LONG).show();
                return;
            }


            if (response != null && response.getBody().length() > 0) {
                AdLog.log(this.context, this.logTagVideo, "callbackLoadVideoAd httpString : " + response.getBody(), 3);
            } else {
                return;
            }

            boolean isSuccess = false;
            int errorCode = 0;
            String errorMessage = "";

            try {
                JSONObject resp = new JSONObject(response.getBody());
                if (resp.has("Result")) {
                    isSuccess = resp.getBoolean("Result");
                }

                if (resp.has("ResultCode")) {
                    errorCode = resp.getInt("ResultCode");
                }

                if (resp.has("ResultMsg")) {
                    errorMessage = resp.getString("ResultMsg");
                }
            } catch (Exception ignored) {
            }

            // Result true with an empty or unparsable list still fails, using the server's
            // ResultCode and ResultMsg or 0 and "" when they are absent.
            if (isSuccess) {
                this.videoAds = VideoAdDetailParser.parse(response.getBody());
                if (this.videoAds != null && this.videoAds.size() > 0) {
                    if (this.videoLoadListener != null) {
                        this.videoLoadListener.OnLoadVideoAdSuccess();
                    }

                    return;
                }

                if (this.videoLoadListener == null) {
                    return;
                }

                error = new APVideoError(errorCode, errorMessage);
                this.videoLoadListener.OnLoadVideoAdFailure(error);
            } else if (this.videoLoadListener != null) {
                error = new APVideoError(errorCode, errorMessage);
                this.videoLoadListener.OnLoadVideoAdFailure(error);
            }
        } catch (Exception e) {
            if (this.videoLoadListener != null) {
                APVideoError error = new APVideoError(9999, "Unknown excepton");
                this.videoLoadListener.OnLoadVideoAdFailure(error);
            }
        }

    }


    /**
     * On success it parses the campaign, shows a coupon dialog matching the current orientation
     * and reports OnOpenSuccess; closing the dialog later reports OnClosed. Every other outcome
     * reports OnOpenFailure.
     */
    private void handleOpenCampaignPageResponse(ApiResponse response) {
        try {
            dismissProgressDialog();

            if (response != null && response.getBody().length() > 0) {
                // The timeout check sits inside the non-empty-body branch, so a timed-out response
                // with an empty body falls through to the general failure below.
                if (response.isTimeout()) {
                    if (this.openCampaignListener != null) {
                        this.openCampaignListener.OnOpenFailure();
                    }

                    return;
                }

                if (response.getBody().length() > 0) {
                    try {
                        AdLog.log(this.context, this.logTagMain, "callbackOpenCampaignPage result = " + response.getBody(), 3);
                        JSONObject resultObj = new JSONObject(response.getBody());
                        if (resultObj.has("IsTest")) {
                            // The server's flag overwrites the static test mode, so the join
                            // request sent from this campaign's dialog goes to the matching host.
                            isTestMode = resultObj.getBoolean("IsTest");
                        }

                        boolean isSuccess = resultObj.getBoolean("Result");
                        // getString throws when Campaign is missing, so a success without a
                        // campaign ends in the JSONException branch and reports OnOpenFailure.
                        if (isSuccess && resultObj.getString("Campaign") != null) {
                            this.campaign = CampaignParser.parseCampaign(this.context, resultObj.getString("Campaign"));
                            AdLog.log(this.context, this.logTagMain, "callbackOpenCampaignPage success", 3);
                            if (this.isLandscape(this.context)) {
                                // The two branches differ only in the landscape flag passed to the
                                // dialog; each clears campaignDialog on dismiss so a closed dialog
                                // is not kept.
                                this.campaignDialog = new CouponDialog(this.context, PopupDialogs.getThemeStyle(this.context), this.campaign, this.resources, true, this.joinClickListener, false);
                                this.campaignDialog.show();
                                this.campaignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (AdPopcornManager.this.campaignDialog != null) {
                                            AdPopcornManager.this.campaignDialog = null;
                                        }

                                        if (AdPopcornManager.this.openCampaignListener != null) {
                                            AdPopcornManager.this.openCampaignListener.OnClosed();
                                        }

                                    }
                                });
                            } else {
                                this.campaignDialog = new CouponDialog(this.context, PopupDialogs.getThemeStyle(this.context), this.campaign, this.resources, false, this.joinClickListener, false);
                                this.campaignDialog.show();
                                this.campaignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (AdPopcornManager.this.campaignDialog != null) {
                                            AdPopcornManager.this.campaignDialog = null;
                                        }

                                        if (AdPopcornManager.this.openCampaignListener != null) {
                                            AdPopcornManager.this.openCampaignListener.OnClosed();
                                        }

                                    }
                                });
                            }

                            if (this.openCampaignListener != null) {
                                this.openCampaignListener.OnOpenSuccess();
                            }

                            return;
                        }

                        if (this.openCampaignListener != null) {
                            this.openCampaignListener.OnOpenFailure();
                        }

                        return;
                    } catch (JSONException jsonException) {
                        if (this.openCampaignListener != null) {
                            this.openCampaignListener.OnOpenFailure();
                        }

                        return;
                    }
                }
            }

            if (this.openCampaignListener != null) {
                this.openCampaignListener.OnOpenFailure();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (this.openCampaignListener != null) {
                this.openCampaignListener.OnOpenFailure();
            }
        }

    }

    /**
     * The general listener is told first; then the store listener registered under the given app
     * key, if any, is told.
     */
    public void notifyOfferWallClosed(String appkey) {
        if (this.eventListener != null) {
            AdLog.log(this.context, "AP_OFFER", "called onClosedOfferWallPage", 3);
            this.eventListener.OnClosedOfferWallPage();
        }

        if (appkey != null && this.onestoreListeners != null) {
            IOnestoreEventListener listener = this.onestoreListeners.get(appkey);
            if (listener != null) {
                listener.OnClosedOfferWallPage();
            }
        }


    }

    public void notifyCompletedCampaign() {
        if (this.eventListener != null) {
            AdLog.log(this.context, "AP_OFFER", "called OnCompletedCampaign", 3);
            this.eventListener.OnCompletedCampaign();
        }

    }

    public void notifyAgreePrivacy() {
        if (this.eventListener != null) {
            AdLog.log(this.context, "AP_OFFER", "called OnAgreePrivacy", 3);
            this.eventListener.OnAgreePrivacy();
        }

    }

    public void notifyDisagreePrivacy() {
        if (this.eventListener != null) {
            AdLog.log(this.context, "AP_OFFER", "called onDisagreePrivacy", 3);
            this.eventListener.OnDisagreePrivacy();
        }

    }


    /**
     * When no package name is given, the configured app key is used to look up the listener, which
     * matches listeners registered under the app key.
     */
    public void notifyParticipated(String campaignKey, String campaignName, String appkey, String packageName) {
        if (packageName == null) {
            packageName = this.getSdkConfig().getAppKey();
        }

        if (packageName != null && this.onestoreListeners != null) {
            IOnestoreEventListener listener = this.onestoreListeners.get(packageName);
            if (listener != null) {
                listener.OnParticipatedSuccess(campaignKey, campaignName, appkey);
            }
        }

    }

    public void notifyVideoAdClosed() {
        if (this.videoShowListener != null) {
            this.videoShowListener.OnVideoAdClose();
        }

    }

    /**
     * Static so openBrowser can start activities without an instance; the caller has to clear or
     * replace it.
     */
    public static void setCurrentActivity(Activity act) {
        currentActivity = act;
    }

    /**
     * Success resets the cursor to 0, stores the parsed popups, reports success and preloads the
     * first image. Success with no popups reports 1000. A false result resets the cursor to -1 and
     * reports the server's code. A timeout or empty body produces no callback and leaves the
     * cursor as it was.
     */
    private void handleLoadPopupAdResponse(ApiResponse response) {
        try {
            if (response != null && response.isTimeout()) {
                AdLog.log(this.context, "ADPOPCORN", "callbackLoadPopupAd timeout", 3);
                return;
            }

            if (response != null && response.getBody().length() > 0) {
                AdLog.log(this.context, "ADPOPCORN", "callbackLoadPopupAd return string = " + response.getBody(), 3);
                boolean isSuccess = false;
                String resultMsg = "";
                int resultCode = 0;

                // Bad JSON throws to the outer catch, which resets the cursor to -1 and reports
                // 9999.
                JSONObject resultObj = new JSONObject(response.getBody());
                if (resultObj.has("Result")) {
                    isSuccess = resultObj.getBoolean("Result");
                }

                if (resultObj.has("ResultCode")) {
                    resultCode = resultObj.getInt("ResultCode");
                }

                if (resultObj.has("ResultMsg")) {
                    resultMsg = resultObj.getString("ResultMsg");
                }

                APPopupAdError error;
                if (isSuccess) {
                    AdLog.log(this.context, "ADPOPCORN", "callbackLoadPopupAd success", 3);
                    this.popupIndex = 0;
                    this.popupAds = PopupAdParser.parse(this.context, response.getBody());
                    if (this.popupAds != null && this.popupAds.size() > 0) {
                        if (this.popupAdListener != null) {
                            this.popupAdListener.OnLoadPopupAdSuccess();
                        }

                        this.showPopupPage();
                        return;
                    }

                    AdLog.log(this.context, "ADPOPCORN", "callbackLoadPopupAd success, but no Ad", 3);
                    error = new APPopupAdError(1000, "Can not find available campaign");
                } else {
                    this.popupIndex = -1;
                    if (this.popupAdListener == null) {
                        return;
                    }

                    error = new APPopupAdError(resultCode, resultMsg);
                }

                this.popupAdListener.OnLoadPopupAdFailure(error);
            }
        } catch (Exception e) {
            this.popupIndex = -1;
            if (this.popupAdListener != null) {
                APPopupAdError error = new APPopupAdError(9999, "Unknown excepton");
                this.popupAdListener.OnLoadPopupAdFailure(error);
            }
        }

    }


    private void dismissAlertDialog() {
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }

    }

    // preloads the image of the current popup ad for the current orientation
    private void showPopupPage() {
        // Falls back to the portrait image when no activity has been attached yet; an index
        // outside the list throws, and the catch skips the preload.
        try {
            String imageUrl;
            if (this.topActivity != null) {
                Configuration config = this.topActivity.getResources().getConfiguration();
                if (config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    imageUrl = this.popupAds.get(this.popupIndex).getLandscapeImageUrl();
                } else {
                    imageUrl = this.popupAds.get(this.popupIndex).getPortraitImageUrl();
                }
            } else {
                imageUrl = this.popupAds.get(this.popupIndex).getPortraitImageUrl();
            }
            ImageLoader.load(this.context, imageUrl, 0, 0);
        } catch (Exception ignored) {
        }

    }


    /**
     * Does nothing if the configuration does not exist yet.
     */
    public void setMarket(String market) {
        if (this.sdkConfig != null) {
            this.sdkConfig.setMarket(market);
        }
    }


    /**
     * The sentinel default tells "never saved" apart from any saved value, including an empty one.
     * A saved id is pushed into config and rewardStore through saveUserId without logging again.
     */
    public String restoreUserId(Context context) {
        try {
            String restoreUSN = PreferenceStore.getInstance().getString(context, "adpopcorn_parameter", "adpopcorn_sdk_usn", "__UNDEFINED__USN__");
            if (!restoreUSN.equals("__UNDEFINED__USN__")) {
                AdLog.log(context, "AP_OFFER", "restoreUsn : " + restoreUSN, 3);
                this.saveUserId(context, restoreUSN, true);
                return restoreUSN;
            }
        } catch (Exception ignored) {
        }
        return this.userId;
    }


    /**
     * Uses the same sentinel pattern, so only a market that was actually saved overrides the
     * current one.
     */
    public void syncMarketFromPreferences(Context context) {
        try {
            String market = PreferenceStore.getInstance().getString(context, "adpopcorn_parameter", "adpopcorn_sdk_market", "__UNDEFINED__MARKET__");
            if (!market.equals("__UNDEFINED__MARKET__")) {
                this.setMarket(market);
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * rewardStore is rebuilt because pending-reward requests carry the user id; keyStore is left
     * alone because its keys hold only the app key and hash key.
     */
    public void updateUserId(String newUserId) {
        try {
            if (this.sdkConfig != null) {
                this.sdkConfig.setUsn(newUserId);
            }
            if (this.rewardStore != null && this.sdkConfig != null) {
                this.rewardStore.setKeys(this.sdkConfig.getAppKey(), this.sdkConfig.getUsn(), this.sdkConfig.getHashKey());
            }

        } catch (Exception ex) {
        }

    }


    /**
     * Nulling the field after dismissing lets the next showProgressDialog create a fresh dialog
     * and makes a second call harmless.
     */
    private void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }


    /**
     * Shows a spinner only when the context is an Activity that is not finishing; a non-Activity
     * context makes the cast throw, and no spinner appears.
     */
    public void showProgressDialog() {
        try {
            Activity ex = (Activity) this.context;
            if (!ex.isFinishing()) {
                this.dismissProgressDialog();
                this.progressDialog = new PopupDialogs.PopupParams(this.context, PopupDialogs.getThemeStyle(this.context));
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            }
        } catch (Exception ignored) {
        }

    }


    /**
     * Read by checkClientRewardSetting and loadPendingRewardsIfEnabled, which both require a
     * listener before client rewards are used.
     */
    public boolean hasClientRewardCallback() {
        return this.clientRewardListener != null;
    }

    public void setRewardFlag(boolean isExistReward) {
        this.rewardFlag = isExistReward;
    }


    public void setEventListener(IAdPOPcornEventListener eventListener) {
        this.eventListener = eventListener;
    }


    /**
     * Besides returning the items, it overwrites every rewardSession field, which later
     * complete-reward requests depend on. If parse() throws, the exception propagates and the
     * session keeps its previous values.
     */
    protected List<APClientRewardItem> parseClientRewardItems(String response) throws JSONException {
        ClientRewardParser parser = new ClientRewardParser(this.context, response);
        List<APClientRewardItem> list = parser.parse();
        this.rewardSession.setSuccess(parser.isSuccess());
        this.rewardSession.setUsn(parser.getUsn());
        this.rewardSession.setResultCode(parser.getResultCode());
        this.rewardSession.setMacInfo(parser.getMacInfo());
        this.rewardSession.setTotalReward(parser.getTotalReward());
        this.rewardSession.setPendingResult(parser.getPendingResult());
        return list;
    }

    public void onPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    }


    /**
     * With a cached advertising id the request is sent at once; otherwise RewardKeyRunnable runs
     * on a new thread, and RewardTaskCallback sends the same request once an id arrives.
     */
    public void giveRewardItemWithKey(final String transid, final String payload) {
        AdLog.log(this.context, "ADPOPCORN_CLIENT_REWARD", "didGiveRewardItemWithRewardKey", 3);

        try {
            if (this.sdkConfig.getAdIdFetched()) {
                this.sendCompleteRewardForUnity(transid, payload, this.sdkConfig.getAdid());
            } else {
                (new Thread(new RewardKeyRunnable(this, transid, payload))).start();
            }
        } catch (Exception exception) {
            AdLog.log(this.context, "ADPOPCORN_CLIENT_REWARD", "didGiveRewardItemWithRewardKey Exception - \n " + exception.getMessage(), 0);
            exception.printStackTrace();
        }

    }


    /**
     * Sets the cursor to the first ad before sending; the ad list itself is replaced only by a
     * successful response.
     */
    public void loadVideoAds(Context context, final IAPLoadVideoAdEventListener listener) {
        try {
            this.context = context;
            this.videoLoadListener = listener;
            this.videoIndex = 0;
            if (this.apiRequester == null) {
                this.apiRequester = new ApNetworkController(context);
            }
            this.apiRequester.requestWithString(17, "https://api.rewardads.example/ap/v1/sdk/video/videolist", this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    public void loadPopupAds(Context context, final IAPPopupAdEventListener listener) {
        try {
            this.context = context;
            this.popupAdListener = listener;

            // The old list is emptied before the request, so showPopupAd finds nothing to show
            // until the new response arrives, even if the cursor is not -1.
            if (this.popupAds != null) {
                this.popupAds.clear();
            }

            if (this.apiRequester == null) {
                this.apiRequester = new ApNetworkController(context);
            }

            this.apiRequester.requestWithString(22, "https://api.rewardads.example/ap/v1/sdk/media/popup", this);
            // This action type is not open_offerwall, so it is only added to the stored queue for
            // a later flush.
            this.collectAction("load_popup_ad", "");
        } catch (Exception exception) {
            if (listener != null) {
                APPopupAdError error = new APPopupAdError(9999, "Unknown excepton");
                listener.OnLoadPopupAdFailure(error);
            }
        }

    }

    /**
     * Shows the popup at the cursor and reports success and an impression action. Each dismissal
     * moves the cursor on: with 2 popups, closing index 0 moves it to 1 and preloads that image;
     * closing index 1 sets -1 and reports 5005. OnPopupAdClose fires on every dismissal.
     */
    public void showPopupAd(Activity activity) {
        try {
            DisplayUtil.init(activity);
            // A cursor of -1 is reported as 5003 through the show-failure callback, and nothing is
            // displayed.
            if (this.popupIndex == -1 && this.popupAdListener != null) {
                APPopupAdError error = new APPopupAdError(5003, "No Popup Ad Loaded");
                this.popupAdListener.OnShowPopupAdFailure(error);
            } else {
                this.context = activity;
                this.topActivity = activity;
                if (this.popupAds != null && this.popupAds.size() > 0) {
                    PopupAd popupAd = this.popupAds.get(this.popupIndex);
                    if (popupAd != null) {
                        boolean isLandscape = false;
                        if (this.topActivity != null) {
                            Configuration config = this.topActivity.getResources().getConfiguration();
                            if (config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                isLandscape = true;
                            }
                        }

                        Dialog popupAdDialog = new PopupAdDialog(this.topActivity, PopupDialogs.getThemeStyle(this.context), isLandscape, popupAd);
                        popupAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                try {
                                    if (AdPopcornManager.this.popupIndex >= AdPopcornManager.this.popupAds.size() - 1) {
                                        AdPopcornManager.this.popupIndex = -1;
                                        if (AdPopcornManager.this.popupAdListener != null) {
                                            APPopupAdError error = new APPopupAdError(5005, "All loaded popup ad shown");
                                            AdPopcornManager.this.popupAdListener.OnLoadPopupAdFailure(error);
                                        }
                                    } else {
                                        ++AdPopcornManager.this.popupIndex;
                                        if (AdPopcornManager.this.popupAdListener != null) {
                                            AdPopcornManager.this.popupAdListener.OnLoadPopupAdSuccess();
                                        }

                                        AdPopcornManager.this.showPopupPage();
                                    }
                                } catch (Exception ignored) {
                                } finally {
                                    if (AdPopcornManager.this.popupAdListener != null) {
                                        AdPopcornManager.this.popupAdListener.OnPopupAdClose();
                                    }

                                }

                            }
                        });
                        popupAdDialog.show();
                        // The impression is recorded with the popup's own impression data and
                        // queued until the next flush.
                        this.collectAction("impression_popup_ad", popupAd.getImpressionData());
                        if (this.popupAdListener != null) {
                            this.popupAdListener.OnShowPopupAdSuccess();
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (this.popupAdListener != null) {
                APPopupAdError error = new APPopupAdError(9999, "Unknown excepton");
                this.popupAdListener.OnShowPopupAdFailure(error);
            }
        }

    }

    /**
     * Requires a prior loadVideoAds; a cursor of -1 is reported as 5003 through the load listener,
     * not the show listener. An ad that has an auth key first goes through a join request (code
     * 18) whose response plays it; an ad without one is played at once.
     */
    public void showVideoAd(Context context, IAPShowVideoAdEventListener listener) {
        try {
            if (this.videoIndex == -1 && this.videoLoadListener != null) {
                APVideoError error = new APVideoError(5003, "No Video Ad Loaded");
                this.videoLoadListener.OnLoadVideoAdFailure(error);
                return;
            }

            this.context = context;
            this.videoShowListener = listener;
            // String resources are reloaded because toasts in the response handler use them.
            this.resources = StringResources2.getInstance();
            this.resources.load();
            if (this.videoAds != null && this.videoAds.size() > 0) {
                VideoAd videoAd = this.videoAds.get(this.videoIndex);
                if (videoAd != null && videoAd.getAuth() != null && videoAd.getAuth().length() > 0) {
                    this.showProgressDialog();
                    if (this.apiRequester == null) {
                        this.apiRequester = new ApNetworkController(context);
                    }

                    JSONObject obj = new JSONObject();
                    obj.put("auth", videoAd.getAuth());
                    obj.put("network", NetworkUtil.getNetworkType(context));
                    if (isTestMode) {
                        this.apiRequester.requestWithJsonObject(18, "https://api-staging.rewardads.example/ap/v1/sdk/video/joinvideocampaign", obj, this);
                    } else {
                        this.apiRequester.requestWithJsonObject(18, "https://api.rewardads.example/ap/v1/sdk/video/joinvideocampaign", obj, this);
                    }
                } else {
                    this.playVideoAd(context, videoAd);
                }

                return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // The spinner shown before the join request is removed, and 9999 goes to the listener
            // passed in, not the stored one.
            this.dismissProgressDialog();
            if (listener != null) {
                APVideoError error = new APVideoError(9999, "Unknown excepton");
                listener.OnShowVideoAdFailure(error);
            }
        }

    }

    /**
     * Starts the video activity, reports success, then moves the cursor. With 2 ads, playing index
     * 0 moves it to 1; playing index 1 sets -1 and reports 5005, so the next showVideoAd reports
     * 5003 until the ads are loaded again.
     */
    private void playVideoAd(Context context, VideoAd videoAd) {
        try {
            this.startVideoAdActivity(videoAd.getCampaignKey(), videoAd.getAuth(), videoAd.getAverageRating(), videoAd.getLandscapeImageUrl(), videoAd.getClickAction(), videoAd.getDescription(), videoAd.getIconImageUrl(), videoAd.getName(), videoAd.getNumberOfDownloads(), videoAd.getRedirectUrl(), videoAd.getVideoUrl(), videoAd.getAdType(), videoAd.isAutoRedirect(), videoAd.getRewardName(), videoAd.getSkipAllowSeconds(), videoAd.getVideoImpressionUrl(), videoAd.getMoreClickReportUrl(), videoAd.getPartiTypeCode(), videoAd.getCampaignCondition());
            if (this.videoShowListener != null) {
                this.videoShowListener.OnShowVideoAdSuccess();
            }

            if (this.videoIndex >= this.videoAds.size() - 1) {
                this.videoIndex = -1;
                if (this.videoLoadListener != null) {
                    APVideoError error = new APVideoError(5005, "All loaded video shown");
                    this.videoLoadListener.OnLoadVideoAdFailure(error);
                }
            } else {
                ++this.videoIndex;
                if (this.videoLoadListener != null) {
                    this.videoLoadListener.OnLoadVideoAdSuccess();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }


    /**
     * The spinner shown here is dismissed by handleOpenCampaignPageResponse; a failure while
     * building the request reports OnOpenFailure, and the spinner may stay up.
     */
    public void openCampaignPage(Context context, String campaignKey, final IAPOpenCampaignPageEventListener listener) {
        try {
            this.context = context;
            this.openCampaignListener = listener;
            if (this.apiRequester == null) {
                this.apiRequester = new ApNetworkController(context);
            }

            JSONObject obj = new JSONObject();
            obj.put("campaign_key", campaignKey);
            this.showProgressDialog();
            this.apiRequester.requestWithJsonObject(25, "https://api.rewardads.example/ap/v1/sdk/media/opencampaignpage", obj, this);
        } catch (Exception exception) {
            if (this.openCampaignListener != null) {
                this.openCampaignListener.OnOpenFailure();
            }
        }

    }


    /**
     * playVideoAd passes the campaign key in the first parameter, which is sent as the "cKey"
     * extra. Every extra key name must match what ApVideoAdActivity reads, and any launch failure
     * is swallowed.
     */
    private void startVideoAdActivity(String appkey, String authKey, double averageRating, String landscapeImageURL, String clickAction, String campaignDescription, String iconImageURL, String campaignName, String numberOfDownloads, String redirectURL, String videoURL, int adType, boolean autoRedirect, String rewardName, int skipAllowSeconds, String videoImpressionURL, String moreClickReportURL, int partiTypeCode, String campaignCondition) {
        try {
            Intent detailIntent = (new Intent(this.context, ApVideoAdActivity.class)).putExtra("cKey", appkey).putExtra("joinAuth", authKey).putExtra("averageRating", averageRating).putExtra("landscapeImageURL", landscapeImageURL).putExtra("clickAction", clickAction).putExtra("campaignDescription", campaignDescription).putExtra("iconImageURL", iconImageURL).putExtra("campaignName", campaignName).putExtra("numberOfDownloads", numberOfDownloads).putExtra("redirectURL", redirectURL).putExtra("videoURL", videoURL).putExtra("ADType", adType).putExtra("AutoRedirect", autoRedirect).putExtra("fromVideoAPI", true).putExtra("rewardName", rewardName).putExtra("skipAllowSeconds", skipAllowSeconds).putExtra("videoImpressionURL", videoImpressionURL).putExtra("moreClickReportURL", moreClickReportURL).putExtra("PartiTypeCode", partiTypeCode).putExtra("campaignCondition", campaignCondition);
            // So the start also works when this.context is not an Activity.
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(detailIntent);
        } catch (Exception ignored) {
        }

    }

    /**
     * Returns false when no activity has been registered with setCurrentActivity or when starting
     * the view intent throws.
     */
    public static boolean openBrowser(String url) {
        try {
            if (currentActivity != null) {
                Intent newIntent = new Intent("android.intent.action.VIEW");
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.setData(Uri.parse(url));
                currentActivity.startActivity(newIntent);
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Makes the activity the target for later dialogs and layout choices, and reloads strings and
     * display metrics for it.
     */
    public void attachActivity(Activity activity) {
        this.context = activity;
        this.topActivity = activity;
        this.resources = StringResources2.getInstance();
        this.resources.load();
        DisplayUtil.init(activity);
        if (this.topActivity != null) {
            this.topActivity.getResources().getConfiguration();
        }

    }


    /**
     * Sends the whole stored queue as one array under "action"; it stays stored until
     * handleCollectActionResponse sees Result true. Corrupt stored JSON throws and is swallowed,
     * and nothing is sent.
     */
    public void flushPendingActions() {
        try {
            String pendingActions = PreferenceStore.getInstance().getString(this.context, "adpopcorn_action", "collected_action_list", "");
            if (pendingActions != null && pendingActions.length() > 0) {
                AdLog.log(this.context, "ADPOPCORN", "flushAdPopcornAction activity exists", 2);
                JSONArray jsonArray = new JSONArray(pendingActions);
                if (this.apiRequester == null) {
                    this.apiRequester = new ApNetworkController(this.context);
                }
                String url = "https://api.rewardads.example/ap/v1/sdk/behavior/action";

                if (isTestMode) {
                    url = "https://api-staging.rewardads.example/ap/v1/sdk/behavior/action";
                }
                this.apiRequester.requestWithJsonArray(20, url, "action", jsonArray, this);
            }
        } catch (Exception ignored) {
        }

    }


    /**
     * Returns whether the screen counts as landscape. An activity that already requests an
     * orientation is left as is. Otherwise, unless the allScreenOrientation flag is set, it is
     * locked to its current orientation. Example: unspecified request, no saved flags, device in
     * landscape, gives SENSOR_LANDSCAPE (landscape_sensor defaults to true) and returns true.
     */
    public boolean applyScreenOrientation(Activity activity) {
        try {
            AdLog.log(this.context, "AP_OFFER", "setScreenConfiguration : " + activity.getRequestedOrientation(), 3);
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                Configuration config = activity.getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return true;
                }

                return false;
            }
        } catch (Exception ignored) {
        }

        boolean isSupportAllScreenOrientation = PreferenceStore.getInstance().getBoolean(this.context, "adpopcorn_sdk_flag", "allScreenOrientation", false);
        Configuration config = activity.getResources().getConfiguration();
        AdLog.log(this.context, "AP_OFFER", "isSupportAllScreenOrientation : " + isSupportAllScreenOrientation + ", config.orientation : " + config.orientation, 3);
        if (!isSupportAllScreenOrientation) {
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // portrait_sensor defaults to false, so portrait is locked to a fixed portrait
                // orientation unless the flag was saved as true.
                boolean portraitSwitch = PreferenceStore.getInstance().getBoolean(this.context, "adpopcorn_sdk_flag", "portrait_sensor", false);
                if (portraitSwitch) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                return false;
            }

            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                boolean landscapeSwitch = PreferenceStore.getInstance().getBoolean(this.context, "adpopcorn_sdk_flag", "landscape_sensor", true);
                if (landscapeSwitch) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                return true;
            }
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }

        // An undefined or square orientation returns false without locking anything.
        return false;
    }


    /**
     * Builds and shows the offer wall dialog with the current theme, the landscape flag, freshly
     * loaded strings and the requested tab; any failure is only printed.
     */
    public void showOfferWallDialog(Activity parentActive, String tab) {
        try {

            DisplayUtil.init(parentActive);

            final StringResources2 resources = StringResources2.getInstance();
            resources.load();
            int theme = PopupDialogs.getThemeStyle(parentActive);
            // The translucent flag is derived from which theme PopupDialogs chose.
            boolean isTranslucent = theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
            Configuration config = parentActive.getResources().getConfiguration();
            boolean isVerticalLock = false;

            if (config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isVerticalLock = true;
            }

            new OfferWallDialog(parentActive, theme, isVerticalLock, resources, isTranslucent, tab).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records a timestamped action; additional_data is left out when empty. Type "open_offerwall"
     * first flushes the stored queue and then sends itself at once as a one-element array. Every
     * other type is appended to the stored queue: a stored [A] plus new action B becomes [A, B].
     */
    public void collectAction(String actionType, String additionalData) {
        try {
            AdLog.log(this.context, "ADPOPCORN", "collectAdpopcornAction : " + actionType + ", params : " + additionalData, 2);
            JSONObject actionObj = new JSONObject();
            actionObj.put("action_type", actionType);
            if (additionalData != null && additionalData.length() > 0) {
                actionObj.put("additional_data", additionalData);
            }

            actionObj.put("action_timestamp", Calendar.getInstance().getTimeInMillis());
            if (actionType.equals("open_offerwall")) {
                this.flushPendingActions();
                if (this.apiRequester == null) {
                    this.apiRequester = new ApNetworkController(this.context);
                }

                JSONArray resultActArr = new JSONArray();
                resultActArr.put(actionObj);

                String url = "https://api.rewardads.example/ap/v1/sdk/behavior/action";
                if (isTestMode) {
                    url = "https://api-staging.rewardads.example/ap/v1/sdk/behavior/action";
                }
                this.apiRequester.requestWithJsonArray(20, url, "action", resultActArr, this);
            } else {
                String pendingActions = PreferenceStore.getInstance().getString(this.context, "adpopcorn_action", "collected_action_list", "");
                JSONArray jsonArray;
                if (pendingActions != null && pendingActions.length() > 0) {
                    // Corrupt stored JSON throws here and the catch drops the new action, so the
                    // queue is left unchanged.
                    jsonArray = new JSONArray(pendingActions);
                } else {
                    jsonArray = new JSONArray();
                }

                jsonArray.put(actionObj);
                PreferenceStore.getInstance().putString(this.context, "adpopcorn_action", "collected_action_list", jsonArray.toString());
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * When silent is true the log line is skipped, which is how restoreUserId re-saves without
     * logging. Saving updates config and rewardStore through updateUserId.
     */
    public void saveUserId(Context context, String usn, boolean silent) {
        try {
            if (!silent) {
                AdLog.log(context, "ADPOPCORN", "AdPopcorn >> setUserId : " + usn, 2);
            }
            PreferenceStore.getInstance().putString(context, "adpopcorn_parameter", "adpopcorn_sdk_usn", usn);

            this.updateUserId(usn);

        } catch (Exception ignored) {
        }
    }


    /**
     * Stored in the same preference group as the user id.
     */
    public void saveUserAgreement(Context context, boolean isEnable) {
        PreferenceStore.getInstance().putBoolean(context, "adpopcorn_parameter", "check_user_agreement", isEnable);
    }


    /**
     * Any key name is written into config, but only the four app-key and hash-key names rebuild
     * rewardStore and keyStore; other names return after the config update. The two branches
     * differ only in what they log, and the hash key value is masked.
     */
    public void changeSdkKey(String keyName, String key) {
        try {
            if (this.sdkConfig != null) {
                this.sdkConfig.setParameter(keyName, key);
            }

            if (!keyName.equals("igaworks_app_key") && !keyName.equals("adpopcorn_app_key")) {
                if (!keyName.equals("igaworks_hash_key") && !keyName.equals("adpopcorn_hash_key")) {
                    return;
                }

                this.rewardStore.setKeys(this.sdkConfig.getAppKey(), this.sdkConfig.getUsn(), this.sdkConfig.getHashKey());
                this.keyStore.setKeys(this.sdkConfig.getAppKey(), this.sdkConfig.getHashKey(), this.context);
                AdLog.log(this.context, "AP_OFFER", "change adpopcorn sdk hash key : " + (this.sdkConfig.getHashKey() != null ? "****" : null), 3);
            } else {
                this.rewardStore.setKeys(this.sdkConfig.getAppKey(), this.sdkConfig.getUsn(), this.sdkConfig.getHashKey());
                this.keyStore.setKeys(this.sdkConfig.getAppKey(), this.sdkConfig.getHashKey(), this.context);
                AdLog.log(this.context, "AP_OFFER", "change adpopcorn sdk app key : " + this.sdkConfig.getAppKey(), 3);
            }
        } catch (Exception ignored) {
        }

    }


    /**
     * One listener per app key; adding again under the same key replaces the earlier listener.
     */
    public void addOnestoreListener(String appKey, IOnestoreEventListener listener) {
        try {
            if (this.onestoreListeners == null) {
                this.onestoreListeners = new HashMap<>();
            }
            this.onestoreListeners.put(appKey, listener);
        } catch (Exception ignored) {
        }

    }

    /**
     * The map goes back to null once empty, matching the null checks in the notify methods.
     */
    public void removeOnestoreListener(String appKey) {
        try {
            if (this.onestoreListeners != null) {
                this.onestoreListeners.remove(appKey);
                if (this.onestoreListeners.isEmpty()) {
                    this.onestoreListeners = null;
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * The spinner is dismissed by handleBenefitMetadataResponse, or here if building the request
     * throws. The test-mode flag chooses between the dev and prod metadata hosts.
     */
    public void requestBenefitPlacement(String placementId, ApBenefitPlacementEventListener listener) {
        try {
            this.benefitPlacementListener = listener;
            this.showProgressDialog();
            String rawUrl = "media_key=" + this.sdkConfig.getAppKey();
            rawUrl = rawUrl + "&usn=" + this.sdkConfig.getUsn();
            rawUrl = rawUrl + "&placement_id=" + placementId;
            if (this.apiRequester == null) {
                this.apiRequester = new ApNetworkController(this.context);
            }

            if (isTestMode) {
                this.apiRequester.requestWithStrings(37, "https://benefits-dev.rewardads.example/metadata?" + rawUrl, placementId, this);
            } else {
                this.apiRequester.requestWithStrings(37, "https://benefits-prod.rewardads.example/metadata?" + rawUrl, placementId, this);
            }
        } catch (Exception exception) {
            this.dismissProgressDialog();
        }

    }

    public void setClientRewardEnabled(boolean isEnable) {
        this.clientRewardEnabled = isEnable;
    }

    /**
     * Checks only the second reward-type key name, not the first one that getInstance prefers. It
     * throws a RuntimeException when the type is "client" and no reward listener is set, and
     * NameNotFoundException reaches the caller. getInstance here may create the singleton.
     */
    public void checkClientRewardSetting(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String rewardType = "";
        if (appInfo.metaData.containsKey("igaworks_reward_server_type")) {
            rewardType = (String) appInfo.metaData.get("igaworks_reward_server_type");
        }

        boolean isClientType = false;
        if (rewardType != null && rewardType.equals("client")) {
            isClientType = true;
        }

        if (isClientType && !getInstance(context).hasClientRewardCallback()) {
            AdLog.logError(context, "Environment setting fail", new Throwable().getStackTrace(), "you should set IAdPOPcornRewardItemCallbackListener. Because 'igaworks_reward_server_type' property is set 'client' in your 'AndroidManifest.xml'", 0);
            AdLog.log(context, "ADPOPCORN", "you should set IAdPOPcornRewardItemCallbackListener. Because 'igaworks_reward_server_type' property is set 'client' in your 'AndroidManifest.xml'", 0);
            throw new RuntimeException("you should set IAdPOPcornRewardItemCallbackListener. Because 'igaworks_reward_server_type' property is set 'client' in your 'AndroidManifest.xml'");
        }
    }

    /**
     * Requests pending rewards with the cached advertising id or, if none has been fetched yet, on
     * a new thread after the ad-info lookup. A null lookup result sends nothing.
     */
    public void loadPendingRewardsIfEnabled(final boolean force) {
        try {
            if (!this.clientRewardEnabled || !this.hasClientRewardCallback()) {
                return;
            }

            if (this.sdkConfig.getAdIdFetched()) {
                this.requestPendingClientReward(this.sdkConfig.getAdid());
            } else {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AdIdLoader.getInstance(AdPopcornManager.this.context).requestAdInfo(AdPopcornManager.this.context, new AdIdClient.AdInfoCallback() {
                            @Override
                            public void onResult(AdIdClient.AdInfo response) {
                                if (response != null) {
                                    AdPopcornManager.this.requestPendingClientReward(response.getId());
                                }

                            }
                        });
                    }
                })).start();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }


    /**
     * The listener is stored before sending, and handleEarnableRewardInfoResponse reports the
     * outcome to it; this method has no exception handling of its own.
     */
    public void requestRewardInfo(IAPRewardInfoCallbackListener listener) {
        this.rewardInfoListener = listener;

        if (this.apiRequester == null) {
            this.apiRequester = new ApNetworkController(this.context);
        }

        if (isTestMode) {
            this.apiRequester.requestWithString(21, "https://api-staging.rewardads.example/ap/v1/sdk/media/offerwallsummary", this);
        } else {
            this.apiRequester.requestWithString(21, "https://api.rewardads.example/ap/v1/sdk/media/offerwallsummary", this);
        }

    }

    /**
     * No spinner is shown; every outcome, including a failure while building the request, reaches
     * the listener as OnParticipateResult.
     */
    public void tryParticipateCampaign(String campaignKey, IAdPopcornParticipateEventListener listener) {
        try {
            this.participateListener = listener;
            if (this.apiRequester == null) {
                this.apiRequester = new ApNetworkController(this.context);
            }

            JSONObject obj = new JSONObject();
            obj.put("campaign_key", campaignKey);
            this.apiRequester.requestWithJsonObject(24, "https://api.rewardads.example/ap/v1/sdk/media/tryparticipatecampaign", obj, this);
        } catch (Exception exception) {
            if (this.participateListener != null) {
                this.participateListener.OnParticipateResult(false, 200, "Exception", null);
            }
        }

    }

    /**
     * rewardStore builds the body from its stored keys and the advertising id; a null body sends
     * nothing. handlePendingRewardItemsResponse handles the response and refreshes rewardSession.
     */
    private void requestPendingClientReward(String oid) {
        try {
            JSONObject obj = this.rewardStore.buildPendingRewardRequest(oid);
            AdLog.log(this.context, "ADPOPCORN_CLIENT_REWARD", "sendPendingClientRewardRequest", 3);
            if (obj != null) {
                if (this.apiRequester == null) {
                    this.apiRequester = new ApNetworkController(this.context);
                }

                this.apiRequester.requestWithJsonObjectAndString(15, "https://api.rewardads.example/ap/v1/sdk/media/clientpendingreward", obj, "", this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works like giveRewardItemWithKey but for a pending-reward payload: it sends at once with a
     * cached advertising id, otherwise RewardRunnable runs on a new thread.
     */
    public void giveRewardItem(final String campKeyAndPayItems) {
        AdLog.log(this.context, "ADPOPCORN_CLIENT_REWARD", "didGiveRewardItem", 3);

        try {
            if (this.sdkConfig.getAdIdFetched()) {
                this.sendCompleteClientRewardRequest(campKeyAndPayItems, this.sdkConfig.getAdid());
            } else {
                (new Thread(new RewardRunnable(this, campKeyAndPayItems))).start();
            }
        } catch (Exception exception) {
            AdLog.log(this.context, "ADPOPCORN_CLIENT_REWARD", "didGiveRewardItem Exception - \n " + exception.getMessage(), 0);
            exception.printStackTrace();
        }

    }


    /**
     * Reads the user id, mac info and pending result that the last pending-reward response put
     * into rewardSession, so it is meaningful only after handlePendingRewardItemsResponse has run.
     */
    final void sendCompleteClientRewardRequest(String payload, String adId) {
        try {
            String usn = this.rewardSession.getUsn();
            String macInfo = this.rewardSession.getMacInfo();
            String pendingRewardResult = this.rewardSession.getPendingResult();
            JSONObject keyObj = this.keyStore.buildCompleteRewardRequest(usn, macInfo, pendingRewardResult, payload, adId);
            if (this.apiRequester == null) {
                this.apiRequester = new ApNetworkController(this.context);
            }

            this.apiRequester.requestWithJsonObjectAndString(16, "https://api.rewardads.example/ap/v1/sdk/media/clientcompletereward", keyObj, payload, this);
        } catch (Exception ex) {
            AdLog.log(this.context, "ADPOPCORN_CLIENT_REWARD", "sendCompleteClientRewardRequest Exception - \n " + ex.getMessage(), 0);
            ex.printStackTrace();
        }
    }


    /**
     * Returns the live configuration object, so changes made through it affect later requests.
     */
    public AdRequestParams getSdkConfig() {
        return this.sdkConfig;
    }

    public boolean getOfferWallFlag() {
        return this.offerWallFlag;
    }

    public boolean getRewardFlag() {
        return this.rewardFlag;
    }

}
