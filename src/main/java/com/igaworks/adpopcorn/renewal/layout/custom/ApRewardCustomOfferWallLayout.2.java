package com.igaworks.adpopcorn.renewal.layout.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.igaworks.adpopcorn.R;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.ChoiceAdView;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.TextStyler;
import com.igaworks.adpopcorn.TitleBarView;
import com.igaworks.adpopcorn.BannerFlipperView;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.AdRequestParams;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.DisplayUtil;
import com.igaworks.adpopcorn.ImageLoader;
import com.igaworks.adpopcorn.style.StyleConfig;
import com.igaworks.adpopcorn.CampaignGridView;
import com.igaworks.adpopcorn.StringResources2;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONObject;

public class ApRewardCustomOfferWallLayout extends FrameLayout implements ApNetworkController.NetResponseListener {
    private String accountKey;
    private LinearLayout rewardBar;
    private LinearLayout headerContainer;
    private Handler handler;
    private Runnable delayedTask;
    private TextView rewardTextView;
    private ImageView rewardIconView;
    private int campaignType;
    private TextView rewardAmountView;
    private String campaignId;
    private String authKey;
    private Dialog progressDialog;
    private int screenWidth;
    private ApNetworkController networkClient;
    private LinearLayout bottomBar;
    private boolean isLoading;
    private int itemHeightDp;
    StringResources2 config;
    private boolean callbackFinished;
    private int tabHeightDp;
    private AdRequestParams adManager;
    private int rewardTextHeightDp;
    private FrameLayout contentFrame;
    private int rowHeightDp;
    private LinearLayout contentLayout;
    private int footerHeightDp;
    private TextView titleView;
    private int bottomOffsetDp;
    private TextView subtitleView;
    private BannerFlipperView gridItem;
    private LinearLayout offerListContainer;
    private GradientDrawable selectedBackground;
    private ViewFlipper viewFlipper;
    private GradientDrawable backgroundDrawable;
    private CampaignGridView dataStore;
    private TextView pageIndicator;
    private List<Campaign> campaignList;
    private boolean isEndOfList;
    private ArrayList<Campaign> offerList;
    private boolean adReady;
    private ArrayList<Campaign> campaigns;
    private ArrayList<Campaign> bannerOfferList;
    private PopupDialogs.CustomDialog loadingDialog2;
    private Campaign selectedCampaign;
    private Campaign lastCampaign;
    private ChoiceAdView choiceAdView;
    private boolean adEnabled;
    private AdPopcornManager offerWallManager;
    private ArrayList<String> participatedKeys;
    private String requestUrl;
    private ArrayList<String> reportedTabKeys;
    private String baseUrl;
    private final String logTag;
    private Campaign currentCampaign;
    private int currentTabType;
    int dialogTheme;
    private boolean hideButtons;
    private boolean customViewMode;
    private int channelCode;
    private int layoutStyle;
    private long rewardQuantity;
    private String rewardCurrency;
    private int currentPage;
    Context appContext;
    private Context viewContext;

    /**
     * Cancels any pending flip before posting a new one, so at most one delayedTask is queued and
     * the next flip always comes 5000 ms after the latest call. Does nothing while handler is
     * null.
     */
    private void restartAutoFlip() {
        try {
            if(handler != null) {
                handler.removeCallbacks(delayedTask);
                handler.postDelayed(delayedTask, 5000);
            }
        } catch(Exception e) {
            // pass
        }
    }

