/*
 * Shows reward campaigns in a horizontally paged carousel and runs the server calls behind joining
 * them. loadAd requests the campaign list, and onNetResponseListener routes each response by
 * request code. A successful load is parsed into campaigns, and buildView adds an optional title
 * row, a ViewPager2 and a page indicator. Impressions are recorded once the view is seen on screen
 * or a page is selected. A click on the current page walks a chain of check, join and complete
 * requests chosen by the campaign's type, ending in a browser launch, an in-app web dialog or a
 * message popup. currentCampaign, currentPage and one lazily made network controller are shared
 * across these asynchronous steps.
 */
package com.igaworks.adpopcorn.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.R;
import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.RewardCompleteListener;
import com.igaworks.adpopcorn.CampaignParser;
import com.igaworks.adpopcorn.AppIconView;
import com.igaworks.adpopcorn.OfferData;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.ApiResponse;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.TextStyler;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.ApWebViewDialog;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.DisplayUtil;
import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.CampaignSpacingDecoration;
import com.igaworks.adpopcorn.StringResources2;
import com.igaworks.adpopcorn.CampaignAdapter;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for each request it sends except impression and click tracking,
 * which get their own no-op listeners and so never reach onNetResponseListener.
 */
public class ApNativeRewardCPM extends LinearLayout implements ApNetworkController.NetResponseListener {

    /**
     * False until an impression is recorded; while false, the layout and scroll listeners keep
     * testing visibility. destroy and each successful load set it back to false.
     */
    private boolean adLoaded = false;
    /**
     * Held weakly so the view does not keep the context alive; each use calls get() again.
     * showLoadingDialog, isLandscape and buildView cast it to Activity.
     */
    private WeakReference<Context> contextRef;

    /**
     * Replaced as a whole on each successful load and shared by index with the adapter, the dot
     * list, the click path and impression tracking.
     */
    private List<OfferData> campaigns;
    private ViewPager2 pager;

    private LinearLayout indicatorLayout;
    private TextView indicatorCurrent, indicatorTotal;
    private GradientDrawable selectedDot, unselectedDot;
    /**
     * Filled in page order in dot mode, so entry i is recolored when page i is selected; cleared
     * before each rebuild of the indicator.
     */
    private List<ImageView> indicatorDots = new ArrayList<ImageView>();

    private CampaignAdapter adapter;

    /**
     * Kept in step with the pager by onPageSelected and moved forward by auto rolling; the join
     * handlers use it to refresh the adapter item after a campaign is marked completed.
     */
    private int currentPage = 0; //현재 페이지
    /**
     * Passed as-is to the campaign parser; it stays -1 unless setMaxCampaignCount receives a
     * positive value.
     */
    private int maxCampaignCount = -1;
    private boolean autoRolling = false;
    /**
     * Seconds, not milliseconds: the scheduling code multiplies by 1000, so the default 4 gives a
     * 4000 ms step. A value of 0 or less keeps startAutoRolling from scheduling anything.
     */
    private int autoRollingTriggerTime = 4; //4초
    /**
     * Created on first use with the main looper and reused, so removeCallbacks in destroy and
     * startAutoRolling can cancel the pending step.
     */
    private Handler autoRollHandler;
    private Runnable autoRollRunnable;

    private String nameText = "클릭하고 적립받기";
    private int nameTextColor = Color.parseColor("#191919");
    private boolean enableOfferwallShortcut = true;
    private String offerwallShortcutText = "더 보기";
    private int offerwallShortcutTextColor = Color.parseColor("#292A2E");
    /**
     * While empty, the shortcut text opens the offerwall; once it has text, the shortcut opens it
     * in an ACTION_VIEW intent instead.
     */
    private String offerwallShortcutLandingURL = "";

    private boolean enableTextBoxOutLine = true;

    /**
     * This class reads the title, description and CTA values below only through their getters;
     * CampaignAdapter is constructed with a reference to this view.
     */
    private int titleTextColor = Color.parseColor("#191919");
    private int titleTextSizeDp = 16; //16
    private int descTextColor = Color.parseColor("#191919");
    private int descTextSizeDp = 14; //14
    private boolean ctaBtnLineType = false;

    private int ctaRewardIconResourceId = -100;
    private APSize ctaRewardIconResourceSize = new APSize(0, 0);
    private String ctaDefaultText = "더 알아보기";
    private String ctaCompleteDefaultText = "참여완료";
    private int ctaTextColor = Color.parseColor("#ffffff");
    private int ctaBtnColor = Color.parseColor("#3d5cff");

    /**
     * Chooses between a "current/total" text indicator and a row of dots when setupIndicator
     * builds the indicator.
     */
    private boolean indicatorTextMode = false;
    private int indicatorCurrentPageTextColor = Color.parseColor("#191919");
    private int indicatorTotalPageTextColor = Color.parseColor("#dbdbdb");
    /**
     * The two dot colors are baked into GradientDrawables on the first loadAd; setting them after
     * that does not recolor the dots.
     */
    private int indicatorUnselectedColor = Color.parseColor("#dbdbdb"); //dbdbdb
    private int indicatorSelectedColor = Color.parseColor("#191919");
    /**
     * Checked only when buildView creates the views for the first time, so changing it after the
     * first successful load has no effect. The indicator flag below is read again on every
     * rebuild.
     */
    private boolean hiddenTopArea = false;
    private boolean hiddenIndicatorArea = false;

    private ApNativeRewardCPMEventListener listener;

    /**
     * Web view dialog for news content, opened either straight from a click or after a successful
     * news join.
     */
    private ApWebViewDialog popupDialog;
    /**
     * At most one message popup is kept; showCampaignDialog dismisses the previous one before
     * creating another.
     */
    private PopupDialogs.MessagePopup campaignDialog;
    private PopupDialogs.PopupParams loadingDialog;
    /**
     * Set by loadAd; the click path, the dialogs and every response handler read strings from it,
     * so they depend on loadAd having run first.
     */
    private StringResources2 resources;
    /**
     * Campaign of the most recent click; every join and complete handler reads this field instead
     * of carrying the campaign with the request.
     */
    private OfferData currentCampaign;
    /**
     * Created lazily by whichever method needs it first and then reused for every request.
     */
    private ApNetworkController networkController;

