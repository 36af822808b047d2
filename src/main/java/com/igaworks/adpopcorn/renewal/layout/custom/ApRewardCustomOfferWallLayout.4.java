package com.igaworks.adpopcorn.renewal.layout.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.AdRequestParams;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.CampaignGridView;
import com.igaworks.adpopcorn.ChoiceAdView;
import com.igaworks.adpopcorn.DisplayUtil;
import com.igaworks.adpopcorn.ListAdapter;
import com.igaworks.adpopcorn.LoadingDialog;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.SplashRewardDialog;
import com.igaworks.adpopcorn.StringResources2;
import com.igaworks.adpopcorn.SubTab;
import com.igaworks.adpopcorn.TextStyler;
import com.igaworks.adpopcorn.style.APOfferwallTabInfo;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offer wall screen built in code. It also receives the network responses for the requests it
 * starts.
 */
public class ApRewardCustomOfferWallLayout extends FrameLayout implements ApNetworkController.NetResponseListener {

    private String accountKey;
    private String confirmText;
    private String joinCpmUrl;
    private LinearLayout secondTabRow;
    private String cancelText;
    private LinearLayout contentLayout2;
    private String joinWebtoonUrl;
    private HorizontalScrollView bottomTabScroll;
    private HorizontalScrollView firstTabScroll;
    private int campaignType;
    private List<TextView> secondRowTitleViews;
    private List<TextView> altTabTextViews;
    private List<TextView> bottomTabViews;
    private List<TextView> extraIndicatorViews;
    private String campaignId;
    private List<ImageView> secondRowIndicators;
    private List<ImageView> altTabIndicatorViews;
    private String authKey2;
    private Dialog progressDialog;
    private APOfferwallTabInfo tabInfo;
    private List<SubTab> subTabs;
    private int displayMode;
    private ApNetworkController networkClient;
    private boolean hasMorePages;
    private List<String> labels;
    private boolean isLoading;
    private int itemHeightDp;
    StringResources2 config;
    private int tabHeightDp;
    private AdRequestParams adManager;
    private int rewardTextHeightDp;
    private FrameLayout contentFrame;
    private LinearLayout headerLayout;
    private int footerHeightDp;
    private TextView titleView;
    private LoadingDialog loadingDialog;
    private int listPosition;
    private TextView subtitleView;
    private ListAdapter listAdapter;
    private CampaignGridView layoutConfig;
    private CampaignGridView dataStore;
    private List<Campaign> allCampaigns;
    private ArrayList<Campaign> offerList;
    private ArrayList<Campaign> campaigns;
    Dialog dialog;
    private Campaign currentCampaign;
    private Campaign lastCampaign;
    private ChoiceAdView choiceAdView;
    private Activity hostActivity;
    private AdPopcornManager offerWallManager;
    private String checkCampaignUrl;
    private String baseUrl;
    private final String logTag;
    private int pageCount;
    private final int defaultTabIndex;
    private int adapterMode;
    private int maxLoadAttempts;
    int dialogTheme;
    private boolean hasShownNotice;
    private int channelCode;
    private int itemWidthPx;
    private int contentMode;
    private int layoutStyle;
    private int currentTabIndex;
    private int currentTabIndex2;
    AdapterView.OnItemClickListener itemClickListener;
    AbsListView.OnScrollListener scrollListener;
    Context appContext;
    private Context viewContext;
    private boolean isSplashShownToday;

