package com.igaworks.adpopcorn.renewal.layout.custom;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.RewardCompleteListener;
import com.igaworks.adpopcorn.CampaignItemView;
import com.igaworks.adpopcorn.AppIconView;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.ApiResponse;
import com.igaworks.adpopcorn.ListAdapter;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.ApWebViewDialog;
import com.igaworks.adpopcorn.AdRequestParams;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.DisplayUtil;
import com.igaworks.adpopcorn.style.APOfferwallTabInfo;
import com.igaworks.adpopcorn.style.StyleConfig;
import com.igaworks.adpopcorn.StringResources2;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApRewardCustomOfferWallLayout extends FrameLayout implements ApNetworkController.NetResponseListener {
    private final String logTag;
    private Context viewContext;

    private HorizontalScrollView firstTabScroll;
    private LinearLayout secondTabRow;
    private LinearLayout rewardBar;
    private LinearLayout headerLayout;
    private HorizontalScrollView bottomTabScroll;


    private List<TextView> altTabTextViews;
    private List<ImageView> altTabIndicatorViews;
    private List<TextView> secondRowTitleViews;        //탭 타이틀 텍스트
    private List<ImageView> secondRowIndicators;
    private CampaignItemView choiceAdView;
    private int currentTabType;
    private int currentTabIndex;
    private FrameLayout contentFrame;

    private Campaign currentCampaign;

    private int contentMode;
    private int campaignType;
    private String authKey;
    private ApNetworkController networkClient;

    private String campaignId;
    private String redirectUrl;
    private String participatedTid;
    private boolean hideBrowser;
    private int joinRequestType;
    private String authKey2;
    StringResources2 config;

    int dialogTheme;


    private TextView titleView;
    private Dialog progressDialog;
    private ApWebViewDialog activePopup;
    private boolean engagementReported;

    Context appContext;
    private AppIconView browserHelper;
    private AdRequestParams adManager;

    private Campaign selectedCampaign;
    private Campaign selectedCampaign2;
    private int layoutStyle;
    private GradientDrawable backgroundDrawable;

    private ListAdapter listAdapter;
    private GradientDrawable selectedBackground;
    private int pageCount;
    private int itemWidthPx;
    private int tabHeightDp;
    private int rowHeightDp;
    private int bottomOffsetDp;
    private boolean isEndOfList;
    private boolean customViewMode;

    private String accountKey;
    private String callbackUrl;
    private String requestUrl;
    private String baseUrl;
    private WebView webView;
    private final int defaultTabIndex;
    private AdPopcornManager offerWallManager;
    private List<Campaign> allCampaigns;
    private ViewFlipper viewFlipper;
    private LinearLayout contentLayout2;
    private APOfferwallTabInfo tabInfo;

    /**
     * Switches tab styling, content mode and list data to tabIndex. A call with the current index
     * does nothing. Every exception is swallowed, so a failure partway through can leave styles
     * half-applied while currentTabIndex stays at its old value.
     */
    private void selectTab(int tabIndex) {
        try {
            if (this.currentTabIndex != tabIndex) {
                // The selected indicator is 2dp tall and unselected ones are 1dp, both pinned to
                // the bottom of their frame.
                int titleHeight = DisplayUtil.dpToPx(this.viewContext, 2);
                android.widget.FrameLayout.LayoutParams selectedParams = new android.widget.FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, titleHeight);
                selectedParams.gravity = Gravity.BOTTOM;

                int indicatorHeight = DisplayUtil.dpToPxFloat(this.viewContext, 1.0f);
                android.widget.FrameLayout.LayoutParams unselectedParams = new android.widget.FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, indicatorHeight);
                unselectedParams.gravity = Gravity.BOTTOM;

                int row;
                int i;
                TextView tabTitleView;
                ImageView indicatorView;
                // Both tab rows are restyled in step so they always mirror each other. Each of the
                // four lists needs at least getTabCount() entries, or get() throws and the switch
                // is silently dropped.
                for (row = 0; row < 2; row++) {
                    for (i = 0; i < tabInfo.getTabCount(); i++) {
                        if (row == 0) {
                            tabTitleView = altTabTextViews.get(i);
                            indicatorView = altTabIndicatorViews.get(i);
                        } else {
                            tabTitleView = secondRowTitleViews.get(i);
                            indicatorView = secondRowIndicators.get(i);
                        }

                        if (tabIndex == i) {
                            // Layout styles 4 and 5 use a black and grey palette; every other
                            // style uses the #212529 and #808C99 pair.
                            tabTitleView.setTextColor((this.layoutStyle == 4 || this.layoutStyle == 5)
                                    ? Color.parseColor("#000000") : Color.parseColor("#212529"));
                            indicatorView.setBackgroundColor(Color.parseColor("#212529"));
                            tabTitleView.setTypeface(tabTitleView.getTypeface(), Typeface.BOLD);
                            // Bold is applied both through the typeface and through the fake-bold
                            // flag. The unselected branch has to clear the flag as well, or a tab
                            // stays bold after it has once been selected.
                            tabTitleView.setPaintFlags(tabTitleView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
                            indicatorView.setLayoutParams(selectedParams);
                        } else {
                            tabTitleView.setTextColor((this.layoutStyle == 4 || this.layoutStyle == 5)
                                    ? Color.parseColor("#999999") : Color.parseColor("#808C99"));
                            indicatorView.setBackgroundColor(Color.parseColor("#F1F2F4"));
                            tabTitleView.setTypeface(null, Typeface.NORMAL);
                            tabTitleView.setPaintFlags(tabTitleView.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
                            indicatorView.setLayoutParams(unselectedParams);
                        }
                    }
                }

                // Content mode is decided here. When isEndOfList is set, the mode is 0 and the tab
                // scrolls show only for tab type 8. When itemWidthPx equals 2, the mode is 2 with
                // the same scroll rule. Otherwise, tab types 0, 9, 10 and 11 get mode 2 and hide
                // the scrolls. For example, tab type 9 with itemWidthPx of 3 gives mode 2 with the
                // scrolls gone.
                this.currentTabType = tabInfo.getTabType(tabIndex);
                if (this.isEndOfList) {
                    this.contentMode = 0;
                    if (this.currentTabType == 8) {
                        this.firstTabScroll.setVisibility(View.VISIBLE);
                        this.bottomTabScroll.setVisibility(View.VISIBLE);
                    } else {
                        this.firstTabScroll.setVisibility(View.GONE);
                        this.bottomTabScroll.setVisibility(View.GONE);
                    }
                } else if (this.itemWidthPx == 2) {
                    this.contentMode = 2;
                    if (this.currentTabType == 8) {
                        this.firstTabScroll.setVisibility(View.VISIBLE);
                        this.bottomTabScroll.setVisibility(View.VISIBLE);
                    } else {
                        this.firstTabScroll.setVisibility(View.GONE);
                        this.bottomTabScroll.setVisibility(View.GONE);
                    }
                } else {
                    this.contentMode = 0;
                    if (this.currentTabType == 9 || this.currentTabType == 10 || this.currentTabType == 11 || this.currentTabType == 0) {
                        this.contentMode = 2;
                    }

                    if (this.contentMode != 0) {
                        this.firstTabScroll.setVisibility(View.GONE);
                        this.bottomTabScroll.setVisibility(View.GONE);
                    } else {
                        this.firstTabScroll.setVisibility(View.VISIBLE);
                        this.bottomTabScroll.setVisibility(View.VISIBLE);
                    }
                }

                // The reward bar parameters are rebuilt on every switch. Styles 4 and 5 add a 16dp
                // margin at the top, left and right.
                if (!this.isEndOfList) {
                    ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.viewContext, this.rowHeightDp));
                    ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
                    if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                        ((LinearLayout.LayoutParams) layoutParams).topMargin = DisplayUtil.dpToPx(this.viewContext, 16);
                        ((LinearLayout.LayoutParams) layoutParams).leftMargin = DisplayUtil.dpToPx(this.viewContext, 16);
                        ((LinearLayout.LayoutParams) layoutParams).rightMargin = DisplayUtil.dpToPx(this.viewContext, 16);
                    }

                    this.rewardBar.setOrientation(LinearLayout.HORIZONTAL);
                    this.rewardBar.setGravity(Gravity.CENTER);
                    this.rewardBar.setLayoutParams(layoutParams);
                }

                this.secondTabRow.invalidate();
                this.contentLayout2.invalidate();
                // The adapter receives the new mode before the list is reloaded below.
                if (this.listAdapter != null) {
                    this.listAdapter.setContentMode(this.contentMode);
                }

                if (this.choiceAdView != null) {
                    this.choiceAdView.setVisibility(GONE);
                }

                this.loadOfferWall(false, false);
                // The index is recorded only after the reload call returns. If the reload throws,
                // the same index can be selected again and retried.
                this.currentTabIndex = tabIndex;
                
                // 处理 choiceAdView 点击事件
                if (this.selectedCampaign2 != null && this.choiceAdView != null) {
                    this.choiceAdView.bind(this.choiceAdView, this.appContext, this.selectedCampaign2, false, this.customViewMode, 0);
                    this.choiceAdView.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            try {
                                // Clicks are ignored while the progress dialog is visible, which
                                // keeps a second join request from starting on top of one already
                                // running.
                                if (ApRewardCustomOfferWallLayout.this.progressDialog != null && ApRewardCustomOfferWallLayout.this.progressDialog.isShowing()) {
                                    return;
                                }

                                // These fields must be set before the request, because
                                // handleJoinCampaignResult reads currentCampaign, campaignType and
                                // campaignId from them rather than from the reply.
                                ApRewardCustomOfferWallLayout.this.currentCampaign = ApRewardCustomOfferWallLayout.this.selectedCampaign2;
                                ApRewardCustomOfferWallLayout.this.campaignType = ApRewardCustomOfferWallLayout.this.currentCampaign.getCampaignType();
                                ApRewardCustomOfferWallLayout.this.authKey = ApRewardCustomOfferWallLayout.this.currentCampaign.getAuth();
                                ApRewardCustomOfferWallLayout.this.campaignId = ApRewardCustomOfferWallLayout.this.currentCampaign.getCampaignKey();
                                ApRewardCustomOfferWallLayout.this.showProgressDialog(ApRewardCustomOfferWallLayout.this.config.loadingMessage, false);
                                ApRewardCustomOfferWallLayout.this.offerWallManager.collectAction("media_offerwall_tab_content_click", ApRewardCustomOfferWallLayout.this.campaignId);
                                ApRewardCustomOfferWallLayout.this.joinRequestType = 2;
                                JSONObject requestBody = new JSONObject();
                                requestBody.put("auth", ApRewardCustomOfferWallLayout.this.authKey);
                                requestBody.put("network", 
                                        NetworkUtil.getNetworkType(ApRewardCustomOfferWallLayout.this.appContext));

                                ApRewardCustomOfferWallLayout.this.networkClient.requestWithJsonObject(0,
                                        ApRewardCustomOfferWallLayout.this.requestUrl, requestBody, ApRewardCustomOfferWallLayout.this);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
                }
                
                // 发送分析事件
                if (this.offerWallManager != null) {
                    // The tab type is sent as its decimal string, so tab type 8 becomes "8".
                    this.offerWallManager.collectAction("media_offerwall_tab_visit", "" + this.currentTabType);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles the reply to a join request. A null or empty body shows the network error, an error
     * reply shows the generic error, and otherwise the JSON body decides what opens next.
     */
    private void handleJoinCampaignResult(ApiResponse apiResponse) {
        if (apiResponse != null && apiResponse.isError()) {
            this.dismissDialog();
            this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
        } else if (apiResponse != null && apiResponse.getBody().length() > 0) {
            try {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackJoinCampaign result = " + apiResponse.getBody(), 
                        3);
                JSONObject responseObject = new JSONObject(apiResponse.getBody());
                // Result, ResultMsg and ResultCode are all required. If any of them is missing, a
                // JSONException is thrown, and the catch below shows the generic error instead of
                // parsing further.
                boolean success = responseObject.getBoolean("Result");
                String resultMessage = responseObject.getString("ResultMsg");
                int resultCode = responseObject.getInt("ResultCode");
                // The redirect is reset on every reply so that a URL from an earlier reply is
                // never reused. ParticipatedTid, by contrast, is not reset and keeps its earlier
                // value when a reply omits it.
                this.redirectUrl = "";
                if (responseObject.has("RedirectURL") && !responseObject.isNull("RedirectURL")) {
                    this.redirectUrl = responseObject.getString("RedirectURL");
                }

                if (responseObject.has("HideBrowser") && !responseObject.isNull("HideBrowser")) {
                    this.hideBrowser = responseObject.getBoolean("HideBrowser");
                } else {
                    this.hideBrowser = false;
                }

                if (responseObject.has("ParticipatedTid") && !responseObject.isNull("ParticipatedTid")) {
                    // The numeric tid is stored as a decimal string, so 12345 becomes "12345".
                    this.participatedTid = "" + responseObject.getLong("ParticipatedTid");
                }

                if (!success) {
                    this.dismissDialog();
                    // Codes 999 and 1000 show the fixed unavailable message instead of the server
                    // text.
                    if (resultCode == 999 || resultCode == 1000) {
                        this.showAlertDialog(this.config.noticeTitle, this.config.participationUnavailableMessage, true);
                    } else {
                        this.showAlertDialog(this.config.noticeTitle, resultMessage, true);
                    }
                } else {
                    AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackJoinCampaign success, useHiddenBrowser = " + this.hideBrowser + ", redirectURL = " + this.redirectUrl, 3);
                    // On success, Auth is required, and it is kept for the later completion call.
                    this.authKey2 = responseObject.getString("Auth");
                    // When engagementReported is set, this reply only completes the install
                    // campaign and clears the flag. No browser, package or dialog is opened.
                    if (this.engagementReported) {
                        this.completeInstallCampaign(this.currentCampaign.getCompleteAuthKey());
                        this.engagementReported = false;
                    } else {
                        // Routing by campaign type works like this. Type 10 launches a package
                        // from the redirect URL. Types 16, 26 and 27 only request a campaign
                        // update. Type 51 opens the in-app dialog. Every other type opens the
                        // redirect URL.
                        if (this.campaignType == 10) {
                            this.dismissDialog();
                            this.launchPackage(this.redirectUrl);
                        } else if (this.campaignType != 16 && this.campaignType != 26 && this.campaignType != 27) {
                            if (this.campaignType == 51) {
                                this.dismissDialog();
                                // The redirect is copied into the campaign before the dialog is
                                // built, because the dialog receives the campaign object rather
                                // than the URL.
                                this.currentCampaign.setRedirectUrl(this.redirectUrl);

                                this.activePopup = new ApWebViewDialog(this.appContext, 
                                        this.dialogTheme, this.currentCampaign, this.config, 
                                        new RewardCompleteListener() {
                                            @Override
                                            public void onComplete() {
                                                super.onComplete();
                                                // The order is: report completion with the Auth from
                                                // the join reply, persist the campaign as completed,
                                                // reload the list, then refresh pending rewards.
                                                ApRewardCustomOfferWallLayout.this.completeWebViewCampaign(ApRewardCustomOfferWallLayout.this.authKey2);
                                                PreferenceStore.getInstance().saveCampaignCompleted(ApRewardCustomOfferWallLayout.this.appContext, ApRewardCustomOfferWallLayout.this.currentCampaign.getCampaignKey());
                                                ApRewardCustomOfferWallLayout.this.loadOfferWall(false, false);
                                                if (ApRewardCustomOfferWallLayout.this.offerWallManager != null) {
                                                    ApRewardCustomOfferWallLayout.this.offerWallManager.loadPendingRewardsIfEnabled(false);
                                                }
                                            }
                                        });
                                this.activePopup.show();
                                // The dismiss listener is attached after show(). On dismiss, the
                                // adapter is told to redraw so that changed row state appears.
                                this.activePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (ApRewardCustomOfferWallLayout.this.listAdapter != null) {
                                            ApRewardCustomOfferWallLayout.this.listAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                this.dismissDialog();
                                // Type 48 is marked completed locally, and each tracking URL is
                                // requested with id 14, with replies ignored. An exception on one
                                // URL silently skips the remaining ones.
                                if (this.currentCampaign.getCampaignType() == 48) {
                                    this.currentCampaign.setCompleted(true);
                                    try {
                                        for (String endpoint : this.currentCampaign.getTrackingUrls()) {
                                            this.networkClient.requestWithString(14, endpoint, "", 
                                                    new ApNetworkController.NetResponseListener() {
                                                        @Override
                                                        public void onNetResponseListener(int requestId, ApiResponse response) {
                                                        }
                                                    });
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }

                                // A landing URL on the campaign takes precedence over the server
                                // redirect.
                                if (this.currentCampaign.hasLandingUrl()) {
                                    this.redirectUrl = this.currentCampaign.getLandingUrl();
                                }

                                // The PASS_PARTICIPATE_EVENT flag hands the URL to the manager and
                                // opens nothing here. Without the flag, hideBrowser chooses the
                                // hidden in-layout WebView; otherwise an external VIEW intent is
                                // used.
                                if (StyleConfig.getInstance().isFlagEnabled("PASS_PARTICIPATE_EVENT")) {
                                    this.offerWallManager.notifyParticipated(redirectUrl, this.campaignId, this.participatedTid, null);
                                } else if (this.hideBrowser) {
                                    this.openWebViewBrowser(this.redirectUrl);
                                } else {
                                    Intent browserIntent = new Intent("android.intent.action.VIEW");
                                    browserIntent.setData(Uri.parse(this.redirectUrl));
                                    try {
                                        // If no activity can handle the intent, a notice alert is
                                        // shown instead of failing.
                                        this.appContext.startActivity(browserIntent);
                                    } catch (Exception exception) {
                                        this.showAlertDialog(this.config.noticeTitle, this.config.browserErrorMessage, true);
                                        exception.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            this.requestCampaignUpdate(false);
                        }
                    }
                }
            } catch (JSONException exception) {
                this.dismissDialog();
                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
                exception.printStackTrace();
            }
        } else {
            this.dismissDialog();
            this.showAlertDialog(this.config.networkErrorTitle, this.config.networkErrorMessage, false);
        }
    }

    /**
     * The progress dialog is dismissed before any branch, so every outcome below only needs to
     * show an alert or open content.
     */
    private void handleJoinNewsCampaignResult(ApiResponse response) {
        this.dismissDialog();
        if (response != null && response.isError()) {
            this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", 
                        "callbackJoinNewsCampaign result = " + response.getBody(), 3);
                JSONObject newsData = new JSONObject(response.getBody());
                boolean result = newsData.getBoolean("Result");
                // The value is discarded, but the key is still required. A reply without
                // NewsParticipatedTid or Auth throws here and shows the error alert, even when
                // Result is true.
                newsData.getString("NewsParticipatedTid");
                this.authKey2 = newsData.getString("Auth");
                if (result) {
                    // When the content opens in a browser, it is marked viewed before the URL is
                    // opened, without waiting for completion.
                    if (this.currentCampaign.opensInBrowser()) {
                        PreferenceStore.getInstance().saveNewsViewed(this.appContext, this.currentCampaign.getContentKey());
                        String newsUrl = 
                                String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s", 
                                this.currentCampaign.getContentUrl(), this.authKey2, 
                                this.currentCampaign.getMinViewSeconds(), this.currentCampaign.getScrollThreshold(), 
                                NetworkUtil.createSignature(this.currentCampaign.getSignKey(), this.authKey2), 
                                NetworkUtil.getNetworkType(this.appContext));
                        this.openWebBrowser(newsUrl);
                        return;
                    }

                    this.activePopup = new ApWebViewDialog(this.appContext, this.dialogTheme, 
                            this.currentCampaign, this.config, new RewardCompleteListener() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // The completed check makes the completion report go out at most once
                            // per campaign object, even if onComplete fires more than once.
                            if (!ApRewardCustomOfferWallLayout.this.currentCampaign.isCompleted()) {
                                ApRewardCustomOfferWallLayout.this.completeNewsCampaign();
                                PreferenceStore.getInstance().saveNewsViewed(ApRewardCustomOfferWallLayout.this.appContext, ApRewardCustomOfferWallLayout.this.currentCampaign.getContentKey());
                                ApRewardCustomOfferWallLayout.this.currentCampaign.setCompleted(true);
                            }
                        }
                    });
                    this.activePopup.show();
                    this.activePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (ApRewardCustomOfferWallLayout.this.listAdapter != null) {
                                ApRewardCustomOfferWallLayout.this.listAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    return;
                }

                // A reply with Result false also ends here with the generic error.
                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
            } catch (JSONException exception) {
                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
                exception.printStackTrace();
            } catch (Exception exception) {
                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
                exception.printStackTrace();
            }
        } else {
            this.showAlertDialog(this.config.networkErrorTitle, this.config.networkErrorMessage, false);
        }
    }

    /**
     * Follows the same steps as the news handler, except that no NewsParticipatedTid key is
     * required.
     */
    private void handleJoinWebtoonCampaignResult(ApiResponse response) {
        this.dismissDialog();
        if (response != null && response.isError()) {
            this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackJoinWebtoonCampaign result = " + response.getBody(), 3);
                JSONObject webtoonData = new JSONObject(response.getBody());
                boolean result = webtoonData.getBoolean("Result");
                this.authKey2 = webtoonData.getString("Auth");
                if (result) {
                    if (this.currentCampaign.opensInBrowser()) {
                        PreferenceStore.getInstance().saveWebtoonViewed(this.appContext, this.currentCampaign.getContentKey());
                        String webtoonUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s", this.currentCampaign.getContentUrl(), this.authKey2, this.currentCampaign.getMinViewSeconds(), this.currentCampaign.getScrollThreshold(), NetworkUtil.createSignature(this.currentCampaign.getSignKey(), this.authKey2), NetworkUtil.getNetworkType(this.appContext));
                        this.openWebBrowser(webtoonUrl);
                        return;
                    }

                    this.activePopup = new ApWebViewDialog(this.appContext, this.dialogTheme, this.currentCampaign, this.config, new RewardCompleteListener() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            if (!ApRewardCustomOfferWallLayout.this.currentCampaign.isCompleted()) {
                                ApRewardCustomOfferWallLayout.this.completeWebtoonCampaign();
                                PreferenceStore.getInstance().saveWebtoonViewed(ApRewardCustomOfferWallLayout.this.appContext, ApRewardCustomOfferWallLayout.this.currentCampaign.getContentKey());
                                ApRewardCustomOfferWallLayout.this.currentCampaign.setCompleted(true);
                            }
                        }
                    });
                    this.activePopup.show();
                    this.activePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (ApRewardCustomOfferWallLayout.this.listAdapter != null) {
                                ApRewardCustomOfferWallLayout.this.listAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    return;
                }

                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
            } catch (JSONException exception) {
                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
                exception.printStackTrace();
            } catch (Exception exception) {
                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
                exception.printStackTrace();
            }
        } else {
            this.showAlertDialog(this.config.networkErrorTitle, this.config.networkErrorMessage, false);
        }
    }

    /**
     * Handles the reward reply. Success shows popup 1004 and reloads the list along with pending
     * rewards. Code 2000 shows popup 1005 and reloads. Code 2050 clears participateFlag for
     * campaignId and reloads. Any other code shows the server message and returns without
     * reloading.
     */
    private void handleRewardAppResult(ApiResponse response) {
        this.dismissDialog();
        if (response != null && response.isError()) {
            this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackRewardAppExecute result = " + response.getBody(), 3);
                JSONObject appData = new JSONObject(response.getBody());
                boolean success = appData.getBoolean("Result");
                int resultCode = appData.getInt("ResultCode");
                String resultMsg = appData.getString("ResultMsg");
                if (success) {
                    this.showErrorPopup(1004);
                    this.loadOfferWall(false, false);
                    if (this.offerWallManager != null) {
                        this.offerWallManager.loadPendingRewardsIfEnabled(false);
                    }
                } else {
                    if (resultCode == 2000) {
                        this.showErrorPopup(1005);
                    } else if (resultCode == 2050) {
                        PreferenceStore.getInstance().putBoolean(this.viewContext, "participateFlag", this.campaignId, false);
                    } else {
                        this.showAlertDialog(this.config.noticeTitle, resultMsg, true);
                        return;
                    }

                    this.loadOfferWall(false, false);
                }
            } catch (JSONException exception) {
                this.showAlertDialog(this.config.rewardErrorTitle, this.config.errorTitle, true);
                exception.printStackTrace();
            }
        } else {
            this.showAlertDialog(this.config.rewardErrorTitle, this.config.networkErrorMessage, false);
        }
    }

    /**
     * Exceptions while creating or loading the view are swallowed, so a failure here shows nothing
     * to the user.
     */
    private void openWebViewBrowser(String url) {
        try {
            // The WebView is created once, on first use, and reused afterwards. It is added with
            // INVISIBLE visibility, so pages load without being shown.
            if (this.webView == null) {
                this.webView = new WebView(this.viewContext);
                this.webView.getSettings().setJavaScriptEnabled(true);
                this.webView.setWebChromeClient(new WebChromeClient());
                this.addView(this.webView);
                this.webView.setVisibility(INVISIBLE);
                this.webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                        try {
                            AdLog.log(ApRewardCustomOfferWallLayout.this.appContext, "ApRewardCustomOfferWallLayout", "shouldOverrideUrlLoading = " + requestUrl, 3);
                            if (requestUrl != null && requestUrl.startsWith("http://play.google.com/store/apps/")) {
                                requestUrl = requestUrl.replace("http://play.google.com/store/apps/", "market://");
                            } else if (requestUrl != null && requestUrl.startsWith("https://play.google.com/store/apps/")) {
                                requestUrl = requestUrl.replace("https://play.google.com/store/apps/", "market://");
                            }

                            if (requestUrl != null && requestUrl.contains("market://")) {
                                ApRewardCustomOfferWallLayout.this.openWebBrowser(requestUrl);
                                return false;
                            }
                            // Every other URL is loaded into the same view, and returning true
                            // tells the WebView that the navigation was handled here.
                            view.loadUrl(requestUrl);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        return true;
                    }
                });
            }

            AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "openWebViewBrowser = " + url, 3);
            this.webView.loadUrl(url);
        } catch (Exception ignored) {
        }
    }
}