    /**
     * Clears the field after dismissing, so repeated calls are harmless and a later check against
     * null shows no loading dialog is up.
     */
    private void dismissDialog() {
        try {
            if(loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: the manager must exist before its SDK config is read, and
     * StringResources2 must be initialised before config strings are used by the views built
     * later. appContext must be an Activity, or the cast below throws ClassCastException.
     */
    private void initialize() {
        this.offerWallManager = AdPopcornManager.getInstance(this.appContext);
        this.adManager = this.offerWallManager.getSdkConfig();

        ImageLoader.init(this.appContext);
        // In custom view mode the shared DisplayUtil state is kept; otherwise it is cleared before
        // the new Activity is set.
        if(!this.customViewMode) DisplayUtil.clear();
        DisplayUtil.setActivity((Activity)this.appContext);
        this.config = StringResources2.getInstance();
        config.init();
        currentTabType = 1;
        isLoading = false;
        adReady = false;
        callbackFinished = false;
        adEnabled = false;
        channelCode = 1;
        bottomOffsetDp = 0;
        offerList = new ArrayList<Campaign>();
        campaigns = new ArrayList<Campaign>();
        bannerOfferList = new ArrayList<Campaign>();
        selectedCampaign = new Campaign();

        participatedKeys = new ArrayList<String>();
        reportedTabKeys = new ArrayList<String>();

        WindowManager wm = (WindowManager)this.appContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        screenWidth = width;

        // Both gradient stops share one colour, so this draws a flat rounded fill with an 8 dp
        // corner radius. It is the reward bar background for layoutStyle 4.
        selectedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFF2FAFF, 0xFFF2FAFF });
        selectedBackground.setShape(GradientDrawable.RECTANGLE);
        selectedBackground.setCornerRadius(DisplayUtil.dpToPx(this.appContext, 8));
        selectedBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Same flat rounded fill in a second colour, used as the reward bar background for
        // layoutStyle 5.
        backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFFFF5F5, 0xFFFFF5F5 });
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadius(DisplayUtil.dpToPx(this.appContext, 8));
        backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // An existing network client is reused, so initialize can run again without replacing it.
        if(this.networkClient == null) {
            this.networkClient = new ApNetworkController(this.appContext);
        }
        dialogTheme = PopupDialogs.getDialogTheme(this.appContext);
        PreferenceStore.getInstance().putBoolean(this.appContext, "adpopcorn_sdk_flag", "isAdPopcornUser", true);

        initHandlers();

        // A stored day of -1 never matches, so the first run always clears the choice impression
        // store. Any failure here is ignored and leaves the stored day unchanged.
        try {
            Calendar calendar = Calendar.getInstance();
            int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
            int lastVisitDay = PreferenceStore.getInstance().getInt(this.appContext, "adpopcorn_sdk_flag", "adpopcorn_last_visit_day", -1);
            if (currentDay != lastVisitDay) {  // 날짜가 변경된 경우
                PreferenceStore.getInstance().clear(appContext, "adpopcorn_choice_impression_sp");  // 초이스 광고 노출 제한 초기화
                PreferenceStore.getInstance().putInt(this.appContext, "adpopcorn_sdk_flag", "adpopcorn_last_visit_day", currentDay);  // 현재 날짜 정보 저장
            }
        } catch (Exception e) {
            // pass
        }

        // Base heights in dp. isEndOfList is read here, so it must be set before initialize runs.
        // It lowers the item height from 46 to 44.
        itemHeightDp = 46;
        if(this.isEndOfList) itemHeightDp -= 2;
        tabHeightDp = 42;
        rewardTextHeightDp = 48;
        rowHeightDp = 42;
        footerHeightDp = 38;