    /**
     * Acts only when hasShownNotice is false: finishes the host activity with no transition
     * animation and tells the manager the offer wall closed. Exceptions are swallowed.
     */
    private void finishActivity() {
        try {
            if(hasShownNotice == false) {
                if (hostActivity != null) {
                    hostActivity.finish();
                    hostActivity.overridePendingTransition(0, 0);
                    if(offerWallManager != null) {
                        offerWallManager.notifyOfferWallClosed(null);
                    }
                }
            }
        } catch (Exception exception) { }
    }
    /**
     * Picks the staging or production host from AdPopcornManager.isTestMode. Each field gets the
     * same path on either host.
     */
    private void initApiUrls() {
		if(AdPopcornManager.isTestMode) {
			checkCampaignUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/checkcampaign";
			baseUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/joincampaign";
			accountKey = "https://api-staging.offerwall.example/ap/v1/common/conversion/completeinstallcampaign";
			confirmText = "https://api-staging.offerwall.example/ap/v1/sdk/video/getrewardvideodetail";
            joinCpmUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/joincpmcampaign";
            cancelText = "https://api-staging.offerwall.example/ap/v1/sdk/media/joinnewscampaign";
            joinWebtoonUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/JoinWebtoonCampaign";
		}else {
            checkCampaignUrl = "https://api.offerwall.example/ap/v1/sdk/media/checkcampaign";
            baseUrl = "https://api.offerwall.example/ap/v1/sdk/media/joincampaign";
            accountKey = "https://api.offerwall.example/ap/v1/common/conversion/completeinstallcampaign";
            confirmText = "https://api.offerwall.example/ap/v1/sdk/video/getrewardvideodetail";
            joinCpmUrl = "https://api.offerwall.example/ap/v1/sdk/media/joincpmcampaign";
            cancelText = "https://api.offerwall.example/ap/v1/sdk/media/joinnewscampaign";
            joinWebtoonUrl = "https://api.offerwall.example/ap/v1/sdk/media/JoinWebtoonCampaign";
		}
	}
    /**
     * Resets paging to the first page, resets the per-day news and webtoon counters when the day
     * changes, then starts loading and may show the daily splash reward.
     */
    private void loadCampaigns() {
        this.hasMorePages = false;
        this.isLoading = false;
        this.adapterMode = 1;

        Calendar instance = Calendar.getInstance();
        int dayOfYear = instance.get(Calendar.DAY_OF_YEAR);
        long storedRewardQuantity = PreferenceStore.getInstance().getLong(appContext, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", 0L);

        // Reset the daily news impressions when the day has changed
        int newsImpDay = PreferenceStore.getInstance().getInt(appContext, "adpopcorn_news_sp", "adpopcorn_news_imp_day", 0);
        if (newsImpDay != dayOfYear) {
            PreferenceStore.getInstance().resetNewsImpressions(appContext);
        }
        // The day is written after the comparison whether or not a reset ran, so a second load on
        // the same day keeps the counts.
        PreferenceStore.getInstance().putInt(appContext, "adpopcorn_news_sp", "adpopcorn_news_imp_day", dayOfYear);

        // Reset the daily webtoon impressions when the day has changed
        int webtoonImpDay = PreferenceStore.getInstance().getInt(appContext, "adpopcorn_webtoon_sp", "adpopcorn_webtoon_imp_day", 0);
        if (webtoonImpDay != dayOfYear) {
            PreferenceStore.getInstance().resetWebtoonImpressions(appContext);
        }
        PreferenceStore.getInstance().putInt(appContext, "adpopcorn_webtoon_sp", "adpopcorn_webtoon_imp_day", dayOfYear);

        // isSplashShownToday is only ever set to true here, never back to false, so a true value
        // from an earlier call remains.
        int storedDayOfYear = PreferenceStore.getInstance().getInt(appContext, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day", 0);
        if (dayOfYear == storedDayOfYear) {
            isSplashShownToday = true;
        }

        // isLoading and adapterMode were just reset, so this only tests that maxLoadAttempts is at
        // least 1; otherwise the bottom view is shown and no request is made.
        if ((!this.isLoading) && this.adapterMode <= this.maxLoadAttempts) {
            AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "initCampaignLoading", 3);
            if(NetworkUtil.isNetworkConnected(appContext)) {
                // The progress dialog is shown now only when no splash reward dialog will appear.
                // Otherwise the splash dialog's dismiss listener shows it later.
                if (storedRewardQuantity == 0 || isSplashShownToday == true) {
                    showProgressDialog(config.loadingMessage, false);
                }
                // Campaigns are requested only while adManager reports it is not initialized. The
                // page number sent is adapterMode, which is 1 here.
                if (!adManager.getInitialized()) {
                    networkClient.requestOfferwall(adapterMode, this);
                }
            }else {
                showConfirmDialog(config.networkErrorTitle, config.networkErrorMessage, true);
            }
        }else {
            setBottomViewVisible(true);
        }

        try {
			// A pending splash reward (quantity above 0) is shown at most once per day. The day is
			// recorded only after show() returns, so if showing throws, it is tried again on the
			// next load.
			if (isSplashShownToday == false && storedRewardQuantity > 0) {
                String storedRewardCurrency = PreferenceStore.getInstance().getString(appContext, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", "");
				Dialog dialog2 = new SplashRewardDialog(appContext, storedRewardQuantity, storedRewardCurrency, this.dialogTheme);
				dialog2.show();
				dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialogInterface) {
						if (adManager.getInitialized()) {
							showProgressDialog(config.loadingMessage, true);
						}
					}
				});
				// Storing today's day-of-year makes the check above set isSplashShownToday on
				// later loads the same day.
				PreferenceStore.getInstance().putInt(appContext, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day", dayOfYear);
			}
        } catch (Exception e2) {
			e2.printStackTrace();
		}
    }

