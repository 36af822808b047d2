package com.igaworks.adpopcorn.renewal.layout.custom;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.igaworks.adpopcorn.R;
import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.SubTab;
import com.igaworks.adpopcorn.ChoiceAdView;
import com.igaworks.adpopcorn.AppIconView;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.ApiResponse;
import com.igaworks.adpopcorn.LoadingDialog;
import com.igaworks.adpopcorn.ListAdapter;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.TextStyler;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.AdRequestParams;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.DisplayUtil;
import com.igaworks.adpopcorn.ImageLoader;
import com.igaworks.adpopcorn.StringResources2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offer wall view that is also its own network listener: each request below passes this as the
 * listener, and responses come back with their request code.
 */
public class ApRewardCustomOfferWallLayout extends FrameLayout implements ApNetworkController.NetResponseListener {
    private String accountKey;
    private int campaignStatus;
    private int campaignType;
    private List<TextView> bottomTabViews;
    private List<TextView> extraIndicatorViews;
    private String campaignId;
    private String authKey;
    private String authKey2;
    private Dialog progressDialog;
    private ApRewardCustomOfferWallLayout.IViewTypeEventListener eventListener;
    private List<SubTab> subTabs;
    private int pageCount;
    private ApNetworkController networkClient;
    StringResources2 config;
    private int bottomOffsetDp;
    private AdRequestParams adManager;
    private LinearLayout headerLayout;
    private LinearLayout bottomContainer;
    private TextView titleView;
    private LoadingDialog loadingDialog;
    private int tabHeightDp;
    private TextView subtitleView;
    private ListAdapter listAdapter;
    private GradientDrawable backgroundDrawable;
    private ViewFlipper viewFlipper;
    private GradientDrawable selectedBackground;
    private TextView pageIndicator;
    private ArrayList<Campaign> campaigns;
    Dialog dialog;
    private Campaign selectedCampaign;
    private Campaign selectedCampaign2;
    private ChoiceAdView choiceAdView;
    private boolean choiceAdShown;
    private AppIconView browserHelper;
    private AdPopcornManager offerWallManager;
    private String requestUrl;
    private String baseUrl;
    private final String logTag;
    private int pageIndex;
    private boolean engagementReported;
    private final int defaultTabIndex;
    private final int pageSize;
    private Campaign currentCampaign;
    int dialogTheme;
    private boolean customViewMode;
    private int channelCode;
    private int layoutStyle;
    private int currentTabIndex2;
    Context appContext;
    private Context viewContext;
    private boolean adEnabled;

    public interface IViewTypeEventListener {
        /**
         * Called from completeWebViewCampaign as soon as the completion request has been sent, not
         * when its response arrives.
         */
        void OnCompletedWebViewCampaign();

        void OnLoadedOfferWallPage();
    }