        // Styles 4 and 5 use taller tabs and rows (62 and 48 dp) and a shorter reward text height
        // (34 dp).
        if(layoutStyle == 4 || layoutStyle == 5) {
            tabHeightDp = 62;
            rowHeightDp = 48;
            rewardTextHeightDp = 34;
        }
    }

    /**
     * The child ids 0, 2 and 3 are looked up by number, so they must match the ids TitleBarView
     * assigns. hideButtons hides only views 0 and 3. View 2 keeps its close handler visible.
     * INVISIBLE keeps their space in the layout.
     */
    private RelativeLayout createItemView() {
        TitleBarView itemView = new TitleBarView(this.viewContext, itemHeightDp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(this.appContext, itemHeightDp));
        itemView.setLayoutParams(params);
        ImageView itemContainerView = (ImageView)itemView.findViewById(0);
        View itemTitleView = (ImageView)itemView.findViewById(2);
        View btnsLayout = (LinearLayout)itemView.findViewById(3);
        itemContainerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackIconClicked(v);
            }
        });

        btnsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuLayoutClicked(v);
            }
        });

        itemTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseIconClicked(v);
            }
        });

        if(hideButtons) {
            itemContainerView.setVisibility(View.INVISIBLE);
            btnsLayout.setVisibility(View.INVISIBLE);
        }
        return itemView;
    }

    /**
     * Styles 4 and 5 get rounded backgrounds, 16 dp side margins and an extra icon and amount
     * view. Other styles leave rewardIconView and rewardAmountView unset. Any exception is
     * swallowed, and the bar is returned as far as it was built.
     */
    private LinearLayout createRewardBar() {
        rewardBar = new LinearLayout(viewContext);
        try {
            LinearLayout.LayoutParams params;
            // At the end of the list the bar is 12 dp shorter than a row, for example 42 - 12 = 30
            // dp, with a 6 dp top margin.
            if(isEndOfList) {
                params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT
                        , DisplayUtil.dpToPx(viewContext, rowHeightDp - 12));
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                params.topMargin = DisplayUtil.dpToPx(viewContext, 6);
                rewardBar.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT
                        , DisplayUtil.dpToPx(viewContext, rowHeightDp));
                params.gravity = Gravity.CENTER;
                if(layoutStyle == 4 || layoutStyle == 5) {
                    params.topMargin = DisplayUtil.dpToPx(viewContext, 16);
                    params.leftMargin = DisplayUtil.dpToPx(viewContext, 16);
                    params.rightMargin = DisplayUtil.dpToPx(viewContext, 16);
                }
                rewardBar.setOrientation(LinearLayout.HORIZONTAL);
            }
            rewardBar.setGravity(Gravity.CENTER);
            rewardBar.setLayoutParams(params);

            if(layoutStyle == 4) {
                rewardBar.setBackgroundDrawable(selectedBackground);
            } else if(layoutStyle == 5) {
                rewardBar.setBackgroundDrawable(backgroundDrawable);
            } else {
                rewardBar.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            rewardTextView = new TextView(viewContext);
            if(layoutStyle == 4 || layoutStyle == 5) {
                // Zero width with weight 1 lets the label take the space left over, which pushes
                // the icon and amount to the right edge.
                params = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1);
                params.leftMargin = DisplayUtil.dpToPx(viewContext, 12);
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                params.leftMargin = DisplayUtil.dpToPx(viewContext, 16);
            }
            rewardTextView.setLayoutParams(params);
            rewardTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            rewardTextView.setSingleLine();

            rewardBar.addView(rewardTextView);

            if(layoutStyle == 4 || layoutStyle == 5) {
                rewardIconView = new ImageView(appContext);
                params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(viewContext, 16), DisplayUtil.dpToPx(viewContext, 16));
                params.rightMargin = DisplayUtil.dpToPx(viewContext, 4);
                rewardIconView.setLayoutParams(params);
                if(layoutStyle == 4) {
                    rewardIconView.setImageResource(R.drawable.timespread_icon_cash_coupon_cash);
                } else if(layoutStyle == 5) {
                    rewardIconView.setImageResource(R.drawable.fanmaum_voteicon);
                }
                rewardBar.addView(rewardIconView);

                rewardAmountView = new TextView(viewContext);
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(viewContext, 20));
                params.rightMargin = DisplayUtil.dpToPx(viewContext, 16);
                rewardAmountView.setLayoutParams(params);
                rewardAmountView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                rewardAmountView.setSingleLine();
                rewardBar.addView(rewardAmountView);
            }
        } catch(Exception e) {
            // pass
        }
        return rewardBar;
    }

    /**
     * Any previous list container is emptied and dropped first, so rebuilding the header does not
     * keep old rows. If building fails, a zero-height view is returned so callers can still add it
     * to the header.
     */
    private View createOfferListView() {
        try {
            if(this.offerListContainer != null) {
                this.offerListContainer.removeAllViews();
                this.offerListContainer = null;
            }
            this.gridItem = new BannerFlipperView(this.viewContext, screenWidth, isLandscapeMode(this.appContext, false), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Clicks are ignored while the progress dialog is showing, which prevents
                        // a second request for the same offer.
                        if(progressDialog != null && progressDialog.isShowing()) {
                            return;
                        }

                        // aborts when the clicked view carries no tag
                        int index = (Integer)v.getTag();
                        if (NetworkUtil.isConnected(appContext)) {
                            // The request always uses selectedCampaign. campaignId equals its key
                            // here, so the tracking check and the add below use the same key.
                            currentCampaign = selectedCampaign;
                            campaignType = currentCampaign.getCampaignType();
                            authKey = currentCampaign.getAuth();
                            campaignId = currentCampaign.getCampaignKey();

                            showProgressDialog(config.loadingMessage, false);
                            // channelCode 3 is set before the request goes out, so the response
                            // callback sees the value for this request.
                            channelCode = 3;
                            JSONObject param = new JSONObject();
                            param.put("auth", authKey);
                            param.put("network", NetworkUtil.getNetworkType(appContext));
                            networkClient.sendRequest(0, requestUrl, param, ApRewardCustomOfferWallLayout.this);
                            // The click event is tracked only once per campaign key for the life
                            // of this layout.
                            if (reportedTabKeys != null && !reportedTabKeys.contains(selectedCampaign.getCampaignKey())) {
                                offerWallManager.trackEvent("media_offerwall_tab_content_click", campaignId);
                                reportedTabKeys.add(campaignId);
                            }
                        } else {
                            showConfirmDialog(config.networkErrorTitle, config.networkErrorMessage, false);
                        }
                    } catch (Exception e) {
                        // pass
                    }
                }
            });
            this.offerListContainer = (LinearLayout)this.gridItem.findViewById(0);

            viewFlipper = (ViewFlipper)this.gridItem.findViewById(1);
            pageIndicator = (TextView)this.gridItem.findViewById(2);
            // The new page slides in from the right edge and the old one slides out to the left.
            // Each slide takes 1000 ms, and only the incoming page keeps its end position.
            Animation slideInLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            slideInLeft.setFillAfter(true);
            slideInLeft.setDuration(1000);

            Animation slideOutRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            slideOutRight.setFillAfter(false);
            slideOutRight.setDuration(1000);
            viewFlipper.setInAnimation(slideInLeft);
            viewFlipper.setOutAnimation(slideOutRight);

            return this.gridItem;
        } catch(Exception e) {
            e.printStackTrace();
            View errorView = new View(this.viewContext);
            errorView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, 0));
            return errorView;
        }
    }

    /**
     * What goes into the header depends on layoutStyle. Style 0 gets the flipper, then the tabs,
     * then the reward bar. Styles 4 and 5 get the reward bar above the tabs. Any other style gets
     * an empty white header.
     */
    private LinearLayout createHeaderView() {
        headerContainer = new LinearLayout(this.viewContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setGravity(Gravity.CENTER);
        headerContainer.setLayoutParams(params);
        headerContainer.setBackgroundColor(Color.parseColor("#ffffff"));

        if(layoutStyle == 0) {
            headerContainer.addView(createOfferListView());
            headerContainer.addView(createTabView());
            headerContainer.addView(createRewardBar());
        } else if(layoutStyle == 4 || layoutStyle == 5) {
            headerContainer.addView(createRewardBar());
            headerContainer.addView(createTabView());
        }
        return headerContainer;
    }

    private LinearLayout createFooterView() {
        bottomBar = new LinearLayout(this.viewContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, DisplayUtil.dpToPx(this.viewContext, footerHeightDp));

        params.gravity = Gravity.BOTTOM;
        bottomBar.setLayoutParams(params);
        bottomBar.setBackgroundColor(Color.parseColor("#F8F9FA"));

        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);

        TextView copyrightTextView = new TextView(this.viewContext);
        LinearLayout.LayoutParams copyrightParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1);
        copyrightParams.leftMargin = DisplayUtil.dpToPx(this.appContext, 16);
        copyrightTextView.setLayoutParams(copyrightParams);
        copyrightTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        TextStyler.apply(copyrightTextView, "AdNetwork All Rights Reserved", 12, Color.parseColor("#9CA6AF"), null, 0, 1, TextUtils.TruncateAt.END, false);

        copyrightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ApRewardCustomOfferWallLayout.this.showBottomBanner();
            }
        });

        TextView policyTextView = new TextView(this.viewContext);
        LinearLayout.LayoutParams policyParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        policyParams.rightMargin = DisplayUtil.dpToPx(this.appContext, 16);
        policyTextView.setLayoutParams(policyParams);
        policyTextView.setGravity(Gravity.CENTER);
        TextStyler.apply(policyTextView, this.config.privacyPolicy, 12, Color.parseColor("#9CA6AF"), null, 0, 1, TextUtils.TruncateAt.END, false);

        policyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ApRewardCustomOfferWallLayout.this.openWebBrowser("https://www.adnetwork.example/policy/privacy");
            }
        });

        bottomBar.addView(copyrightTextView);
        bottomBar.addView(policyTextView);
        return bottomBar;
    }

    /**
     * The label is created once and added to contentFrame, so contentFrame must already exist.
     * Later calls only toggle its visibility. INVISIBLE keeps the label in the layout.
     */
    private void updateTestModeLabel() {
        try {
            if(titleView == null) {
                titleView = new TextView(this.viewContext);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                titleView.setLayoutParams(params);
                titleView.setGravity(Gravity.CENTER);
                TextStyler.apply(titleView, "Test Mode", 20, StyleConfig.getInstance().getColor("OFFERWALL_THEME_COLOR"), null, 0, 1, TextUtils.TruncateAt.END, false);

                contentFrame.addView(titleView);
            }

            if(AdPopcornManager.isTestMode) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        } catch(Exception e) {
            // pass
        }
    }

    /**
     * Runs only on tab type 1 with a positive quantity. Otherwise the bar's visibility and the
     * stored splash values are left unchanged.
     */
    private void updateRewardText() {
        try {
            if(currentTabType == 1
                    && 0 < rewardQuantity) {
                // the amount stays empty when formatting fails
                String formatted = "";
                try {
                    // The pattern groups digits by thousands, for example 1234567 becomes
                    // "1,234,567".
                    DecimalFormat format = new DecimalFormat("###,###");
                    formatted = format.format(rewardQuantity);
                } catch(Exception e) {
                    // pass
                } finally {
                    // This runs in finally, so the label is applied, the bar is shown, and the
                    // quantity and currency are stored even when formatting throws. Styles 4 and 5
                    // put the amount in its own view. Other styles insert it into rewardFormat.
                    if(layoutStyle == 4) {
                        TextStyler.apply(rewardTextView, this.config.cashRewardLabel, 14, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
                        TextStyler.apply(rewardAmountView, formatted, 14, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, true);
                    } else if(layoutStyle == 5) {
                        TextStyler.apply(rewardTextView, this.config.voteRewardLabel, 14, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
                        TextStyler.apply(rewardAmountView, formatted, 14, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, true);
                    } else {
                        TextStyler.apply(rewardTextView, String.format(this.config.rewardFormat, formatted), 14, Color.parseColor("#212529"), null, 0, 0, TextUtils.TruncateAt.END, false);
                    }
                    rewardBar.setVisibility(View.VISIBLE);
                    PreferenceStore.getInstance().putLong(appContext, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", rewardQuantity);
                    PreferenceStore.getInstance().putString(appContext, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", rewardCurrency);
                }
            }
        } catch(Exception e) {
            // pass
        }
    }

    /**
     * The no-argument resume always passes false.
     */
    public void resume() {
        resume(false);
    }
}
