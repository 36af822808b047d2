package com.igaworks.adpopcorn.renewal.layout.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.AdRequestParams;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.ApiResponse;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.CampaignListResult;
import com.igaworks.adpopcorn.CampaignParser;
import com.igaworks.adpopcorn.DisplayUtil;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.OfferWallManager;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.StringResources2;
import com.igaworks.adpopcorn.SubTab;
import com.igaworks.adpopcorn.activity.ApVideoAdActivity;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This offer wall view loads campaign pages and checks campaign participation through
 * ApNetworkController callbacks. It shows its alerts in the single dialog field.
 */
public class ApRewardCustomOfferWallLayout extends FrameLayout implements ApNetworkController.NetResponseListener {
    private final String logTag;
    private final int defaultTabIndex;
    Context appContext;
    private FrameLayout contentFrame;
    private String baseUrl;
    private String requestUrl;
    private boolean customViewMode;
    private Context viewContext;
    private IViewTypeEventListener eventListener;
    private OfferWallManager offerWallManager;
    private AdRequestParams adManager;
    private int pageCount;
    private List<String> campaignKeys;
    private LinearLayout bottomBar;
    private LinearLayout headerLayout;
    private boolean endOfContent;
    private boolean adEnabled;
    private boolean isLoading;
    private ApNetworkController networkClient;
    private int pageIndex;
    private boolean callbackFinished;
    private boolean hasMorePages;
    private int channelCode;
    private List<Campaign> allCampaigns;
    private int adapterMode;
    private List<SubTab> subTabs;
    private boolean adReady;
    private TextView subtitleView;
    Dialog dialog;
    private Campaign selectedCampaign;
    private TextView titleView;
    private String campaignId;
    private String lastCursor;
    private GradientDrawable backgroundDrawable;
    private int tabHeightDp;
    private int bottomOffsetDp;
    private int maxLoadAttempts;
    StringResources2 config;
    private String confirmText;
    private String authKey2;
    int dialogTheme;
    private Campaign currentCampaign;
    private int campaignType;
    private int campaignStatus;

    private void handleCampaignResult(int n, ApiResponse apiResponse) {
        String title;
        String message;
        if (apiResponse != null && apiResponse.isError()) {
            this.dismissDialog();
            title = this.config.errorText;
            message = this.config.errorMessage;
        } else if (apiResponse != null && apiResponse.getResult().length() > 0) {
            try {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackCheckCampaign result = " + apiResponse.getResult(), 3);
                JSONObject object = new JSONObject(apiResponse.getResult());
                int resultCode = object.getInt("ResultCode");
                boolean result = object.getBoolean("Result");
                // currentCampaign must already be set when this response arrives. A null here
                // throws something other than JSONException, so the handler below does not catch
                // it.
                this.adReady = this.currentCampaign.isAdReady();
                if (!result) {
                    this.dismissDialog();
                    // Result code 2000 means the campaign can no longer be joined. The list is
                    // reloaded so that it drops out of view.
                    if (resultCode == 2000) {
                        this.showAlertDialog(this.config.alertTitle, this.config.unavailableMessage, true);
                        this.loadOfferWall(false, false);
                        return;
                    }
                    this.showAlertDialog(this.config.errorText, this.config.participateFailMessage, true);
                    return;
                }
                this.authKey2 = object.getString("Auth");
                this.campaignStatus = object.getInt("Status");
                this.campaignType = this.currentCampaign.getCampaignType();
                // n selects the stage. On any stage other than 2, types 1 and 2 need Status 0, 50
                // or 125, types 6, 7 and 23 fetch the campaign URL as request 3, and every other
                // type opens the coupon dialog. On stage 2, types 6, 7 and 23 fetch it as request
                // 4.
                if (n != 2) {
                    if (this.campaignType == 1 || this.campaignType == 2) {
                        this.dismissDialog();
                        if (this.campaignStatus != 0 && this.campaignStatus != 50 && this.campaignStatus != 125) {
                            this.showErrorPopup(1004);
                            return;
                        }
                        this.showCouponDialog();
                        return;
                    }
                    if (this.campaignType != 6 && this.campaignType != 7 && this.campaignType != 23) {
                        this.showCouponDialog();
                        return;
                    }
                    this.networkClient.requestWithStrings(3, this.currentCampaign.getRequestUrl(), "", this);
                    return;
                }
                if (this.campaignType == 6 || this.campaignType == 7 || this.campaignType == 23) {
                    this.networkClient.requestWithStrings(4, this.currentCampaign.getRequestUrl(), "", this);
                    return;
                }
                this.offerWallManager.collectAction("media_offerwall_tab_content_engagement", this.campaignId);
            }
            catch (JSONException jSONException) {
                this.dismissDialog();
                this.showAlertDialog(this.config.noticeTitle, this.config.errorText, true);
                jSONException.printStackTrace();
                return;
            }
            // Only the n == 2 path for campaign types other than 6, 7 and 23 gets this far,
            // because every other branch above returns. It posts the Auth value just stored
            // together with the network type and channel code to baseUrl as request 1. Failures
            // here are only printed.
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("auth", this.authKey2);
                jSONObject.put("network", NetworkUtil.getNetworkType(this.appContext));
                jSONObject.put("channel_code", this.channelCode);
                this.networkClient.requestWithJsonObject(1, this.baseUrl, jSONObject, this);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return;
        } else {
            this.dismissDialog();
            title = this.config.noticeTitle;
            message = this.config.emptyResultMessage;
        }
        this.showAlertDialog(title, message, true);
    }

