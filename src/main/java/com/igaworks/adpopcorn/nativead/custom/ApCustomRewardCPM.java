/*
 * Loads a list of reward campaigns from the server and drives their impression and click flows,
 * reporting each outcome to a single event listener. loadAd sends request code 26, and
 * onNetResponseListener routes every reply by its request code to a handler; the load handler
 * stores the parsed list in campaigns. A click looks up a campaign by key, stores it in the shared
 * campaign field and starts a chain of requests whose handlers all read that field: check then
 * join, CPM join then optional completion, or news join then completion. A load must succeed
 * before clicks or impressions can find anything, and the handlers act on the most recently
 * clicked campaign.
 */
package com.igaworks.adpopcorn.nativead.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.ApWebViewDialog;
import com.igaworks.adpopcorn.ApiResponse;
import com.igaworks.adpopcorn.CampaignParser;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.OfferData;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.RewardCompleteListener;
import com.igaworks.adpopcorn.StringResources2;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network listener for the load, join, check and completion requests, so one
 * instance handles all of their replies; tracking and prefetch requests use separate listeners
 * that discard their replies.
 */
public class ApCustomRewardCPM implements ApNetworkController.NetResponseListener {

    /**
     * Set from the load response; null until a load succeeds and emptied by destroy. Click and
     * impression lookups search this list.
     */
    private List<OfferData> campaigns;
    /**
     * The campaign chosen by the latest clickCampaign call that got past the lookup; the join and
     * completion handlers read and update this field rather than finding the campaign from the
     * response.
     */
    private OfferData campaign;
    /**
     * Held weakly so this object does not keep the Context alive; get() can return null once the
     * Context is collected, and only the action-collection calls check for that.
     */
    private WeakReference<Context> contextRef;
    private StringResources2 resources;
    private ApCustomRewardCPMEventListener listener;
    /**
     * Created lazily by whichever entry point runs first, then reused for all later requests.
     */
    private ApNetworkController apNetworkController;
    private ApWebViewDialog webViewDialog;

    // setMaxCampaignCount 에 설정된 최대 캠페인 갯수, 설정되지 않은 경우 -1
    private int maxCampaignCount = -1;

    /**
     * Returns the position of the first campaign whose identifier equals the key, or -1 when none
     * match. Type 43 campaigns compare their campaign key and type 46 campaigns their campaign id;
     * no other participation type can match. Example: a key equal to the id of a type 46 entry at
     * position 2 returns 2. The loop reads campaigns directly, so it needs a loaded list.
     */
    private int findCampaignIndex(String campaignKey) {
        for (OfferData campaign : campaigns) {
            boolean matched;
            int campaignType = campaign.getParticipationType();
            // type 43 is matched by campaign key, type 46 by news id
            if (campaignType == 43) {
                matched = campaign.getCampaignKey().contentEquals(campaignKey);
            } else {
                matched = campaignType == 46 && campaign.getCampaignId().contentEquals(campaignKey);
            }

            if (matched) {
                return campaigns.indexOf(campaign);
            }
        }

        return -1;
    }

    /**
     * Reports success only when a listener is set and at least one campaign is loaded; otherwise
     * it reports load failure 1000, so an empty parsed list counts as no available campaign.
     */
    private void notifyLoadSuccess() {
        if (listener != null && campaigns != null && campaigns.size() > 0) {
            listener.onCustomRewardCPMLoadSuccess(CampaignParser.toAds(campaigns));
        } else {
            notifyLoadFailed(1000, "Can not find available campaign");
        }
    }

    private void notifyClickSuccess() {
        if (listener != null) {
            listener.onCustomRewardCPMClickSuccess();
        }
    }

    /**
     * Fires one request with code 14 for each tracking URL of the current campaign, each with a
     * listener that discards the reply, so tracking results never reach the event listener. Any
     * exception, such as a collected context or a null URL list, is swallowed, so tracking cannot
     * fail the click that calls it.
     */
    private void sendClickTracking() {
        try {
            AdLog.log(contextRef.get(), "ApCustomRewardCPM", "clickTracking", Log.DEBUG);

            if (campaign != null) {

                if (apNetworkController == null) {
                    apNetworkController = new ApNetworkController(contextRef.get());
                }

                String url = "";
                for (String dummyUrl : campaign.getTrackingUrls()) {
                    url = dummyUrl;
                    apNetworkController.requestWithStrings(14, url, "", new ApNetworkController.NetResponseListener() {
                        @Override
                        public void onNetResponseListener(int requestCode, ApiResponse response) {
                            // do nothing
                        }
                    });
                }
            }
        } catch (Exception ignore) {

        }
    }