    /**
     * Builds the view tree into contentFrame and adds it to this layout, creating the list view
     * and its adapter over offerList.
     */
    private void buildLayout() {
        this.contentFrame = new FrameLayout(viewContext);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.contentFrame.setLayoutParams(frameParams);
        this.contentFrame.setBackgroundColor(Color.parseColor("#ffffff"));

        this.headerLayout = new LinearLayout(viewContext);
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.headerLayout.setOrientation(LinearLayout.VERTICAL);
        this.headerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        this.headerLayout.setLayoutParams(headerParams);
        // Children are stacked in the order they are added: headerLayout at the bottom, then the
        // empty view, the choice-ad overlay and finally the footer view on top.
        this.contentFrame.addView(this.headerLayout);
        this.contentFrame.addView(createEmptyView(footerHeightDp));

        int itemHeight = this.itemHeightDp;
        // Top offset of the choice-ad overlay in dp. For example, tabHeightDp 48 and
        // rewardTextHeightDp 40 give 48 + 40 - 12 = 76 dp; layout styles 4 and 5 add 16 dp more.
        int overlayTopDp = this.tabHeightDp + this.rewardTextHeightDp - 12;
        int overlayTop = DisplayUtil.dpToPx(viewContext, overlayTopDp);

        if (this.layoutStyle == 4 || this.layoutStyle == 5) {
            int tabMargin = DisplayUtil.dpToPx(viewContext, 16);
            overlayTop += tabMargin;
        }
        // With hasShownNotice the item view is not added above the list, so the overlay offset
        // leaves out itemHeightDp. buildTabs drops the same height from its top margin.
        if(hasShownNotice == true) {
            this.choiceAdView = ChoiceAdView.create(appContext, overlayTop);
        }else {
            this.choiceAdView = ChoiceAdView.create(appContext, DisplayUtil.dpToPx(appContext, itemHeight) + overlayTop);
        }
        this.choiceAdView.setVisibility(View.GONE);
        this.contentFrame.addView(this.choiceAdView);

        if(hasShownNotice == false) {
            this.headerLayout.addView(createItemView());
        }
        LinearLayout footerView = new LinearLayout(viewContext);
        FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(appContext, this.footerHeightDp));
        footerView.setLayoutParams(footerParams);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Landscape uses a two-column grid with 14 dp side padding and 8 dp spacing. Portrait uses
        // one column with no spacing. The adapter receives a matching landscape flag.
        if (isLandscapeMode(appContext, false)) {
            this.dataStore = new CampaignGridView(viewContext);
            this.dataStore.setLayoutParams(params);
            this.dataStore.setSelector(new StateListDrawable());

            int leftPadding = DisplayUtil.dpToPx(appContext, 14);
            int rightPadding = DisplayUtil.dpToPx(appContext, 14);
            this.dataStore.setPadding(leftPadding, 0, rightPadding, 0);

            this.dataStore.setNumColumns(2);

            int spacing = DisplayUtil.dpToPx(appContext, 8);
            this.dataStore.setHorizontalSpacing(spacing);
            this.dataStore.addHeader(createContentView());
            this.dataStore.addFooter(footerView);
            this.headerLayout.addView(this.dataStore);
            this.listAdapter = new ListAdapter(viewContext, this.offerList, this.config, true, this.itemWidthPx, contentMode);
            this.dataStore.setOnItemClickListener(itemClickListener);
            this.dataStore.setOnScrollListener(scrollListener);
            this.dataStore.setOverScrollMode(View.OVER_SCROLL_NEVER);
            this.contentFrame.addView(createFooterView());
        } else {
            this.layoutConfig = new CampaignGridView(viewContext);
            this.layoutConfig.setVerticalScrollBarEnabled(false);
            this.layoutConfig.setLayoutParams(params);
            this.layoutConfig.setSelector(new StateListDrawable());
            this.layoutConfig.setNumColumns(1);
            this.layoutConfig.setHorizontalSpacing(0);
            this.layoutConfig.setVerticalSpacing(0);
            this.layoutConfig.addHeader(createContentView());
            this.headerLayout.addView(this.layoutConfig);
            this.layoutConfig.addFooter(footerView);
            this.contentFrame.addView(createFooterView());
            this.listAdapter = new ListAdapter(viewContext, this.offerList, this.config, false, this.itemWidthPx, contentMode);
            this.layoutConfig.setSelector(new StateListDrawable());
            this.layoutConfig.setOnItemClickListener(itemClickListener);
            this.layoutConfig.setOnScrollListener(scrollListener);
            this.layoutConfig.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        this.addView(this.contentFrame);
    }