    /**
     * bl picks the no-campaign text over the generic error. The proceed button sends the update
     * request before closing this popup.
     */
    private void showCampaignDialog(boolean bl) {
        try {
            this.dismissDialog();
            this.dismissPopup();
            String string = this.config.noticeTitle;
            String string2 = bl ? this.config.noCampaignMessage : this.config.errorMessage;
            String string3 = this.config.confirmButton;
            String string4 = this.config.proceedButton;
            this.dialog = new PopupDialogs.TwoButtonPopup(this.appContext, this.dialogTheme, string, string2, -1, string3, new View.OnClickListener() {

                public void onClick(View view) {
                    ApRewardCustomOfferWallLayout.this.dismissPopup();
                }
            }, string4, new View.OnClickListener() {

                public void onClick(View view) {
                    ApRewardCustomOfferWallLayout.this.requestCampaignUpdate(true);
                    ApRewardCustomOfferWallLayout.this.dismissPopup();
                }
            }, this.isLandscapeMode(this.appContext, false));
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    private void onCloseClicked(View view) {
        this.dismissPopup();
    }

    /**
     * The argument is the auth value. The request carries a signature built from the campaign key
     * and that auth value. Test mode switches to the staging host, and both hosts use request id
     * 28. Any exception is logged and shown as an alert.
     */
    private void requestCompleteCampaign(String string) {
        try {
            String string2 = this.currentCampaign.getCampaignKey();
            if (this.currentCampaign != null) {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeCampaign success", 3);
                if (this.networkClient == null) {
                    this.networkClient = new ApNetworkController(this.appContext);
                }
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("auth", string);
                jSONObject.put("network", NetworkUtil.getNetworkType(this.appContext));
                jSONObject.put("sign", NetworkUtil.makeSign(string2, string));
                if (OfferWallManager.isTestMode) {
                    this.networkClient.requestWithJsonObject(28, "https://staging-api.offerwall.example/ap/v1/common/conversion/CompleteCPMClick", jSONObject, this);
                    return;
                }
                this.networkClient.requestWithJsonObject(28, "https://api.offerwall.example/ap/v1/common/conversion/CompleteCPMClick", jSONObject, this);
                return;
            }
            AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeCampaign failed", 3);
            return;
        }
        catch (Exception exception) {
            AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeCampaign failed : " + exception.getMessage(), 3);
            this.showAlertDialog(this.config.alertTitle, this.config.errorMessage, false);
            return;
        }
    }

    /**
     * adapterMode is the next page number and is 1 for the first page. The preference refresh runs
     * on the calling thread. All view work is posted to the main looper because this callback may
     * arrive on another thread.
     */
    private void onCampaignListCallback(final ApiResponse apiResponse) {
        if (this.adapterMode == 1) {
            PreferenceStore.getInstance().update(this.appContext);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            public void run() {
                boolean loadFailed = false;
                ApRewardCustomOfferWallLayout.this.showMessage("", false);
                if (ApRewardCustomOfferWallLayout.this.customViewMode) {
                    // In custom view mode appContext must be an Activity, and the layout width is
                    // taken from contentFrame rather than the screen.
                    DisplayUtil.setScreenWidth((Activity) ApRewardCustomOfferWallLayout.this.appContext, ApRewardCustomOfferWallLayout.this.contentFrame.getWidth());
                } else {
                    DisplayUtil.resetScreenWidth();
                }
                // A blocked or restricted user returns before hasMorePages is set and before the
                // listener is notified. The dialog finishes the activity when it is confirmed.
                if (ApRewardCustomOfferWallLayout.this.adManager != null && (ApRewardCustomOfferWallLayout.this.adManager.isBlocked() || ApRewardCustomOfferWallLayout.this.adManager.isRestricted())) {
                    ApRewardCustomOfferWallLayout.this.showConfirmDialog(ApRewardCustomOfferWallLayout.this.config.blockedMessage, ApRewardCustomOfferWallLayout.this.config.confirmButton, true);
                    ApRewardCustomOfferWallLayout.this.showMessage(ApRewardCustomOfferWallLayout.this.config.blockedMessage, true);
                    return;
                }
                if (apiResponse != null && apiResponse.isError()) {
                    // A failure on the first page leaves nothing to show, so its dialog closes the
                    // activity. Failures on later pages only show an alert and keep the loaded
                    // items.
                    if (ApRewardCustomOfferWallLayout.this.adapterMode == 1) {
                        ApRewardCustomOfferWallLayout.this.showConfirmDialog(ApRewardCustomOfferWallLayout.this.config.noCampaignMessage, ApRewardCustomOfferWallLayout.this.config.confirmButton, true);
                    } else {
                        ApRewardCustomOfferWallLayout.this.showAlertDialog(ApRewardCustomOfferWallLayout.this.config.errorText, ApRewardCustomOfferWallLayout.this.config.errorMessage, false);
                    }
                    if (ApRewardCustomOfferWallLayout.this.allCampaigns == null || ApRewardCustomOfferWallLayout.this.allCampaigns != null && ApRewardCustomOfferWallLayout.this.allCampaigns.size() == 0) {
                        ApRewardCustomOfferWallLayout.this.showMessage(ApRewardCustomOfferWallLayout.this.config.noCampaignMessage, true);
                    }
                } else if (apiResponse != null && apiResponse.getResult() != null && apiResponse.getResult().length() > 0) {
                    try {
                        CampaignListResult campaignListResult = CampaignParser.parseCampaignList(ApRewardCustomOfferWallLayout.this.appContext, apiResponse.getResult());
                        int resultCode;
                        if (campaignListResult != null && campaignListResult.isSuccess()) {
                            ApRewardCustomOfferWallLayout.this.updateOfferList(campaignListResult.getCampaigns(), ApRewardCustomOfferWallLayout.this.adapterMode);
                            resultCode = campaignListResult.getResultCode();
                            ApRewardCustomOfferWallLayout.this.maxLoadAttempts = campaignListResult.getTotalPage();
                            ApRewardCustomOfferWallLayout.this.lastCursor = campaignListResult.getCursor();
                        } else {
                            resultCode = 0;
                        }
                        AdLog.print(ApRewardCustomOfferWallLayout.this.appContext, "AP_OFFER", "callbackGetCampaignList: resultCode : " + resultCode, 3);
                        // maxLoadAttempts holds the server's total page count. For example, with
                        // totalPage 3 this flag is set on the callback where adapterMode is 3,
                        // before the counter moves to 4.
                        if (ApRewardCustomOfferWallLayout.this.adapterMode >= ApRewardCustomOfferWallLayout.this.maxLoadAttempts) {
                            ApRewardCustomOfferWallLayout.this.isLoading = true;
                        }
                        ApRewardCustomOfferWallLayout.this.pageIndex = 0;
                        ApRewardCustomOfferWallLayout.this.initApiUrls();
                        ApRewardCustomOfferWallLayout.this.updateTestModeLabel();
                        try {
                            if (ApRewardCustomOfferWallLayout.this.adapterMode == 1) {
                                // Sub-tabs come only with the first page. A parse failure is
                                // ignored so that the campaign list still loads.
                                ApRewardCustomOfferWallLayout.this.subTabs = CampaignParser.parseSubTabs(ApRewardCustomOfferWallLayout.this.appContext, apiResponse.getResult());
                                ApRewardCustomOfferWallLayout.this.buildTabs2();
                            }
                        }
                        catch (Exception exception) {
                        }
                        // Result code 500 passes true as the first argument to loadOfferWall.
                        // Every other code passes false.
                        if (resultCode == 500) {
                            ApRewardCustomOfferWallLayout.this.loadOfferWall(true, true);
                        } else {
                            ApRewardCustomOfferWallLayout.this.loadOfferWall(false, true);
                        }
                        // The page counter advances only when parsing did not throw, even if the
                        // parsed result was not a success. A failed or empty response leaves it
                        // unchanged, so the next request asks for the same page again.
                        ++ApRewardCustomOfferWallLayout.this.adapterMode;
                        ApRewardCustomOfferWallLayout.this.dismissDialog();
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                        loadFailed = true;
                    }
                } else {
                    loadFailed = true;
                }
                ApRewardCustomOfferWallLayout.this.hasMorePages = true;
                if (loadFailed) {
                    if (ApRewardCustomOfferWallLayout.this.adapterMode == 1) {
                        ApRewardCustomOfferWallLayout.this.showConfirmDialog(ApRewardCustomOfferWallLayout.this.config.noCampaignMessage, ApRewardCustomOfferWallLayout.this.config.confirmButton, true);
                        if (ApRewardCustomOfferWallLayout.this.allCampaigns == null || ApRewardCustomOfferWallLayout.this.allCampaigns != null && ApRewardCustomOfferWallLayout.this.allCampaigns.size() == 0) {
                            ApRewardCustomOfferWallLayout.this.showMessage(ApRewardCustomOfferWallLayout.this.config.noCampaignMessage, true);
                        }
                    } else {
                        // Handler() binds to the current looper, which is the main one inside this
                        // runnable. The bottom view is therefore shown on a later pass of the
                        // message loop.
                        new Handler().post(new Runnable(){

                            @Override
                            public void run() {
                                ApRewardCustomOfferWallLayout.this.setBottomViewVisible(true);
                            }
                        });
                    }
                    // callbackFinished is set only when loading failed.
                    ApRewardCustomOfferWallLayout.this.callbackFinished = true;
                    ApRewardCustomOfferWallLayout.this.dismissDialog();
                }
                // The listener is told on every path except the blocked or restricted one.
                if (ApRewardCustomOfferWallLayout.this.eventListener != null) {
                    ApRewardCustomOfferWallLayout.this.eventListener.OnLoadedOfferWallPage();
                }
            }
        });
    }

    /**
     * When bl is true, the confirm button also finishes the hosting activity. Construction errors
     * are swallowed, so no dialog appears.
     */
    private void showConfirmDialog(String string, String string2, final boolean bl) {
        try {
            this.dismissDialog();
            this.dismissPopup();
            String string3 = this.config.noticeTitle;
            this.dialog = new PopupDialogs.TwoButtonPopup(this.appContext, this.dialogTheme, string3, string, 1, string2, new View.OnClickListener() {

                public void onClick(View view) {
                    ApRewardCustomOfferWallLayout.this.dismissPopup();
                    if (bl) {
                        ApRewardCustomOfferWallLayout.this.finishActivity();
                    }
                }
            }, this.isLandscapeMode(this.appContext, false), false);
            this.dialog.setCancelable(false);
            this.dialog.show();
        }
        catch (Exception exception) {
        }
    }

    /**
     * This sends the authKey2 stored by the last successful campaign check, so it is only
     * meaningful after one. On failure the progress dialog opened here is closed.
     */
    private void requestCampaignUpdate(boolean bl) {
        try {
            if (bl) {
                this.showProgressDialog(this.config.loadingMessage, false);
            }
            if (this.networkClient == null) {
                this.networkClient = new ApNetworkController(this.appContext);
            }
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("auth", this.authKey2);
            jSONObject.put("network", NetworkUtil.getNetworkType(this.appContext));
            this.networkClient.requestWithJsonObject(11, this.confirmText, jSONObject, this);
            return;
        }
        catch (Exception exception) {
            this.dismissDialog();
            return;
        }
    }

    private void onActionClicked(String string, View view) {
        this.dismissPopup();
        this.openWebBrowser(string);
    }

    /**
     * The extra keys are the ones ApVideoAdActivity reads. PartiTypeCode comes from the
     * campaignType field rather than a parameter, so it reflects the last campaign check.
     * Exceptions are swallowed and no activity starts.
     */
    private void startVideoAdActivity(String string, String string2, double d, String string3, String string4, String string5, String string6, String string7, String string8, String string9, String string10, int n, boolean bl, String string11, int n2, String string12, String string13, String string14) {
        try {
            Intent intent = new Intent(this.appContext, ApVideoAdActivity.class).putExtra("cKey", string).putExtra("joinAuth", string2).putExtra("averageRating", d).putExtra("landscapeImageURL", string3).putExtra("clickAction", string4).putExtra("campaignDescription", string5).putExtra("iconImageURL", string6).putExtra("campaignName", string7).putExtra("numberOfDownloads", string8).putExtra("redirectURL", string9).putExtra("videoURL", string10).putExtra("ADType", n).putExtra("AutoRedirect", bl).putExtra("fromVideoAPI", false).putExtra("rewardName", string11).putExtra("skipAllowSeconds", n2).putExtra("videoImpressionURL", string12).putExtra("moreClickReportURL", string13).putExtra("PartiTypeCode", this.campaignType).putExtra("campaignCondition", string14);
            this.appContext.startActivity(intent);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Any open dialog or popup is closed first, so this.dialog holds only one popup at a time.
     */
    private void showAlertDialog(String string, String string2, final boolean bl) {
        this.dismissDialog();
        this.dismissPopup();
        String string3 = this.config.confirmButton;
        try {
            this.dialog = new PopupDialogs.TwoButtonPopup(this.appContext, this.dialogTheme, string, string2, -1, string3, new View.OnClickListener() {

                public void onClick(View view) {
                    ApRewardCustomOfferWallLayout.this.dismissPopup();
                }
            }, this.isLandscapeMode(this.appContext, false), false);
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * The centered label is created once and added to contentFrame. Later calls only change its
     * text. INVISIBLE (4) is used instead of GONE so that it keeps its layout space.
     */
    private void showMessage(String string, boolean bl) {
        try {
            if (this.subtitleView == null) {
                this.subtitleView = new TextView(this.viewContext);
                // -2 is WRAP_CONTENT and gravity 17 is CENTER.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                layoutParams.gravity = 17;
                this.subtitleView.setLayoutParams(layoutParams);
                this.subtitleView.setGravity(17);
                this.subtitleView.setText(string);
                this.subtitleView.setTextColor(Color.parseColor("#000000"));
                this.subtitleView.setTextSize(15.0f);
                this.contentFrame.addView(this.subtitleView);
            } else {
                this.subtitleView.setText(string);
            }
            if (bl) {
                this.subtitleView.setVisibility(0);
                return;
            }
            this.subtitleView.setVisibility(4);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * n == 1 marks the first page. That page replaces the list, keeping the incoming list object
     * itself, and later pages append to it. An empty or null first page clears the stored items.
     * An empty later page changes nothing.
     */
    private void updateOfferList(List<Campaign> list, int n) {
        try {
            // A null list with no stored items, or a null list on a later page, leaves the state
            // untouched.
            if (list == null && (this.allCampaigns == null || n != 1)) {
                return;
            }
            if (list != null && list.size() > 0) {
                if (n == 1) {
                    if (this.allCampaigns != null) {
                        this.allCampaigns.clear();
                    }
                    this.allCampaigns = list;
                    return;
                }
                this.allCampaigns.addAll(list);
                return;
            }
            if (n == 1 && this.allCampaigns != null) {
                this.allCampaigns.clear();
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }
}