    private void notifyCompleted() {
        if (listener != null) {
            listener.onCustomRewardCPMCompleted();
        }
    }

    /**
     * Handles the join reply (code 1) that follows a successful campaign check. A timeout reports
     * 5000, a missing or empty body 200 and a false Result 6000. On a true Result it sends
     * tracking, opens RedirectURL in a new activity, marks the campaign completed and reports
     * click success. Because completion and success come after startActivity, a launch or parsing
     * exception reports 200 instead of success.
     */
    private void handleJoinResponse(ApiResponse apiResponse) {
        if (apiResponse != null && apiResponse.isTimeout()) {
            notifyClickFailed(5000, "Server Timeout");
        } else if (apiResponse != null && apiResponse.getBody().length() > 0) {

            try {
                AdLog.log(contextRef.get(), "ApCustomRewardCPM", "callbackJoinCampaign result = " + apiResponse.getBody(), Log.DEBUG);
                JSONObject jsonObject = new JSONObject(apiResponse.getBody());
                boolean result = jsonObject.getBoolean("Result");
                // Stays empty when RedirectURL is absent or JSON null, in which case the intent
                // carries an empty Uri.
                String redirectURL = "";
                if (jsonObject.has("RedirectURL") && !jsonObject.isNull("RedirectURL"))
                    redirectURL = jsonObject.getString("RedirectURL");
                if (result) {

                    // Tracking goes out before the browser opens; its own errors are swallowed, so
                    // it cannot stop the redirect.
                    sendClickTracking();

                    AdLog.log(contextRef.get(), "ApCustomRewardCPM", "callbackJoinCampaign success, redirectURL = " + redirectURL, Log.DEBUG);
                    Intent intent;

                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(redirectURL));
                    contextRef.get().startActivity(intent);

                    // Once completed, later clicks on this campaign skip the join chain unless its
                    // integration type is 16.
                    campaign.setCompleted(true);
                    notifyClickSuccess();

                } else {
                    notifyClickFailed(6000, "Participation failed");
                }
            } catch (Exception ignore) {
                notifyClickFailed(200, "Exception");
            }

        } else {
            notifyClickFailed(200, "Exception");
        }
    }

    /**
     * The error is built even with no listener set, in which case the failure is dropped without a
     * trace.
     */
    private void notifyClickFailed(int code, String message) {

        ApCustomRewardCPMError error = new ApCustomRewardCPMError(code, message);
        if (listener != null) {
            listener.onCustomRewardCPMClickFailed(error);
        }
    }

    private void notifyLoadFailed(int code, String message) {

        ApCustomRewardCPMError error = new ApCustomRewardCPMError(code, message);
        if (listener != null) {
            listener.onCustomRewardCPMLoadFailed(error);
        }
    }


    /**
     * Handles the CPM join reply (code 27) with the same timeout and empty-body codes as the other
     * handlers. On a true Result it sends tracking and branches on the integration type: 16 opens
     * the landing URL with the participation tid attached and reports completion at once; 40
     * requests server completion if needed and opens the landing URL; any other type just opens
     * the landing URL. Each true Result ends by marking the campaign completed and reporting click
     * success. Only JSONException is caught here; other exceptions reach the dispatcher, which
     * swallows them.
     */
    private void handleJoinCpmResponse(ApiResponse apiResponse) {
        if (apiResponse != null && apiResponse.isTimeout()) {
            notifyClickFailed(5000, "Server Timeout");
        } else if (apiResponse != null && apiResponse.getBody().length() > 0) {

            try {
                AdLog.log(contextRef.get(), "ApCustomRewardCPM", "callbackJoinCPMCampaign result = " + apiResponse.getBody(), Log.DEBUG);
                JSONObject jsonObject = new JSONObject(apiResponse.getBody());
                boolean result = jsonObject.getBoolean("Result");
                String tid;
                tid = jsonObject.getString("CPMParticipatedTid");
                if (result) {

                    sendClickTracking();

                    // integration_type_no
                    // 16: the participation tid is passed to the landing URL
                    // 40: the campaign is completed when it is joined
                    if (campaign.getIntegrationTypeNo() == 16) {
                        // Wraps the tid in JSON and URL-encodes it: tid abc becomes {"tid":"abc"}
                        // and then %7B%22tid%22%3A%22abc%22%7D. If encoding fails, the unencoded
                        // JSON text is appended instead.
                        JSONObject installReferrerInfo = new JSONObject();
                        installReferrerInfo.put("tid", tid);
                        String moatCustomParam = installReferrerInfo.toString();

                        try {
                            moatCustomParam = URLEncoder.encode(installReferrerInfo.toString(), "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The parameter is joined with an ampersand, so the result is a
                        // well-formed query only when the landing URL already contains one.
                        openUrl(campaign.getLandingUrl() + "&custom=" + moatCustomParam);
                        // Type 16 reports completion here directly, without a completion request.
                        notifyCompleted();
                    } else if (campaign.getIntegrationTypeNo() == 40) {
                        // Only an uncompleted campaign sends the completion request (code 28) with
                        // this reply's Auth; its outcome reaches the listener later through
                        // handleCompleteResponse.
                        if (!campaign.isCompleted()) {
                            completeCampaign(jsonObject.getString("Auth"));
                        } else {
                            AdLog.log(contextRef.get(), "ApCustomRewardCPM", "callbackJoinCPMCampaign already completed", Log.DEBUG);
                        }

                        openUrl(campaign.getLandingUrl());
                    } else {
                        openUrl(campaign.getLandingUrl());
                    }

                    // openUrl catches its own launch errors, so this step runs whether or not the
                    // browser opened.
                    campaign.setCompleted(true);
                    notifyClickSuccess();

                } else {
                    notifyClickFailed(6000, "Participation failed");
                }

            } catch (JSONException ignore) {
                notifyClickFailed(200, "Exception");
            }

        } else {
            notifyClickFailed(200, "Exception");
        }
    }

    /**
     * Opens the URL with an ACTION_VIEW intent in a new task, which starting an activity from a
     * non-Activity Context requires. A missing handler or a collected context is reported as click
     * failure 6001 instead of propagating to the caller.
     */
    private void openUrl(String url) {
        try {
            AdLog.log(contextRef.get(), "ApCustomRewardCPM", "openWebBrowser = " + url, Log.DEBUG);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            contextRef.get().startActivity(intent);
        } catch (Exception ignore) {
            notifyClickFailed(6001, "Landing URL exception");
        }
    }

    /**
     * Handles the check reply (code 2) for campaigns that need a server check before joining. A
     * true Result records an engagement action and sends the join request (code 1) with the
     * returned Auth, the network type and channel code 6; handleJoinResponse receives its reply. A
     * false Result reports 6000, a timeout 5000, and an empty body or bad JSON 200.
     */
    private void handleCheckCampaignResponse(ApiResponse apiResponse) {
        if (apiResponse != null && apiResponse.isTimeout()) {
            notifyClickFailed(5000, "Server Timeout");
        } else if (apiResponse != null && apiResponse.getBody().length() > 0) {

            try {
                AdLog.log(contextRef.get(), "ApCustomRewardCPM", "callbackCheckCampaign result = " + apiResponse.getBody(), Log.DEBUG);
                JSONObject jsonObject = new JSONObject(apiResponse.getBody());
                boolean result = jsonObject.getBoolean("Result");
                if (result) {
                    String auth = jsonObject.getString("Auth");

                    // The engagement action is skipped when the context has been collected, but
                    // the join request still follows.
                    if (contextRef.get() != null)
                        AdPopcornManager.getInstance(contextRef.get()).collectAction("media_offerwall_tab_content_engagement", campaign.getCampaignKey());

                    JSONObject requestBody = new JSONObject();
                    requestBody.put("auth", auth);
                    requestBody.put("network", NetworkUtil.getNetworkType(contextRef.get()));
                    requestBody.put("channel_code", 6);

                    String urlString = "";
                    if (AdPopcornManager.isTestMode)
                        urlString = "https://apapi-staging.adpopcorn.com/ap/v1/sdk/media/joincampaign";
                    else
                        urlString = "https://apapi.adpopcorn.com/ap/v1/sdk/media/joincampaign";

                    // The controller was created by clickCampaign before it sent the check
                    // request, so it is set here.
                    apNetworkController.requestWithJsonObject(1, urlString, requestBody, this);


                } else {
                    notifyClickFailed(6000, "Participation failed");
                }

            } catch (JSONException ignore) {
                notifyClickFailed(200, "Exception");
            }

        } else {
            notifyClickFailed(200, "Exception");
        }
    }

    /**
     * Handles completion replies for both CPM (code 28) and news (code 30) campaigns. Only a true
     * Result produces a callback, onCustomRewardCPMCompleted; timeouts, empty bodies, false
     * results and parsing errors end silently with no failure callback, since the click outcome
     * was already reported by the join handlers.
     */
    private void handleCompleteResponse(ApiResponse apiResponse) {
        if (apiResponse != null && apiResponse.isTimeout()) {
            // nothing
        } else if (apiResponse != null && apiResponse.getBody().length() > 0) {

            try {
                AdLog.log(contextRef.get(), "ApCustomRewardCPM", "callbackCompletCampaign result = " + apiResponse.getBody(), Log.DEBUG);
                JSONObject jsonObject = new JSONObject(apiResponse.getBody());
                boolean result = jsonObject.getBoolean("Result");
                if (result) {
                    notifyCompleted();
                }

            } catch (JSONException ignore) {

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // nothing
        }
    }

    /**
     * Asks the server to complete a news campaign (code 30), signing with the campaign id and the
     * Auth from the news join; the reply goes to handleCompleteResponse. It runs from the news
     * dialog's completion callback, and failures are only logged, never reported to the listener.
     */
    private void completeNewsCampaign(String auth) {
        try {
            if (campaign != null) {
                // News completion signs with the campaign id, whereas CPM completion signs with
                // the campaign key.
                String sign = campaign.getCampaignId();

                AdLog.log(contextRef.get(), "ApCustomRewardCPM", "completeNewsCampaign", Log.DEBUG);

                if (apNetworkController == null) {
                    apNetworkController = new ApNetworkController(contextRef.get());
                }

                JSONObject requestBody = new JSONObject();
                requestBody.put("auth", auth);
                requestBody.put("network", NetworkUtil.getNetworkType(contextRef.get()));
                requestBody.put("sign", NetworkUtil.makeSign(sign, auth));

                String urlString = "";
                if (AdPopcornManager.isTestMode) {
                    urlString = "https://apapi-staging.adpopcorn.com/ap/v1/common/conversion/CompleteNewsCampaign";
                } else {
                    urlString = "https://apapi.adpopcorn.com/ap/v1/common/conversion/CompleteNewsCampaign";
                }

                apNetworkController.requestWithJsonObject(30, urlString, requestBody, this);
            } else {
                AdLog.log(contextRef.get(), "ApCustomRewardCPM", "completeNewsCampaign failed", Log.DEBUG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.log(contextRef.get(), "ApCustomRewardCPM", "completeNewsCampaign failed : " + e.getMessage(), Log.DEBUG);
        }

    }

    /**
     * Requests completion of a CPM click (code 28) with the join Auth and a sign built from the
     * campaign key; handleJoinCpmResponse calls it for integration type 40 only. Errors are logged
     * and never reported to the listener.
     */
    private void completeCampaign(String auth) {
        try {
            String sign = campaign.getCampaignKey();

            if (campaign != null) {
                AdLog.log(contextRef.get(), "ApCustomRewardCPM", "completeCampaign success", Log.DEBUG);

                if (apNetworkController == null) {
                    apNetworkController = new ApNetworkController(contextRef.get());
                }

                JSONObject requestBody = new JSONObject();
                requestBody.put("auth", auth);
                requestBody.put("network", NetworkUtil.getNetworkType(contextRef.get()));
                requestBody.put("sign", NetworkUtil.makeSign(sign, auth));

                String urlString = "";
                if (AdPopcornManager.isTestMode) {
                    urlString = "https://apapi-staging.adpopcorn.com/ap/v1/common/conversion/CompleteCPMClick";
                } else {
                    urlString = "https://apapi.adpopcorn.com/ap/v1/common/conversion/CompleteCPMClick";
                }

                apNetworkController.requestWithJsonObject(28, urlString, requestBody, this);
            } else {
                AdLog.log(contextRef.get(), "ApCustomRewardCPM", "completeCampaign failed", Log.DEBUG);
            }
        } catch (Exception e) {
            AdLog.log(contextRef.get(), "ApCustomRewardCPM", "completeCampaign failed : " + e.getMessage(), Log.DEBUG);
        }

    }

    /**
     * The string resources are loaded here so they are ready for the news web view dialogs, which
     * receive them.
     */
    public ApCustomRewardCPM(Context context) {
        this.contextRef = new WeakReference<Context>(context);
        resources = StringResources2.getInstance();
        resources.load();
    }

    /**
     * Handles the news join reply (code 29). On a true Result, an external-browser campaign is
     * marked viewed locally and opened with a query of Auth, minimum view seconds, scroll
     * threshold, sign and network type. Otherwise an in-app web view dialog is shown whose
     * completion callback requests news completion once. Click success is reported as soon as the
     * page or dialog opens, before any completion. A false Result reports 6000, a timeout 5000,
     * and an empty body or any exception 200.
     */
    private void handleJoinNewsResponse(ApiResponse apiResponse) {
        if (apiResponse != null && apiResponse.isTimeout()) {
            notifyClickFailed(5000, "Server Timeout");
        } else if (apiResponse != null && apiResponse.getBody().length() > 0) {

            try {
                AdLog.log(contextRef.get(), "ApCustomRewardCPM", "callbackJoinNewsCampaign result = " + apiResponse.getBody(), Log.DEBUG);
                JSONObject jsonObject = new JSONObject(apiResponse.getBody());
                boolean result = jsonObject.getBoolean("Result");
                final String auth = jsonObject.getString("Auth");
                if (result) {
                    if (campaign.isExternalBrowser()) {
                        PreferenceStore.getInstance().markNewsViewed(contextRef.get(), campaign.getCampaignId());
                        // Example: base U, auth A, 30 view seconds and threshold 50 give
                        // U?auth=A&minViewSec=30&scrollTH=50&sign=S&network=N, where S is makeSign
                        // of the campaign id and A. Values are inserted without URL encoding.
                        String urlString = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                campaign.getUrl(),
                                auth,
                                campaign.getMinViewSeconds(),
                                campaign.getScrollThreshold(),
                                NetworkUtil.makeSign(campaign.getCampaignId(), auth),
                                NetworkUtil.getNetworkType(contextRef.get()));
                        openUrl(urlString);
                    } else {
                        ApWebViewDialog dialog = new ApWebViewDialog(contextRef.get(), PopupDialogs.getThemeStyle(contextRef.get()), campaign, resources, new RewardCompleteListener() {
                            @Override
                            public void onComplete() {
                                super.onComplete();

                                // The news-completed flag stops a second completion request if the
                                // dialog completes again or the campaign is clicked later.
                                if (!campaign.isNewsCompleted()) {
                                    completeNewsCampaign(auth);

                                    PreferenceStore.getInstance().markNewsViewed(contextRef.get(), campaign.getCampaignId());
                                    campaign.setNewsCompleted(true);
                                }
                            }
                        });

                        webViewDialog = dialog;
                        webViewDialog.show();
                    }

                    notifyClickSuccess();

                } else {
                    notifyClickFailed(6000, "Participation failed");
                }
            } catch (Exception ignore) {
                notifyClickFailed(200, "Exception");
            }

        } else {
            notifyClickFailed(200, "Exception");
        }
    }

    /**
     * Handles the load reply (code 26). Result, ResultCode and ResultMsg are each optional; a
     * missing Result counts as false, so the code and message (default 0 and empty) are forwarded
     * as a load failure. On success the body is parsed into campaigns, capped by maxCampaignCount,
     * replacing any earlier list. Any exception, including malformed JSON, reports load failure
     * 200.
     */
    private void handleLoadAdResponse(ApiResponse apiResponse) {
        try {

            if (apiResponse != null && apiResponse.isTimeout()) {
                AdLog.log(contextRef.get(), "ApCustomRewardCPM", "callbackLoadNativeAd timeout", Log.DEBUG);
                notifyLoadFailed(5000, "Server Timeout");
            } else if (apiResponse != null && apiResponse.getBody().length() > 0) {
                int resultCode = 0;
                String resultMessage = "";
                boolean result = false;

                JSONObject resultJSONObject = new JSONObject(apiResponse.getBody());

                if (resultJSONObject.has("Result"))
                    result = resultJSONObject.getBoolean("Result");
                if (resultJSONObject.has("ResultCode"))
                    resultCode = resultJSONObject.getInt("ResultCode");
                if (resultJSONObject.has("ResultMsg"))
                    resultMessage = resultJSONObject.getString("ResultMsg");

                if (!result) {
                    notifyLoadFailed(resultCode, resultMessage);
                    return;
                }

                AdLog.log(contextRef.get(), "ApCustomRewardCPM", "callbackLoadNativeAd success", Log.DEBUG);
                // Parse Ads form JSON Data and add to Ads

                campaigns = CampaignParser.parseCampaigns(apiResponse.getBody(), maxCampaignCount);

                // A null parse result is reported as 1000, the same code notifyLoadSuccess uses
                // for an empty list, so both mean no campaign.
                if (campaigns != null) {
                    notifyLoadSuccess();
                } else {
                    AdLog.log(contextRef.get(), "ApCustomRewardCPM", "callbackLoadNativeAd success, but no Ad", Log.DEBUG);
                    notifyLoadFailed(1000, "Can not find available campaign");
                }

            } else {
                notifyLoadFailed(200, "Exception");
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
            notifyLoadFailed(200, "Exception");
        }

    }

    /**
     * Native Ad 를 클릭 합니다.
     * ApCustomReward CPM 이벤트를 발생 시킵니다.
     *
     * @param campaignKey
     */
    public void clickCampaign(final String campaignKey) {
        try {
            AdLog.log(contextRef.get(), "ApCustomRewardCPM", "clickCampaign : " + campaignKey, Log.DEBUG);

            // With no loaded list or an unknown key (index -1), the lookup or the get below
            // throws. The outer catch then only logs, so the listener hears nothing.
            int index = findCampaignIndex(campaignKey);

            if (campaigns != null && campaigns.get(index) != null) {

                if (apNetworkController == null) {
                    apNetworkController = new ApNetworkController(contextRef.get());
                }

                // Storing the campaign here is what lets the asynchronous reply handlers find it;
                // a later click may replace it before earlier replies arrive.
                campaign = campaigns.get(index);
                String urlString;
                // The join chain runs for campaigns not yet completed and always for integration
                // type 16, so each type 16 click joins again and gets a fresh tid. Completed
                // campaigns of other types go straight to the landing page below.
                if (!campaign.isCompleted() || campaign.getIntegrationTypeNo() == 16) {
                    // Campaigns needing a check start with code 2 using their stored auth, and the
                    // check handler then sends the join.
                    if (campaign.needsCampaignCheck()) {
                        JSONObject requestBody = new JSONObject();
                        requestBody.put("auth", campaign.getAuth());
                        requestBody.put("network", NetworkUtil.getNetworkType(contextRef.get()));
                        if (AdPopcornManager.isTestMode) {
                            urlString = "https://apapi-staging.adpopcorn.com/ap/v1/sdk/media/checkcampaign";
                        } else {
                            urlString = "https://apapi.adpopcorn.com/ap/v1/sdk/media/checkcampaign";
                        }
                        apNetworkController.requestWithJsonObject(2, urlString, requestBody, this);
                    } else if (!campaign.isNewsCampaign()) {
                        // join the CPM campaign
                        JSONObject requestBody = new JSONObject();
                        // The body combines the SDK config's app key, adid and usn with the
                        // campaign's integration type and reward amount; the reply goes to
                        // handleJoinCpmResponse.
                        requestBody.put("app_key", AdPopcornManager.getInstance(contextRef.get()).getSdkConfig().getAppKey());
                        requestBody.put("adid", AdPopcornManager.getInstance(contextRef.get()).getSdkConfig().getAdid());
                        requestBody.put("usn", AdPopcornManager.getInstance(contextRef.get()).getSdkConfig().getUsn());
                        requestBody.put("integration_type_no", campaign.getIntegrationTypeNo());
                        requestBody.put("point", campaign.getRewardAmount());
                        if (AdPopcornManager.isTestMode) {
                            urlString = "https://apapi-staging.adpopcorn.com/ap/v1/sdk/media/joincpmcampaign";
                        } else {
                            urlString = "https://apapi.adpopcorn.com/ap/v1/sdk/media/joincpmcampaign";
                        }
                        apNetworkController.requestWithJsonObject(27, urlString, requestBody, this);
                    } else {
                        // A news campaign whose reward is already done skips the join and only
                        // shows the content again, in a dialog or the external browser, with no
                        // new reward request.
                        if (!campaign.isNewsCompleted()) {
                            // join the news campaign until its reward is completed
                            JSONObject requestBody = new JSONObject();
                            requestBody.put("app_key", AdPopcornManager.getInstance(contextRef.get()).getSdkConfig().getAppKey());
                            requestBody.put("adid", AdPopcornManager.getInstance(contextRef.get()).getSdkConfig().getAdid());
                            requestBody.put("usn", AdPopcornManager.getInstance(contextRef.get()).getSdkConfig().getUsn());
                            requestBody.put("integration_type_no", campaign.getIntegrationTypeNo());
                            requestBody.put("point", campaign.getRewardAmount());
                            requestBody.put("newsId", campaign.getCampaignId());
                            if (AdPopcornManager.isTestMode) {
                                urlString = "https://apapi-staging.adpopcorn.com/ap/v1/sdk/media/joinnewscampaign";
                            } else {
                                urlString = "https://apapi.adpopcorn.com/ap/v1/sdk/media/joinnewscampaign";
                            }
                            apNetworkController.requestWithJsonObject(29, urlString, requestBody, this);
                        } else if (!campaign.isExternalBrowser()) {
                            // This dialog's completion listener adds nothing, so reopening a
                            // completed news campaign sends no completion request.
                            ApWebViewDialog dialog = new ApWebViewDialog(contextRef.get(), PopupDialogs.getThemeStyle(contextRef.get()), campaign, resources, new RewardCompleteListener() {
                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                }
                            });
                            webViewDialog = dialog;
                            webViewDialog.show();
                        } else {
                            // No join happens on this path, so the query carries an empty auth and
                            // sign; for example base U, 30 and 50 give
                            // U?auth=&minViewSec=30&scrollTH=50&sign=&network=N.
                            PreferenceStore.getInstance().markNewsViewed(contextRef.get(), campaign.getCampaignId());
                            urlString = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                    campaign.getUrl(),
                                    "",
                                    campaign.getMinViewSeconds(),
                                    campaign.getScrollThreshold(),
                                    "",
                                    NetworkUtil.getNetworkType(contextRef.get()));
                            openUrl(urlString);
                        }
                    }
                } else {
                    AdLog.log(contextRef.get(), "ApCustomRewardCPM", "clickCampaign already rewarded", Log.DEBUG);

                    // Already-completed campaigns other than type 16 still send click tracking and
                    // open the landing URL. They report neither click success nor failure unless
                    // the launch fails.
                    sendClickTracking();
                    urlString = campaign.getLandingUrl();
                    openUrl(urlString);
                }
            } else {
                AdLog.log(contextRef.get(), "ApCustomRewardCPM", "clickCampaign failed", Log.DEBUG);
            }

        } catch (Exception e) {
            AdLog.log(contextRef.get(), "ApCustomRewardCPM", "clickCampaign failed : " + e.getMessage(), Log.DEBUG);
        }
    }

    /**
     * Ad 인스턴스를 파괴합니다.
     */
    public void destroy() {
        try {
            // With the listener dropped first, replies still in flight run their handlers but
            // notify nobody. The cleared list makes later clicks and impressions find no campaign.
            listener = null;
            if (campaigns != null) {
                campaigns.clear();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Native ad 가 노출 됐을때 호출 하여야 하는 메서드 입니다.
     * ApCustomRewardCPM 는 campaignKey가 필요 합니다.
     *
     * @param campaignKey
     */
    public void impressionCampaign(final String campaignKey) {
        // Uses a local campaign variable, so impressions never change the campaign chosen by a
        // click. Unknown keys and all other errors are swallowed without a callback.
        try {
            AdLog.log(contextRef.get(), "ApCustomRewardCPM", "impressionCampaign : " + campaignKey, Log.DEBUG);
            int index = findCampaignIndex(campaignKey);
            if (campaigns != null && campaigns.get(index) != null) {
                OfferData campaign = campaigns.get(index);

                // The prefetched flag is set before any request goes out, so a repeated
                // impression, or one that failed partway, never resends the prefetch URLs for this
                // campaign object.
                if (campaign.isPrefetched()) {
                    return;
                } else {
                    campaign.setPrefetched(true);
                }

                if (apNetworkController == null) {
                    apNetworkController = new ApNetworkController(contextRef.get());
                }

                String url = "";
                for (String dummyUrl : campaign.getPrefetchUrls()) {
                    url = dummyUrl;
                    apNetworkController.requestWithStrings(14, url, "", new ApNetworkController.NetResponseListener() {
                        @Override
                        public void onNetResponseListener(int requestCode, ApiResponse response) {
                            // do nothing
                        }
                    });
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * ApCustomRewardCPM 광고를 Load 합니다.
     */
    public void loadAd() {
        // Sends the load request (code 26), whose reply arrives at handleLoadAdResponse, then
        // records a load action if the context is still alive. Only exceptions thrown while
        // sending are reported here, as failure 200.
        try {
            if (apNetworkController == null) {
                apNetworkController = new ApNetworkController(contextRef.get());
            }

            String urlString;

            if (AdPopcornManager.isTestMode) {
                urlString = "https://apapi-staging.adpopcorn.com/ap/v1/sdk/media/nativerewardcpm";
            } else {
                urlString = "https://apapi.adpopcorn.com/ap/v1/sdk/media/nativerewardcpm";
            }

            apNetworkController.requestWithString(26, urlString, this);

            if (contextRef.get() != null)
                AdPopcornManager.getInstance(contextRef.get()).collectAction("load_native_ad", "");

        } catch (Exception e) {
            notifyLoadFailed(200, "Exception");
        }
    }

    @Override
    public void onNetResponseListener(int requestCode, ApiResponse apiResponse) {
        // Routes each reply by the code its request was sent with: 26 load, 1 join, 2 check, 29
        // news join, 27 CPM join, and 28 and 30 completion. Unknown codes are ignored, and any
        // exception a handler throws is swallowed here without a callback.
        switch (requestCode) {
            case 26: {
                try {
                    handleLoadAdResponse(apiResponse);
                } catch (Exception e) {

                }
                break;
            }
            case 1: {
                try {
                    handleJoinResponse(apiResponse);
                } catch (Exception e) {

                }
                break;
            }
            case 2: {
                try {
                    handleCheckCampaignResponse(apiResponse);
                } catch (Exception e) {

                }
                break;
            }
            case 29: {
                try {
                    handleJoinNewsResponse(apiResponse);
                } catch (Exception e) {

                }
                break;
            }
            case 27: {
                try {
                    handleJoinCpmResponse(apiResponse);
                } catch (Exception e) {

                }
                break;
            }
            case 28:
            case 30: {
                try {
                    handleCompleteResponse(apiResponse);
                } catch (Exception e) {

                }
                break;
            }
        }
    }

    /**
     * ApCustomRewardCPM 이벤트 리스너를 설정 합니다.
     *
     * @param listener
     *         ApCustomRewardCPM 이벤트 리스너
     */
    public void setCustomRewardCPMEventListener(ApCustomRewardCPMEventListener listener) {
        // The handlers read this field when their replies arrive, so a replacement also receives
        // outcomes of requests sent earlier.
        this.listener = listener;
    }

    /**
     * 해당 api 를 통해 설정된 값 만큼 캠페인 최대 캠페인 갯수를 제한 할수 있습니다.
     *
     * @param count
     *         최대로 반환 할 캠페인 갯수 (양의 정수)
     */
    public void setMaxCampaignCount(int count) {
        // Zero or negative counts are ignored, keeping the previous limit (initially -1). A new
        // limit takes effect only when the next load response is parsed.
        if (count > 0) {
            maxCampaignCount = count;
        }
    }
}