    /**
     * Picks the next step after a campaign request, using campaignType (6, 7, 23) and
     * campaignStatus (0, 50, 125) from fields, not from the response; the response only decides
     * success or failure. Other types or statuses return without dismissing the progress dialog.
     * Any exception only dismisses the dialog, with no popup.
     */
    private void handleTabResult(int requestCode, ApiResponse response) {
        try {
            if (response != null && response.isSuccess()) {
                // This block handles types 7 and 23; type 6 goes to the shared handling below.
                if (this.campaignType != 6) {
                    if (this.campaignType != 7 && this.campaignType != 23) {
                        return;
                    }

                    // Status 0 is an error for every type on success and shows popup 1002.
                    if (this.campaignStatus == 0) {
                        this.dismissDialog();
                        this.showErrorPopup(1002);
                        return;
                    }

                    // Status 50 splits: type 23 shows popup 1013, while type 7 starts install
                    // completion and leaves the progress dialog up.
                    if (this.campaignStatus == 50) {
                        if (this.campaignType == 23) {
                            this.dismissDialog();
                            this.showErrorPopup(1013);
                            return;
                        }

                        this.completeInstallCampaign(this.currentCampaign.getPackageName());
                        return;
                    }

                    if (this.campaignStatus != 125) {
                        return;
                    }

                    // The flag is set before the request is built, so it holds even if building
                    // the request throws.
                    this.engagementReported = true;
                    this.offerWallManager.trackEvent("media_offerwall_tab_content_engagement", this.campaignId);

                    try {
                        JSONObject params = new JSONObject();
                        params.put("auth", this.authKey2);
                        params.put("network", NetworkUtil.getNetworkType(this.appContext));
                        params.put("channel_code", this.channelCode);
                        // Request code 1 goes to baseUrl with authKey2 and the channelCode set on
                        // click (2 for the choice ad).
                        this.networkClient.sendRequest(1, this.baseUrl, params, this);
                        return;
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        return;
                    }
                }

                // Type 6 dismisses the dialog first, unlike types 7 and 23 above.
                this.dismissDialog();
                if (this.campaignStatus == 0) {
                    this.showErrorPopup(1002);
                    return;
                }

                if (this.campaignStatus != 50 && this.campaignStatus != 125) {
                    return;
                }

                // Only request code 4 sends the engagement follow-up; any other code with status
                // 50 or 125 falls through to the coupon dialog at the end.
                if (requestCode == 4) {
                    this.offerWallManager.trackEvent("media_offerwall_tab_content_engagement", this.campaignId);

                    try {
                        JSONObject params = new JSONObject();
                        params.put("auth", this.authKey2);
                        params.put("network", NetworkUtil.getNetworkType(this.appContext));
                        params.put("channel_code", this.channelCode);
                        this.networkClient.sendRequest(1, this.baseUrl, params, this);
                        return;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        return;
                    }
                }
            } else if (requestCode == 4) {
                // Request code 4 sends the engagement follow-up even when the response failed or
                // is null.
                this.offerWallManager.trackEvent("media_offerwall_tab_content_engagement", this.campaignId);

                try {
                    JSONObject params = new JSONObject();
                    params.put("auth", this.authKey2);
                    params.put("network", NetworkUtil.getNetworkType(this.appContext));
                    params.put("channel_code", this.channelCode);
                    this.networkClient.sendRequest(1, this.baseUrl, params, this);
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            } else {
                // On failure, types 7 and 23 with status 50 or 125 show popup 1003. Status 0 for
                // those types, and status 0, 50 or 125 for type 6, fall through to the coupon
                // dialog.
                this.dismissDialog();
                if (this.campaignType != 6) {
                    if (this.campaignType != 7 && this.campaignType != 23) {
                        return;
                    }

                    if (this.campaignStatus != 0) {
                        if (this.campaignStatus != 50 && this.campaignStatus != 125) {
                            return;
                        }

                        this.showErrorPopup(1003);
                        return;
                    }
                } else if (this.campaignStatus != 0 && this.campaignStatus != 50 && this.campaignStatus != 125) {
                    return;
                }

                this.showCouponDialog();
                return;
            }

            this.showCouponDialog();
        } catch (Exception exception) {
            this.dismissDialog();
        }

    }

    /**
     * Launch failures, such as no app handling the URL, are swallowed, so callers get no signal.
     */
    private void openWebBrowser(String url) {
        try {
            AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "openWebBrowser = " + url, 3);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            this.appContext.startActivity(intent);
            return;
        } catch (Exception exception) {
        }
    }

    private void onLayoutClick(View view) {
        this.finishActivity();
    }

