package com.igaworks.adpopcorn.renewal.layout.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.igaworks.adpopcorn.R;
import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.OfferWallDialog;
import com.igaworks.adpopcorn.CouponDialog;
import com.igaworks.adpopcorn.SubTab;
import com.igaworks.adpopcorn.AppIconView;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.ApiResponse;
import com.igaworks.adpopcorn.LoadingDialog;
import com.igaworks.adpopcorn.CampaignListAdapter;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.TextStyler;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.ApWebViewDialog;
import com.igaworks.adpopcorn.AdRequestParams;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.DisplayUtil;
import com.igaworks.adpopcorn.style.StyleConfig;
import com.igaworks.adpopcorn.CampaignGridView;
import com.igaworks.adpopcorn.StringResources2;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offer wall screen built in code. It passes itself to ApNetworkController as the response
 * listener, so each request code sent from here must be handled by this class.
 */
public class ApRewardCustomOfferWallLayout extends FrameLayout implements
        ApNetworkController.NetResponseListener {

    private final String logTag;

    private final int layoutType;

    private int pageIndex;
    private int pageCount;

    private String confirmText;
    private String cancelText;

    Context appContext;
    private Context viewContext;
    StringResources2 config;

    private int channelCode;
    private int currentTabIndex2;
    private AppIconView browserHelper;
    private Campaign currentCampaign;
    private Campaign selectedCampaign;
    private Campaign selectedCampaign2;
    Dialog dialog;
    private Dialog progressDialog;
    private Dialog confirmDialog;
    int dialogTheme;

    private String joinWebtoonUrl;
    private int adapterMode;
    private FrameLayout contentFrame;
    private TextView titleView;
    private TextView subtitleView;

    private List<TextView> bottomTabViews;
    private List<TextView> extraIndicatorViews;

    private int tabHeightDp;

    private HorizontalScrollView firstTabScroll;
    private HorizontalScrollView bottomTabScroll;
    private LinearLayout headerLayout;
    private int bottomOffsetDp;
    private ViewFlipper viewFlipper;
    private CampaignGridView dataStore;
    private CampaignListAdapter listAdapter;
    private boolean adEnabled;

    private ArrayList<String> participatedKeys;

    private Handler handler;
    private Runnable delayedTask;

    private List<String> campaignKeys;
    private ApWebViewDialog activePopup;
    private AdPopcornManager offerWallManager;
    private List<SubTab> subTabs;

    private String baseUrl;
    private String requestUrl;
    private boolean isMultiWindow;

    private ApNetworkController networkClient;
    private int layoutStyle;
    private PopupDialogs.PopupParams params;
    private Activity hostActivity;
    private int campaignType;
    private String authKey;
    private LoadingDialog loadingDialog;

    private AdRequestParams adManager;

    private boolean isEndOfList;

    private String authKey2;
    private String campaignId;
    private IViewTypeEventListener eventListener;
    private boolean isSplashShownToday;
    View.OnClickListener clickListener;


    /**
     * 오퍼월 페이지별 Event Listener
     */
    public static interface IViewTypeEventListener {
        public void OnLoadedOfferWallPage();
        /**
         * Called by the completion methods as soon as the completion request is sent, without
         * waiting for its response.
         */
        public void OnCompletedWebViewCampaign();
    }

    /**
     * Builds the sub-tab strip twice. Row 0 goes into firstTabScroll and its tabs into
     * extraIndicatorViews; row 1 goes into bottomTabScroll and its tabs into bottomTabViews.
     * Clearing both lists and scroll views first means a rebuild replaces the tabs instead of
     * adding to them.
     */
    private void buildTabs2() {
        LinearLayout tabRow;
        var selfRef = this;
        try {
            if (firstTabScroll != null) {
                firstTabScroll.removeAllViews();
            }
            if (bottomTabScroll != null) {
                bottomTabScroll.removeAllViews();
            }
            if (bottomTabViews == null) {
                bottomTabViews = new ArrayList<>();
            } else {
                bottomTabViews.clear();
            }
            if (this.extraIndicatorViews == null) {
                this.extraIndicatorViews = new ArrayList<>();
            } else {
                this.extraIndicatorViews.clear();
            }
            // Tab 0 is drawn as selected below, so the index is reset to match.
            currentTabIndex2 = 0;
            // If anything throws, the catch below swallows it and the rows keep whatever tabs were
            // added so far.
            for (int rowIndex = 0; rowIndex < 2; rowIndex++) {
                tabRow = new LinearLayout(viewContext);
                // WRAP_CONTENT width and MATCH_PARENT height, so the row grows sideways inside the
                // horizontal scroll view.
                tabRow.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
                // Styles 4 and 5 use no row padding, 34dp tabs and the timespread drawables. Other
                // styles use 16dp left and 8dp right padding and 28dp tabs.
                if (layoutStyle == 4 || layoutStyle == 5) {
                    tabRow.setPadding(0, 0, 0, 0);
                } else {
                    tabRow.setPadding(DisplayUtil.dpToPx(viewContext, 16), 0, DisplayUtil.dpToPx(viewContext, 8), 0);
                }
                // 16 is CENTER_VERTICAL and orientation 0 is HORIZONTAL.
                tabRow.setGravity(16);
                tabRow.setOrientation(0);
                (rowIndex == 0 ? firstTabScroll : bottomTabScroll).addView(tabRow);
                for (int tabIndex2 = 0; tabIndex2 < subTabs.size(); tabIndex2++) {
                    TextView tabView2 = new TextView(viewContext);
                    LinearLayout.LayoutParams tabParams2;
                    if (layoutStyle == 4 || layoutStyle == 5) {
                        tabParams2 = new LinearLayout.LayoutParams(-2, DisplayUtil.dpToPx(viewContext, 34));
                    } else {
                        tabParams2 = new LinearLayout.LayoutParams(-2, DisplayUtil.dpToPx(viewContext, 28));
                    }
                    tabParams2.gravity = 16;
                    tabParams2.rightMargin = DisplayUtil.dpToPx(viewContext, 8);
                    tabView2.setLayoutParams(tabParams2);
                    tabView2.setGravity(17);
                    int selectedBgRes2;
                    if (tabIndex2 == 0) {
                        var text = subTabs.get(tabIndex2).getTitle();
                        int textSize = 14;
                        int textColor = Color.parseColor("#ffffff");
                        TextView view = tabView2;
                        TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
                        TextStyler.applyStyle(view, text, textSize, textColor, null, 0, 1, truncateAt, false);
                        selectedBgRes2 = (layoutStyle != 4 && layoutStyle != 5) ? R.drawable.ap_reward_subtab_select_round_bg : R.drawable.ap_reward_subtab_timespread_select_round_bg;
                    } else {
                        var text = subTabs.get(tabIndex2).getTitle();
                        int textSize = 14;
                        int textColor = Color.parseColor("#808C99");
                        TextView view = tabView2;
                        TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
                        TextStyler.applyStyle(view, text, textSize, textColor, null, 0, 1, truncateAt, false);
                        selectedBgRes2 = (layoutStyle != 4 && layoutStyle != 5) ? R.drawable.ap_reward_subtab_unselect_round_bg : R.drawable.ap_reward_subtab_timespread_unselect_round_bg;
                    }
                    tabView2.setBackgroundResource(selectedBgRes2);
                    // onTabClicked reads this Integer tag back as the sub-tab index, so the tag
                    // must stay an Integer equal to the position in subTabs.
                    tabView2.setTag(Integer.valueOf(tabIndex2));
                    tabRow.addView(tabView2);
                    tabView2.setPadding(DisplayUtil.dpToPx(viewContext, 10), 0, DisplayUtil.dpToPx(viewContext, 10), 0);
                    (rowIndex == 0 ? extraIndicatorViews : bottomTabViews).add(tabView2);
                    // Both rows call the same handler, so a tap in either row selects the same
                    // sub-tab.
                    tabView2.setOnClickListener(clicked -> selfRef.onTabClicked(clicked));
                }
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Shows the offer wall dialog. Dismissing it advances with showNextPage.
     */
    private void showOfferWallDialog() {
        Exception ex;
        try {
            boolean isFullscreen = dialogTheme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
            confirmDialog = new OfferWallDialog(appContext, dialogTheme, isLandscapeMode(appContext, false), config, isFullscreen, this);
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    showNextPage();
                }
            });
            confirmDialog.show();
            // Cancelled after show so the delayed task cannot also call showNextPage while this
            // dialog is up. The dismiss listener advances instead.
            cancelPendingRunnable();
        } catch (Exception ex2) {
            ex = ex2;
            ex.printStackTrace();
        }
    }


    /**
     * Closes any current dialog first, then keeps the coupon dialog in progressDialog.
     */
    private void showCouponDialog() {
        dismissDialog();
        try {
            Dialog couponDialog = new CouponDialog(appContext, dialogTheme, currentCampaign, config, isEndOfList, clickListener, false);
            progressDialog = couponDialog;
            couponDialog.show();
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clears the field on dismiss so later code does not treat a closed coupon
                    // dialog as still open.
                    if (progressDialog != null) {
                        progressDialog = null;
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing while the offer wall dialog is showing. Otherwise the order is: multi-window
     * size check, then the open web popup, then the stored agreement, and only then the agreement
     * popup.
     */
    public void resume(boolean isLoadingError) {
        View.OnClickListener disagreeListener;
        try {
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                isMultiWindow = false;
                // isInMultiWindowMode exists only from API 24, so older devices count as not
                // multi-window.
                if (Build.VERSION.SDK_INT >= 24) {
                    isMultiWindow = hostActivity != null ? hostActivity.isInMultiWindowMode() : false;
                }
                // In multi-window mode the activity closes when the display is at most 300dp wide
                // or 260dp high. At density 2.0 that is 600px or 520px.
                if (isMultiWindow && (DisplayUtil.getDisplayWidth() <= DisplayUtil.dpToPx(appContext, 300) || DisplayUtil.getDisplayHeight() <= DisplayUtil.dpToPx(appContext, 260))) {
                    Toast.makeText(appContext, config.multiWindowToast, Toast.LENGTH_LONG).show();
                    finishActivity();
                } else if (activePopup != null && activePopup.isShowing()) {
                    // An open web campaign popup is kept, and only its progress popup is
                    // refreshed.
                    activePopup.showProgressPopupIfNeeded();
                } else {
                    if (offerWallManager != null) {
                        offerWallManager.loadPendingRewardsIfEnabled(false);
                    }
                    String key = "check_user_agreement";
                    // Once the user has agreed, campaigns load directly and no agreement popup is
                    // built.
                    if (PreferenceStore.getInstance().getBoolean(appContext, "adpopcorn_parameter", key, false)) {
                        loadCampaigns();
                        return;
                    }

                    dismissPopup();
                    String dialogTitle = config.agreementTitle;
                    String dialogHtmlText = config.agreementMessage;
                    String dialogButtonText2 = config.agreementConfirm;
                    disagreeListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Declining reports to the manager, closes the popup and ends the
                            // activity, so the offer wall never opens without agreement.
                            if (AdPopcornManager.getInstance(appContext) != null) {
                                AdPopcornManager.getInstance(appContext).notifyDisagreePrivacy();
                            }
                            dismissPopup();

                            finishActivity();
                        }
                    };
                    boolean isLandscape = isLandscapeMode(appContext, false);

                    Dialog dialog2 = new PopupDialogs.OneButtonPopup(appContext, dialogTheme, dialogTitle, "", -1, dialogHtmlText, disagreeListener, dialogButtonText2, new CustomAgreementClickListener(this, isLoadingError), isLandscape);
                    this.dialog = dialog2;
                    // Not cancelable, so the user must agree or decline.
                    this.dialog.setCancelable(false);
                    dialog2.show();
                }
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }


    /**
     * The reference is cleared only when the dialog was showing. A dialog that is not showing
     * stays referenced.
     */
    final void dismissPopup() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Creates the handler and runnable lazily, so calling this again is harmless. The main looper
     * makes the delayed showNextPage run on the UI thread.
     */
    private void initHandlers() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (delayedTask == null) {
            delayedTask = new Runnable() {
                @Override
                public void run() {
                    showNextPage();
                }
            };
        }
    }

    private void showBottomBanner() {
        Exception ex;
        try {
            String bannerLinkUrl = StyleConfig.getInstance().getValue("BOTTOM_BAR_LINK_URL");
            // contentEquals is an exact match. Only this exact URL gets the confirm popup first.
            // Any other value, null included, goes straight to openWebBrowser.
            if (bannerLinkUrl == null || !bannerLinkUrl.contentEquals("https://www.rewards.example")) {
                openWebBrowser(bannerLinkUrl);
                return;
            }
            dismissPopup();
            String dialogTitle = config.dialogTitle;
            String confirmMessage = config.linkMessage;
            String actionText = config.linkPrimaryText;
            String cancelText = config.linkSecondaryText;
            // The first button closes the popup. The second gets the URL through onActionClicked.
            Dialog dialog = new PopupDialogs.TwoButtonPopup(appContext, dialogTheme, dialogTitle, confirmMessage, -1, actionText, view -> onCloseClicked(view), cancelText, view -> onActionClicked(bannerLinkUrl, view), isLandscapeMode(appContext, false));
            this.dialog = dialog;
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception ex2) {
            ex = ex2;
            ex.printStackTrace();
        }
    }

    /**
     * Maps a result code to a message. A code not listed gets an empty message. Codes 1000, 1001,
     * 1002, 1004 and 1005 show a one-action popup, 1003 and 1012 open the coupon dialog, and 1013
     * shows a two-button popup. Any other code only closes the open dialogs.
     */
    private void showErrorPopup(int errorCode) {
        String dialogTitle;
        String contentDetail;
        Exception ex;
        int i = errorCode;
        try {
            dismissPopup();
            dismissDialog();
            String contentDetail2 = "";
            dialogTitle = config.dialogTitle;
            if (i == 1000) {
                contentDetail2 = config.completeMessage;
            } else if (i == 1001) {
                contentDetail2 = config.alreadyParticipatedMessage;
            } else if (i == 1002) {
                contentDetail2 = config.networkErrorMessage;
            } else if (i == 1004) {
                contentDetail2 = config.installRetryMessage;
            } else if (i == 1003) {
                contentDetail2 = config.installFailMessage;
            } else if (i == 1005) {
                contentDetail2 = config.duplicateMessage;
            } else if (i == 1012) {
                contentDetail2 = config.rewardFailMessage;
            } else if (i == 1013) {
                contentDetail2 = config.participateFailMessage;
            }
            contentDetail = contentDetail2;
            if (i == 1000 || i == 1001 || i == 1002 || i == 1004 || i == 1005) {
                String alertBody = config.alertMessage;
                try {
                    View.OnClickListener alertClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Only 1004 reloads the offer wall here, and only when the network
                                // is up. Without a network it shows the failure confirm dialog
                                // instead.
                                if (errorCode == 1004) {
                                    if (NetworkUtil.isNetworkAvailable(appContext)) {
                                        showProgressDialog(config.loadingMessage, false);
                                        networkClient.requestOfferwall(adapterMode, ApRewardCustomOfferWallLayout.this);
                                    } else {
                                        showConfirmDialog(config.failDetail, config.alertMessage, false);
                                    }
                                }
                                // Redraws the list so rows reflect the result before the popup
                                // closes.
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                }
                                dismissPopup();
                            } catch (Exception ex) {
                            }
                        }
                    };
                    boolean isLandscape = isLandscapeMode(appContext, false);
                    Dialog popup = new PopupDialogs.TwoButtonPopup(appContext, dialogTheme, dialogTitle, contentDetail, -1, alertBody, alertClickListener, isLandscape, false);
                    this.dialog = popup;
                    popup.setCancelable(false);
                    popup.show();
                } catch (Exception ex2) {
                    ex = ex2;
                    ex.printStackTrace();
                }
            } else if (i == 1003 || i == 1012) {
                showCouponDialog();
            } else {
                if (i == 1013) {
                    String retryText = config.okButtonText;
                    Dialog dialog2 = new PopupDialogs.TwoButtonPopup(appContext, dialogTheme, dialogTitle, contentDetail, -1, retryText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissPopup();
                        }
                    }, config.cancelButtonText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The cancel-labelled button launches the campaign app, but only
                                // if it is installed.
                                if (isAppInstalled(currentCampaign.getPackageName())) {
                                    launchApp(currentCampaign.getPackageName());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            dismissPopup();
                        }
                    }, isLandscapeMode(appContext, false));
                    this.dialog = dialog2;
                    dialog2.setCancelable(false);
                    dialog2.show();
                }
            }
        } catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }


    /**
     * Sends the news completion. The signature is made from the campaign's completion key and
     * authKey2. Request code 30 lets the response handler tell this call apart.
     */
    private void completeNewsCampaign() {
        try {
            String requestAuth = authKey2;
            if (currentCampaign == null) {
                AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "completeNewsCampaign failed", 3);
                return;
            }
            String campaignId = currentCampaign.getCompletionKey();
            AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "completeNewsCampaign : " + campaignId, 3);
            if (this.networkClient == null) {
                this.networkClient = new ApNetworkController(appContext);
            }
            JSONObject payload = new JSONObject();
            payload.put("auth", requestAuth);
            payload.put("network", NetworkUtil.getNetworkType(appContext));
            payload.put("sign", NetworkUtil.makeSignature(campaignId, requestAuth));
            // Test mode sends to the staging host and otherwise to the live host.
            if (AdPopcornManager.isTestMode) {
                this.networkClient.requestWithJsonObject(30, "https://api-staging.rewards.example/ap/v1/common/conversion/CompleteNewsCampaign", payload, this);
            } else {
                this.networkClient.requestWithJsonObject(30, "https://api.rewards.example/ap/v1/common/conversion/CompleteNewsCampaign", payload, this);
            }
            if (eventListener != null) {
                eventListener.OnCompletedWebViewCampaign();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "completeNewsCampaign failed : " + ex.getMessage(), 3);
        }
    }


    /**
     * Same steps as completeNewsCampaign, with request code 33 and the webtoon endpoint.
     */
    private void completeWebtoonCampaign() {
        try {
            String requestAuth = authKey2;
            if (currentCampaign == null) {
                AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "completeWebtoonCampaign failed", 3);
                return;
            }
            String campaignId = currentCampaign.getCompletionKey();
            AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "completeWebtoonCampaign : " + campaignId, 3);
            if (this.networkClient == null) {
                this.networkClient = new ApNetworkController(appContext);
            }
            JSONObject payload = new JSONObject();
            payload.put("auth", requestAuth);
            payload.put("network", NetworkUtil.getNetworkType(appContext));
            payload.put("sign", NetworkUtil.makeSignature(campaignId, requestAuth));
            if (AdPopcornManager.isTestMode) {
                this.networkClient.requestWithJsonObject(33, "https://api-staging.rewards.example/ap/v1/common/conversion/CompleteWebtoonCampaign", payload, this);
            } else {
                this.networkClient.requestWithJsonObject(33, "https://api.rewards.example/ap/v1/common/conversion/CompleteWebtoonCampaign", payload, this);
            }
            if (eventListener != null) {
                eventListener.OnCompletedWebViewCampaign();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "completeWebtoonCampaign failed : " + ex.getMessage(), 3);
        }
    }


    /**
     * Handles the install result. When campaignType is 23 no dialog or reload is shown in any
     * branch; only the stored completion or participation flag changes.
     */
    private void handleAppInstallResult(ApiResponse response) {
        dismissDialog();
        String title;
        String msg;
        if (response != null && response.isError()) {
            if (campaignType == 23) {
                return;
            }
            title = config.installText;
            msg = config.installDetail;
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "callbackRewardAppInstall result = " + response.getBody(), 3);
                JSONObject json = new JSONObject(response.getBody());
                boolean resultFlag = json.getBoolean("Result");
                int resultCode = json.getInt("ResultCode");
                String resultMsg = json.getString("ResultMsg");
                if (!resultFlag) {
                    if (campaignType == 23) {
                        // Result false with code 2000 still marks the campaign as completed. Code
                        // 2050 clears the participateFlag for campaignId.
                        if (resultCode != 2000) {
                            if (resultCode == 2050) {
                                PreferenceStore.getInstance().putBoolean(viewContext, "participateFlag", campaignId, false);
                            }
                            return;
                        } else {
                            PreferenceStore.getInstance().saveCompletedCampaign(appContext, currentCampaign.getCampaignId());
                        }
                    } else {
                        // 2000 shows the duplicate popup (1005) and records completion. 2050
                        // resets participation. Any other code only shows the server message and
                        // skips the reload.
                        if (resultCode == 2000) {
                            showErrorPopup(1005);
                            PreferenceStore.getInstance().saveCompletedCampaign(appContext, currentCampaign.getCampaignId());
                        } else if (resultCode == 2050) {
                            PreferenceStore.getInstance().putBoolean(viewContext, "participateFlag", campaignId, false);
                        } else {
                            showAlertDialog(config.errorTitle, resultMsg, true);
                            return;
                        }
                        loadOfferWall(false, false);
                    }
                } else {
                    if (campaignType == 23) {
                        PreferenceStore.getInstance().saveCompletedCampaign(appContext, currentCampaign.getCampaignId());
                        return;
                    }
                    // Success shows popup 1004, records completion, reloads the wall and then
                    // pending rewards.
                    showErrorPopup(1004);
                    PreferenceStore.getInstance().saveCompletedCampaign(appContext, currentCampaign.getCampaignId());
                    loadOfferWall(false, false);
                    if (offerWallManager != null) {
                        offerWallManager.loadPendingRewardsIfEnabled(false);
                    }
                }
            } catch (JSONException ex2) {
                // A malformed body only shows an alert, and not for campaignType 23. Nothing is
                // stored.
                if (campaignType != 23) {
                    showAlertDialog(config.failTitle, config.installText, true);
                }
                ex2.printStackTrace();
            }
            return;
        } else if (campaignType == 23) {
            return;
        } else {
            title = config.failTitle;
            msg = config.failDetail;
        }
        showAlertDialog(title, msg, false);
    }

    /**
     * Records the selected campaign once, and only while viewFlipper is visible. Any exception is
     * ignored, for example when selectedCampaign is null.
     */
    private void rememberParticipation() {
        try {
            if (participatedKeys != null && !participatedKeys.contains(selectedCampaign.getCampaignId()) && TextStyler.isViewVisible(viewFlipper)) {
                participatedKeys.add(selectedCampaign.getCampaignId());
            }
        } catch (Exception ex) {
        }
    }

    private void onCloseClicked2(View view) {
        finishActivity();
    }

    private void onOfferWallClicked(View view) {
        showOfferWallDialog();
    }

    private void onTabClicked(View view) {
        selectSubTab(((Integer)view.getTag()).intValue());
    }

    /**
     * Copies selectedCampaign2 into the current campaign fields before the request, so the
     * response handler reads this campaign's type, auth and id.
     */
    private void onCampaignTabClicked(View view) {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            currentCampaign = selectedCampaign2;
            campaignType = currentCampaign.getCampaignType();
            authKey = currentCampaign.getAuth();
            campaignId = currentCampaign.getCampaignId();
            showProgressDialog(config.progressMessage, false);
            this.offerWallManager.collectAction("media_offerwall_tab_content_click", this.campaignId);
            // channelCode and request code 2 identify this tab-content participation request in
            // the response.
            this.channelCode = 2;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("auth", this.authKey);
            jsonObject.put("network", NetworkUtil.getNetworkType(appContext));
            networkClient.requestWithJsonObject(2, requestUrl, jsonObject, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