    /**
     * Both constructors keep only a weak reference to the context and set the vertical stack and
     * white background that buildView adds its children to.
     */
    public ApNativeRewardCPM(Context context) {
        super(context);

        this.contextRef = new WeakReference<>(context);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.parseColor("#ffffff"));
    }

    public ApNativeRewardCPM(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.contextRef = new WeakReference<>(context);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * Stops impression checks and any pending auto-roll step, swallowing any failure. The views,
     * adapter and page callbacks stay in place, so a later loadAd goes through buildView's rebuild
     * path into the existing pager.
     */
    public void destroy() {
        try {
            adLoaded = false;
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            if (autoRollHandler != null && autoRollRunnable != null) {
                autoRollHandler.removeCallbacks(autoRollRunnable);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Zero and negative counts are ignored and leave the earlier cap in place.
     */
    public void setMaxCampaignCount(int count){
        if(count > 0){
            maxCampaignCount = count;
        }
    }

    public void setEnableAutoRolling(boolean enable){
        this.autoRolling = enable;
    }

    public boolean isEnableAutoRolling(){
        return this.autoRolling;
    }

    public int getAutoRollingTriggerTime() {
        return autoRollingTriggerTime;
    }

    /**
     * Seconds; the runnable reads this field each time it fires and converts it to milliseconds
     * for the next step, so a change applies from the following roll.
     */
    public void setAutoRollingTriggerTime(int autoRollingTriggerTime) {
        this.autoRollingTriggerTime = autoRollingTriggerTime;
    }

    public String getNameText() {
        return nameText;
    }

    /**
     * Shown on one line and truncated at the end in the title row, which is only built on the
     * first buildView.
     */
    public void setNameText(String nameText) {
        this.nameText = nameText;
    }

    public int getNameTextColor() {
        return nameTextColor;
    }

    public void setNameTextColor(int nameTextColor) {
        this.nameTextColor = nameTextColor;
    }

    public boolean isEnableOfferwallShortcut() {
        return enableOfferwallShortcut;
    }

    public void setEnableOfferwallShortcut(boolean enableOfferwallShortcut) {
        this.enableOfferwallShortcut = enableOfferwallShortcut;
    }

    public String getOfferwallShortcutText() {
        return offerwallShortcutText;
    }

    public void setOfferwallShortcutText(String offerwallShortcutText) {
        this.offerwallShortcutText = offerwallShortcutText;
    }

    public int getOfferwallShortcutTextColor() {
        return offerwallShortcutTextColor;
    }

    public void setOfferwallShortcutTextColor(int offerwallShortcutTextColor) {
        this.offerwallShortcutTextColor = offerwallShortcutTextColor;
    }

    public boolean isEnableTextBoxOutLine() {
        return enableTextBoxOutLine;
    }

    public void setEnableTextBoxOutLine(boolean enableTextBoxOutLine) {
        this.enableTextBoxOutLine = enableTextBoxOutLine;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public int getTitleTextSizeDp() {
        return titleTextSizeDp;
    }

    public void setTitleTextSizeDp(int titleTextSizeDp) {
        this.titleTextSizeDp = titleTextSizeDp;
    }

    public int getDescTextColor() {
        return descTextColor;
    }

    public void setDescTextColor(int descTextColor) {
        this.descTextColor = descTextColor;
    }

    public int getDescTextSizeDp() {
        return descTextSizeDp;
    }

    public void setDescTextSizeDp(int descTextSizeDp) {
        this.descTextSizeDp = descTextSizeDp;
    }

    public boolean isCtaBtnLineType() {
        return ctaBtnLineType;
    }

    public void setCtaBtnLineType(boolean ctaBtnLineType) {
        this.ctaBtnLineType = ctaBtnLineType;
    }

    public int getCtaTextColor() {
        return ctaTextColor;
    }

    public int getCtaRewardIconResourceId() {
        return ctaRewardIconResourceId;
    }

    public void setCtaRewardIconResourceId(int ctaRewardIconResourceId) {
        this.ctaRewardIconResourceId = ctaRewardIconResourceId;
    }

    public APSize getCtaRewardIconResourceSize() {
        return ctaRewardIconResourceSize;
    }

    public void setCtaRewardIconResourceSize(APSize ctaRewardIconResourceSize) {
        this.ctaRewardIconResourceSize = ctaRewardIconResourceSize;
    }

    public void setCtaTextColor(int ctaTextColor) {
        this.ctaTextColor = ctaTextColor;
    }

    public int getCtaBtnColor() {
        return ctaBtnColor;
    }

    public void setCtaBtnColor(int ctaBtnColor) {
        this.ctaBtnColor = ctaBtnColor;
    }

    public boolean isIndicatorTextMode() {
        return indicatorTextMode;
    }

    public void setIndicatorTextMode(boolean indicatorTextMode) {
        this.indicatorTextMode = indicatorTextMode;
    }

    public int getIndicatorCurrentPageTextColor() {
        return indicatorCurrentPageTextColor;
    }

    public void setIndicatorCurrentPageTextColor(int indicatorCurrentPageTextColor) {
        this.indicatorCurrentPageTextColor = indicatorCurrentPageTextColor;
    }

    public int getIndicatorTotalPageTextColor() {
        return indicatorTotalPageTextColor;
    }

    public void setIndicatorTotalPageTextColor(int indicatorTotalPageTextColor) {
        this.indicatorTotalPageTextColor = indicatorTotalPageTextColor;
    }

    public int getIndicatorUnselectedColor() {
        return indicatorUnselectedColor;
    }

    public void setIndicatorUnselectedColor(int indicatorUnselectedColor) {
        this.indicatorUnselectedColor = indicatorUnselectedColor;
    }

    public int getIndicatorSelectedColor() {
        return indicatorSelectedColor;
    }

    public void setIndicatorSelectedColor(int indicatorSelectedColor) {
        this.indicatorSelectedColor = indicatorSelectedColor;
    }

    public boolean isHiddenTopArea() {
        return hiddenTopArea;
    }

    public void setHiddenTopArea(boolean hiddenTopArea) {
        this.hiddenTopArea = hiddenTopArea;
    }

    public boolean isHiddenIndicatorArea() {
        return hiddenIndicatorArea;
    }

    public void setHiddenIndicatorArea(boolean hiddenIndicatorArea) {
        this.hiddenIndicatorArea = hiddenIndicatorArea;
    }

    public String getOfferwallShortcutLandingURL() {
        return offerwallShortcutLandingURL;
    }

    public void setOfferwallShortcutLandingURL(String offerwallShortcutLandingURL) {
        this.offerwallShortcutLandingURL = offerwallShortcutLandingURL;
    }

    public String getCtaDefaultText() {
        return ctaDefaultText;
    }

    public void setCtaDefaultText(String ctaDefaultText) {
        this.ctaDefaultText = ctaDefaultText;
    }

    public String getCtaCompleteDefaultText() {
        return ctaCompleteDefaultText;
    }

    public void setCtaCompleteDefaultText(String ctaCompleteDefaultText) {
        this.ctaCompleteDefaultText = ctaCompleteDefaultText;
    }

    /**
     * May be null; every callback site in this class checks for it, so without a listener load
     * failures, impressions, clicks and completions go unreported.
     */
    public void setNativeRewardEventListener(ApNativeRewardCPMEventListener listener) {
        this.listener = listener;
    }

    /**
     * Starts an asynchronous fetch whose result arrives in onNetResponseListener under code 26.
     * Only a failure while preparing the request is reported from here, as error 9999.
     */
    public void loadAd() {
        try {
            // Each dot drawable is made once as a two-stop gradient of a single color with 3 dp
            // corners, which draws as a flat rounded rectangle; reloads reuse the same drawables.
            if (selectedDot == null) {
                selectedDot = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {indicatorSelectedColor, indicatorSelectedColor});
                selectedDot.setShape(GradientDrawable.RECTANGLE);
                selectedDot.setCornerRadius(DisplayUtil.dpToPx(contextRef.get(), 3));
                selectedDot.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            }
            if (unselectedDot == null) {
                unselectedDot = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {indicatorUnselectedColor, indicatorUnselectedColor});
                unselectedDot.setShape(GradientDrawable.RECTANGLE);
                unselectedDot.setCornerRadius(DisplayUtil.dpToPx(contextRef.get(), 3));
                unselectedDot.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            }

            AdLog.log(contextRef.get(), "ApNativeRewardCPM", "Native View loadAd", 3);

            // Loads the shared string table that the error and notice dialogs read later.
            resources = StringResources2.getInstance();
            resources.load();

            if (networkController == null) {
                networkController = new ApNetworkController(contextRef.get());
            }

            // Test mode selects the staging host; the request path is the same on both hosts.
            String url;
            if (AdPopcornManager.isTestMode) {
                url = "https://api-staging.rewardads.example/ap/v1/sdk/media/nativerewardcpm";
            } else {
                url = "https://api.rewardads.example/ap/v1/sdk/media/nativerewardcpm";
            }
            // The response comes back through onNetResponseListener, where code 26 routes it to
            // handleLoadAdResponse.
            networkController.requestWithString(26, url, this);

            // The load action is recorded only while the context is still reachable.
            if (contextRef.get() != null) {
                AdPopcornManager.getInstance(contextRef.get()).collectAction("load_native_ad", "");
            }
        }
        catch (Exception e) {
            // Any failure before or while sending the request becomes error 9999 for the listener.
            ApNativeRewardCPMError e2 = new ApNativeRewardCPMError(9999, "Unknown exception");
            if (listener != null) {
                listener.onNativeAdLoadFailed(e2);
            }
        }
    }

    /**
     * Given to the adapter; it uses the pager's current item at click time, not the position of
     * the view that was tapped.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pager != null) {
                onCampaignClick(pager.getCurrentItem());
            }
        }
    };

    /**
     * Picks the next step for a tapped campaign. Campaigns that need a check go check (code 2)
     * then join (code 1); other non-news campaigns join as CPM (code 27); news not yet completed
     * joins as news (code 29). Completed news opens in the web dialog or, for external-browser
     * campaigns, in a browser. A completed campaign of any type but 16 only tracks the click and
     * opens its landing URL. Each network branch shows a loading dialog and returns, leaving the
     * next step to a response handler.
     */
    private void onCampaignClick(int position) {
        try {
            // A null list returns early; an index past the end throws and ends in the catch below
            // with the generic error dialog.
            if (this.campaigns == null || this.campaigns.get(position) == null) {
                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "JoinCampaign failed", 3);
                return;
            }

            AdLog.log(contextRef.get(), "ApNativeRewardCPM", "userClickCampaign", 3);
            if (this.networkController == null) {
                this.networkController = new ApNetworkController(contextRef.get());
            }
            // Stored in the shared field because the response handlers read the campaign from here
            // rather than from the request.
            currentCampaign = campaigns.get(position);
            OfferData campaign = currentCampaign;

            // Integration type 16 enters the join chain even after it is marked completed; other
            // completed campaigns go to the else branch at the bottom.
            if (!campaign.isCompleted() || campaign.getIntegrationTypeNo() == 16) {
                String landingUrl;

                // 캠페인 확인이 필요한 경우
                if (currentCampaign.needsCampaignCheck()) {
                    // The loading dialog stays up across the check and the join that follows it;
                    // the handlers dismiss it when the chain ends.
                    showLoadingDialog();

                    JSONObject json = new JSONObject();
                    json.put("auth", currentCampaign.getAuth());
                    json.put("network", NetworkUtil.getNetworkType(contextRef.get()));

                    String url = "";
                    if (AdPopcornManager.isTestMode) {
                        url = "https://api-staging.rewardads.example/ap/v1/sdk/media/checkcampaign";
                    } else {
                        url = "https://api.rewardads.example/ap/v1/sdk/media/checkcampaign";
                    }

                    // handleCheckCampaignResponse gets this under code 2 and, on success, sends
                    // the actual join under code 1.
                    networkController.requestWithJsonObject(2, url, json, this);
                    return;
                }

                // CPM 캠페인 참여
                else if (!currentCampaign.isNewsCampaign()) {
                    // Non-news campaigns that need no check join through the CPM endpoint;
                    // handleJoinCpmResponse receives the reply under code 27.
                    showLoadingDialog();

                    JSONObject json = new JSONObject();
                    json.put("app_key", AdPopcornManager.getInstance(contextRef.get()).getSdkConfig().getAppKey());
                    json.put("adid", AdPopcornManager.getInstance(contextRef.get()).getSdkConfig().getAdid());
                    json.put("usn", AdPopcornManager.getInstance(contextRef.get()).getSdkConfig().getUsn());
                    json.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
                    json.put("point", currentCampaign.getRewardAmount());

                    String url = "";
                    if (AdPopcornManager.isTestMode) {
                        url = "https://api-staging.rewardads.example/ap/v1/sdk/media/joincpmcampaign";
                    } else {
                        url = "https://api.rewardads.example/ap/v1/sdk/media/joincpmcampaign";
                    }

                    networkController.requestWithJsonObject(27, url, json, this);
                    return;
                }

                // NEWS 본문보기 캠페인인 경우
                else if (!currentCampaign.isNewsCompleted()) {
                    // News not yet completed is joined first so the server returns the Auth value
                    // that the completion request and the signed URL need.
                    showLoadingDialog();

                    JSONObject json = new JSONObject();
                    json.put("app_key", AdPopcornManager.getInstance(contextRef.get()).getSdkConfig().getAppKey());
                    json.put("adid", AdPopcornManager.getInstance(contextRef.get()).getSdkConfig().getAdid());
                    json.put("usn", AdPopcornManager.getInstance(contextRef.get()).getSdkConfig().getUsn());
                    json.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
                    json.put("point", currentCampaign.getRewardAmount());
                    json.put("newsId", currentCampaign.getCampaignId());

                    String url = "";
                    if (AdPopcornManager.isTestMode) {
                        url = "https://api-staging.rewardads.example/ap/v1/sdk/media/joinnewscampaign";
                    } else {
                        url = "https://api.rewardads.example/ap/v1/sdk/media/joinnewscampaign";
                    }

                    networkController.requestWithJsonObject(29, url, json, this);
                    return;
                }

                // 본문보기 다이얼로그
                else if (!currentCampaign.isExternalBrowser()){
                    // News already completed opens straight in the web dialog; its completion
                    // listener adds nothing, so no completion request is sent from this path.
                    popupDialog = new ApWebViewDialog(contextRef.get(), PopupDialogs.getThemeStyle(contextRef.get()), campaign, resources, new RewardCompleteListener() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                        }
                    });
                    popupDialog.show();
                    return;
                }

                else {
                    String auth = "";
                    // The external-browser case marks the news as viewed locally and builds the
                    // URL with empty auth and sign. For example, base URL u with 10 seconds and a
                    // threshold of 50 gives u?auth=&minViewSec=10&scrollTH=50&sign=&network=
                    // followed by the network type.
                    PreferenceStore.getInstance().markNewsViewed(contextRef.get(), currentCampaign.getCampaignId());
                    landingUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s", currentCampaign.getUrl(), auth, currentCampaign.getMinViewSeconds(), currentCampaign.getScrollThreshold(), "", NetworkUtil.getNetworkType(contextRef.get()));
                }

                // Only the external-browser branch reaches this line; every other branch above
                // returns first.
                openWebBrowser(landingUrl);
            }
            else {
                // A completed campaign sends no join request; it reports the click, fires its
                // tracking URLs and reopens the landing page.
                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "userClickCampaign already rewarded", 3);
                trackClick();
                openWebBrowser(campaign.getLandingUrl());
            }
        }
        catch (Exception e) {
            // Any failure, including a JSON put or a bad index, ends in the generic notice dialog.
            AdLog.log(contextRef.get(), "ApNativeRewardCPM", "JoinCampaign failed : " + e.getMessage(), 3);
            showCampaignDialog(resources.noticeTitle, resources.errorMessage);
        }
    }

    @Override
    public void onNetResponseListener(int reqCode, ApiResponse apiResponse) {
        try {
            switch (reqCode) {
                case 26:
                    handleLoadAdResponse(apiResponse);
                    break;

                case 1:
                    handleJoinCampaignResponse(apiResponse);
                    break;

                case 27:
                    handleJoinCpmResponse(apiResponse);
                    break;

                case 29:
                    handleJoinNewsResponse(apiResponse);
                    break;

                case 2:
                    handleCheckCampaignResponse(apiResponse);
                    break;

                case 28:
                    handleCompleteCampaignResponse(apiResponse);
                    break;

                case 30:
                    handleCompleteCampaignResponse(apiResponse);
                    break;
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Middle step of the checked join. On success it sends the join request with the returned Auth
     * and leaves the loading dialog up; every other outcome dismisses the loading dialog and ends
     * in one message popup.
     */
    private void handleCheckCampaignResponse(ApiResponse apiResponse) {
        try {
            String title = "", description = "";
            if (apiResponse != null && apiResponse.isTimeout()) {
                dismissLoadingDialog();
                title = resources.errorTitle;
                description = resources.errorMessage;
            }
            else if (apiResponse != null && apiResponse.getBody().length() > 0) {
                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "callbackCheckCampaign result = " + apiResponse.getBody(), 3);
                JSONObject json = new JSONObject(apiResponse.getBody());
                // Both ResultCode and Result must be present; a missing key throws JSONException
                // and ends in the generic error dialog.
                int errorCode = json.getInt("ResultCode");
                boolean result = json.getBoolean("Result");
                if (result) {
                    String auth = json.getString("Auth");
                    if (contextRef.get() != null) {
                        // The engagement action is keyed by the campaign key and recorded before
                        // the join request goes out.
                        AdPopcornManager.getInstance(contextRef.get()).collectAction("media_offerwall_tab_content_engagement", currentCampaign.getCampaignKey());
                    }

                    JSONObject json2 = new JSONObject();
                    json2.put("auth", auth);
                    json2.put("network", NetworkUtil.getNetworkType(contextRef.get()));
                    // channel_code is sent with the fixed value 6 on every checked join from this
                    // view.
                    json2.put("channel_code", 6);

                    String url = "";
                    if (AdPopcornManager.isTestMode) {
                        url = "https://api-staging.rewardads.example/ap/v1/sdk/media/joincampaign";
                    } else {
                        url = "https://api.rewardads.example/ap/v1/sdk/media/joincampaign";
                    }

                    networkController.requestWithJsonObject(1, url, json2, this);
                    return;
                }
                else {
                    dismissLoadingDialog();
                    // Code 2000 shows the already-completed notice; any other failure code shows
                    // the check-failed message.
                    if (errorCode == 2000) {
                        title = resources.noticeTitle;
                        description = resources.alreadyCompletedMessage;
                    }
                    else {
                        title = resources.errorTitle;
                        description = resources.checkFailedMessage;
                    }
                }
            }
            else {
                dismissLoadingDialog();
                title = resources.noticeTitle;
                description = resources.emptyResponseMessage;
            }

            showCampaignDialog(title, description);
        }
        catch (JSONException e) {
            dismissLoadingDialog();
            showCampaignDialog(resources.errorTitle, resources.errorMessage);
            e.printStackTrace();
        }
    }

    /**
     * Turns the campaign list response into views and reports the outcome: 5000 on timeout, the
     * server's own code and message when Result is false, 1000 when parsing yields no list, 200
     * for an empty body and 9999 for anything thrown.
     */
    private void handleLoadAdResponse(ApiResponse apiResponse) {
        try {
            // A timeout reports 5000 only when a listener is set.
            if (apiResponse != null && apiResponse.isTimeout()) {
                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "callbackLoadNativeAd timeout", 3);
                if (listener != null) {
                    ApNativeRewardCPMError e2 = new ApNativeRewardCPMError(5000, "Server Timeout");
                    listener.onNativeAdLoadFailed(e2);
                    return;
                }
            }

            else if (apiResponse != null && apiResponse.getBody().length() > 0) {
                JSONObject json = new JSONObject(apiResponse.getBody());
                // Missing keys fall back to false, 0 and empty, so a body without Result counts as
                // a failure with code 0.
                boolean result = false;
                int errorCode = 0;
                String errorDescription = "";
                if (json.has("Result")) {
                    result = json.getBoolean("Result");
                }
                if (json.has("ResultCode")) {
                    errorCode = json.getInt("ResultCode");
                }
                if (json.has("ResultMsg")) {
                    errorDescription = json.getString("ResultMsg");
                }

                if (result) {
                    AdLog.log(contextRef.get(), "ApNativeRewardCPM", "callbackLoadNativeAd success", 3);
                    // The parser receives the cap from setMaxCampaignCount; a null return is
                    // treated as no available campaign.
                    this.campaigns = CampaignParser.parseCampaigns(apiResponse.getBody(), maxCampaignCount);
                    if (this.campaigns != null) {
                        // Cleared so the listeners added below test visibility again and an
                        // impression can be recorded for the new list.
                        adLoaded = false;

                        buildView();

                        try {
                            // Added after buildView so the visibility checks see the new views;
                            // trackImpression removes both again after its first call.
                            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                            getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                        }
                        catch (Exception e) {
                        }

                        if (listener != null) {
                            listener.onNativeAdLoadSuccess();
                        }
                    }
                    else {
                        AdLog.log(contextRef.get(), "ApNativeRewardCPM", "callbackLoadNativeAd success, but no Ad", 3);
                        if (listener != null) {
                            ApNativeRewardCPMError e2 = new ApNativeRewardCPMError(1000, "Can not find available campaign");
                            listener.onNativeAdLoadFailed(e2);
                        }
                    }
                }
                else {
                    AdLog.log(contextRef.get(), "ApNativeRewardCPM", "callbackLoadNativeAd fail", 3);
                    if (listener != null) {
                        ApNativeRewardCPMError e2 = new ApNativeRewardCPMError(errorCode, errorDescription);
                        listener.onNativeAdLoadFailed(e2);
                    }
                }
            }
            else if (listener != null) {
                // A null response or an empty body is reported as error 200.
                listener.onNativeAdLoadFailed(new ApNativeRewardCPMError(200, "Exception"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                ApNativeRewardCPMError e2 = new ApNativeRewardCPMError(9999, "Unknown exception");
                listener.onNativeAdLoadFailed(e2);
            }
        }
    }

    /**
     * Last step of the checked join. Result, ResultMsg and ResultCode are required, while
     * RedirectURL may be absent or null and then stays empty. Success reports the click, opens the
     * redirect and marks the campaign completed; failure shows the server's message, or the
     * invalid-campaign message for codes 999 and 1000.
     */
    private void handleJoinCampaignResponse(ApiResponse apiResponse) {
        String title = "", description = "";
        if (apiResponse != null && apiResponse.isTimeout()) {
            dismissLoadingDialog();
            title = resources.errorTitle;
            description = resources.errorMessage;
        }
        else if (apiResponse != null && apiResponse.getBody().length() > 0) {
            try {
                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "callbackJoinCampaign result = " + apiResponse.getBody(), 3);
                JSONObject json = new JSONObject(apiResponse.getBody());
                boolean result = json.getBoolean("Result");
                String resultMsg = json.getString("ResultMsg");
                int resultCode = json.getInt("ResultCode");
                String redirectURL = "";
                if (json.has("RedirectURL") && !json.isNull("RedirectURL")) {
                    redirectURL = json.getString("RedirectURL");
                }

                if (result) {
                    trackClick();

                    AdLog.log(contextRef.get(), "ApNativeRewardCPM", "callbackJoinCampaign success, redirectURL = " + redirectURL, 3);
                    dismissLoadingDialog();

                    // Launched here instead of through openWebBrowser, so a launch failure falls
                    // into the catch below and shows the error dialog.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(redirectURL));
                    contextRef.get().startActivity(intent);

                    // Marking completed before the refresh lets the adapter redraw the item; the
                    // next click skips the join chain unless the campaign is type 16.
                    currentCampaign.setCompleted(true);
                    adapter.setCampaigns(this.campaigns);
                    adapter.notifyItemChanged(currentPage);
                    return;
                }
                else {
                    dismissLoadingDialog();

                    if (resultCode == 999 || resultCode == 1000) {
                        title = resources.participationErrorTitle;
                        description = resources.invalidCampaignMessage;
                    }
                    else {
                        title = resources.participationErrorTitle;
                        description = resultMsg;
                    }
                }
            }
            catch (Exception e) {
                dismissLoadingDialog();
                showCampaignDialog(resources.errorTitle, resources.errorMessage);
                e.printStackTrace();
                return;
            }
        }
        else {
            dismissLoadingDialog();
            title = resources.noticeTitle;
            description = resources.emptyResponseMessage;
        }

        showCampaignDialog(title, description);
    }

    private void handleJoinCpmResponse(ApiResponse apiResponse) {
        // The loading dialog is dismissed first, so every outcome below leaves it closed.
        dismissLoadingDialog();
        String title = "", description = "";
        if (apiResponse != null && apiResponse.isTimeout()) {
            title = resources.errorTitle;
            description = resources.errorMessage;
        }
        else if (apiResponse != null && apiResponse.getBody().length() > 0) {
            try {
                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "callbackJoinCPMCampaign result = " + apiResponse.getBody(), 3);
                JSONObject json = new JSONObject(apiResponse.getBody());
                boolean result = json.getBoolean("Result");
                // CPMParticipatedTid is required even when Result is false; if it is missing,
                // getString throws and the generic error dialog is shown.
                String tnUserId = json.getString("CPMParticipatedTid");
                if (result) {
                    trackClick();
                    if (currentCampaign.getIntegrationTypeNo() != 16) {
                        // Type 40 also sends a completion request, under code 28, when not yet
                        // completed; every type except 16 then opens the plain landing URL.
                        if (currentCampaign.getIntegrationTypeNo() == 40) {
                            if (!currentCampaign.isCompleted()) {
                                completeCpmClick(json.getString("Auth"));
                            }
                            else {
                                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "callbackJoinCPMCampaign already completed", 3);
                            }
                        }
                        openWebBrowser(currentCampaign.getLandingUrl());
                    }
                    else {
                        // Type 16 passes the returned id on in a URL-encoded JSON parameter. For
                        // tid abc the custom value is %7B%22tid%22%3A%22abc%22%7D. It is joined
                        // with an ampersand, so it extends whatever query string the landing URL
                        // already has; if encoding fails, the raw JSON is used.
                        JSONObject customJson = new JSONObject();
                        customJson.put("tid", tnUserId);
                        String customData = customJson.toString();
                        try {
                            customData = URLEncoder.encode(customJson.toString(), "utf-8");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        openWebBrowser(currentCampaign.getLandingUrl() + "&custom=" + customData);
                        // Type 16 reports completion right after launching the browser, with no
                        // server confirmation; other types report it from
                        // handleCompleteCampaignResponse.
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }

                    // Every successful CPM join marks the campaign completed and redraws its page,
                    // whatever its type.
                    currentCampaign.setCompleted(true);
                    adapter.setCampaigns(this.campaigns);
                    adapter.notifyItemChanged(currentPage);
                    return;
                }
                else {
                    title = resources.errorTitle;
                    description = resources.errorMessage;
                }
            }
            catch (JSONException e) {
                showCampaignDialog(resources.errorTitle, resources.errorMessage);
                e.printStackTrace();
                return;
            }
        }
        else {
            title = resources.noticeTitle;
            description = resources.emptyResponseMessage;
        }
        showCampaignDialog(title, description);
    }

    /**
     * Handles the news join reply. Result and Auth are both required. External-browser campaigns
     * open a signed URL, and the others open the web dialog, which sends the completion request
     * when reading finishes. Any exception ends in the generic error dialog.
     */
    private void handleJoinNewsResponse(ApiResponse apiResponse) {
        dismissLoadingDialog();
        String title = "", description = "";
        if (apiResponse != null && apiResponse.isTimeout()) {
            title = resources.errorTitle;
            description = resources.errorMessage;
        }
        else if (apiResponse != null && apiResponse.getBody().length() > 0) {
            try {
                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "callbackJoinNewsCampaign result = " + apiResponse.getBody(), 3);
                JSONObject json = new JSONObject(apiResponse.getBody());
                boolean result = json.getBoolean("Result");
                String auth = json.getString("Auth");
                if (result) {
                    if (currentCampaign.isExternalBrowser()) {
                        PreferenceStore.getInstance().markNewsViewed(contextRef.get(), currentCampaign.getCampaignId());

                        // Unlike the click path, this URL carries the real Auth and a sign made
                        // from the campaign id and that Auth.
                        String landingUrl = String.format(
                                "%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                currentCampaign.getUrl(),
                                auth,
                                currentCampaign.getMinViewSeconds(),
                                currentCampaign.getScrollThreshold(),
                                NetworkUtil.makeSign(currentCampaign.getCampaignId(), auth),
                                NetworkUtil.getNetworkType(contextRef.get())
                        );
                        openWebBrowser(landingUrl);
                        return;
                    }

                    else {
                        // 본문보기 다이얼로그 생성
                        popupDialog = new ApWebViewDialog(contextRef.get(), PopupDialogs.getThemeStyle(contextRef.get()), currentCampaign, resources, new RewardCompleteListener() {
                            @Override
                            public void onComplete() {
                                super.onComplete();
                                // The news-completed flag lets the completion request go out at
                                // most once per campaign object, even if the dialog reports
                                // completion more than once.
                                if (!currentCampaign.isNewsCompleted()) {
                                    //본문읽기 완료 처리
                                    completeNewsCampaign(auth);
                                    PreferenceStore.getInstance().markNewsViewed(contextRef.get(), currentCampaign.getCampaignId());
                                    currentCampaign.setNewsCompleted(true);
                                }
                            }
                        });
                        popupDialog.show();

                        // On dismiss, the page at currentPage is redrawn from the list, which by
                        // then may carry the news-completed flag.
                        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                adapter.setCampaigns(campaigns);
                                adapter.notifyItemChanged(currentPage);
                            }
                        });
                        return;
                    }
                }
                else {
                    title = resources.errorTitle;
                    description = resources.errorMessage;
                }
            }
            catch (JSONException e) {
                showCampaignDialog(resources.errorTitle, resources.errorMessage);
                e.printStackTrace();
                return;
            }
            catch (Exception e) {
                showCampaignDialog(resources.errorTitle, resources.errorMessage);
                e.printStackTrace();
                return;
            }
        }
        else {
            title = resources.noticeTitle;
            description = resources.emptyResponseMessage;
        }
        showCampaignDialog(title, description);
    }

    /**
     * Shared by the CPM click completion (code 28) and the news completion (code 30). Only a
     * timeout shows a dialog; a true Result calls onCompleted, while a false Result, an empty body
     * or a parse error passes silently.
     */
    private void handleCompleteCampaignResponse(ApiResponse apiResponse) {
        dismissLoadingDialog();
        String title = "", description = "";
        if (apiResponse != null && apiResponse.isTimeout()) {
            title = resources.errorTitle;
            description = resources.errorMessage;
            showCampaignDialog(title, description);
        }
        else if (apiResponse != null && apiResponse.getBody().length() > 0) {
            try {
                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "callbackCompletCampaign result = " + apiResponse.getBody(), 3);
                JSONObject json = new JSONObject(apiResponse.getBody());
                boolean result = json.getBoolean("Result");
                if (result) {
                    if (listener != null) {
                        listener.onCompleted();
                    }
                }
            }
            catch (JSONException e) {
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The field is cleared only when the dialog is showing; a dialog that is not showing stays
     * referenced until it is replaced.
     */
    private void dismissCampaignDialog() {
        if (campaignDialog != null && campaignDialog.isShowing()) {
            campaignDialog.dismiss();
            campaignDialog = null;
        }
    }

    /**
     * Closes the loading dialog and any earlier popup so that one message is on screen at a time.
     * The popup cannot be cancelled by back or an outside touch; only its OK button closes it. A
     * failure to build or show it is swallowed.
     */
    private void showCampaignDialog(String title, String description) {
        dismissLoadingDialog();
        dismissCampaignDialog();

        String okBtnLabel = resources.confirmText;

        try {
            campaignDialog = new PopupDialogs.MessagePopup(contextRef.get(), PopupDialogs.getThemeStyle(contextRef.get()), title, description, -1, okBtnLabel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissCampaignDialog();
                }
            }, isLandscape(contextRef.get()), false);
            campaignDialog.setCancelable(false);
            campaignDialog.setCanceledOnTouchOutside(false);
            campaignDialog.show();
        }
        catch (Exception e) {
        }
    }

    private void showLoadingDialog() {
        try {
            // Needs an Activity context; any other context throws the ClassCastException that the
            // catch absorbs, and then no loading dialog appears. A finishing Activity gets no
            // dialog either.
            if (!((Activity) contextRef.get()).isFinishing()) {
                loadingDialog = new PopupDialogs.PopupParams(contextRef.get(), PopupDialogs.getThemeStyle(contextRef.get()));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        }
        catch (Exception e) {
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Sends the news completion under code 30, signed from the campaign id and the Auth from the
     * news join; handleCompleteCampaignResponse receives the reply.
     */
    private void completeNewsCampaign(String auth) {
        try {
            OfferData campaign = currentCampaign;
            if (campaign != null) {
                String cid = campaign.getCampaignId();
                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "completeNewsCampaign : " + cid, 3);
                if (networkController == null) {
                    networkController = new ApNetworkController(contextRef.get());
                }

                JSONObject json = new JSONObject();
                json.put("auth", auth);
                json.put("network", NetworkUtil.getNetworkType(contextRef.get()));
                json.put("sign", NetworkUtil.makeSign(cid, auth));

                String url = "";
                if (AdPopcornManager.isTestMode) {
                    url = "https://api-staging.rewardads.example/ap/v1/common/conversion/CompleteNewsCampaign";
                } else {
                    url = "https://api.rewardads.example/ap/v1/common/conversion/CompleteNewsCampaign";
                }
                networkController.requestWithJsonObject(30, url, json, this);
            }
            else {
                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "completeNewsCampaign failed", 3);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            AdLog.log(contextRef.get(), "ApNativeRewardCPM", "completeNewsCampaign failed : " + e.getMessage(), 3);
        }
    }

    /**
     * The new-task flag lets a non-Activity context start the browser; a failed parse or a missing
     * handler is swallowed without any message.
     */
    private void openWebBrowser(String landingUrl) {
        try {
            AdLog.log(contextRef.get(), "ApNativeRewardCPM", "openWebBrowser = " + landingUrl, 3);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(landingUrl));
            contextRef.get().startActivity(intent);
        }
        catch (Exception e) {
        }
    }

    /**
     * Sends the CPM click completion under code 28. Unlike the news completion, the sign here is
     * made from the campaign key rather than the campaign id; a failure shows the notice dialog.
     */
    private void completeCpmClick(String auth) {
        try {
            String signKey = currentCampaign.getCampaignKey();
            if (this.currentCampaign != null) {
                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "completeCampaign success", 3);
                if (this.networkController == null) {
                    this.networkController = new ApNetworkController(contextRef.get());
                }

                JSONObject json = new JSONObject();
                json.put("auth", auth);
                json.put("network", NetworkUtil.getNetworkType(contextRef.get()));
                json.put("sign", NetworkUtil.makeSign(signKey, auth));

                String url = "";
                if (AdPopcornManager.isTestMode) {
                    url = "https://api-staging.rewardads.example/ap/v1/common/conversion/CompleteCPMClick";
                } else {
                    url = "https://api.rewardads.example/ap/v1/common/conversion/CompleteCPMClick";
                }
                networkController.requestWithJsonObject(28, url, json, this);
            }
            else {
                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "completeCampaign failed", 3);
            }
        }
        catch (Exception e) {
            AdLog.log(contextRef.get(), "ApNativeRewardCPM", "completeCampaign failed : " + e.getMessage(), 3);
            showCampaignDialog(resources.noticeTitle, resources.errorMessage);
        }
    }

    // 가로 모드인지 확인
    private boolean isLandscape(Context context) {
        try {
            android.content.res.Configuration configuration = ((Activity) context).getResources().getConfiguration();
            if(configuration != null && configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * The first call, for any position, sets adLoaded and removes both observers, so on-screen
     * checks stop after one impression. The prefetched flag then limits onImpression and the
     * prefetch requests to one per campaign object; for example, paging 0, 1, 0 reports campaigns
     * 0 and 1 once each.
     */
    private void trackImpression(int position) {
        try {
            AdLog.log(contextRef.get(), "ApNativeRewardCPM", "impression", 3);
            adLoaded = true;
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);

            if (campaigns != null && campaigns.get(position) != null) {
                OfferData campaign = this.campaigns.get(position);
                if (campaign.isPrefetched()) {
                    return;
                }
                campaign.setPrefetched(true);

                if (this.listener != null) {
                    listener.onImpression();
                }

                if (this.networkController == null) {
                    this.networkController = new ApNetworkController(contextRef.get());
                }

                // Prefetch URLs are sent with code 14 and a no-op listener; their responses are
                // dropped.
                for (String url : campaign.getPrefetchUrls()) {
                    networkController.requestWithStrings(14, url, "", new ApNetworkController.NetResponseListener() {
                        @Override
                        public void onNetResponseListener(int i, ApiResponse apiResponse) {
                            // do nothing
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike impressions, nothing deduplicates clicks: onClicked and the current campaign's
     * tracking URLs fire on every call.
     */
    private void trackClick() {
        try {
            AdLog.log(contextRef.get(), "ApNativeRewardCPM", "clickTracking", 3);
            if (this.listener != null) {
                listener.onClicked();
            }

            if (currentCampaign != null) {
                if (this.networkController == null) {
                    this.networkController = new ApNetworkController(contextRef.get());
                }

                for (String url : currentCampaign.getTrackingUrls()) {
                    this.networkController.requestWithStrings(14, url, "", new ApNetworkController.NetResponseListener() {
                        @Override
                        public void onNetResponseListener(int i, ApiResponse apiResponse) {
                            // dont do anything
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every layout pass until an impression is recorded, since trackImpression removes it.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                if (!adLoaded) {
                    checkVisibility();
                }
            }
            catch (Exception e) {
            }
        }
    };

    /**
     * Same check on scroll, so a view that scrolls into sight without a new layout pass still
     * records an impression.
     */
    ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            try {
                if (!adLoaded) {
                    checkVisibility();
                }
            }
            catch (Exception e) {
            }
        }
    };

    /**
     * The first call creates the title row, pager and indicator; later calls keep those views and
     * swap in the new list. Because the title row is only built here, later changes to its
     * settings do not show.
     */
    private void buildView() {

        if(adapter != null){
            // Moves to page 0 before swapping the data so the pager does not hold an index past
            // the end of a shorter new list.
            pager.setCurrentItem(0);
            adapter.setCampaigns(this.campaigns);

            setupIndicator();
            // Set after setupIndicator, so the first auto-roll step moves from page 0 to page 1.
            currentPage = 0;

            adapter.notifyDataSetChanged();
        }else{
            //새로 생성

            DisplayUtil.init((Activity) contextRef.get());
            // Title row width is the display width less 48 dp; for example, 1080 px at 3 pixels
            // per dp gives 1080 - 144 = 936 px.
            int offeredWidth = DisplayUtil.getDisplayWidth() - DisplayUtil.dpToPx(contextRef.get(), 48);

            if (!hiddenTopArea) {
                LinearLayout titleArea = new LinearLayout(contextRef.get());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(offeredWidth, DisplayUtil.dpToPx(contextRef.get(), 21));
                lp.gravity = Gravity.CENTER;
                lp.topMargin = DisplayUtil.dpToPx(contextRef.get(), 24);
                lp.bottomMargin = DisplayUtil.dpToPx(contextRef.get(), 12);
                titleArea.setLayoutParams(lp);
                titleArea.setOrientation(LinearLayout.HORIZONTAL);
                titleArea.setGravity(Gravity.CENTER);
                this.addView(titleArea);

                TextView titleTextView = new TextView(contextRef.get());
                LinearLayout.LayoutParams deepLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                deepLp.rightMargin = DisplayUtil.dpToPx(contextRef.get(), 8);
                titleTextView.setLayoutParams(deepLp);
                titleTextView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                titleArea.addView(titleTextView);
                TextStyler.setStyledText(titleTextView, nameText, 18, nameTextColor, null, 0, 1, TextUtils.TruncateAt.END, true);

                if (enableOfferwallShortcut) {
                    TextView shortcut = new TextView(contextRef.get());
                    shortcut.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    shortcut.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                    shortcut.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The text uses the landing URL when one is set, and the offerwall
                            // otherwise; this intent is sent without the new-task flag that
                            // openWebBrowser adds.
                            if (TextStyler.hasText(offerwallShortcutLandingURL)) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(offerwallShortcutLandingURL));
                                    contextRef.get().startActivity(intent);
                                }
                                catch (Exception e) {}
                            }
                            else {
                                Adpopcorn.openOfferwall(contextRef.get());
                            }
                        }
                    });
                    TextStyler.setStyledText(shortcut, offerwallShortcutText, 14, offerwallShortcutTextColor, null, 0, 1, TextUtils.TruncateAt.END, false);
                    titleArea.addView(shortcut);

                    ImageView iconImgView = new ImageView(contextRef.get());
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(contextRef.get(), 5), DisplayUtil.dpToPx(contextRef.get(), 8));
                    llp.leftMargin = DisplayUtil.dpToPx(contextRef.get(), 6);
                    llp.bottomMargin = DisplayUtil.dpToPx(contextRef.get(), 5);
                    llp.gravity = Gravity.BOTTOM;
                    iconImgView.setLayoutParams(llp);
                    iconImgView.setScaleType(ImageView.ScaleType.FIT_XY);
                    iconImgView.setImageResource(R.drawable.ap_reward_native_more);
                    iconImgView.setColorFilter(offerwallShortcutTextColor, PorterDuff.Mode.SRC_ATOP);
                    // The arrow icon opens the offerwall even when a landing URL is set, unlike
                    // the text next to it.
                    iconImgView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Adpopcorn.openOfferwall(contextRef.get());
                        }
                    });
                    titleArea.addView(iconImgView);
                }
            }

            pager = new ViewPager2(contextRef.get());
            FrameLayout.LayoutParams pagerLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            pagerLp.bottomMargin = DisplayUtil.dpToPx(contextRef.get(), 14);
            pager.setLayoutParams(pagerLp);
            adapter = new CampaignAdapter(contextRef.get(), this.campaigns, clickListener, this);
            pager.setAdapter(adapter);
            // Keeps up to three pages on each side of the current one laid out, so the neighbours
            // the transformer shifts into view are already drawn.
            pager.setOffscreenPageLimit(3);

            int pageMargin = DisplayUtil.dpToPx(contextRef.get(), 12);
            // Each page is shifted left by its position times 36 dp (12 dp margin plus 24 dp). For
            // example, at one pixel per dp, the page at position 1 moves 36 px left, the page at
            // -1 moves 36 px right and the current page stays put.
            int offset = pageMargin + DisplayUtil.dpToPx(contextRef.get(), 24);
            pager.setPageTransformer(new ViewPager2.PageTransformer() {
                @Override
                public void transformPage(@NonNull View page, float position) {
                    page.setTranslationX(position * (-offset));
                }
            });
            CampaignSpacingDecoration rightPeekDecoration = new CampaignSpacingDecoration(DisplayUtil.dpToPx(contextRef.get(), 24));
            pager.addItemDecoration(rightPeekDecoration);
            addView(pager);

            setupIndicator();

            currentPage = 0;
        }


    }

    /**
     * Builds either no indicator, a text counter or a row of dots, and registers a page callback
     * that keeps currentPage in step and records impressions. Each call registers another callback
     * on the same pager.
     */
    private void setupIndicator() {

        // With the indicator hidden, auto rolling starts for any list size and the page callback
        // still records impressions.
        if (hiddenIndicatorArea) {
            startAutoRolling();
            pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    AdLog.log(contextRef.get(), "ApNativeRewardCPM", "onPageSelected = " + position, 3);
                    currentPage = position;
                    trackImpression(position);
                }
            });
        }

        else {
            // Clears the previous indicator's children and dot list before a rebuild.
            if(indicatorLayout != null)
                indicatorLayout.removeAllViews();

            if(indicatorDots != null)
                indicatorDots.clear();

            // With zero or one campaign, this branch adds no indicator, registers no page callback
            // and does not start auto rolling.
            if (campaigns != null && campaigns.size() > 1) {
                indicatorLayout = new LinearLayout(contextRef.get());
                LinearLayout.LayoutParams indicatorLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                indicatorLp.gravity = Gravity.CENTER;
                indicatorLayout.setLayoutParams(indicatorLp);
                indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
                indicatorLayout.setGravity(Gravity.CENTER);
                this.addView(indicatorLayout);

                if (indicatorTextMode) {
                    indicatorCurrent = new TextView(contextRef.get());
                    indicatorCurrent.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                    indicatorCurrent.setIncludeFontPadding(false);
                    indicatorLayout.addView(indicatorCurrent);

                    indicatorTotal = new TextView(contextRef.get());
                    indicatorTotal.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                    indicatorTotal.setIncludeFontPadding(false);
                    indicatorLayout.addView(indicatorTotal);

                    // The counter starts at "1" and "/N"; with 5 campaigns, selecting index 2
                    // later changes the first part to "3".
                    TextStyler.setStyledText(indicatorCurrent, "1", 12, indicatorCurrentPageTextColor, null, 0, 1, TextUtils.TruncateAt.END, false);
                    TextStyler.setStyledText(indicatorTotal, "/" + campaigns.size(), 12, indicatorTotalPageTextColor, null, 0, 1, TextUtils.TruncateAt.END, false);

                } else {
                    int margin = DisplayUtil.dpToPx(contextRef.get(), 8);

                    if (campaigns != null && campaigns.size() > 0) {
                        int maxWidth = DisplayUtil.dpToPx(contextRef.get(), 312);
                        int unitSize = DisplayUtil.dpToPx(contextRef.get(), 6);
                        int totalDotSizeWithoutMargin = unitSize * campaigns.size();
                        // Shrinks the 8 dp gap so the dots and gaps fit within about 312 dp. At
                        // one pixel per dp, 40 dots give (312 - 240) / 40 = 1 px; 10 dots give 25,
                        // which exceeds 8 and leaves 8; with 50 or more the integer division makes
                        // the gap 0.
                        int minimumMargin = (maxWidth - totalDotSizeWithoutMargin) / campaigns.size();
                        if (minimumMargin < margin) {
                            margin = minimumMargin;
                        }
                    }

                    for (int i = 0; i < campaigns.size(); i++) {
                        AppIconView dot = new AppIconView(contextRef.get(), DisplayUtil.dpToPx(contextRef.get(), 3));
                        LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(contextRef.get(), 6), DisplayUtil.dpToPx(contextRef.get(), 6));
                        dotLp.rightMargin = margin;
                        dot.setLayoutParams(dotLp);
                        indicatorLayout.addView(dot);
                        // The first dot starts selected because page 0 is current after each
                        // build.
                        dot.setBackgroundDrawable(i == 0 ? selectedDot : unselectedDot);
                        indicatorDots.add(dot);
                    }
                }

                pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        AdLog.log(contextRef.get(), "ApNativeRewardCPM", "onPageSelected = " + position, 3);
                        currentPage = position;
                        trackImpression(position);

                        if (indicatorTextMode) {
                            TextStyler.setStyledText(indicatorCurrent, (position + 1) + "", 12, indicatorCurrentPageTextColor, null, 0, 1, TextUtils.TruncateAt.END, false);

                        } else {
                            // Posts the recolor to the calling thread's handler instead of doing
                            // it inside the callback; every dot is reset, so only the one at
                            // position ends up selected.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        for (int i = 0; i < campaigns.size(); i++) {
                                            if (position == i) {
                                                indicatorDots.get(i).setBackgroundDrawable(selectedDot);
                                            } else {
                                                indicatorDots.get(i).setBackgroundDrawable(unselectedDot);
                                            }
                                            invalidate();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }
                });

                // Auto rolling starts only after the indicator and its page callback are in place.
                startAutoRolling();
            }
        }

    }

    /**
     * Schedules the first auto-roll step when rolling is on and the delay is positive. Removing
     * the pending callback before posting means repeated calls keep a single pending step.
     */
    private void startAutoRolling(){
        try{
            if (autoRolling) {
                if(autoRollingTriggerTime > 0) {
                    AdLog.log(contextRef.get(), "ApNativeRewardCPM", "Enable autoRolling : " + autoRollingTriggerTime, 3);
                    if(autoRollHandler == null){
                        autoRollHandler = new Handler(Looper.getMainLooper());
                    }

                    if(autoRollRunnable == null){
                        autoRollRunnable = new Runnable() {

                            @Override
                            public void run() {
                                advanceAutoRoll(autoRollingTriggerTime * 1000);
                            }
                        };
                    }

                    autoRollHandler.removeCallbacks(autoRollRunnable);
                    autoRollHandler.postDelayed(autoRollRunnable, autoRollingTriggerTime * 1000);
                }
                else{
                    AdLog.log(contextRef.get(), "ApNativeRewardCPM", "autoRolling time 0", 3);
                }
            } else {
                AdLog.log(contextRef.get(), "ApNativeRewardCPM", "Disable autoRolling", 3);
            }
        }
        catch (Exception e){
        }
    }

    /**
     * The parameter is in milliseconds and shadows the seconds field. Each step wraps to page 0
     * past the end: with 3 campaigns, page 2 goes to 0. The step is re-posted only while there are
     * at least two campaigns, so the chain stops for smaller lists.
     */
    private void advanceAutoRoll(int autoRollingTriggerTime){
        try {
            currentPage = currentPage + 1;
            if (campaigns != null && campaigns.size() > 1) {
                if (currentPage >= campaigns.size()) {
                    currentPage = 0;
                }
                // setCurrentItem fires onPageSelected, which sets currentPage to the same value
                // and records the impression for that page.
                pager.setCurrentItem(currentPage);

                autoRollHandler.postDelayed(autoRollRunnable, autoRollingTriggerTime);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tests position 0 only, because it runs before any page has been selected; a failed
     * visibility test is treated as visible and still records the impression.
     */
    private void checkVisibility() {
        try {
            if (TextStyler.isShownOnScreen(this)) {
                trackImpression(0);
            }
        }
        catch (Exception e) {
            trackImpression(0);
        }
    }
}