    /**
     * Reports an install campaign as done with request code 5, signed from campaignId and
     * authKey2.
     */
    private void completeInstallCampaign(String packageName) {
        String auth = this.authKey2;
        String campaignKey = this.campaignId;
        String installer = null;

        try {
            PackageManager packageManager = this.appContext.getPackageManager();
            // Throws for a package that is not installed, so installer stays null.
            installer = packageManager.getInstallerPackageName(packageName);
        } catch (Exception exception) {
            installer = null;
        }

        try {
            AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeInstallCampaign installer = " + installer, 3);
            JSONObject params = new JSONObject();
            params.put("auth", this.authKey2);
            params.put("network", NetworkUtil.getNetworkType(this.appContext));
            params.put("sign", NetworkUtil.makeSign(campaignKey, auth));
            // With a null installer, org.json removes the key instead of sending a null value.
            params.put("installer", installer);
            // accountKey is used here as the request URL.
            this.networkClient.sendRequest(5, this.accountKey, params, this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Handles the CPM join response. An error response shows the fail texts, and a null or empty
     * body shows the network error notice. Only a parsed Result of true opens the landing page.
     */
    private void handleJoinCpmResult(ApiResponse response) {
        this.dismissDialog();
        String title;
        String message;
        if (response != null && response.isError()) {
            title = this.config.failTitle;
            message = this.config.failMessage;
        } else {
            if (response != null && response.getBody().length() > 0) {
                String url;

                try {
                    AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackJoinCPMCampaign result = " + response.getBody(), 3);
                    JSONObject result = new JSONObject(response.getBody());
                    // getBoolean and getString throw when a key is missing. A body without
                    // CPMParticipatedTid therefore takes the JSONException path, even for join
                    // types that never use the tid.
                    boolean joined = result.getBoolean("Result");
                    String tid = result.getString("CPMParticipatedTid");
                    if (!joined) {
                        this.showAlertDialog(this.config.failTitle, this.config.failMessage, false);
                        return;
                    }

                    // Join type 16 passes the tid as URL-encoded JSON, e.g. {"tid":"abc"} becomes
                    // %7B%22tid%22%3A%22abc%22%7D. If encoding fails, the raw JSON is appended.
                    // The "&custom=" join expects the landing URL to already carry a query string.
                    if (this.currentCampaign.getJoinType() == 16) {
                        JSONObject custom = new JSONObject();
                        custom.put("tid", tid);
                        String encodedCustom = custom.toString();

                        try {
                            encodedCustom = URLEncoder.encode(custom.toString(), "utf-8");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        url = this.currentCampaign.getLandingUrl() + "&custom=" + encodedCustom;
                    } else {
                        // Join type 40 requests completion once per campaign object; the completed
                        // flag stops a repeat on later joins.
                        if (this.currentCampaign.getJoinType() == 40) {
                            if (!this.currentCampaign.isCompleted()) {
                                this.requestCompleteCampaign(result.getString("Auth"));
                                this.currentCampaign.setCompleted(true);
                            } else {
                                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackJoinCPMCampaign already completed", 3);
                            }
                        }

                        url = this.currentCampaign.getLandingUrl();
                    }

                    // Browser launch failures are swallowed, so the tracking pings below still
                    // run.
                    this.openWebBrowser(url);
                } catch (JSONException jsonException) {
                    this.showAlertDialog(this.config.failTitle, this.config.failMessage, false);
                    jsonException.printStackTrace();
                    return;
                }

                try {
                    // Tracking pings are fire-and-forget: the empty listener ignores responses,
                    // and an exception silently skips the remaining URLs.
                    for (String trackingUrl : this.currentCampaign.getTrackingUrls()) {
                        this.networkClient.sendStringRequest(14, trackingUrl, "", new ApNetworkController.NetResponseListener() {
                            @Override
                            public void onNetResponseListener(int code, ApiResponse trackingResponse) {
                            }
                        });
                    }
                } catch (Exception exception) {
                }

                return;
            }

            title = this.config.noticeTitle;
            message = this.config.networkErrorMessage;
        }

        this.showAlertDialog(title, message, false);
    }

    /**
     * true hides the container as GONE (8), which also frees its layout space; false shows it as
     * VISIBLE (0).
     */
    private void setBottomViewVisible(boolean hide) {
        LinearLayout container = this.bottomContainer;
        byte visibility;
        if (hide) {
            visibility = 8;
        } else {
            visibility = 0;
        }

        container.setVisibility(visibility);
    }

    // Restyles both rows of sub tabs so that only the given index looks selected.
    private void selectSubTab(int index) {
        try {
            // Does nothing when the index is already selected, so the campaign filter only reruns
            // on a real change.
            if (this.currentTabIndex2 != index) {
                // Row 0 is extraIndicatorViews and row 1 is bottomTabViews. Each must hold at
                // least subTabs.size() views; otherwise the index error is swallowed and
                // currentTabIndex2 is left unchanged.
                for (int row = 0; row < 2; ++row) {
                    for (int position = 0; position < this.subTabs.size(); ++position) {
                        List<TextView> tabViews = row == 0 ? this.extraIndicatorViews : this.bottomTabViews;
                        TextView tabView = tabViews.get(position);
                        LinearLayout.LayoutParams params;
                        // Styles 4 and 5 use 34 dp tabs and the timespread drawables; other styles
                        // use 28 dp. Width -2 is WRAP_CONTENT.
                        if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                            params = new LinearLayout.LayoutParams(-2, DisplayUtil.dpToPx(this.viewContext, 34));
                        } else {
                            params = new LinearLayout.LayoutParams(-2, DisplayUtil.dpToPx(this.viewContext, 28));
                        }

                        // 16 is CENTER_VERTICAL within the row, and 17 centers the text inside the
                        // tab.
                        params.gravity = 16;
                        params.rightMargin = DisplayUtil.dpToPx(this.viewContext, 8);
                        tabView.setLayoutParams(params);
                        tabView.setGravity(17);
                        if (index == position) {
                            TextStyler.applyStyle(tabView, this.subTabs.get(position).getTitle(), 14, Color.parseColor("#ffffff"), null, 0, 1, TextUtils.TruncateAt.END, false);
                            if (this.layoutStyle != 4 && this.layoutStyle != 5) {
                                tabView.setBackgroundResource(R.drawable.ap_reward_subtab_select_round_bg);
                            } else {
                                tabView.setBackgroundResource(R.drawable.ap_reward_subtab_timespread_select_round_bg);
                            }
                        } else {
                            TextStyler.applyStyle(tabView, this.subTabs.get(position).getTitle(), 14, Color.parseColor("#808C99"), null, 0, 1, TextUtils.TruncateAt.END, false);
                            if (this.layoutStyle != 4 && this.layoutStyle != 5) {
                                tabView.setBackgroundResource(R.drawable.ap_reward_subtab_unselect_round_bg);
                            } else {
                                tabView.setBackgroundResource(R.drawable.ap_reward_subtab_timespread_unselect_round_bg);
                            }
                        }

                        tabView.setPadding(DisplayUtil.dpToPx(this.viewContext, 10), 0, DisplayUtil.dpToPx(this.viewContext, 10), 0);
                    }
                }

                // Updated only after both rows are styled, so a failure keeps the old index and a
                // later call with the same index still retries.
                this.currentTabIndex2 = index;
                this.filterCampaignsByTab();
            }
        } catch (Exception exception) {
        }

    }

    // Shows the choice ad dialog at most once a day; otherwise only binds the choice ad view.
    private void showChoiceAdDialog(boolean show) {
        try {
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
            }

            String campaignKey = this.selectedCampaign2.getCampaignId();
            // Day of year (Calendar field 6), stored per campaign id. The -1 default means a
            // campaign never shown before always qualifies.
            int today = Calendar.getInstance().get(6);
            int lastShownDay = PreferenceStore.getInstance().getInt(this.appContext, "adpopcorn_choice_impression_sp", campaignKey, -1);
            if (show && lastShownDay != today) {
                // A new dialog is built each time; any earlier instance was dismissed at the top.
                this.loadingDialog = new LoadingDialog(this.appContext, this.dialogTheme, this.pageCount, this.selectedCampaign2, (View view) -> {
                    this.onChoiceAdDialogClick(view);
                });
                this.loadingDialog.show();
                this.loadingDialog.setCancelable(true);
                // On dismiss, page flipping restarts and the choice ad view gets bound with its
                // click handler. The no-dialog path below does the same setup right away.
                this.loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        try {
                            if (ApRewardCustomOfferWallLayout.this.campaigns != null && ApRewardCustomOfferWallLayout.this.campaigns.size() > 0) {
                                ApRewardCustomOfferWallLayout.this.restartAutoFlip();
                                if (ApRewardCustomOfferWallLayout.this.browserHelper != null) {
                                    ImageLoader.loadImage(ApRewardCustomOfferWallLayout.this.appContext, ApRewardCustomOfferWallLayout.this.campaigns.get(0).getIconUrl(), ApRewardCustomOfferWallLayout.this.browserHelper, 0, 0, null);
                                }

                                if (ApRewardCustomOfferWallLayout.this.choiceAdView != null) {
                                    ApRewardCustomOfferWallLayout.this.choiceAdView.bindCampaign(ApRewardCustomOfferWallLayout.this.choiceAdView, ApRewardCustomOfferWallLayout.this.appContext, ApRewardCustomOfferWallLayout.this.selectedCampaign2, false, ApRewardCustomOfferWallLayout.this.customViewMode, 0);
                                    ApRewardCustomOfferWallLayout.this.choiceAdView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                // Clicks are ignored while the progress dialog is
                                                // showing, which keeps a second campaign request
                                                // from starting.
                                                if (ApRewardCustomOfferWallLayout.this.progressDialog == null || !ApRewardCustomOfferWallLayout.this.progressDialog.isShowing()) {
                                                    ApRewardCustomOfferWallLayout.this.currentCampaign = ApRewardCustomOfferWallLayout.this.selectedCampaign2;
                                                    ApRewardCustomOfferWallLayout.this.campaignType = ApRewardCustomOfferWallLayout.this.currentCampaign.getCampaignType();
                                                    ApRewardCustomOfferWallLayout.this.authKey = ApRewardCustomOfferWallLayout.this.currentCampaign.getAuth();
                                                    ApRewardCustomOfferWallLayout.this.campaignId = ApRewardCustomOfferWallLayout.this.currentCampaign.getCampaignId();
                                                    ApRewardCustomOfferWallLayout.this.showProgressDialog(ApRewardCustomOfferWallLayout.this.config.loadingMessage, false);
                                                    ApRewardCustomOfferWallLayout.this.offerWallManager.trackEvent("media_offerwall_tab_content_click", ApRewardCustomOfferWallLayout.this.campaignId);
                                                    // Channel 2 marks a choice ad click; handleTabResult
                                                    // sends it as channel_code in the follow-up request.
                                                    ApRewardCustomOfferWallLayout.this.channelCode = 2;
                                                    JSONObject params = new JSONObject();
                                                    params.put("auth", ApRewardCustomOfferWallLayout.this.authKey);
                                                    params.put("network", NetworkUtil.getNetworkType(ApRewardCustomOfferWallLayout.this.appContext));
                                                    // Request code 0 goes to requestUrl with the
                                                    // campaign's own auth, not authKey2.
                                                    ApRewardCustomOfferWallLayout.this.networkClient.sendRequest(0, ApRewardCustomOfferWallLayout.this.requestUrl, params, ApRewardCustomOfferWallLayout.this);
                                                }
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }

                                        }
                                    });
                                }
                            }

                            if (ApRewardCustomOfferWallLayout.this.listAdapter != null) {
                                ApRewardCustomOfferWallLayout.this.listAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception exception) {
                        }

                    }
                });
                if (this.browserHelper != null) {
                    // campaigns.get(0) throws on a null or empty list here. The outer catch then
                    // skips the impression record at the end.
                    ImageLoader.loadImage(this.appContext, this.campaigns.get(0).getIconUrl(), this.browserHelper, 0, 0, null);
                }
            } else {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "Today AdpopcornChoiceAd already showed", 3);

                try {
                    if (this.campaigns != null && this.campaigns.size() > 0) {
                        this.restartAutoFlip();
                        if (this.browserHelper != null) {
                            ImageLoader.loadImage(this.appContext, this.campaigns.get(0).getIconUrl(), this.browserHelper, 0, 0, null);
                        }

                        if (this.choiceAdView != null) {
                            this.choiceAdView.refreshCampaign(this.choiceAdView, this.selectedCampaign2);
                        }
                    }

                    if (this.listAdapter != null) {
                        BaseAdapter adapter = this.listAdapter;
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception exception) {
                }

                if (this.choiceAdView != null) {
                    this.choiceAdView.bindCampaign(this.choiceAdView, this.appContext, this.selectedCampaign2, false, this.customViewMode, 0);
                    this.choiceAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (ApRewardCustomOfferWallLayout.this.progressDialog == null || !ApRewardCustomOfferWallLayout.this.progressDialog.isShowing()) {
                                    ApRewardCustomOfferWallLayout.this.currentCampaign = ApRewardCustomOfferWallLayout.this.selectedCampaign2;
                                    ApRewardCustomOfferWallLayout.this.campaignType = ApRewardCustomOfferWallLayout.this.currentCampaign.getCampaignType();
                                    ApRewardCustomOfferWallLayout.this.authKey = ApRewardCustomOfferWallLayout.this.currentCampaign.getAuth();
                                    ApRewardCustomOfferWallLayout.this.campaignId = ApRewardCustomOfferWallLayout.this.currentCampaign.getCampaignId();
                                    ApRewardCustomOfferWallLayout.this.showProgressDialog(ApRewardCustomOfferWallLayout.this.config.loadingMessage, false);
                                    ApRewardCustomOfferWallLayout.this.offerWallManager.trackEvent("media_offerwall_tab_content_click", ApRewardCustomOfferWallLayout.this.campaignId);
                                    ApRewardCustomOfferWallLayout.this.channelCode = 2;
                                    JSONObject params = new JSONObject();
                                    params.put("auth", ApRewardCustomOfferWallLayout.this.authKey);
                                    params.put("network", NetworkUtil.getNetworkType(ApRewardCustomOfferWallLayout.this.appContext));
                                    ApRewardCustomOfferWallLayout.this.networkClient.sendRequest(0, ApRewardCustomOfferWallLayout.this.requestUrl, params, ApRewardCustomOfferWallLayout.this);
                                }

                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
                }
            }

            // Reached on both paths, so today is stored even when show was false.
            this.choiceAdShown = true;
            PreferenceStore.getInstance().putInt(this.appContext, "adpopcorn_choice_impression_sp", campaignKey, today);
            return;
        } catch (Exception exception) {
        }

    }

    /**
     * Not cancelable: the user must pick close, which finishes the activity, or FAQ, which opens
     * the help page.
     */
    private void showNoAdDialog(boolean useSecondaryMessage) {
        try {
            dismissDialog();
            dismissPopup();
            String title = this.config.noAdTitle;
            String message = this.config.noAdMessage + this.config.noAdGuideMessage;
            String closeText = this.config.closeButtonText;
            String faqText = this.config.faqButtonText;
            if (useSecondaryMessage) {
                // The secondary message replaces the primary one and puts the guide on its own
                // line; the default joins them with no separator.
                message = this.config.noAdSecondaryMessage + "\n" + this.config.noAdGuideMessage;
            }

            (this.dialog = new PopupDialogs.TwoButtonPopup(this.appContext, this.dialogTheme, title, message, -1, closeText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApRewardCustomOfferWallLayout.this.dismissPopup();
                    ApRewardCustomOfferWallLayout.this.finishActivity();
                }
            }, faqText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApRewardCustomOfferWallLayout.this.dismissPopup();
                    // An empty stored URL falls back to the same default as a missing one.
                    String landingUrl = PreferenceStore.getInstance().getString(ApRewardCustomOfferWallLayout.this.appContext, "adpopcorn_sdk_flag", "no_ad_landingurl", "https://faq.example/no-ad");
                    if (landingUrl == null || landingUrl.length() <= 0) {
                        landingUrl = "https://faq.example/no-ad";
                    }

                    ApRewardCustomOfferWallLayout.this.openWebBrowser(landingUrl);
                }
            }, isLandscapeMode(this.appContext, false))).setCancelable(false);
            this.dialog.show();
            return;
        } catch (Exception exception) {
        }

    }

    /**
     * Advances one campaign and wraps to the first. With 3 campaigns, index 2 becomes 0 and the
     * indicator shows 1/3. With fewer than two campaigns the index still grows while the view
     * stays put.
     */
    private void showNextPage() {
        try {
            ++this.pageIndex;
            if (this.campaigns != null && this.campaigns.size() > 1) {
                if (this.pageIndex >= this.campaigns.size()) {
                    this.pageIndex = 0;
                }

                this.selectedCampaign = this.campaigns.get(this.pageIndex);
                if (this.selectedCampaign != null) {
                    this.viewFlipper.showNext();
                    this.restartAutoFlip();
                    TextStyler.applyStyle(this.pageIndicator, this.pageIndex + 1 + "/" + this.campaigns.size(), 10, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Returns false when the package has no launch intent: getLaunchIntentForPackage returns null
     * and the resulting exception is caught.
     */
    private boolean launchPackage(String packageName) {
        try {
            Intent launchIntent = this.appContext.getPackageManager().getLaunchIntentForPackage(packageName);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, required when starting an activity from a
            // non-Activity context. setFlags replaces any flags already on the intent.
            launchIntent.setFlags(268435456);
            this.appContext.startActivity(launchIntent);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Sends the CPC completion as request code 31, to the staging host when
     * AdPopcornManager.isTestMode is set.
     */
    private void completeWebViewCampaign(String auth) {
        try {
            // Read before the null check, so a null currentCampaign throws here and ends in the
            // catch, which shows the fail alert.
            String campaignKey = this.currentCampaign.getCampaignId();
            if (this.currentCampaign != null) {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeWebViewCampaign success", 3);
                // The client is created on demand, so this works even when networkClient was never
                // set.
                if (this.networkClient == null) {
                    this.networkClient = new ApNetworkController(this.appContext);
                }

                JSONObject params = new JSONObject();
                params.put("auth", auth);
                params.put("network", NetworkUtil.getNetworkType(this.appContext));
                params.put("sign", NetworkUtil.makeSign(campaignKey, auth));
                ApNetworkController client;
                String url;
                if (AdPopcornManager.isTestMode) {
                    client = this.networkClient;
                    url = "https://api-staging.example/ap/v1/common/conversion/CompleteCpc20Campaign";
                } else {
                    client = this.networkClient;
                    url = "https://api.example/ap/v1/common/conversion/CompleteCpc20Campaign";
                }

                client.sendRequest(31, url, params, this);
                // The listener is told as soon as sendRequest returns, whatever the later
                // response.
                if (this.eventListener != null) {
                    this.eventListener.OnCompletedWebViewCampaign();
                }
            } else {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeWebViewCampaign failed", 3);
            }

            return;
        } catch (Exception exception) {
            AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeWebViewCampaign failed : " + exception.getMessage(), 3);
            String title = this.config.noticeTitle;
            String message = this.config.failMessage;
            this.showAlertDialog(title, message, false);
            return;
        }
    }
}