    /**
     * Builds the same tab bar twice. The first copy goes straight into contentLayout2; the second
     * goes into secondTabRow, which is returned. contentLayout2 is added to contentFrame even if
     * building fails partway.
     */
    private LinearLayout buildTabs() {
        this.contentLayout2 = new LinearLayout(viewContext);
        LinearLayout secondRow = new LinearLayout(viewContext);
        this.firstTabScroll = new HorizontalScrollView(viewContext);
        this.secondTabRow = new LinearLayout(viewContext);

        LinearLayout bottomTabRow = new LinearLayout(viewContext);
        this.bottomTabScroll = new HorizontalScrollView(viewContext);

        try {
            // 탭 셋팅
            int tabCount = this.tabInfo.getTabCount();
            // Leaves room for the item view above the tabs; the margin is 0 when hasShownNotice is
            // set, matching buildLayout.
            int topMarginDp = this.itemHeightDp;

            if(hasShownNotice == true) {
                topMarginDp = 0;
            }

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.contentLayout2.setOrientation(LinearLayout.VERTICAL);
            contentParams.topMargin = DisplayUtil.dpToPx(viewContext, topMarginDp);
            this.contentLayout2.setGravity(Gravity.CENTER);
            this.contentLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
            this.contentLayout2.setLayoutParams(contentParams);

            FrameLayout.LayoutParams firstRowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, this.tabHeightDp));
            firstRowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                firstRowParams.leftMargin = DisplayUtil.dpToPx(viewContext, 16);
                firstRowParams.rightMargin = DisplayUtil.dpToPx(viewContext, 16);
            }
            secondRow.setOrientation(LinearLayout.HORIZONTAL);
            secondRow.setGravity(Gravity.CENTER);
            secondRow.setLayoutParams(firstRowParams);
            secondRow.setBackgroundColor(Color.parseColor("#ffffff"));
            this.contentLayout2.addView(secondRow);
            LinearLayout.LayoutParams tabContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                tabContainerParams.leftMargin = DisplayUtil.dpToPx(viewContext, 16);
                tabContainerParams.rightMargin = DisplayUtil.dpToPx(viewContext, 16);
            }
            secondTabRow.setOrientation(LinearLayout.VERTICAL);
            secondTabRow.setGravity(Gravity.CENTER);
            secondTabRow.setLayoutParams(tabContainerParams);
            LinearLayout.LayoutParams bottomRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, this.tabHeightDp));
            bottomTabRow.setOrientation(LinearLayout.HORIZONTAL);
            bottomTabRow.setGravity(Gravity.CENTER);
            bottomTabRow.setLayoutParams(bottomRowParams);
            bottomTabRow.setBackgroundColor(Color.parseColor("#ffffff"));
            secondTabRow.addView(bottomTabRow);


            // The lists are cleared on rebuild so that a tab's index in each list equals its tab
            // index j.
            if(this.secondRowTitleViews == null) {
                this.secondRowTitleViews = new ArrayList<TextView>();
            }else {
                this.secondRowTitleViews.clear();
            }

            if(this.altTabTextViews == null) {
                this.altTabTextViews = new ArrayList<TextView>();
            }else {
                this.altTabTextViews.clear();
            }

            if(this.secondRowIndicators == null) {
                this.secondRowIndicators = new ArrayList<ImageView>();
            }else {
                this.secondRowIndicators.clear();
            }

            if(this.altTabIndicatorViews == null) {
                this.altTabIndicatorViews = new ArrayList<ImageView>();
            }else {
                this.altTabIndicatorViews.clear();
            }

            if(this.bottomTabViews == null) {
                this.bottomTabViews = new ArrayList<TextView>();
            }else {
                this.bottomTabViews.clear();
            }

            if(this.extraIndicatorViews == null) {
                this.extraIndicatorViews = new ArrayList<TextView>();
            }else {
                this.extraIndicatorViews.clear();
            }

            // The same tab bar is built twice: once for each row
            for (int i = 0; i < 2; i++) {

                for (int j = 0; j < tabCount; j++) {
                    FrameLayout frameLayout = new FrameLayout(viewContext);
                    LinearLayout.LayoutParams tabParams;

                    if (this.layoutStyle == 4 || this.layoutStyle == 5) {

                        // In styles 4 and 5 the first tab wraps its text with a 16 dp right
                        // margin, and the rest share the remaining width equally. Otherwise every
                        // tab has equal weight.
                        if (j == 0) {
                            tabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(viewContext, this.tabHeightDp));
                            tabParams.rightMargin = DisplayUtil.dpToPx(viewContext, 16);
                        } else {
                            tabParams = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(viewContext, this.tabHeightDp), 1.0f);
                        }
                    } else {
                        tabParams = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(viewContext, this.tabHeightDp), 1.0f);
                    }

                    tabParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    frameLayout.setLayoutParams(tabParams);
                    // The tag is the tab index that the click handler passes to selectTab. Both
                    // rows use the same indices, so either row selects the same tab.
                    frameLayout.setTag(j);
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApRewardCustomOfferWallLayout.this.selectTab((int) v.getTag());
                        }
                    });

                    TextView tabTextView = new TextView(viewContext);
                    FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, this.tabHeightDp));
                    tabTextView.setLayoutParams(textParams);
                    tabTextView.setGravity(Gravity.CENTER);

                    TextStyler.apply(tabTextView, this.tabInfo.getTabTitle(j), 16, Color.parseColor("#212529"), null, 0, 1, TextUtils.TruncateAt.END, false);

                    tabTextView.setTag(j);
                    frameLayout.addView(tabTextView);

                    ImageView indicatorImageView = new ImageView(viewContext);
                    indicatorImageView.setTag(j);

                    FrameLayout.LayoutParams indicatorParams;

                    // The selected tab gets a 2 dp dark indicator and bold text; the other tabs
                    // get a 1 dp light indicator and normal text.
                    if (j == this.currentTabIndex) {
                        indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, 2));

                        int selectedTextColor;

                        if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                            tabTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            selectedTextColor = Color.parseColor("#000000");
                        } else {
                            selectedTextColor = Color.parseColor("#212529");
                        }
                        tabTextView.setTextColor(selectedTextColor);
                        indicatorImageView.setBackgroundColor(Color.parseColor("#212529"));
                        tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);
                        tabTextView.setPaintFlags(tabTextView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
                    } else {
                        indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, 1.0f));

                        int unselectedTextColor;

                        if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                            tabTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            unselectedTextColor = Color.parseColor("#999999");
                        } else {
                            unselectedTextColor = Color.parseColor("#808C99");
                        }
                        tabTextView.setTextColor(unselectedTextColor);
                        indicatorImageView.setBackgroundColor(Color.parseColor("#F1F2F4"));
                        tabTextView.setTypeface((Typeface) null, Typeface.NORMAL);
                        tabTextView.setPaintFlags(tabTextView.getPaintFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG);
                    }

                    indicatorParams.gravity = Gravity.BOTTOM;
                    indicatorImageView.setLayoutParams(indicatorParams);
                    frameLayout.addView(indicatorImageView);

                    if (i == 0) {
                        secondRow.addView(frameLayout);
                        this.altTabTextViews.add(tabTextView);
                        this.altTabIndicatorViews.add(indicatorImageView);

                    } else {
                        bottomTabRow.addView(frameLayout);
                        this.secondRowTitleViews.add(tabTextView);
                        this.secondRowIndicators.add(indicatorImageView);
                    }

                    // Styles 4 and 5 hide the indicators but keep their space, and left-align the
                    // tab text.
                    if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                        indicatorImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }



            // Both scroll rows start hidden, rewardTextHeightDp tall with a 20 dp bottom margin.
            // Only the first has 16 dp side margins.
            FrameLayout.LayoutParams firstScrollParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, this.rewardTextHeightDp));
            firstScrollParams.bottomMargin = DisplayUtil.dpToPx(viewContext, 20);
            firstScrollParams.leftMargin = DisplayUtil.dpToPx(viewContext, 16);
            firstScrollParams.rightMargin = DisplayUtil.dpToPx(viewContext, 16);
            this.firstTabScroll.setLayoutParams(firstScrollParams);
            this.firstTabScroll.setVisibility(View.GONE);
            this.firstTabScroll.setHorizontalScrollBarEnabled(false);
            this.firstTabScroll.setBackgroundColor(Color.parseColor("#ffffff"));
            this.contentLayout2.addView(this.firstTabScroll);
            FrameLayout.LayoutParams bottomScrollParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, this.rewardTextHeightDp));
            bottomScrollParams.bottomMargin = DisplayUtil.dpToPx(viewContext, 20);
            this.bottomTabScroll.setLayoutParams(bottomScrollParams);
            this.bottomTabScroll.setVisibility(View.GONE);
            this.bottomTabScroll.setHorizontalScrollBarEnabled(false);
            this.bottomTabScroll.setBackgroundColor(Color.parseColor("#ffffff"));
            secondTabRow.addView(this.bottomTabScroll);
            secondTabRow.invalidate();
            this.contentLayout2.invalidate();
        } catch (Exception exception2) {
            exception2.printStackTrace();
        }
        this.contentFrame.addView(this.contentLayout2);

        return secondTabRow;
    }

    private void showParticipationDialog() {
        try {
            // Closes any open popup first so that only one is showing.
            dismissPopup(); // 기존 다이얼로그 닫기
            String title = this.config.title;
            String message = this.config.message;
            // These locals shadow the fields of the same names, which hold endpoint URLs, so
            // inside this method confirmText and cancelText are the popup's button labels.
            String confirmText = this.config.confirmText;
            String cancelText = this.config.cancelText;
            this.dialog = new PopupDialogs.TwoButtonPopup(this.appContext, this.dialogTheme, title, message, -1, confirmText,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPopup(); // 다이얼로그 닫기
                        }
                    }, cancelText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // For campaign types 7 and 23 the campaign is marked as participated
                            // under campaignId and the list is redrawn at once, before any
                            // response to the join request arrives.
                            if (campaignType == 7 || campaignType == 23) {
                                PreferenceStore.getInstance().putBoolean(viewContext, "participateFlag", campaignId, true);
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }

                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("auth", authKey2);
                                jsonObject.put("network", NetworkUtil.getNetworkName(appContext));
                                jsonObject.put("channel_code", channelCode);

                                // Posts to baseUrl, the joincampaign endpoint, with request id 1;
                                // the response comes back to this layout as the
                                // NetResponseListener.
                                networkClient.requestWithJsonObject(1, baseUrl, jsonObject, ApRewardCustomOfferWallLayout.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // This runs even when building the JSON fails, so the progress dialog
                            // and popup are still closed after a failed request.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            dismissPopup(); // 다이얼로그 닫기
                        }
                    }, isLandscapeMode(appContext, false));
            // Not cancelable, so only the two buttons close the popup.
            dialog.setCancelable(false); // 다이얼로그가 취소되지 않도록 설정
            dialog.show(); // 다이얼로그 열기
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the visible list for the sub-tab at currentTabIndex2. Does nothing when subTabs is
     * null. An out-of-range index throws before offerList changes, and the exception is caught and
     * printed.
     */
    private void filterCampaignsByTab() {
        try {
            if (this.subTabs != null) {
                SubTab selectedTab = this.subTabs.get(this.currentTabIndex2);
                int selectedTabId = selectedTab.getTabId();

                // A tab id of 0 reloads the whole offer wall instead of filtering, and returns
                // before offerList is touched.
                if (selectedTabId == 0) {
                    boolean b1 = false;
                    boolean b2 = false;
                    loadOfferWall(b1, b2);
                    return;
                }

                // offerList is cleared and refilled in place rather than replaced, so the field
                // keeps the same reference that was handed to ListAdapter.
                if(this.offerList.size() != 0) {
                    this.offerList.clear();
                }

                SubTab selectedSubTab = this.subTabs.get(this.currentTabIndex2);
                int selectedSubTabId = selectedSubTab.getTabId();

                // Keeps only campaigns whose tab id matches the selected sub-tab, in their order
                // in allCampaigns. If none match, the list is left empty.
                for (int i = 0; i < this.allCampaigns.size(); i++) {
                    Campaign campaign = this.allCampaigns.get(i);
                    int campaignTabId = campaign.getTabId();
                    if (campaignTabId == selectedSubTabId) {
                        this.offerList.add(campaign);
                    }
                }

                this.listAdapter.notifyDataSetChanged();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
